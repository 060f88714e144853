package server;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Stand-in for the app's server, which cannot be had: one HTTP and WebSocket server on
 * 127.0.0.1 (OkHttp's MockWebServer with a dispatcher), its API under /v1/, state in memory
 * seeded from server/seed.json. Runs alone (main, port 8090 or the first argument) and
 * in-process for the tests and the start.
 */
public class ChatServer {
    public final Store store = Store.load();
    public final ImHub im = new ImHub(store);
    private final MockWebServer web = new MockWebServer();
    private final List<Routes> routes = new ArrayList<>();

    public ChatServer() {
        routes.add(new UserRoutes(store));
        routes.add(new LiveRoutes(store));
        routes.add(new WorkplaceRoutes(store));
        routes.add(new SignInRoutes(store));
        routes.add(new WalletRoutes(store));
        routes.add(new WalletOrderRoutes(store));
        routes.add(new WalletPayRoutes(store, im));
        FileRoutes files = new FileRoutes();
        routes.add(files);
        routes.add(new ContactRoutes(store));
        GroupRoutes groups = new GroupRoutes(store);
        routes.add(groups);
        routes.add(new ChatRoutes(store, im));
        routes.add(new ExtrasRoutes(store, im));
        routes.add(new MomentRoutes(store, files));
        routes.add(new PushRoutes(store, im));
        routes.add(new ThirdLoginRoutes(store));
        routes.add(new AvatarRoutes(store, groups));
        routes.add(new StickerRoutes(store));
        routes.add(new TeamInviteRoutes(store));
        routes.add(new LabelRoutes(store));
        routes.add(new AsrRoutes(files));
        routes.add(new RtcRoutes(store, im));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        ChatServer server = new ChatServer().start(port);
        System.out.println("Server at " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** Starts on the port (0: any free port). */
    public ChatServer start(int port) throws IOException {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return ChatServer.this.dispatch(request);
            }
        });
        web.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + web.getPort() + "/v1/";
    }

    public void shutdown() throws IOException {
        web.shutdown();
    }

    private MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (!path.startsWith("/v1/")) return Http.error(404, "not found");
        path = path.substring(4);
        String token = request.getHeader("token");
        if (path.equals("im")) {
            WebSocketListener listener = im.listener(request.getRequestUrl().queryParameter("token"));
            return listener == null ? Http.error(401, "请先登录") : new MockResponse().withWebSocketUpgrade(listener);
        }
        JSONObject user = store.userByToken(token);
        Call call = new Call(request, path, user);
        try {
            for (Routes r : routes) {
                MockResponse response = r.handle(call);
                if (response != null) return response;
            }
        } catch (Exception e) {
            return Http.error(500, String.valueOf(e.getMessage()));
        }
        return user == null ? Http.error(401, "请先登录") : Http.error(404, "not found");
    }
}
