/*
 * Both touch hooks return false, so the pager neither takes a gesture from its children nor
 * handles one itself. Touches still reach the views of the current page.
 */
package com.velsavia.random_quiz.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that ignores swipes: its pages change only through setCurrentItem.
 */
public class NonSwipableViewpager extends ViewPager {

    public NonSwipableViewpager(Context context) {
        super(context);
    }

    public NonSwipableViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }
}
