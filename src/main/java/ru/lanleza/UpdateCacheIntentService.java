/*
 * An IntentService whose intent handler and scheduleUpdate method both do nothing, with ENABLED
 * fixed at false.
 */
package ru.lanleza;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class UpdateCacheIntentService extends IntentService {

    public static final boolean ENABLED = false;

    private static final String ACTION_UPDATE_CONTENT = "ru.lanleza.ACTION_UPDATE_CONTENT";

    /**
     * 1000 * 60 * 60 milliseconds is 3,600,000 ms, or one hour.
     */
    private static final int UPDATE_INTERVAL = 1000 * 60 * 60;

    public UpdateCacheIntentService() {
        super("UpdateCacheIntentService");
    }

    // Background cache updates are disabled.
    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public static void scheduleUpdate(Context appContext) {
    }
}
