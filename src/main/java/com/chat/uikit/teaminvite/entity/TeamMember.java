/*
 * Holds one downline member whose phone, date and count fields each come under two names. The
 * display getters prefer one name and fall back to the other. The active state and level label are
 * derived from either string or numeric fields.
 */
package com.chat.uikit.teaminvite.entity;

/**
 * 下级成员（团队成员 / 直属下级）
 */
public class TeamMember {
    public String uid;
    public String name;
    public String phone;
    public String mobile;
    public String nickname;
    public String level_name;
    public int level;
    public int status_int;
    public String status;
    public String invite_code;
    public String invite_time;
    public String invited_at;
    public String created_at;
    public String registered_at;
    public long direct_count;
    public long direct_children;
    public long team_count;
    public long total_count;

    public String displayNickname() {
        if (nickname != null && !nickname.isEmpty()) return nickname;
        if (name != null && !name.isEmpty()) return name;
        return uid == null ? "" : uid;
    }

    public String displayPhone() {
        if (phone != null && !phone.isEmpty()) return phone;
        return mobile == null ? "" : mobile;
    }

    public long displayDirectCount() {
        // A zero direct_count is treated as missing, so direct_children is shown; for example, 0
        // and 5 gives 5.
        return direct_count != 0 ? direct_count : direct_children;
    }

    public String displayInvitedAt() {
        if (invited_at != null && !invited_at.isEmpty()) return invited_at;
        return invite_time == null ? "" : invite_time;
    }

    public String displayRegisteredAt() {
        if (registered_at != null && !registered_at.isEmpty()) return registered_at;
        return created_at == null ? "" : created_at;
    }

    /** 接口返回 status 字符串时判定 active，否则用 status_int */
    public boolean isActive() {
        // A non-empty status string decides on its own; status "0" means inactive even when
        // status_int is 1.
        if (status != null && !status.isEmpty()) {
            String s = status.trim().toLowerCase();
            return "1".equals(s) || "active".equals(s) || "normal".equals(s) || "enabled".equals(s);
        }
        // Without a status string, any non-zero status_int, including a negative one, counts as
        // active.
        return status_int != 0;
    }

    /** UI 显示用的状态中文 */
    public String displayStatusName() {
        return isActive() ? "正常" : "停用";
    }

    public String displayLevelName() {
        if (level_name != null && !level_name.isEmpty()) return level_name;
        // 无 level_name 时按数字 level 转成中文展示
        switch (level) {
            case 1: return "直属";
            case 2: return "第二级";
            case 3: return "第三级";
            // Levels above 3 get a numbered label, for example 5 gives "第5级"; zero or a negative
            // level gives "".
            default: return level > 0 ? ("第" + level + "级") : "";
        }
    }
}
