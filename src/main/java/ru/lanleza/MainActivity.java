/*
 * Hosts every screen in one content container under a toolbar with a navigation drawer. On
 * creation it builds the drawer menu from resources, starts on the city picker when no city is
 * stored and on the map otherwise, checks Bluetooth for beacon use and, when launched with a
 * beacon extra, opens that beacon's content. Drawer choices swap top-level fragments without a
 * back stack entry, while nested screens call setDrawerToggleEnabled(false) and are left through
 * onBackPressed or the toolbar arrow, which pop the back stack, re-enable the drawer and restore
 * mTitle. While resumed, beacon broadcasts raise a dialog that can open the same content.
 */
package ru.lanleza;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import org.altbeacon.beacon.BeaconManager;

import ru.lanleza.Adapters.NavigationDrawerAdapter;
import ru.lanleza.DataModel.GPBeacon;
import ru.lanleza.Network.ApiCacheHelper;
import ru.lanleza.Util.Consts;

public class MainActivity extends AppCompatActivity  implements NavigationDrawerAdapter.ClickListener {

    /**
     * Keys read from the default shared preferences.
     */
    private static final String TAG_CITY_ID = "cityID";
    private static final String TAG_CITY_NAME = "cityName";
    private static final String TAG_WHERE = "where";

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView mRecyclerView;
    private NavigationDrawerAdapter mAdapter;
    private DrawerLayout mDrawerLayout;

    private TypedArray navMenuIcons;
    private String[] navMenuTitles;
    private String[] navMenuInfo;
    /**
     * Title of the current top-level section, set by onSectionAttached and reapplied after popping
     * the back stack, because nested screens such as GalaryFragment put their own title on the
     * toolbar.
     */
    private String mTitle;
    private ActionBarDrawerToggle mDrawerToggle;
    private Toolbar mToolbar;

