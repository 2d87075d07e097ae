/*
 * Callback told either that the SDK is ready or that its initialization timed out.
 */
package ly.warp.sdk.io.callbacks;

public interface WarplyReadyCallback {
	public void onWarplyReady();
	public void onWarplyInitTimeOut();
}
