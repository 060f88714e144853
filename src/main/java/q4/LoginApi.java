package q4;

import com.alibaba.fastjson.JSONObject;
import com.chat.base.base.WKBaseModel;
import com.chat.base.config.AccountManager;
import com.chat.base.entity.UserInfoEntity;
import com.chat.login.service.LoginService;
import com.chat.uikit.UIKitApplication;

import app.network.ApiCallback;

/**
 * Sign-in through a third party (Gitee, GitHub): the server issues an auth code, the user
 * approves it on the server's page, and the app polls the code until the server signs in.
 */
public class LoginApi extends WKBaseModel {
    private static final LoginApi INSTANCE = new LoginApi();

    public interface AuthCodeCallback {
        void onResult(int code, String msg, String authCode);
    }

    public interface VerifyCallback {
        void onResult(int code, String msg);
    }

    public static LoginApi getInstance() {
        return INSTANCE;
    }

    public void requestOAuth(AuthCodeCallback callback) {
        request(createService(LoginService.class).authCode(), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                callback.onResult(200, "", result.getString("authcode"));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg, null);
            }
        });
    }

    /** 200: approved, and the account is signed in here; 400: the code expired; else not yet. */
    public void verifyAuthCode(String authCode, VerifyCallback callback) {
        request(createService(LoginService.class).authStatus(authCode), new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                int status = result.getIntValue("status");
                if (status == 200) {
                    AccountManager.getInstance().saveLoginInfo(result.getObject("user", UserInfoEntity.class));
                    UIKitApplication.getInstance().onLoggedIn();
                }
                callback.onResult(status, result.getString("msg"));
            }

            @Override
            public void onFail(int code, String msg) {
                callback.onResult(code, msg);
            }
        });
    }
}
