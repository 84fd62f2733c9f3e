/*
 * Working replacement for OkHttpFinal (cn.finalteam.okhttpfinal), written from the app's callers:
 * the answer of HttpRequest.post, called on the main thread. T is read from the subclass's generic
 * superclass, and the response body is parsed into it with Gson.
 */
package cn.finalteam.okhttpfinal;

public abstract class BaseHttpRequestCallback<T> {

    public BaseHttpRequestCallback() {
    }

    public void onSuccess(T t) {
    }

    public void onFailure(int errorCode, String msg) {
    }

    /** progress in percent of the request body sent, networkSpeed in bytes per second. */
    public void onProgress(int progress, long networkSpeed, boolean done) {
    }
}
