/*
 * Represents the local system tip shown when a red packet is claimed, holding the packet ID plus
 * the claimer's and sender's UID and name. insertTip first asks hasTip to scan stored type-2003
 * messages in the channel for a duplicate with the same packet and claimer. If none is found,
 * insertTip wraps the tip's JSON as {"type":2003,"content":{...}} and saves it as a message in
 * that channel. decodeMsg reads both that wrapped form and a flat object, so stored tips
 * round-trip through it. getDisplayContent compares the claimer with the logged-in UID to choose
 * between the self-claimed and other-claimed strings.
 */
package com.chat.uikit.chat.msgmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.base.config.AccountManager;
import com.chat.uikit.UIKitApplication;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKMsg;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import java.util.List;

import org.json.JSONObject;

import res.StringRes;

/**
 * 领红包事件通知消息。
 * <p>
 * 客户端在本地落一条系统消息，让聊天时间线显示领取红包的提示文案。
 * </p>
 */
public class WKRedPacketClaimTipContent extends WKMessageContent {
    /** 红包 ID */
    public String packetId;
    /** 领取者 UID */
    public String claimerUid;
    /** 领取者昵称 */
    public String claimerName;
    /** 发送者 UID */
    public String senderUid;
    /** 发送者昵称 */
    public String senderName;

    public WKRedPacketClaimTipContent() {
        // This is the same type code 2003 that insertTip puts on the message and in its wrapper,
        // and that hasTip searches for.
        this.type = 2003;
    }

