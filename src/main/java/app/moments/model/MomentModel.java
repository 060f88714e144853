/*
 * Wraps the moments server API for the rest of the app: feed, detail, comments, likes, publishing,
 * editing, topics, tags, visibility and media transfer. Most methods build a service with
 * createService and may assemble a fastjson body. They then pass the call, with the caller's
 * ApiCallback, to the inherited request method. downloadMedia instead fetches a file into the app
 * cache on its own background thread. uploadMedia delegates to UploadRepository and adapts its
 * callback. All callers share one instance obtained through getInstance.
 */
package app.moments.model;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.uikit.UIKitApplication;
import com.chat.uikit.moments.entity.MomentMedia;

import app.util.MediaFiles;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.network.ApiCallback;

import app.upload.model.UploadRepository;

/**
 * 朋友圈数据模型
 */
public class MomentModel extends WKBaseModel {

    /**
     * Returns the single instance held by SingletonHolder, which is created the first time this is
     * called.
     */
    public static MomentModel getInstance() {
        return SingletonHolder.getInstance();
    }

    private MomentModel() {
    }

    /** 加载朋友圈动态列表 */
    public void loadFeed(ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        // Like the other API methods, this holds no state. Each call creates its service anew and
        // leaves response handling to the callback.
        request(api.feed(), callback);
    }

