/*
 * Singleton model that sends the sticker API calls. Each method builds a StickerService call and
 * passes it with its ApiCallback to the inherited request method. JSON bodies replace null strings
 * with empty ones. uploadSticker instead sends a file through UploadRepository to a per-user
 * sticker path and forwards the result to its own UploadCallback.
 */
package app.sticker;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.ApiConfig;
import com.chat.base.config.AccountManager;

import java.util.List;

import app.network.ApiCallback;

import app.upload.model.UploadRepository;

public class StickerModel extends WKBaseModel {

    private StickerModel() {
    }

    public static StickerModel getInstance() {
        return ModelHolder.getInstance();
    }

    /**
     * The holder creates the single instance when getInstance is first called.
     */
    private abstract static class ModelHolder {
        private static final StickerModel instance = new StickerModel();
        static StickerModel getInstance() {
            return instance;
        }
    }

    /**
     * Keeps JSON keys present with "" in place of a missing value. For example, a null packageId
     * is sent as "package_id": "".
     */
    private static String nullToEmpty(String value) {
        return value == null ? "" : value;
    }

    public void getPackage(String packageId, ApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("package_id", nullToEmpty(packageId));
        request(createService(StickerService.class).getPackage(jsonObject), callback);
    }

    public void addStickers(String packageName, List<StickerItem> items, ApiCallback callback) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("name", nullToEmpty(packageName));
        JSONArray array = new JSONArray();
        // A null list still sends an empty "items" array. Null elements inside the list are not
        // skipped.
        if (items != null) {
            for (StickerItem item : items) {
                JSONObject one = new JSONObject();
                one.put("image_url", nullToEmpty(item.imageUrl));
                one.put("kind", nullToEmpty(item.kind));
                // width and height are ints, so they are sent as numbers and need no null
                // handling.
                one.put("width", item.width);
                one.put("height", item.height);
                array.add(one);
            }
        }
        jsonObject.put("items", array);
        request(createService(StickerService.class).addStickers(jsonObject), callback);
    }

    /**
     * kind is passed unchanged, null included, because it does not go through nullToEmpty.
     */
    public void getStickerList(String kind, ApiCallback callback) {
        request(createService(StickerService.class).getStickerList(kind), callback);
    }

    public void getStickerDetail(String stickerId, ApiCallback callback) {
        request(createService(StickerService.class).getStickerDetail(stickerId), callback);
    }

    public void getStickerCategories(ApiCallback callback) {
        request(createService(StickerService.class).getStickerCategories(), callback);
    }

    public void getStickerPackages(ApiCallback callback) {
        request(createService(StickerService.class).getStickerPackages(), callback);
    }

    public void getStickersByKind(String kind, ApiCallback callback) {
        request(createService(StickerService.class).getStickersByKind(kind), callback);
    }
    
    /**
     * 上传表情到服务器
     * @param filePath 文件路径
     * @param fileName 文件名
     * @param callback 回调
     */
    public void uploadSticker(String filePath, String fileName, UploadCallback callback) {
        String uid = AccountManager.getInstance().getUid();
        // For example, with uid "u1" and fileName "a.png" the URL becomes the API URL followed by
        // "file/upload?type=sticker&path=/stickers/u1/a.png". The file name is appended as given.
        String uploadUrl = ApiConfig.getApiUrl() + "file/upload?type=sticker&path=/stickers/" + uid + "/" + fileName;
        UploadRepository.getInstance().upload(uploadUrl, filePath, new UploadRepository.UploadCallback() {
            @Override
            public void onSuccess(String url) {
                // A null callback is allowed, and the upload result is then dropped.
                if (callback != null) {
                    callback.onSuccess(url);
                }
            }

            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }
        });
    }
    
    /**
     * Receives the uploaded file URL on success. onError carries no detail.
     */
    public interface UploadCallback {
        void onSuccess(String url);
        void onError();
    }

    /**
     * One entry of an addStickers request. Its fields map to the keys image_url, kind, width and
     * height.
     */
    public static class StickerItem {
        public String imageUrl;
        public String kind;
        public int width;
        public int height;

        public StickerItem(String imageUrl, String kind, int width, int height) {
            this.imageUrl = imageUrl;
            this.kind = kind;
            this.width = width;
            this.height = height;
        }
    }
}
