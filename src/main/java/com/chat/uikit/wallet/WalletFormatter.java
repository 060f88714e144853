/*
 * Maps wallet backend codes (business types, channels, ledger directions and statuses) to display
 * labels, drawable and color resources, and small integer codes, and converts amounts between
 * integer cents and decimal text. Every method is static and keeps no state, so calls can come in
 * any order. The status-code methods return 0 to 3, and applyTagStyle turns those same values into
 * badge backgrounds and text colors, so a status code and its matching status text are usually
 * passed together into applyTagStyle. Null input usually gives an empty string, 0 or a default
 * resource rather than an exception.
 */
package com.chat.uikit.wallet;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chat.uikit.wallet.entity.WalletLedgerItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import res.Colors;
import res.Drawables;
import res.Strings;

/**
 * 钱包全局格式化工具类。
 */
public abstract class WalletFormatter {

    // ==================== Tag Badges ====================

    public static void applyTagStyle(TextView tv, String text, int type) {
        // A null view does nothing, and null text becomes the empty string.
        if (tv == null) return;
        tv.setText(text != null ? text : "");
        Context ctx = tv.getContext();
        int bgRes, textColorRes;
        // Type codes match the status-code methods below: 1 success, 2 failed, 3 closed, and 0 or
        // any other value falls back to the default style.
        switch (type) {
            case 1: bgRes = Drawables.tagBackgroundSuccess; textColorRes= Colors.tagTextSuccess; break;
            case 2: bgRes = Drawables.tagBackgroundFailed; textColorRes= Colors.tagTextFailed;   break;
            case 3: bgRes = Drawables.tagBackgroundClosed; textColorRes= Colors.tagTextClosed;      break;
            default: bgRes = Drawables.tagBackgroundDefault; textColorRes= Colors.tagTextDefault;      break;
        }
        tv.setBackgroundResource(bgRes);
        // setTextColor takes a color value, not a resource id, so the id is resolved through
        // ContextCompat with the view's own context.
        tv.setTextColor(ContextCompat.getColor(ctx, textColorRes));
    }

    // ==================== Biz Type Label ====================

    public static String getBizTypeLabel(String bizType) {
        // Null gives an empty label, while any unrecognized non-null type gets the generic
        // fallback label.
        if (bizType == null) return "";
        switch (bizType) {
            case "recharge":             return "充值";
            case "manual_recharge":      return "人工充值";
            case "withdraw":             return "提现";
            case "redpacket":            return "红包";
            case "redpacket_send":       return "发红包";
            case "redpacket_claim":      return "领取红包";
            case "redpacket_refund":     return "红包退款";
            case "transfer":             return "转账";
            case "transfer_in":          return "收到转账";
            case "transfer_refund":      return "转账退回";
            case "freeze":               return "冻结";
            case "unfreeze":             return "解冻";
            case "frozen_debit":         return "冻结扣款";
            case "balance_adjust":       return "余额调整";
            case "live_watch_reward":    return "直播观看奖励";
            case "checkin_reward":       return "签到奖励";
            default:                     return "其他流水";
        }
    }

    // ==================== Channel ====================

    public static int getChannelResId(String channel) {
        // Calling equals on the literal lets a null channel fall through to the generic icon
        // without an exception.
        if ("wechat".equals(channel)) return Drawables.channelWechat;
        if ("alipay".equals(channel)) return Drawables.channelAlipay;
        return Drawables.channelOther;
    }

    public static String getChannelName(String channel) {
        if (channel == null) return "";
        switch (channel) {
            case "alipay":  return "支付宝";
            case "wechat":  return "微信";
            case "bank":    return "银行卡";
            case "sandbox": return "沙箱测试";
            // Unknown channel codes are shown as the raw code rather than blanked.
            default:        return channel;
        }
    }

    // ==================== Direction ====================

    public static String getDirectionLabel(String direction) {
        if (direction == null) return "";
        switch (direction) {
            case "credit":        return "收入";
            case "debit":         return "支出";
            case "freeze":        return "冻结";
            case "unfreeze":      return "解冻";
            case "frozen_debit":  return "冻结扣款";
            // Unknown directions give an empty label, unlike translateStatus, which echoes the raw
            // value.
            default:              return "";
        }
    }

    /**
     * Only credit gets a plus and the two debit kinds get a minus; freeze, unfreeze and unknown
     * directions get no sign at all.
     */
    public static String getDirectionSign(String direction) {
        if (direction == null) return "";
        switch (direction) {
            case "credit":        return "+";
            case "debit":
            case "frozen_debit":  return "-";
            default:              return "";
        }
    }

    // ==================== Amount ====================

    public static String formatAmount(long cents) {
        // Works on the absolute value and re-adds the sign so the remainder is never negative; for
        // example -1505 gives 1505, then 15 and 05, then "-15.05".
        boolean neg = cents < 0;
        long abs = Math.abs(cents);
        // Locale.US keeps the digits ASCII whatever the device locale, and %02d pads 5 cents to
        // "05".
        String result = (abs / 100) + "." + String.format(Locale.US, "%02d", abs % 100);
        return neg ? ("-" + result) : result;
    }

