package gr.evbetro.greeksdoeatbetter.io.service;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Worker thread of ApiService. Intents given to put are handed, one at a time and in order, to
 * the processor's processIntent on this thread. After quit the loop ends, pending intents are
 * dropped, and onServiceThreadEnd is posted to the handler given in the constructor.
 */
public class ServiceThread extends HandlerThread {

    private final Handler mCallbackHandler;

    private final IntentProcessor mProcessor;

    private Handler mWorkerHandler;

    public ServiceThread(String name, Handler callbackHandler, IntentProcessor processor) {
        super(name);
        mCallbackHandler = callbackHandler;
        mProcessor = processor;
    }

    /**
     * Queues the intent for the worker. Must be called after start; it waits until the worker's
     * looper is ready.
     */
    public synchronized void put(final Intent intent) {
        if (mWorkerHandler == null) {
            mWorkerHandler = new Handler(getLooper());
        }
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                mProcessor.processIntent(intent);
            }
        });
    }

    @Override
    public void run() {
        super.run();
        mCallbackHandler.post(new Runnable() {
            @Override
            public void run() {
                mProcessor.onServiceThreadEnd();
            }
        });
    }

    public interface IntentProcessor {
        /**
         * Called on the worker thread for each queued intent.
         */
        void processIntent(Intent intent);

        /**
         * Called through the constructor's handler once the worker has stopped.
         */
        void onServiceThreadEnd();
    }
}
