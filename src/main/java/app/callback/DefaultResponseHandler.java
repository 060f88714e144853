/*
 * Ignores the incoming data and hands a fixed string to the callback when one is given.
 */
package app.callback;

public class DefaultResponseHandler implements ResponseListener {
    @Override
    public void onResponse(String data, ResponseCallback responseCallback) {
        if (responseCallback != null) {
            responseCallback.onCallback("DefaultHandler response data");
        }
    }
}