    private String cityName;
    private String where;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // setupToolbar needs mToolbar installed as the action bar first, and it assigns
        // mDrawerLayout and mDrawerToggle, which onBackPressed, itemClicked and
        // setDrawerToggleEnabled use later.
        setupToolbar();


        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing values read as empty strings, and TextUtils.isEmpty(cityID) below treats that as
        // no city chosen.
        String cityID = sp.getString(TAG_CITY_ID, "");
        cityName = sp.getString(TAG_CITY_NAME, "");
        where = sp.getString(TAG_WHERE,"");

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);
        navMenuInfo = getResources().getStringArray(R.array.nav_info);

        // Moscow gets one extra info entry; the array is copied into an ArrayList because the list
        // from Arrays.asList is fixed-size and rejects add.
        if (Consts.Cities.MOSCOW.equals(cityID)){
            ArrayList<String> arrayList = new ArrayList<>(Arrays.asList(navMenuInfo));
            arrayList.add("<b><font color=#ea0f0f>#WOW</font>MOSCOW</b>");
            navMenuInfo = arrayList.toArray(new String[arrayList.size()]);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.navigationView);
        mRecyclerView.setHasFixedSize(true);

        // The adapter reports row clicks back to itemClicked through setClickListener.
        mAdapter = new NavigationDrawerAdapter(navMenuTitles, navMenuIcons, cityName, where, navMenuInfo);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setClickListener(this);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // With no stored city the user goes to the city picker first; both start screens replace
        // the content without a back stack entry.
        if (!TextUtils.isEmpty(cityID)) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new MapTabFragment()).commitAllowingStateLoss();
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new CitiesFragment()).commitAllowingStateLoss();
        }

        verifyBluetooth();

        Intent args = getIntent();
        // Launched from a beacon notification: its id arrives in the intent (0 if absent) and is
        // cancelled before the beacon's content is shown.
        if ((args != null) && args.hasExtra(GPApplication.PARAM_BEACON)) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(args.getIntExtra(GPApplication.PARAM_NOTIFY_ID, 0));

            GPBeacon beacon = args.getParcelableExtra(GPApplication.PARAM_BEACON);
            showBeaconInfo(beacon);
        }
    }

    /**
     * Registered only between onResume and onPause, so beacon broadcasts prompt the user only
     * while this activity is in the foreground; Show opens the content through showBeaconInfo, and
     * Cancel, having a null listener, just dismisses.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (GPApplication.ACTION_BEACON.equals(intent.getAction())) {
                final GPBeacon beacon = intent.getParcelableExtra(GPApplication.PARAM_BEACON);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(beacon.getMessage())
                        .setPositiveButton(getString(R.string.title_show), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showBeaconInfo(beacon);
                            }
                        })
                        .setNegativeButton(R.string.title_cancel, null);
                builder.show();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filter = new IntentFilter(GPApplication.ACTION_BEACON);
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer without navigating.
        if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            // если бэкстек не пуст, переключаем mDrawerToggle и возвращаемся назад,
            // а не открываем mDrawerLayout
            int backStack = getSupportFragmentManager().getBackStackEntryCount();
            // With nothing on the back stack the default handling runs and leaves the activity.
            if (backStack == 0) {
                super.onBackPressed();
            } else {
                // Same steps as the toolbar arrow handler in setupToolbar; the drawer is
                // re-enabled before popping so the menu icon returns and the drawer unlocks.
                setDrawerToggleEnabled(true);
                getSupportFragmentManager().popBackStack();
                getSupportActionBar().setTitle(mTitle);
            }
        }
    }


    /**
     * Called with a section's POSITION constant; case labels must be compile-time constants, so
     * these fields are constant ints with distinct values. An unmatched number leaves mTitle as it
     * was but still applies it to the action bar.
     */
    public void onSectionAttached(int number) {
        android.support.v7.app.ActionBar actionBar;
        actionBar = getSupportActionBar();

        switch (number) {

            case MapTabFragment.POSITION:
                mTitle = getString(R.string.mapString);
                break;

            case ProgramFragment.POSITION:
                mTitle = getString(R.string.eventsString);
                break;

            case PaymentFragment.POSITION:
                mTitle = getString(R.string.ticketsString);
                break;

            case FAQFragment.POSITION:
                mTitle = getString(R.string.faqString);
                break;

            case FavoritesFragment.POSITION:
                mTitle = getString(R.string.chosenString);
                break;

            case PartnersFragment.POSITION:
                mTitle = getString(R.string.partnersString);
                break;

            case QuotesFragment.POSITION:
                mTitle = getString(R.string.quotesString);
                break;

            case HowToGetFragment.POSITION:
                mTitle = getString(R.string.hotToGetString);
                break;

            case WowMoscowFragment.POSITION:
                mTitle = getString(R.string.wow_moscow_title);
                break;
        }
        if (actionBar!=null) actionBar.setTitle(mTitle);
    }

    /**
     * position is the drawer row index. Rows 0 to 4 and 6 to 10 replace the content without a back
     * stack entry; row 5 and any other index change nothing but still close the drawer.
     */
    @Override
    public void itemClicked(View view, int position) {

        Log.d("POSITION",String.valueOf(position));
        switch (position) {

            case 0:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new CitiesFragment()).commitAllowingStateLoss();
                break;

            case 1:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new MapTabFragment()).commitAllowingStateLoss();
                break;

            case 2:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new ProgramFragment()).commitAllowingStateLoss();
                break;

            case 3:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new FavoritesFragment()).commitAllowingStateLoss();
                break;

            case 4:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, PaymentFragment.newInstance()).commitAllowingStateLoss();
                break;

            case 6:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new PartnersFragment()).commitAllowingStateLoss();
                break;

            case 7:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new FAQFragment()).commitAllowingStateLoss();
                break;

            case 8:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new QuotesFragment()).commitAllowingStateLoss();
                break;

            case 9:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new HowToGetFragment()).commitAllowingStateLoss();
                break;

            case 10:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, new WowMoscowFragment()).commitAllowingStateLoss();
                break;

        }
        mDrawerLayout.closeDrawers();
    }

    /**
     * Switches between drawer mode (menu icon, drawer unlocked) and nested-screen mode (back
     * arrow, drawer locked closed so a swipe cannot open it). Does nothing if called before
     * setupToolbar has created the toggle.
     */
    public void setDrawerToggleEnabled(boolean aEnabled) {
        if (mDrawerToggle != null){
            mDrawerToggle.setDrawerIndicatorEnabled(aEnabled);
            mDrawerToggle.setHomeAsUpIndicator(aEnabled
                    ? R.drawable.icon_menu_light
                    : R.drawable.icon_back_light);

            if (!aEnabled) {
                // закрываем OnDraverLayout
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            } else {
                // возвращаем OnDraverLayout в исходное положение
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }
    }

    private void setupToolbar() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.DrawerLayout);
        // On each open or close the options menu is rebuilt and the icon is resynced with the
        // drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, mToolbar,
                R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
                syncState();
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
                syncState();
            }
        };

        // The toggle routes navigation clicks here only while its drawer indicator is disabled,
        // that is, on nested screens; the handler matches the back-stack branch of onBackPressed.
        mDrawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDrawerToggleEnabled(true);
                getSupportFragmentManager().popBackStack();
                getSupportActionBar().setTitle(mTitle);
            }
        });

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Aligns the icon with the drawer's current open or closed state right after setup.
        mDrawerToggle.syncState();
    }

    /**
     * Returns false only when the availability check reports Bluetooth off, after showing a
     * non-cancelable dialog that can open the Bluetooth settings; otherwise it returns true. A
     * RuntimeException from the check instead shows the not-available dialog, at most once while
     * its preference flag persists.
     */
    private boolean verifyBluetooth() {
        try {
            if (!BeaconManager.getInstanceForApplication(this).checkAvailability()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.bt_not_enabled))
                        .setMessage(getString(R.string.bt_not_enabled_message))
                        .setPositiveButton(getString(R.string.title_on), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // запускаем активити с настройками Bluetooth
                                Intent intentOpenBluetoothSettings = new Intent();
                                intentOpenBluetoothSettings.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intentOpenBluetoothSettings);
                            }
                        })
                        .setNegativeButton(getString(R.string.title_cancel), null)
                        .setCancelable(false);
                builder.show();
                return false;
            }
        } catch (RuntimeException e) {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
            if (!preferences.getBoolean("pref_bt_le_not_available_shown",false)) {

                // The flag is written before the dialog is shown, so it is not shown again even if
                // this dialog never gets dismissed normally.
                preferences.edit().putBoolean("pref_bt_le_not_available_shown", true).apply();
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.bt_not_available))
                        .setMessage(getString(R.string.bt_not_available_message))
                        .setPositiveButton(android.R.string.ok, null);
                builder.show();
            }
        }
        return true;
    }

    private void showBeaconInfo(GPBeacon aBeacon) {
        if (aBeacon == null) {
            return;
        }

        String uri = aBeacon.getUri();
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        String[] params = TextUtils.split(uri, "\\|");
        switch (params[0]) {
            case "__other":
                Intent intent = new Intent(this, WebActivity.class);

                if ("zenririo_msk.html".equals(params[1])) {
                    String file = ApiCacheHelper.getHtmlPath(this, ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.ZENRIRIO, Consts.Cities.MOSCOW), "android_asset/HTML/zenririo_msk.html");
                    intent.putExtra(WebActivity.PARAM_URL, "file:///" + file);
                } else if ("zenririo_spb.html".equals(params[1])) {
                    String file = ApiCacheHelper.getHtmlPath(this, ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.ZENRIRIO, Consts.Cities.SPB), "android_asset/HTML/zenririo_spb.html");
                    intent.putExtra(WebActivity.PARAM_URL, "file:///" + file);
                } else {
                    intent.putExtra(WebActivity.PARAM_URL, params[1]);
                }
                startActivity(intent);
                break;
            default:
                getSupportFragmentManager().beginTransaction().replace(R.id.content, BeaconInfoFragment.newInstance(params)).addToBackStack(null).commitAllowingStateLoss();
                break;
        }
    }
}
