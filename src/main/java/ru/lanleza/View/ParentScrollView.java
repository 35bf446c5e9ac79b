/*
 * A ScrollView without fading edges that takes a touch sequence from its children only when a
 * GestureDetector sees a mostly vertical scroll and the base ScrollView also intercepts.
 */
package ru.lanleza.View;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ParentScrollView extends ScrollView {

    View.OnTouchListener mGestureListener;
    private GestureDetector mGestureDetector = new GestureDetector(new YScrollDetector());

    public ParentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull MotionEvent ev) {
        boolean result;
        try {
            // The non-short-circuit & runs both calls on every event, so each keeps its gesture
            // state.
            result = mGestureDetector.onTouchEvent(ev)
                    & super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException |ArrayIndexOutOfBoundsException e) {
            // On these exceptions the event is left to the children.
            result = false;
        }

        return result;
    }


    // Intercepts only gestures that scroll more vertically than horizontally
    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // A move with distanceX 5 and distanceY 12 returns true; a 12-by-5 move returns false.
            return Math.abs(distanceY) > Math.abs(distanceX);
        }
    }
}
