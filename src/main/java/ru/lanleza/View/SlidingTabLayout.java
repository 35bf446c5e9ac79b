package ru.lanleza.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Полоса вкладок над ViewPager: вкладка на каждую страницу, выбранная подчёркнута
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mDistributeEvenly;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        mTabStrip = new TabStrip(context);
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        mTabStrip.mColorizer = tabColorizer;
        mTabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        mTabStrip.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(viewPager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewPager.setCurrentItem(position);
                }
            });
            if (mDistributeEvenly) {
                mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            } else {
                mTabStrip.addView(tab);
            }
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mTabStrip.select(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mTabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint mIndicatorPaint = new Paint();
        private TabColorizer mColorizer;
        private int mSelected;

        TabStrip(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        void select(int position) {
            mSelected = position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(mSelected);
            if (tab != null && mColorizer != null) {
                mIndicatorPaint.setColor(mColorizer.getIndicatorColor(mSelected));
                int thickness = (int) (3 * getResources().getDisplayMetrics().density);
                canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), mIndicatorPaint);
            }
        }
    }
}
