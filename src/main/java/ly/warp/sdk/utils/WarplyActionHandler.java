/*
 * Subclasses claim URLs through canHandleUrl and act on them through handleUrl.
 */
package ly.warp.sdk.utils;

import android.content.Context;

public abstract class WarplyActionHandler {
	
	public abstract boolean canHandleUrl(String url);
	public abstract void handleUrl(Context context,String url);

}