    public WKRedPacketClaimTipContent(String packetId,
                                      String claimerUid, String claimerName,
                                      String senderUid, String senderName) {
        this.type = 2003;
        this.packetId = packetId;
        this.claimerUid = claimerUid;
        this.claimerName = claimerName;
        this.senderUid = senderUid;
        this.senderName = senderName;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject c = jsonObject.optJSONObject("content");
            // Prefers the nested "content" object written by insertTip and falls back to the top
            // level for flat payloads. Missing keys become empty strings.
            JSONObject src = (c != null) ? c : jsonObject;
            packetId = src.optString("packet_id");
            claimerUid = src.optString("claimer_uid");
            claimerName = src.optString("claimer_name");
            senderUid = src.optString("sender_uid");
            senderName = src.optString("sender_name");
        }
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        // JSONObject.put drops a key whose value is null. Null fields are therefore left out, and
        // decodeMsg later restores them as empty strings rather than null.
        JSONObject json = new JSONObject();
        try {
            json.put("packet_id", packetId);
            json.put("claimer_uid", claimerUid);
            json.put("claimer_name", claimerName);
            json.put("sender_uid", senderUid);
            json.put("sender_name", senderName);
        } catch (Exception ignored) {}
        return json;
    }

    /**
     * 落本地：写入 2003 系统消息，喂给 UI 层渲染。
     * <p>
     * 同 packetId + claimer 已经存在则不再插入（幂等）。
     * </p>
     */
    public static void insertTip(String packetId,
                                 String channelID, byte channelType,
                                 String claimerUid, String claimerName,
                                 String senderUid, String senderName) {
        // Without a channel there is nowhere to store the tip, so the method does nothing.
        if (channelID == null || channelID.isEmpty()) return;
        try {
            // If the duplicate check throws, the exception is ignored and insertion goes ahead.
            if (hasTip(packetId, channelID, channelType, claimerUid)) return;
        } catch (Exception ignored) {}

        try {
            WKRedPacketClaimTipContent content = new WKRedPacketClaimTipContent(
                    packetId, claimerUid, claimerName, senderUid, senderName);
            // The stored content is the wrapper, not the bare payload. decodeMsg unwraps "content"
            // when reading it back, including inside hasTip.
            JSONObject wrapper = new JSONObject();
            wrapper.put("type", 2003);
            wrapper.put("content", content.encodeMsg());

            WKMsg msg = new WKMsg();
            msg.channelID = channelID;
            msg.channelType = channelType;
            msg.type = 2003;
            msg.content = wrapper.toString();
            // The claimer is recorded as the sender of the tip, and the timestamp is in whole
            // seconds.
            msg.fromUID = claimerUid;
            msg.timestamp = System.currentTimeMillis() / 1000;
            // Before saving, the order sequence is requested from the message manager for this
            // channel.
            msg.orderSeq = WKIM.getInstance().getMsgManager().getMessageOrderSeq(0, channelID, channelType);
            msg.status = 1;
            // Any failure while building or saving is swallowed, so a failed insert leaves no tip
            // and reports nothing to the caller.
            WKIM.getInstance().getMsgManager().saveAndUpdateConversationMsg(msg, false);
        } catch (Exception ignored) {}
    }

    /**
     * Returns true when a stored type-2003 message in the channel decodes to the same packet ID
     * and claimer UID. Only the messages returned by the search call, made with the arguments 0
     * and 100, are checked.
     */
    private static boolean hasTip(String packetId, String channelID, byte channelType, String claimerUid) {
        try {
            List<WKMsg> list = WKIM.getInstance().getMsgManager()
                    .searchMsgWithChannelAndContentTypes(channelID, channelType, 0, 100, new int[]{2003});
            if (list == null) return false;
            for (WKMsg m : list) {
                if (m == null || m.content == null || m.content.isEmpty()) continue;
                WKRedPacketClaimTipContent parsed = new WKRedPacketClaimTipContent();
                parsed.decodeMsg(new JSONObject(m.content));
                // Empty and null count as equal. For example, packetId "" with claimer "u1"
                // matches a stored {"packet_id":"","claimer_uid":"u1"}, and a null packetId
                // matches it too.
                if ((isEmpty(packetId) ? isEmpty(parsed.packetId) : packetId.equals(parsed.packetId))
                        && (isEmpty(claimerUid) ? isEmpty(parsed.claimerUid) : claimerUid.equals(parsed.claimerUid))) {
                    return true;
                }
            }
        } catch (Exception ignored) {}
        // Any error during the search or parsing reports no tip, so insertTip then inserts one.
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    /**
     * 展示文案：
     * - 自己领取：显示发送者
     * - 别人领取：显示领取者
     */
    @Override
    public String getDisplayContent() {
        Context ctx = UIKitApplication.getInstance().getContext();
        String me = AccountManager.getInstance().getUid();
        // The self case needs both UIDs to be non-null and equal. It then names the sender,
        // falling back from senderName to senderUid to an empty string.
        if (claimerUid != null && me != null && claimerUid.equals(me)) {
            String sender = !isEmpty(senderName) ? senderName : (senderUid != null ? senderUid : "");
            return ctx.getString(StringRes.RED_PACKET_CLAIMED_BY_SELF, sender);
        }
        // Otherwise the claimer is named, using the same fallback order: name, then UID, then
        // empty string.
        String claimer = !isEmpty(claimerName) ? claimerName : (claimerUid != null ? claimerUid : "");
        return ctx.getString(StringRes.RED_PACKET_CLAIMED_BY_OTHER, claimer);
    }

    @Override
    public String getSearchableWord() {
        // Claim tips contribute no searchable text.
        return "";
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written in the same order the Parcel constructor reads: packetId, claimerUid,
        // claimerName, senderUid, senderName.
        dest.writeString(packetId);
        dest.writeString(claimerUid);
        dest.writeString(claimerName);
        dest.writeString(senderUid);
        dest.writeString(senderName);
    }

    protected WKRedPacketClaimTipContent(Parcel in) {
        super(in);
        packetId = in.readString();
        claimerUid = in.readString();
        claimerName = in.readString();
        senderUid = in.readString();
        senderName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKRedPacketClaimTipContent> CREATOR =
            new Parcelable.Creator<WKRedPacketClaimTipContent>() {
                @Override
                public WKRedPacketClaimTipContent createFromParcel(Parcel source) {
                    return new WKRedPacketClaimTipContent(source);
                }
                @Override
                public WKRedPacketClaimTipContent[] newArray(int size) {
                    return new WKRedPacketClaimTipContent[size];
                }
            };
}
