package com.tencent.android.tpush;

/**
 * Stand-in for the Tencent push (TPNS) SDK, a push service that cannot be had here: the result
 * of an operation such as a registration.
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
