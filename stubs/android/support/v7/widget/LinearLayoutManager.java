/* Stand-in for the Android support library's LinearLayoutManager: the framework's own copy does the work. */
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends com.android.internal.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
