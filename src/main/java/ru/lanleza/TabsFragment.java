package ru.lanleza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.lanleza.Adapters.ViewPagerAdapter;
import ru.lanleza.View.SlidingTabLayout;

/**
 * Раздел из нескольких вкладок над ViewPager
 */
public abstract class TabsFragment extends Fragment {

    private SlidingTabLayout mTabs;
    private ViewPager mPager;

    protected abstract int getSection();

    protected abstract ArrayList<Fragment> createPages();

    protected abstract CharSequence[] getTitles();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(getSection());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);
        mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ArrayList<Fragment> pages = createPages();
        mPager.setAdapter(new ViewPagerAdapter(pages, getChildFragmentManager(), getTitles(), pages.size()));

        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        mTabs.setViewPager(mPager);
    }
}
