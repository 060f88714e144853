/*
 * Specialises the push channel for TPNS. The constructor picks TpnsTokenProvider when the manifest
 * carries a TPNS access id and MockTokenProvider otherwise, and tokens are uploaded under the
 * label "TPNS". TpnsTokenProvider registers with XGPushManager only in the main process, first
 * enabling the FCM route when Google Play services is available. It passes the token from the
 * success callback, or from XGPushConfig, back to the channel. reportToken sends a token received
 * elsewhere through the same upload path.
 */
package push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

public class TpnsPushChannel extends SelfBuiltPushChannel {

    public TpnsPushChannel(Context context) {
        // createTransport is static, so it can run before the super constructor; a null context
        // fails isConfigured and selects MockTokenProvider.
        super(createTransport(context == null ? null : context.getApplicationContext()));
    }

    private static TokenProvider createTransport(Context context) {
        if (!isConfigured(context)) {
            Log.i("TpnsPushChannel", "TPNS 未接入（SDK 未验证或凭证未到），使用 Mock 传输层");
            return new MockTokenProvider();
        }
        return new TpnsTokenProvider();
    }

    @Override
    protected String channelType() {
        return "TPNS";
    }

    /** TPNS 凭证是否已在 manifest meta-data 中配置 */
    public static boolean isConfigured(Context context) {
        if (context == null) return false;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null || appInfo.metaData == null) return false;
            // XG_V2_ACCESS_ID is preferred, with XG_ACCESS_ID as fallback; any value whose string
            // form is non-empty counts, including numeric meta-data.
            Object accessId = appInfo.metaData.get("XG_V2_ACCESS_ID");
            if (accessId == null) {
                accessId = appInfo.metaData.get("XG_ACCESS_ID");
            }
            return accessId != null && !TextUtils.isEmpty(String.valueOf(accessId));
        } catch (Exception e) {
            // Any failure, such as the package not being found, counts as not configured.
            Log.w("TpnsPushChannel", "读取 TPNS manifest 配置失败", e);
            return false;
        }
    }

    /**
     * 上报 TPNS token
     */
    public static void reportToken(Context context, String token) {
        if (context == null || TextUtils.isEmpty(token)) return;
        try {
            // Builds a new channel per report and calls only onToken, so the provider is never
            // asked for a token.
            new TpnsPushChannel(context.getApplicationContext()).onToken(token);
        } catch (Exception e) {
            Log.w("TpnsPushChannel", "TPNS token 上报失败", e);
        }
    }

    public static class TpnsTokenProvider implements TokenProvider {

        /** 是否运行在主进程；仅主进程注册 TPNS */
        private static boolean isMainProcess(Context context) {
            try {
                int pid = android.os.Process.myPid();
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Without a process list the process is assumed to be the main one.
                if (am == null || am.getRunningAppProcesses() == null) return true;
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        // The main process name equals the package name; a secondary process such
                        // as "com.x:push" does not match "com.x".
                        return android.text.TextUtils.equals(info.processName, context.getPackageName());
                    }
                }
            } catch (Exception e) {
                Log.w("TpnsPushChannel", "判断主进程失败，默认按主进程处理", e);
            }
            // Also reached when this pid is not in the list, or after an exception.
            return true;
        }

        /** 设备是否有可用的 Google Play Services */
        private static boolean hasGms(Context context) {
            if (context == null) return false;
            try {
                return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            } catch (Exception ignored) {
            }
            return false;
        }

        @Override
        public void requestToken(Context context, final TokenCallback callback) {
            if (context == null || callback == null) return;
            Context appContext = context.getApplicationContext();
            // In other processes no callback is made, so no token is uploaded from them.
            if (!isMainProcess(appContext)) {
                Log.i("TpnsPushChannel", "非主进程，不注册 TPNS");
                return;
            }
            try {
                // 有 GMS 的设备才启用 FCM 通道
                if (hasGms(appContext)) {
                    try {
                        // A failure here is only logged, and registration continues on the TPNS
                        // route.
                        XGPushConfig.enableOtherPush(appContext, true);
                        Log.i("TpnsPushChannel", "已开启 TPNS FCM 通道（设备有 GMS）");
                    } catch (Exception e) {
                        Log.w("TpnsPushChannel", "开启 TPNS FCM 通道失败，继续用 TPNS 自有通道", e);
                    }
                } else {
                    Log.i("TpnsPushChannel", "设备无 GMS，不开 FCM 通道，用 TPNS 自有通道");
                }

                XGPushManager.registerPush(appContext, new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        // The success data is turned into a string; when it is empty, the token is
                        // read from XGPushConfig instead.
                        String token = data == null ? null : String.valueOf(data);
                        if (TextUtils.isEmpty(token)) {
                            try {
                                token = XGPushConfig.getToken(appContext);
                            } catch (Exception e) {
                                Log.w("TpnsPushChannel", "TPNS 取 token 失败", e);
                            }
                        }
                        if (!TextUtils.isEmpty(token)) {
                            // The callback runs only for a non-empty token.
                            callback.onToken(token);
                        } else {
                            Log.w("TpnsPushChannel", "TPNS 注册成功但 token 为空");
                        }
                    }

                    @Override
                    public void onFail(Object data, int errCode, String msg) {
                        // Failure is only logged: no callback and no retry here.
                        Log.w("TpnsPushChannel", "TPNS 注册失败 errCode=" + errCode + " msg=" + msg);
                    }
                });
            } catch (Exception e) {
                Log.w("TpnsPushChannel", "TPNS 注册调用失败", e);
            }
        }
    }

}
