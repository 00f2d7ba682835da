package com.evberex.telematic.network;

/**
 * 请求响应回调
 */
public class ResponseCallback {
    /**
     * Called once per request, on the main thread, after the request call has returned.
     *
     * @param which the id that the request call returned
     * @param code  the HTTP status of the reply, or -1 when the request failed
     * @param body  the reply body, or empty when the request failed
     */
    public void onResponse(int which, int code, byte[] body) {
    }
}
