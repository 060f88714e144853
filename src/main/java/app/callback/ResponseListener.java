package app.callback;

/** Answers one call from a web page's JS: it hands its reply to the callback. */
public interface ResponseListener {
    void onResponse(String data, ResponseCallback responseCallback);
}
