/*
 * Stand-in for the Android support library's ActionBarDrawerToggle: the toolbar's navigation
 * button opens and closes the drawer while the drawer indicator is on, and calls the toolbar
 * navigation listener while it is off, showing the up icon then.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;
    private final Toolbar mToolbar;
    private boolean mDrawerIndicatorEnabled = true;
    private int mHomeAsUpIndicator;
    private View.OnClickListener mToolbarNavigationClickListener;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
                                 int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mDrawerLayout = drawerLayout;
        mToolbar = toolbar;
        mToolbar.setNavigationContentDescription(openDrawerContentDescRes);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawerIndicatorEnabled) {
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        mDrawerLayout.closeDrawer(Gravity.START);
                    } else {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                } else if (mToolbarNavigationClickListener != null) {
                    mToolbarNavigationClickListener.onClick(v);
                }
            }
        });
    }

    /** Shows the drawer indicator, or the up icon while the indicator is off. */
    public void syncState() {
        if (mDrawerIndicatorEnabled) {
            // A fixed framework icon stands in for the support library's arrow drawable, which
            // turns as the drawer slides.
            mToolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        } else if (mHomeAsUpIndicator != 0) {
            mToolbar.setNavigationIcon(mHomeAsUpIndicator);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        mDrawerIndicatorEnabled = enable;
        syncState();
    }

    public void setHomeAsUpIndicator(int resId) {
        mHomeAsUpIndicator = resId;
        syncState();
    }

    public void setToolbarNavigationClickListener(View.OnClickListener onToolbarNavigationClickListener) {
        mToolbarNavigationClickListener = onToolbarNavigationClickListener;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
