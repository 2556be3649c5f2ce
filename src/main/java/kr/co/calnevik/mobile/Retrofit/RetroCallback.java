/*
 * Reports a call as transport error, successful reply, or failing status.
 */
package kr.co.calnevik.mobile.Retrofit;

public interface RetroCallback<T> {
    void onError(Throwable t);

    void onSuccess(int code, T receivedData);

    void onFailure(int code);
}
