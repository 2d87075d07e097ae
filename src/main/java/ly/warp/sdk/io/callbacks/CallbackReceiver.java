package ly.warp.sdk.io.callbacks;

/**
 * Result of an SDK request. Error codes: -1 no connection, -2 parse error, -3 server error,
 * -5 timeout, -6 other, an HTTP status, or the server's "status" when it is not 1.
 */
public interface CallbackReceiver<T> {
	public void onSuccess(T result);
	public void onFailure(int errorCode);
}