    /** 加载评论 */
    public void loadCommentsPage(String momentId, String page, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.comments(momentId, page), callback);
    }

    /** 加载动态详情 */
    public void loadMomentDetail(String momentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.momentDetail(momentId), callback);
    }

    /** 发布评论 */
    public void postComment(String momentId, String content, String replyToUid, String replyToCommentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        JSONObject json = new JSONObject();
        json.put("content", content);
        // Missing reply targets are sent as empty strings, so both keys are always present in the
        // body.
        json.put("reply_to_uid", replyToUid == null ? "" : replyToUid);
        json.put("reply_to_comment_id", replyToCommentId == null ? "" : replyToCommentId);
        request(api.postComment(momentId, json), callback);
    }

    /** 删除动态 */
    public void deleteMoment(String momentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.deleteMoment(momentId), callback);
    }

    /** 点赞 */
    public void likeMoment(String momentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.likeMoment(momentId), callback);
    }

    /** 取消点赞 */
    public void cancelLike(String momentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.cancelLike(momentId), callback);
    }

    /** 发布新动态 */
    public void publishMoment(String content, List<MomentMedia> mediaList, int visibility,
                              List<String> visibilityUsers, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);

        JSONObject json = new JSONObject();
        json.put("content", content);

        // Two parallel arrays are built from the same list, in the same order. "media" carries
        // full entries, while "images" carries only each item's path.
        JSONArray mediaArray = new JSONArray();
        JSONArray imagesArray = new JSONArray();
        if (mediaList != null) {
            for (MomentMedia m : mediaList) {
                JSONObject item = new JSONObject();
                item.put("kind", m.kind);
                item.put("path", m.path);
                item.put("thumb_path", m.thumb_path != null ? m.thumb_path : "");
                item.put("duration", m.duration);
                mediaArray.add(item);
                imagesArray.add(m.path);
            }
        }
        json.put("media", mediaArray);
        json.put("images", imagesArray);

        json.put("visibility", visibility);

        // A null user list is sent as an empty array rather than being left out.
        JSONArray usersArray = new JSONArray();
        if (visibilityUsers != null) {
            usersArray.addAll(visibilityUsers);
        }
        json.put("visibility_users", usersArray);

        request(api.publishMoment(json), callback);
    }

    /** 获取消息列表 */
    public void loadMessages(int page, int pageSize, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.messages(page, pageSize), callback);
    }

    /** 获取点赞列表 */
    public void loadLikes(int page, int pageSize, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.likes(page, pageSize), callback);
    }

    public void getMomentStatus(String momentId, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.momentStatus(momentId), callback);
    }

    /** 编辑动态 */
    public void editMoment(String momentId, String content, List<MomentMedia> mediaList,
                           int visibility, List<String> visibilityUsers, ApiCallback callback) {
        // Builds the same body as publishMoment and sends it for the given moment id, so a change
        // to the body format has to be made in both methods.
        MomentApi api = createService(MomentApi.class);
        JSONObject json = new JSONObject();
        json.put("content", content);

        JSONArray mediaArray = new JSONArray();
        JSONArray imagesArray = new JSONArray();
        if (mediaList != null) {
            for (MomentMedia m : mediaList) {
                JSONObject item = new JSONObject();
                item.put("kind", m.kind);
                item.put("path", m.path);
                item.put("thumb_path", m.thumb_path != null ? m.thumb_path : "");
                item.put("duration", m.duration);
                mediaArray.add(item);
                imagesArray.add(m.path);
            }
        }
        json.put("media", mediaArray);
        json.put("images", imagesArray);
        json.put("visibility", visibility);

        JSONArray usersArray = new JSONArray();
        if (visibilityUsers != null) {
            usersArray.addAll(visibilityUsers);
        }
        json.put("visibility_users", usersArray);

        request(api.editMoment(momentId, json), callback);
    }

    /** 获取话题列表 */
    public void loadTopics(ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.topics(), callback);
    }

    /** 获取我的动态列表 */
    public void loadMyMoments(ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.myMoments(), callback);
    }

    /** 获取某用户的动态列表 */
    public void loadMomentsByUser(String uid, int page, int pageSize, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        // User and topic listings share one endpoint, and the filter not in use is passed as null.
        request(api.listMoments(page, pageSize, uid, null), callback);
    }

    /** 获取某话题的动态列表 */
    public void loadMomentsByTopic(String topicId, int page, int pageSize, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.listMoments(page, pageSize, null, topicId), callback);
    }

    /** 获取某标签的动态列表 */
    public void loadTagMoments(String tag, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        request(api.tagMoments(tag), callback);
    }

    /** 设置可见用户 */
    public void setVisibility(boolean all, List<String> uids, ApiCallback callback) {
        MomentApi api = createService(MomentApi.class);
        JSONObject json = new JSONObject();
        // The body looks like {"all": true, "ids": []}. A null uid list gives an empty ids array.
        json.put("all", all);
        JSONArray arr = new JSONArray();
        if (uids != null) arr.addAll(uids);
        json.put("ids", arr);
        request(api.updateVisibility(json), callback);
    }

    /** 下载媒体文件到本地缓存，自动带 token */
    public void downloadMedia(String mediaPath, DownloadCallback callback) {
        // Each call runs on a new thread, so both callback methods are invoked on that background
        // thread, not the main thread.
        new Thread(() -> {
            try {
                String url = MediaFiles.resolveMediaUrl(mediaPath);
                // A fresh client is built for each download. Its interceptor adds the current
                // token header to every request, or an empty string when getToken returns null.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> {
                            Request.Builder builder = chain.request().newBuilder();
                            String token = AccountManager.getInstance().getToken();
                            if (token == null) token = "";
                            builder.addHeader("token", token);
                            return chain.proceed(builder.build());
                        })
                        .connectTimeout(60, TimeUnit.SECONDS)
                        .readTimeout(300, TimeUnit.SECONDS)
                        .build();
                Request req = new Request.Builder().url(url).build();
                Response resp = client.newCall(req).execute();
                // A failed status or a missing body closes the response and reports a generic
                // error without writing any file.
                if (resp == null || !resp.isSuccessful() || resp.body() == null) {
                    if (resp != null) resp.close();
                    callback.onError("下载失败");
                    return;
                }
                // The name combines the current time in milliseconds with the path's hash, so
                // downloads of one path at different times do not overwrite each other.
                String fileName = "moment_dl_" + System.currentTimeMillis() + "_" + Math.abs(mediaPath.hashCode());
                File outFile = new File(UIKitApplication.getInstance().getContext().getCacheDir(), fileName);
                try (InputStream in = resp.body().byteStream();
                     FileOutputStream out = new FileOutputStream(outFile)) {
                    byte[] buffer = new byte[8192];
                    int len;
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    // try-with-resources closes both streams even if the copy throws.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                }
                resp.close();
                callback.onDownloaded(outFile);
            } catch (Exception e) {
                // Every exception, including network and file errors, is reported through onError.
                // A generic message is used when the exception has none.
                callback.onError(e.getMessage() != null ? e.getMessage() : "下载失败");
            }
        }).start();
    }

    /**
     * Receives downloadMedia results on its worker thread: the cached file on success, or a
     * message on failure.
     */
    public interface DownloadCallback {
        void onDownloaded(File file);
        void onError(String error);
    }

    /** 上传图片或视频到服务器 */
    public void uploadMedia(String filePath, String fileName, UploadCallback callback) {
        String uid = AccountManager.getInstance().getUid();
        // Builds "/moments/<uid>/<fileName>" and appends it to the upload URL, as-is, as the path
        // query parameter.
        String path = "/moments/" + uid + "/" + fileName;
        String uploadUrl = ApiConfig.getBaseUrl() + "file/upload?type=moment&path=" + path;
        // Only adapts UploadRepository's callback to this class's UploadCallback. With a null
        // callback, results are dropped.
        UploadRepository.getInstance().upload(uploadUrl, filePath, new UploadRepository.UploadCallback() {
            @Override
            public void onSuccess(String serverPath) {
                if (callback != null) callback.onUploaded(serverPath);
            }

            @Override
            public void onError() {
                if (callback != null) callback.onError();
            }
        });
    }

    /** 上传媒体文件路径到服务器 */
    public void submitMediaPath(String mediaPath, ApiCallback callback) {
        // Sends the path in a body of the form {"path": mediaPath}.
        MomentApi api = createService(MomentApi.class);
        JSONObject json = new JSONObject();
        json.put("path", mediaPath);
        request(api.submitMediaPath(json), callback);
    }

    /**
     * Result of uploadMedia: the server path on success, or an error call with no details.
     */
    public interface UploadCallback {
        void onUploaded(String serverPath);
        void onError();
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first used, which the JVM does once and
     * thread-safely. Being abstract only stops the holder from being instantiated.
     */
    private abstract static class SingletonHolder {
        private static final MomentModel INSTANCE = new MomentModel();

        static MomentModel getInstance() {
            return INSTANCE;
        }
    }
}
