/*
 * Turns the push service's intents into calls of four hooks that a subclass supplies. A
 * registration intent is sorted by which extra it carries: a new id is stored through GCMRegistrar
 * before onRegistered, an unregistration clears the stored id before onUnregistered gets the old
 * one, and an error only reaches onError. A message intent goes whole to onMessage, and any other
 * action is ignored.
 */
package ly.warp.sdk.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import ly.warp.sdk.utils.GCMRegistrar;

/**
 * Base of the push intent service. It sorts the push service's intents: a registration result
 * (stored through GCMRegistrar, then onRegistered / onUnregistered / onError) or a message
 * (onMessage). Each intent runs on the IntentService worker thread.
 */
public abstract class GCMBaseIntentService extends IntentService {

	private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	private static final String EXTRA_REGISTRATION_ID = "registration_id";
	private static final String EXTRA_UNREGISTERED = "unregistered";
	private static final String EXTRA_ERROR = "error";

	protected GCMBaseIntentService(String... senderIds) {
		// Only the worker thread's name uses the sender ids: it takes the first one, or an empty
		// suffix when none is given.
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		if (ACTION_REGISTRATION.equals(intent.getAction())) {
			String registrationId = intent.getStringExtra(EXTRA_REGISTRATION_ID);
			String unregistered = intent.getStringExtra(EXTRA_UNREGISTERED);
			String error = intent.getStringExtra(EXTRA_ERROR);
			// Only the first extra present, in this order, counts, so a registration intent that
			// carries none of them calls no hook.
			if (registrationId != null) {
				GCMRegistrar.setRegistrationId(context, registrationId);
				onRegistered(context, registrationId);
			} else if (unregistered != null) {
				String oldId = GCMRegistrar.getRegistrationId(context);
				GCMRegistrar.setRegistrationId(context, "");
				onUnregistered(context, oldId);
			} else if (error != null) {
				onError(context, error);
			}
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);
}
