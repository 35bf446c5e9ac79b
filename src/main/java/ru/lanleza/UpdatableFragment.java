package ru.lanleza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

/**
 * Base for fragments that reload when a broadcast arrives. While resumed, it listens for the
 * subclass's action and calls refreshData. createParseTask gives subclasses a background parse
 * step followed by a main-thread notifyDataSetChanged.
 */
public abstract class UpdatableFragment extends Fragment {

    private BroadcastReceiver mUpdateReadyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshData();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(getBroadcastAction());
        // The receiver is registered in onResume and removed in onPause, so updates arrive only
        // while the fragment is resumed. Errors from either call are ignored.
        try {
            getActivity().registerReceiver(mUpdateReadyReceiver, filter);
        } catch (Exception e) {
            // ignore
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(mUpdateReadyReceiver);
        } catch (Exception e) {
            // ignore
        }
    }

    protected AsyncTask<String, Void, Void> createParseTask() {
        // A new task is created per call because an AsyncTask instance can run only once.
        // parseResponse runs off the main thread, and onPostExecute runs on it.
        return new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                parseResponse(params[0]);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Any exception thrown while updating the list or adapter is swallowed.
                try {
                    notifyDataSetChanged();
                } catch (Exception e) {
                    // ignore
                }
            }
        };
    }

    protected abstract void refreshData();

    protected abstract void parseResponse(String response);

    protected abstract void notifyDataSetChanged();

    protected abstract String getBroadcastAction();
}