    // ==================== Time ====================

    public static String formatTime(long unixTime) {
        // Zero or negative timestamps mean no time and give an empty string.
        if (unixTime <= 0) return "";
        // The input is in seconds, so it is scaled to milliseconds. A new formatter on each call
        // avoids sharing a SimpleDateFormat, which is not thread-safe, and it uses the device
        // locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(unixTime * 1000L));
    }

    public static String truncateToSeconds(String createdAt) {
        if (createdAt == null) return "";
        // Keeps the first 19 characters, the length of a "yyyy-MM-dd HH:mm:ss" prefix, so anything
        // after the seconds is dropped; shorter strings are returned as they are.
        return createdAt.length() >= 19 ? createdAt.substring(0, 19) : createdAt;
    }

    // ==================== Status Translation ====================

    public static String translateStatus(String status) {
        // Unrecognized statuses are returned as the raw code.
        if (status == null) return "";
        switch (status) {
            case "pending":       return "待支付";
            case "pending_review":return "待审核";
            case "pending_voucher": return "待传凭证";
            case "approved":      return "审核通过";
            case "payout_processing": return "出款处理中";
            case "success":       return "成功";
            case "paid":          return "已支付";
            case "credited":      return "已入账";
            case "failed":        return "失败";
            case "rejected":      return "已拒绝";
            case "risk_frozen":   return "风控冻结";
            case "cancelled":     return "已撤销";
            case "abnormal":      return "异常";
            case "closed":        return "已关闭";
            case "refunded":      return "已退款";
            case "expired":       return "已过期";
            case "active":        return "进行中";
            case "finished":      return "已领完";
            default:              return status;
        }
    }

