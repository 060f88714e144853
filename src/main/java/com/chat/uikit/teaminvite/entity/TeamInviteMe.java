/*
 * Holds the current user's team-invite profile, parsed from either of two server response shapes.
 * Each display getter picks the new-shape field first and falls back to the legacy one, returning
 * an empty string rather than null. fromLegacyAgent builds an instance from the legacy agent
 * object plus user info, and fills some new-shape fields so the same getters work. Statistics come
 * from the nested Stats object when present, otherwise from flat count fields. The superior comes
 * from the nested Superior object, then the flat superior fields, then the legacy agent uid, in
 * that order.
 */
package com.chat.uikit.teaminvite.entity;

import com.alibaba.fastjson.JSONObject;

/**
 * 当前用户团队邀请信息
 *
 * 兼容新旧两种返回结构：优先使用新字段，否则回退旧字段。
 */
public class TeamInviteMe {

    // ===== 新结构字段 =====
    public String role;
    public String role_name;
    public int level;
    public String level_name;
    public String identity;
    public String invite_code;     // 邀请码
    public String invite_url;      // 邀请链接
    public String superior_uid;    // 直接返回 superior uid
    public String superior_nickname;
    public String nickname;        // 直接返回昵称
    public String uid;             // 直接返回 uid

    // 新结构的 superior 对象（与 superior_uid/superior_nickname 二选一）
    public Superior superior;
    // 新结构 stats 对象
    public Stats stats;
    // 邀请码状态（"active"/"enabled"/...）
    public String code_status;
    /**
     * Set to 1 by fromLegacyAgent when user info is present; isCodeEnabled reads only code_status,
     * not this value.
     */
    public int code_status_int;    // 邀请码状态码（1=可用）

    // ===== 旧结构字段（兼容）=====
    public String user_uid;
    public String name;
    public int grade;              // 代理等级
    public String superior_agent_uid;
    public long direct_count;
    public long total_count;
    public String code;            // 旧字段名：invite code
    public String share_url;       // 旧字段名：分享链接
    public String superior_name;   // 旧字段名：上级名

    /**
     * 旧结构 -> 新结构（给 ui 解析用）
     */
    public static TeamInviteMe fromLegacyAgent(JSONObject agent, JSONObject userInfo) {
        // Every field not copied below keeps its Java default (null or 0), which the display
        // getters treat as absent.
        TeamInviteMe out = new TeamInviteMe();
        if (agent != null) {
            out.user_uid = agent.getString("user_uid");
            out.name = agent.getString("name");
            out.grade = agent.getIntValue("grade");
            out.superior_agent_uid = agent.getString("superior_agent_uid");
            out.direct_count = agent.getLongValue("direct_count");
            out.total_count = agent.getLongValue("total_count");
        }
        if (userInfo != null) {
            // The agent's user_uid wins; user info supplies it only when the agent is null or gave
            // an empty uid.
            if (out.user_uid == null || out.user_uid.isEmpty()) {
                out.user_uid = userInfo.getString("user_uid");
            }
            out.superior_uid = userInfo.getString("superior_uid");
            out.level = userInfo.getIntValue("level");
            out.invite_code = userInfo.getString("invite_code");
            out.code_status_int = 1; // user/info 没有 code_status，假定可用
        }
        return out;
    }

    // ===== 便捷 getter（UI 用）=====

    public String displayUid() {
        // An empty uid counts as absent, the same as null, so the legacy user_uid is used; null on
        // both sides yields "".
        if (uid != null && !uid.isEmpty()) return uid;
        return user_uid == null ? "" : user_uid;
    }

    public String displayNickname() {
        if (nickname != null && !nickname.isEmpty()) return nickname;
        return name == null ? "" : name;
    }

    public String displayInviteCode() {
        if (invite_code != null && !invite_code.isEmpty()) return invite_code;
        return code == null ? "" : code;
    }

