/* Stand-in for the Android support library's ActionBar: hands on to the framework action bar. */
package android.support.v7.app;

public class ActionBar {

    private final android.app.ActionBar mActionBar;

    ActionBar(android.app.ActionBar actionBar) {
        mActionBar = actionBar;
    }

    public void setTitle(CharSequence title) {
        mActionBar.setTitle(title);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        mActionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeButtonEnabled(boolean enabled) {
        mActionBar.setHomeButtonEnabled(enabled);
    }
}
