package com.calsavia.xlhybird.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list whose rows slide left to show their delete button. A row is a FrameLayout: its first
 * child, the delete button, lies at the right under the second, the row's content, which slides.
 */
public class SlideRecyclerView extends RecyclerView {
    private final int mTouchSlop;
    private View mTouched;
    private View mOpen;
    private float mDownX;
    private float mDownY;
    private boolean mSliding;

    public SlideRecyclerView(Context context) {
        this(context, null);
    }

    public SlideRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = e.getX();
            mDownY = e.getY();
            mSliding = false;
            View row = findChildViewUnder(e.getX(), e.getY());
            mTouched = row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1 ? row : null;
            if (mOpen != null && mOpen != content(mTouched)) {
                closeMenu();
            }
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && mTouched != null) {
            float dx = e.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(e.getY() - mDownY)) {
                mSliding = true;
                return true;
            }
        }
        return super.onInterceptTouchEvent(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (!mSliding || mTouched == null) {
            return super.onTouchEvent(e);
        }
        View content = content(mTouched);
        int menuWidth = ((ViewGroup) mTouched).getChildAt(0).getWidth();
        float start = content == mOpen ? -menuWidth : 0;
        float x = Math.max(-menuWidth, Math.min(0, start + e.getX() - mDownX));
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            content.setTranslationX(x);
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            boolean open = x < -menuWidth / 2f;
            content.setTranslationX(open ? -menuWidth : 0);
            mOpen = open ? content : null;
            mSliding = false;
        }
        return true;
    }

    /**
     * Slides an open row back over its delete button.
     */
    public void closeMenu() {
        if (mOpen != null) {
            mOpen.setTranslationX(0);
            mOpen = null;
        }
    }

    private static View content(View row) {
        return row == null ? null : ((ViewGroup) row).getChildAt(1);
    }
}
