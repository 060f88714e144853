package server;

import okhttp3.mockwebserver.MockResponse;

/** One area of the server's API. Returns null for a call that is not its own. */
public interface Routes {
    MockResponse handle(Call call) throws Exception;
}