    public String displayInviteUrl() {
        if (invite_url != null && !invite_url.isEmpty()) return invite_url;
        return share_url == null ? "" : share_url;
    }

    public int displayLevel() {
        // Level 0 is treated as unset, so the legacy grade is shown instead; for example, level 0
        // and grade 2 gives 2.
        if (level != 0) return level;
        return grade;
    }

    /**
     * 字段映射：依次使用 level_name、role_name、role（跳过"内部员工"）；
     * identity 为非会员身份时按等级转中文：1=总代理、2=二级代理、0=代理；
     * 否则为普通会员。
     */
    public String displayLevelName() {
        // Each of the three names is skipped when it is empty or equal to "内部员工", so that label
        // never reaches the UI from these fields.
        if (level_name != null && !level_name.isEmpty() && !"内部员工".equals(level_name)) return level_name;
        if (role_name != null && !role_name.isEmpty() && !"内部员工".equals(role_name)) return role_name;
        if (role != null && !role.isEmpty() && !"内部员工".equals(role)) return role;
        // identity 字段也要检查
        if (identity != null && !identity.isEmpty() && !"member".equals(identity) && !"内部员工".equals(identity)) return gradeName(displayLevel());
        // Reached when every name is skipped and identity is empty, "member" or "内部员工". Any other
        // identity returns an agent tier from displayLevel(); for example, level 0 and grade 3
        // gives gradeName(3) = "三级代理".
        return "普通会员";
    }

    private static String gradeName(int g) {
        // Zero and negative grades both map to the plain "代理" label.
        if (g <= 0) return "代理";
        if (g == 1) return "总代理";
        // g>=2：二级代理 / 三级代理 ...
        String[] zh = new String[]{"", "", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        // Table indexes 0 and 1 are never read, because g is at least 2 here; g = 4 gives "四级代理",
        // while g = 11 falls through to "11级代理".
        if (g <= 10) return zh[g] + "级代理";
        return g + "级代理";
    }

    public String displaySuperiorUid() {
        // The nested superior object takes precedence even when the flat superior fields are also
        // filled.
        if (superior != null && superior.uid != null && !superior.uid.isEmpty()) return superior.uid;
        if (superior_uid != null && !superior_uid.isEmpty()) return superior_uid;
        return superior_agent_uid == null ? "" : superior_agent_uid;
    }

    public String displaySuperiorNickname() {
        if (superior != null && superior.nickname != null && !superior.nickname.isEmpty()) return superior.nickname;
        if (superior_nickname != null && !superior_nickname.isEmpty()) return superior_nickname;
        return superior_name == null ? "" : superior_name;
    }

    public boolean isCodeEnabled() {
        if (code_status == null || code_status.isEmpty()) {
            // 无 code_status 字段；认为可用
            return true;
        }
        // Trimming and lowercasing let " Active " match; any value outside the four accepted
        // strings, such as "disabled", means disabled.
        String s = code_status.trim().toLowerCase();
        return "active".equals(s) || "enabled".equals(s) || "1".equals(s) || "valid".equals(s);
    }

    // 统计数据 accessor（兼容 stats 对象和扁平字段）
    public long statDirect() { return stats != null ? stats.direct : direct_count; }
    /**
     * Whenever stats is present, these accessors return its values, even zeros, and ignore the
     * flat count fields.
     */
    public long statTotal() { return stats != null ? stats.total : total_count; }
    public long statL2() { return stats != null ? stats.l2 : l2_count; }
    public long statL3() { return stats != null ? stats.l3 : l3_count; }
    public long statToday() { return stats != null ? stats.today : today_count; }
    public long statMonth() { return stats != null ? stats.month : month_count; }

    // 扁平统计字段
    public long l2_count;
    public long l3_count;
    public long today_count;
    public long month_count;

    public static class Superior {
        public String uid;
        public String nickname;
    }

    public static class Stats {
        public long l2;
        public long l3;
        public long direct;
        public long total;
        public long today;
        public long month;
    }
}
