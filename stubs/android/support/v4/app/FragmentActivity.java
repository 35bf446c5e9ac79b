/* Stand-in for the Android support library's FragmentActivity: its fragments live in the framework's FragmentManager. */
package android.support.v4.app;

import android.app.Activity;
import android.os.Bundle;

public class FragmentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // the app's fragments are made anew by the activity, not restored from a saved state
        super.onCreate(null);
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