    /**
     * The generic badge code is 1 for success, approved and credited, 2 for rejected, 3 for closed
     * and cancelled, and 0 for everything else, including failed and null.
     */
    public static int getStatusCode(String status) {
        if (status == null) return 0;
        switch (status) {
            case "success":
            case "approved":
            case "credited":
                return 1;
            case "closed":
            case "cancelled":
                return 3;
            case "rejected":
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Three success-like statuses collapse to one localized success string; ctx is used only in
     * that branch.
     */
    public static String getSimpleStatusText(Context ctx, String status) {
        if (status == null) return "";
        switch (status) {
            case "success":
            case "credited":
            case "approved":
                return ctx.getString(res.Strings.statusSuccess);
            default:
                return translateStatus(status);
        }
    }

    // ==================== Withdraw Status ====================

    public static int getWithdrawStatusCode(String status) {
        if (status == null) return 0;
        // Java switch matching does not depend on where default sits, so the listed in-progress
        // statuses and any unlisted status all map to 0.
        switch (status) {
            case "approved":
            case "payout_processing":
            case "pending_review":
            case "pending_voucher":
            default:
                return 0;
            case "success":
                return 1;
            case "failed":
            case "risk_frozen":
                return 2;
            case "refunded":
            case "cancelled":
                return 3;
        }
    }

    /**
     * approved and payout_processing both read as processing, and statuses without a localized
     * string fall back to translateStatus.
     */
    public static String getWithdrawStatusText(Context ctx, String status) {
        if (status == null) return "";
        switch (status) {
            case "success":
                return ctx.getString(res.Strings.statusSuccess);
            case "failed":
                return ctx.getString(res.Strings.statusFailed);
            case "approved":
            case "payout_processing":
                return ctx.getString(res.Strings.statusProcessing);
            case "pending_review":
                return ctx.getString(res.Strings.statusPendingReview);
            default:
                return translateStatus(status);
        }
    }

    // ==================== Pay Status ====================

    public static int getPayStatusCode(String status) {
        if (status == null) return 0;
        // pending and any unlisted value give 0; paid counts as success here as well, and failed
        // gives 2.
        switch (status) {
            case "pending":
            default:
                return 0;
            case "success":
            case "paid":
            case "credited":
                return 1;
            case "failed":
                return 2;
            case "closed":
            case "cancelled":
                return 3;
        }
    }

    public static String getPayStatusText(Context ctx, String status) {
        if (status == null) return "";
        switch (status) {
            case "success":
            case "paid":
            case "credited":
                return ctx.getString(res.Strings.statusSuccess);
            case "failed":
                return ctx.getString(res.Strings.statusFailed);
            case "pending":
            default:
                return translateStatus(status);
        }
    }

    // ==================== Transfer Status Description ====================

    public static String getTransferDescription(String status, boolean isSent) {
        // isSent picks the sender's or the receiver's wording for pending and success, while
        // expired and refunded read the same for both sides.
        if (status == null) return "";
        switch (status) {
            case "pending":
                return isSent ? "你发起了一笔转账" : "点击确认收钱";
            case "success":
                return isSent ? "已被接收" : "已收款";
            case "expired":
                return "已过期退回";
            case "refunded":
                return "已退还";
            default:
                return translateStatus(status);
        }
    }

    // ==================== Last 4 Digits ====================

    public static String getLast4Digits(String account) {
        if (account == null) return "";
        // Trims first so surrounding spaces are not counted among the last four; for example "
        // abcd123456 " gives "3456", and "12" stays "12".
        String t = account.trim();
        if (t.isEmpty()) return "";
        return t.length() >= 4 ? t.substring(t.length() - 4) : t;
    }

    // ==================== Ledger List UI Helpers ====================

    public static int getLedgerIconRes(com.chat.uikit.wallet.entity.WalletLedgerItem item) {
        // A null item falls back to the debit icon.
        if (item == null) return Drawables.ledgerDebit;
        String bizType = item.biz_type;
        // Checks run in order: any biz type starting with redpacket wins over direction, withdraw
        // uses the generic channel icon, and only after that does direction choose credit or
        // debit.
        if (bizType != null && bizType.startsWith("redpacket")) return Drawables.ledgerRedpacket;
        if ("withdraw".equals(bizType)) return Drawables.channelOther;
        if ("credit".equals(item.direction)) return Drawables.ledgerCredit;
        return Drawables.ledgerDebit;
    }

    /**
     * Gives index 0 only for null items and freeze-direction entries, and 1 for everything else.
     */
    public static int getLedgerTypeIndex(com.chat.uikit.wallet.entity.WalletLedgerItem item) {
        if (item == null) return 0;
        String direction = item.direction;
        if ("freeze".equals(direction)) return 0;
        return 1;
    }

    public static String getLedgerTitle(Context ctx, com.chat.uikit.wallet.entity.WalletLedgerItem item) {
        if (item == null) return "";
        // The title depends on biz_type alone, except for withdraw, where a freeze direction
        // switches to the frozen title; unknown or null types get the default title.
        String bizType = item.biz_type;
        if ("recharge".equals(bizType) || "manual_recharge".equals(bizType)) {
            return ctx.getString(res.Strings.ledgerRecharge);
        }
        if ("withdraw".equals(bizType)) {
            if ("freeze".equals(item.direction)) return ctx.getString(res.Strings.ledgerFrozen);
            return ctx.getString(res.Strings.ledgerDefault);
        }
        if ("redpacket_claim".equals(bizType) || "transfer_in".equals(bizType)) {
            // Claimed red packets and incoming transfers reuse the shared success string as their
            // title.
            return ctx.getString(res.Strings.statusSuccess);
        }
        if ("redpacket".equals(bizType) || "redpacket_send".equals(bizType)) {
            return ctx.getString(res.Strings.ledgerRedpacketSent);
        }
        if ("transfer_refund".equals(bizType) || "redpacket_refund".equals(bizType)) {
            // Both refund kinds reuse translateStatus, so this title comes from the hard-coded
            // label rather than from ctx resources.
            return translateStatus("refunded");
        }
        if ("unfreeze".equals(bizType)) {
            return ctx.getString(res.Strings.ledgerUnfrozen);
        }
        if ("freeze".equals(bizType)) {
            return ctx.getString(res.Strings.ledgerFrozen);
        }
        return ctx.getString(res.Strings.ledgerDefault);
    }

    /**
     * Parses a typed yuan amount into cents and returns -1 for null, blank, malformed, overflowing
     * or non-positive input, so callers only need to check for a negative result.
     */
    public static long parseAmountToCents(String input) {
        if (input == null) return -1L;
        String t = input.trim();
        if (t.isEmpty()) return -1L;
        // Accepts digits with an optional dot and one or two decimals only, so "1.", ".5", "-3"
        // and "1,000" are all rejected.
        if (!t.matches("\\d+(\\.\\d{1,2})?")) return -1L;
        long yuan, fen;
        // The regex already guarantees digits, so a NumberFormatException here can only come from
        // an integer part too long for a long.
        try {
            int dot = t.indexOf('.');
            if (dot < 0) {
                yuan = Long.parseLong(t);
                fen = 0;
            } else {
                yuan = Long.parseLong(t.substring(0, dot));
                String f = t.substring(dot + 1);
                // A single decimal means tenths, so "0.5" is padded to 50 fen rather than read as
                // 5.
                if (f.length() == 1) f += "0";
                fen = Long.parseLong(f);
            }
        } catch (NumberFormatException e) {
            return -1L;
        }
        // Amounts whose cents would not fit in a long count as invalid too.
        if (yuan > (Long.MAX_VALUE - fen) / 100) return -1L;
        // For example, "12.3" gives 12 * 100 + 30 = 1230.
        long cents = yuan * 100 + fen;
        // Zero amounts such as "0" or "0.00" are rejected.
        if (cents <= 0) return -1L;
        return cents;
    }
}
