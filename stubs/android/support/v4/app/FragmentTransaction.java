/* Stand-in for the Android support library's FragmentTransaction: hands on to the framework's. */
package android.support.v4.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction mTransaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        mTransaction = transaction;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return replace(containerViewId, fragment, null);
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        mTransaction.replace(containerViewId, fragment.mHost, tag);
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mTransaction.addToBackStack(name);
        return this;
    }

    public int commitAllowingStateLoss() {
        return mTransaction.commitAllowingStateLoss();
    }
}
