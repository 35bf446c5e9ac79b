/* Stand-in for the Android support library's LocalBroadcastManager: broadcasts that stay inside the app's process. */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocalBroadcastManager {

    private static LocalBroadcastManager sInstance;

    private final Context mAppContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();
    private final List<IntentFilter> mFilters = new ArrayList<>();

    private LocalBroadcastManager(Context appContext) {
        mAppContext = appContext;
    }

    public static synchronized LocalBroadcastManager getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // A call with another application context replaces the manager and drops its receivers,
        // while the support library keeps the first manager for the whole process.
        if (sInstance == null || sInstance.mAppContext != appContext) {
            sInstance = new LocalBroadcastManager(appContext);
        }
        return sInstance;
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        mReceivers.add(receiver);
        mFilters.add(filter);
    }

    public synchronized void unregisterReceiver(BroadcastReceiver receiver) {
        for (int i = mReceivers.size() - 1; i >= 0; i--) {
            if (mReceivers.get(i) == receiver) {
                mReceivers.remove(i);
                mFilters.remove(i);
            }
        }
    }

    /** Delivers the intent on the main thread to each receiver whose filter matches it. */
    public synchronized boolean sendBroadcast(final Intent intent) {
        boolean sent = false;
        for (int i = 0; i < mReceivers.size(); i++) {
            if (mFilters.get(i).match(mAppContext.getContentResolver(), intent, false, "LocalBroadcastManager") >= 0) {
                final BroadcastReceiver receiver = mReceivers.get(i);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        receiver.onReceive(mAppContext, intent);
                    }
                });
                sent = true;
            }
        }
        return sent;
    }
}
