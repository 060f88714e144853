/*
 * Models the local system tip for a confirmed transfer, holding the order number, a
 * ready-formatted amount string, and the sender's and confirmer's UIDs and names. decodeMsg reads
 * either a flat object or one nested under "content". When amount_yuan is empty, decodeMsg derives
 * the amount text from amount_cents through WalletFormatter. encodeMsg writes only the formatted
 * amount, never cents. The display text depends on whether confirmerUid equals the logged-in UID.
 */
package com.chat.uikit.chat.msgmodel;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.chat.base.config.AccountManager;
import com.chat.uikit.UIKitApplication;
import com.chat.uikit.wallet.WalletFormatter;
import com.xinbida.wukongim.msgmodel.WKMessageContent;

import org.json.JSONObject;

import res.StringRes;

/**
 * 转账确认收款的本地系统提示：
 * - 自己确认：只显示金额
 * - 他人确认：显示确认方和金额
 * <p>
 * 字段：
 * - order_no: 转账单号
 * - amount_yuan: 金额（已格式化元）
 * - sender_uid / sender_name: 发送方
 * - confirmer_uid / confirmer_name: 确认收款方
 * </p>
 */
public class WKTransferConfirmTipContent extends WKMessageContent {
    public String orderNo;
    public String amountYuan;
    public String senderUid;
    public String senderName;
    public String confirmerUid;
    public String confirmerName;

    public WKTransferConfirmTipContent() {
        // Both public constructors set type code 2004.
        this.type = 2004;
    }

    public WKTransferConfirmTipContent(String orderNo, String amountYuan,
                                       String senderUid, String senderName,
                                       String confirmerUid, String confirmerName) {
        this.type = 2004;
        this.orderNo = orderNo;
        this.amountYuan = amountYuan;
        this.senderUid = senderUid;
        this.senderName = senderName;
        this.confirmerUid = confirmerUid;
        this.confirmerName = confirmerName;
    }

    @Override
    public WKMessageContent decodeMsg(JSONObject jsonObject) {
        if (jsonObject != null) {
            JSONObject c = jsonObject.optJSONObject("content");
            // The nested "content" object wins when present; otherwise the top-level fields are
            // read.
            JSONObject src = (c != null) ? c : jsonObject;
            orderNo = src.optString("order_no");
            amountYuan = src.optString("amount_yuan");
            // Only an empty amount_yuan falls back to cents. For example, {"amount_cents":1250}
            // with no amount_yuan takes WalletFormatter.formatAmount(1250), while a present
            // amount_yuan ignores cents entirely.
            if (amountYuan == null || amountYuan.isEmpty()) {
                if (src.has("amount_cents")) {
                    try {
                        // If formatting throws, amountYuan keeps the empty string that optString
                        // returned.
                        amountYuan = WalletFormatter.formatAmount(src.optLong("amount_cents"));
                    } catch (Exception ignored) {
                    }
                }
            }
            senderUid = src.optString("sender_uid");
            senderName = src.optString("sender_name");
            confirmerUid = src.optString("confirmer_uid");
            confirmerName = src.optString("confirmer_name");
        }
        return this;
    }

    @NonNull
    @Override
    public JSONObject encodeMsg() {
        JSONObject json = new JSONObject();
        try {
            json.put("order_no", orderNo);
            // The cents value is not written back, so a re-encoded tip carries only amount_yuan. A
            // null amountYuan drops that key altogether.
            json.put("amount_yuan", amountYuan);
            json.put("sender_uid", senderUid);
            json.put("sender_name", senderName);
            json.put("confirmer_uid", confirmerUid);
            json.put("confirmer_name", confirmerName);
        } catch (Exception ignored) {
        }
        return json;
    }

    @Override
    public String getDisplayContent() {
        Context ctx = UIKitApplication.getInstance().getContext();
        String me = AccountManager.getInstance().getUid();
        // A null or empty amount is shown as an empty string in either text.
        String amt = (amountYuan == null || amountYuan.isEmpty()) ? "" : amountYuan;
        // The self case needs both UIDs to be non-null and equal, and then only the amount is
        // formatted in.
        if (confirmerUid != null && me != null && confirmerUid.equals(me)) {
            return ctx.getString(StringRes.TRANSFER_CONFIRMED_SELF, amt);
        }
        // The confirmer is named by name, then UID, then empty string. The sender fields play no
        // part in the text.
        String who = !isEmpty(confirmerName) ? confirmerName : (confirmerUid != null ? confirmerUid : "");
        return ctx.getString(StringRes.TRANSFER_CONFIRMED_OTHER, who, amt);
    }

    @Override
    public String getSearchableWord() {
        return "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The order must match the Parcel constructor's reads exactly: orderNo, amountYuan,
        // senderUid, senderName, confirmerUid, confirmerName.
        dest.writeString(orderNo);
        dest.writeString(amountYuan);
        dest.writeString(senderUid);
        dest.writeString(senderName);
        dest.writeString(confirmerUid);
        dest.writeString(confirmerName);
    }

    protected WKTransferConfirmTipContent(Parcel in) {
        super(in);
        orderNo = in.readString();
        amountYuan = in.readString();
        senderUid = in.readString();
        senderName = in.readString();
        confirmerUid = in.readString();
        confirmerName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<WKTransferConfirmTipContent> CREATOR =
            new Parcelable.Creator<WKTransferConfirmTipContent>() {
                @Override
                public WKTransferConfirmTipContent createFromParcel(Parcel source) {
                    return new WKTransferConfirmTipContent(source);
                }

                @Override
                public WKTransferConfirmTipContent[] newArray(int size) {
                    return new WKTransferConfirmTipContent[size];
                }
            };
}
