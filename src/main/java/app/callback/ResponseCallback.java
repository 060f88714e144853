package app.callback;

/** Takes a handler's reply to a web page's JS call. */
public interface ResponseCallback {
    void onCallback(String data);
}
