/*
 * Mutable holder for one push message: display fields, extras and an action, with checks for
 * recall, an id and non-empty content.
 */
package push;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/** 推送消息数据模型 */
public class PushMessage {
    public byte type;
    public String channel;
    public String title;
    public String content;
    public String imageUrl;
    public String link;
    public Map extras = new HashMap();
    public boolean silent;

    public String id;
    /**
     * Any action other than "recall" makes isRecall false.
     */
    public String action = "notify"; // notify | recall
    public int priority = 1;

    public boolean isRecall() {
        return "recall".equals(action);
    }

    public boolean hasId() {
        return !TextUtils.isEmpty(id);
    }

    public boolean hasContent() {
        return !TextUtils.isEmpty(content);
    }
}
