/* Stand-in for the Android support library's FragmentManager: hands on to the framework's. */
package android.support.v4.app;

public class FragmentManager {

    final android.app.FragmentManager mManager;

    FragmentManager(android.app.FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(mManager.beginTransaction());
    }

    public int getBackStackEntryCount() {
        return mManager.getBackStackEntryCount();
    }

    public void popBackStack() {
        mManager.popBackStack();
    }
}
