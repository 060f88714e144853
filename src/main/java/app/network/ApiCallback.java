package app.network;

/** The result of a call to the app's server: the decoded body, or the server's code and message. */
public interface ApiCallback<T> {
    void onSuccess(T result);

    void onFail(int code, String msg);
}
