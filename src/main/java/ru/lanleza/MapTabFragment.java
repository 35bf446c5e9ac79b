package ru.lanleza;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Карты города: вкладка на каждый тип карты
 */
public class MapTabFragment extends TabsFragment {
    public static final int POSITION = 0;

    @Override
    protected int getSection() {
        return POSITION;
    }

    @Override
    protected ArrayList<Fragment> createPages() {
        ArrayList<Fragment> pages = new ArrayList<>();
        for (MapViewFragment.MapViewType type : MapViewFragment.MapViewType.values()) {
            MapViewFragment fragment = new MapViewFragment();
            Bundle args = new Bundle();
            args.putInt(MapViewFragment.PARAM_TYPE, type.ordinal());
            fragment.setArguments(args);
            pages.add(fragment);
        }
        return pages;
    }

    @Override
    protected CharSequence[] getTitles() {
        return new CharSequence[]{"События", "Еда", "WC"};
    }
}
