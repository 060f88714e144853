package push;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.xinbida.wukongim.WKIM;

/**
 * The self-built channel's delivery: the server sends each push as the IM command "push" over
 * the user's connection (kept for the user while offline); each one goes to the dispatcher.
 * The command's parameters are the PushMessage's fields.
 */
public class SelfBuiltPushReceiver {
    public static final String CMD_PUSH = "push";

    /** Listens on the signed-in user's IM connection. */
    public static void listen(Context context) {
        Context app = context.getApplicationContext();
        WKIM.getInstance().getCMDManager().addCmdListener("SelfBuiltPushReceiver", cmd -> {
            if (CMD_PUSH.equals(cmd.cmd)) {
                SelfBuiltPushChannel.sendOnce(app, JSON.parseObject(cmd.param.toString(), PushMessage.class));
            }
        });
    }
}
