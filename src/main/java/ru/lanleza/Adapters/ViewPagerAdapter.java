package ru.lanleza.Adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<Fragment> mFragments;
    private final CharSequence[] mTitles;
    private final int mCount;

    public ViewPagerAdapter(ArrayList<Fragment> fragments, FragmentManager fm, CharSequence[] titles, int count) {
        super(fm);
        mFragments = fragments;
        mTitles = titles;
        mCount = count;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }

    @Override
    public int getCount() {
        return mCount;
    }
}
