/*
 * Receives the stages of a typed request: start, success with a result, failure with message and
 * code, error, and finish.
 */
package unnamed;

public interface RequestCallback<T> {
    void onStart();

    void onSuccess(T result);

    void onFailure(String msg, String code);

    void onError(Throwable throwable);

    void onFinish();
}
