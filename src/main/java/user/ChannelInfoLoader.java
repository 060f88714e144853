package user;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.entity.UserInfoEntity;
import com.chat.uikit.user.entity.DefaultAvatar;
import com.xinbida.wukongim.WKIM;
import com.xinbida.wukongim.entity.WKChannelMember;

import java.util.ArrayList;
import java.util.List;

import app.network.ApiCallback;
import io.reactivex.rxjava3.core.Observable;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/** Channel info from the server, kept in the IM's channels: users and the signed-in user's groups. */
public class ChannelInfoLoader extends WKBaseModel {
    private static final ChannelInfoLoader INSTANCE = new ChannelInfoLoader();

    public interface UserInfoCallback {
        /** code 200 with the user, or the server's code and message with null. */
        void onResult(int code, String msg, UserInfoEntity userInfo);
    }

    public static class Group {
        public String group_no;
        public String name;
        public List<UserInfoEntity> members;
    }

    interface Api {
        @GET("users/{uid}")
        Observable<UserInfoEntity> user(@Path("uid") String uid);

        @GET("groups")
        Observable<List<Group>> groups();

        @GET("user/default_avatars")
        Observable<List<DefaultAvatar>> defaultAvatars();

        @PUT("user/avatar/default")
        Observable<JSONObject> setDefaultAvatar(@Body JSONObject body);
    }

    public static ChannelInfoLoader getInstance() {
        return INSTANCE;
    }

    /** The user's public info (name, short number); the user's channel takes the name. groupNo: unused here. */
    public void loadUserInfo(String uid, String groupNo, UserInfoCallback callback) {
        request(createService(Api.class).user(uid), new ApiCallback<UserInfoEntity>() {
            @Override
            public void onSuccess(UserInfoEntity result) {
                WKIM.getInstance().getChannelManager().updateName(uid, (byte) 1, result.name);
                callback.onResult(200, "", result);
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    /** Stores the signed-in user's groups and their members as IM channels, then runs done. */
    public void syncGroups(Runnable done) {
        request(createService(Api.class).groups(), new ApiCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> groups) {
                for (Group group : groups) {
                    WKIM.getInstance().getChannelManager().updateName(group.group_no, (byte) 2, group.name);
                    List<WKChannelMember> members = new ArrayList<>();
                    for (UserInfoEntity user : group.members) {
                        WKChannelMember member = new WKChannelMember();
                        member.channelID = group.group_no;
                        member.channelType = 2;
                        member.memberUID = user.uid;
                        member.memberName = user.name;
                        members.add(member);
                    }
                    WKIM.getInstance().getChannelMembersManager().save(group.group_no, (byte) 2, members);
                }
                done.run();
            }

            @Override
            public void onFail(int code, String msg) {
                done.run();
            }
        });
    }

    /** The default avatars that the signed-in user may take, the current one selected. */
    public void getDefaultAvatars(ApiCallback<List<DefaultAvatar>> callback) {
        request(createService(Api.class).defaultAvatars(), callback);
    }

    /** Makes the default avatar the signed-in user's avatar; code 200 on success. */
    public void setDefaultAvatar(int id, ResultCallback callback) {
        JSONObject body = new JSONObject();
        body.put("id", id);
        request(createService(Api.class).setDefaultAvatar(body), callback);
    }
}
