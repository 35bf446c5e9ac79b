package ru.lanleza;

import android.support.v4.app.Fragment;

import java.util.ArrayList;

/**
 * Программа: активности и расписание лекций
 */
public class ProgramFragment extends TabsFragment {
    public static final int POSITION = 1;

    @Override
    protected int getSection() {
        return POSITION;
    }

    @Override
    protected ArrayList<Fragment> createPages() {
        ArrayList<Fragment> pages = new ArrayList<>();
        pages.add(new EventsFragment());
        pages.add(new LectureFragment());
        return pages;
    }

    @Override
    protected CharSequence[] getTitles() {
        return new CharSequence[]{"Активности", "Расписание"};
    }
}
