/*
 * Uploads files as multipart requests through a lazily built Retrofit client and builds chat
 * upload URLs from the configured base URL. uploadWithTag and upload enter uploadFile, which
 * checks its inputs and wraps the file body with the tag in ProgressRequestBody. On a first
 * failure it reposts itself once on the main thread before reporting an error. The shared Retrofit
 * is rebuilt after onBaseUrlChanged clears it. uploadChatFile instead asks FileService for an
 * upload URL and returns it with the generated storage path.
 */
package app.upload.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.network.ApiCallback;
import app.network.ConverterFactories;
import app.network.FileService;
import app.network.RequestInterceptor;
import app.network.ResponseInterceptor;
import app.network.SslUtils;
import app.util.IdGenerator;

import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountManager;
import com.chat.base.config.ApiConfig;
import com.chat.base.net.entity.UploadFileUrl;
import com.chat.base.net.entity.UploadResultEntity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

/**
 * 文件上传仓库
 */
public class UploadRepository extends WKBaseModel {

    /**
     * Only reachable through InstanceHolder, which creates the single instance when getInstance is
     * first called.
     */
    private UploadRepository() {
    }

    /**
     * Volatile, so that other threads see the fully built Retrofit under double-checked locking.
     * It is built on first use and again after the base URL changes (onBaseUrlChanged).
     */
    private static volatile Retrofit retrofit;

    /** The server address changed: the next upload builds its client on the new base URL. */
    public static void onBaseUrlChanged() {
        retrofit = null;
    }

    /**
     * Double-checked locking builds the client once per base URL, with long upload timeouts of 900
     * s to read and 300 s to write. Every call creates a new UploadApi proxy from the shared
     * Retrofit.
     */
    private static UploadApi createApi() {
        if (retrofit == null) {
            synchronized (UploadRepository.class) {
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(900, TimeUnit.SECONDS)
                            .writeTimeout(300, TimeUnit.SECONDS)
                            .hostnameVerifier(SslUtils.createHostnameVerifier())
                            .addInterceptor(new RequestInterceptor())
                            .addInterceptor(new ResponseInterceptor());

                    retrofit = new Retrofit.Builder()
                            .baseUrl(ApiConfig.getBaseUrl())
                            .client(builder.build())
                            .addConverterFactory(ConverterFactories.INSTANCE.create())
                            .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                            .build();
                }
            }
        }
        return retrofit.create(UploadApi.class);
    }

    /**
     * 上传文件，失败时重试一次
     */
    private void uploadFile(String url, String filePath, Object tag,
                            final UploadCallback callback,
                            final int retryCount) {
        // Empty input fails at once through onError, without sending a request or retrying.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        MediaType mediaType = MediaType.parse("multipart/form-data");
        File file = new File(filePath);
        RequestBody fileBody = RequestBody.create(file, mediaType);
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(fileBody, tag);
        // The form field is named "file" and carries the file's own name as the filename.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), progressRequestBody);
        request(createApi().upload(url, body), new ApiCallback<UploadResultEntity>() {
            @Override
            public void onFail(int code, String msg) {
                // If attempt 0 fails, attempt 1 is scheduled on the main looper after 1000 ms. If
                // attempt 1 fails too, onError is reported, so at most two requests are sent.
                if (retryCount < 1) {
                    new Handler(Looper.getMainLooper()).postDelayed(() ->
                            uploadRetry(UploadRepository.this, url, filePath, tag, callback, retryCount + 1), 1000);
                } else {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onSuccess(UploadResultEntity result) {
                if (callback != null) {
                    callback.onSuccess(result.path);
                }
            }
        });
    }

    /**
     * Static trampoline that re-enters uploadFile on the given instance with the incremented retry
     * count.
     */
    private static void uploadRetry(UploadRepository repo, String url, String filePath,
                                    Object tag, UploadCallback callback, int retryCount) {
        repo.uploadFile(url, filePath, tag, callback, retryCount);
    }

    /**
     * 拼接聊天文件的完整上传 URL
     */
    public String buildUploadUrl(String channelID, byte channelType, String filePath) {
        // Returns null when the file path, the channel or the current uid is empty.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(channelID)) return null;
        String uid = AccountManager.getInstance().getUid();
        if (TextUtils.isEmpty(uid)) return null;
        File file = new File(filePath);
        String fileName = file.getName();
        String type = "jpg";
        // The extension is the text after the last dot, or jpg when there is none: "/sdcard/a.png"
        // with uid u1, type 1 and channel c9 gives the path /u1/1/c9/<generated id>.png.
        int lastIndex = fileName.lastIndexOf(".");
        if (lastIndex >= 0) {
            type = fileName.substring(lastIndex + 1);
        }
        String path = "/" + uid + "/" + channelType + "/" + channelID + "/" + IdGenerator.getInstance().generate() + "." + type;
        return ApiConfig.getBaseUrl() + "file/upload?type=chat&path=" + path;
    }

    public interface UrlCallback {
        void onResult(String uploadURL, String path);
    }

    public void uploadChatFile(String channelID, byte channelType, String filePath, UrlCallback callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) callback.onResult(null, null);
            return;
        }
        File file = new File(filePath);
        String fileName = file.getName();
        // Unlike buildUploadUrl, this path has no uid and no jpg default. With no dot, lastIndexOf
        // is -1, so the whole file name becomes the extension.
        String type = fileName.substring(fileName.lastIndexOf(".") + 1);
        String path = "/" + channelType + "/" + channelID + "/" + IdGenerator.getInstance().generate() + "." + type;
        final String uploadURL = ApiConfig.getBaseUrl() + "file/upload?type=chat&path=" + path;
        // From here the callback is called without a null check, so it must be non-null. On
        // failure it still receives the generated path, with a null URL.
        request(createService(FileService.class).getUploadUrl(uploadURL), new ApiCallback<UploadFileUrl>() {
            @Override
            public void onFail(int code, String msg) {
                callback.onResult(null, path);
            }

            @Override
            public void onSuccess(UploadFileUrl result) {
                callback.onResult(result.url, path);
            }
        });
    }

    /**
     * 上传文件（自定义 tag）
     */
    public void uploadWithTag(String url, String filePath, Object tag, UploadCallback callback) {
        uploadFile(url, filePath, tag, callback, 0);
    }

    /**
     * 上传文件
     */
    public void upload(String url, String filePath, UploadCallback callback) {
        // Uses the file path itself as the tag.
        uploadWithTag(url, filePath, filePath, callback);
    }

    public static UploadRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static abstract class InstanceHolder {
        private static final UploadRepository INSTANCE = new UploadRepository();
    }

    public interface UploadCallback {
        void onSuccess(String path);

        void onError();
    }
}
