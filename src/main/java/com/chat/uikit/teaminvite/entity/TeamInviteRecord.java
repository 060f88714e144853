/*
 * Represents one invite record whose fields may arrive under either of two names. The getters
 * choose the first non-empty variant and map the status string to a registration label.
 * displayNickname falls back through name to the uid, and displayStatusName relies on isRelationOk
 * when no status is given.
 */
package com.chat.uikit.teaminvite.entity;

/**
 * 邀请记录
 *
 * 兼容多个后端命名变体：
 *   uid / user_uid
 *   nickname / name
 *   invite_code / code
 *   registered_at (注册时间) / created_at
 */
public class TeamInviteRecord {
    public String uid;
    public String user_uid;
    public String nickname;
    public String name;
    public String invite_code;
    public String code;
    public String registered_at;
    public String created_at;
    public String status;
    public boolean relation_ok;
    public int relation_established;
    public int realname_verified;

    /** 显示用 uid */
    public String displayUid() {
        if (uid != null && !uid.isEmpty()) return uid;
        return user_uid == null ? "" : user_uid;
    }

    /** 显示用昵称 */
    public String displayNickname() {
        if (nickname != null && !nickname.isEmpty()) return nickname;
        if (name != null && !name.isEmpty()) return name;
        // When both names are empty, the uid (or "") is shown instead.
        return displayUid();
    }

    /** 显示用邀请码 */
    public String displayInviteCode() {
        if (invite_code != null && !invite_code.isEmpty()) return invite_code;
        return code == null ? "" : code;
    }

    /** 注册时间（兼容新老字段名） */
    public String displayRegisteredAt() {
        if (registered_at != null && !registered_at.isEmpty()) return registered_at;
        return created_at == null ? "" : created_at;
    }

    /** 状态显示为中文；未知状态原样返回 */
    public String displayStatusName() {
        if (status == null || status.isEmpty()) {
            // isRelationOk returns true for an empty status, so this branch yields "已注册".
            return isRelationOk() ? "已注册" : "待注册";
        }
        if ("registered".equalsIgnoreCase(status) || "success".equalsIgnoreCase(status)) {
            return "已注册";
        }
        if ("pending".equalsIgnoreCase(status)) {
            return "待注册";
        }
        // "failed" and any other unrecognised status pass through unchanged.
        return status;
    }

    /** 实名认证是否通过 */
    public boolean isRealnameVerified() { return realname_verified == 1; }

    /** 是否注册成功（pending / failed 以外都算成功） */
    public boolean isRelationOk() {
        // Only "pending" and "failed", in any letter case, count as not established; null, empty
        // or any other value counts as established.
        if (status == null || status.isEmpty()) return true;
        return !"pending".equalsIgnoreCase(status) && !"failed".equalsIgnoreCase(status);
    }
}
