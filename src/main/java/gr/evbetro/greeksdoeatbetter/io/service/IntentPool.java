package gr.evbetro.greeksdoeatbetter.io.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A pool of reusable intents.
 */
public class IntentPool {

	private static final String TAG = IntentPool.class.getSimpleName() ;

	/*
	 * The pool of cached intents.
	 */
	private final List<Intent> mIntentPool ;

	/**
	 * Construct an {@link IntentPool} with {@code initialSize} as the cache size.
	 *
	 * @param initialSize the size of the cache
	 */
	public IntentPool(int initialSize) {
		// initialSize only presizes the list. The pool has no cap on how many intents put() can
		// add.
		mIntentPool = new ArrayList<Intent>(initialSize) ;
	}
	
	/**
	 * Returns an {@link Intent} pointing to the provided {@code klass}.
	 *
	 * @param context the current context
	 * @param klass the {@link Class} that the {@link Intent} will point to
	 * @return an {@link Intent} pointing to the provided {@code klass}
	 */
	public synchronized Intent get(Context context, Class<?> klass) {
		Intent intent = get() ;
		intent.setComponent(new ComponentName(context, klass)) ;

		return intent ;
	}
	
	/**
	 * Takes a cleared {@link Intent} from the pool, or creates a new one if the pool is empty.
	 *
	 * @return an {@link Intent} without extras and component
	 */
	private synchronized Intent get() {
		Intent intent ;

		if (mIntentPool.size() > 0) {
			// Intents are handed out oldest first.
			intent = mIntentPool.remove(0) ;

			// Only extras, the data Uri (and with it the type) and the component are cleared before
			// reuse, as the duplicate check compares extras and data. Action, flags and categories
			// carry over from the intent's previous use.
			Bundle extras = intent.getExtras() ;
			if (extras != null) {
				for (String key : extras.keySet()) {
					intent.removeExtra(key) ;
				}
			}

			intent.setData(null) ;
			intent.setComponent(null) ;
		} else {
			intent = new Intent() ;
		}

		return intent ;
	}
	
	/**
	 * Puts the provided {@link Intent} back to the pool of the cache to be re-used.
	 *
	 * @param intent the {@link Intent} to be put back to the cache
	 */
	public synchronized void put(Intent intent) {
		// Null is ignored. Putting the same intent twice is not checked, so it could later be
		// handed out to two callers.
		if (intent != null)
			mIntentPool.add(intent) ;
	}
}
