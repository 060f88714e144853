/*
 * Singleton wrapper around four GET endpoints that back the team invite page. Each load method
 * builds a Retrofit service and passes its Observable, together with the caller's callback, to the
 * inherited request.
 */
package com.chat.uikit.teaminvite;

import com.chat.base.base.WKBaseModel;
import com.chat.uikit.teaminvite.entity.TeamInviteMe;
import com.chat.uikit.teaminvite.entity.TeamInviteRecord;
import com.chat.uikit.teaminvite.entity.TeamInviteRewardProgress;
import com.chat.uikit.teaminvite.entity.TeamMember;

import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.GET;

/** The signed-in user's team: invite code, invite records, members and invite rewards. */
public class TeamInviteModel extends WKBaseModel {
    /**
     * Created eagerly and shared by every caller of getInstance; it keeps no per-call state.
     */
    private static final TeamInviteModel INSTANCE = new TeamInviteModel();

    interface Api {
        @GET("teaminvite/me")
        Observable<TeamInviteMe> me();

        @GET("teaminvite/records")
        Observable<List<TeamInviteRecord>> records();

        @GET("teaminvite/members")
        Observable<List<TeamMember>> members();

        @GET("teaminvite/rewards")
        Observable<TeamInviteRewardProgress> rewards();
    }

    public static TeamInviteModel getInstance() {
        return INSTANCE;
    }

    /**
     * The outcome arrives only through the given callback; nothing is cached, so every call goes
     * to the server.
     */
    public void loadMe(ApiCallback<TeamInviteMe> callback) {
        request(createService(Api.class).me(), callback);
    }

    public void loadRecords(ApiCallback<List<TeamInviteRecord>> callback) {
        request(createService(Api.class).records(), callback);
    }

    public void loadMembers(ApiCallback<List<TeamMember>> callback) {
        request(createService(Api.class).members(), callback);
    }

    public void loadRewards(ApiCallback<TeamInviteRewardProgress> callback) {
        request(createService(Api.class).rewards(), callback);
    }
}
