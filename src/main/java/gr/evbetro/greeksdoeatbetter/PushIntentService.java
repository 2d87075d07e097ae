package gr.evbetro.greeksdoeatbetter;

import android.content.Context;
import android.os.Bundle;

import ly.warp.sdk.services.WarpBaseIntentService;

/**
 * Receives the app's pushes. Campaign pushes are shown by the SDK; any other push is shown as a
 * plain notification that opens the app.
 */
public class PushIntentService extends WarpBaseIntentService {

    @Override
    public void onPushReceived(Context context, int action, Bundle extras) {
        showDefaultNotification(context, extras);
    }
}
