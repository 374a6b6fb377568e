/*
 * Lets a horizontally scrolling child work inside a SwipeRefreshLayout by declining to intercept a
 * gesture once it looks horizontal. onInterceptTouchEvent stores the DOWN point and compares each
 * MOVE with it. After the first mostly horizontal move past the touch slop, it returns false until
 * UP or CANCEL, and all other events go to normal pull-to-refresh handling.
 */
package com.solnero.oneclickvideo.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * viewPager嵌套SwipeRefreshLayout解决冲突的类
 * <p>
 *
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    //挡住事件的标志
    private boolean mIsVpDragger;
    private float startY;
    private float startX;
    private final int mTouchSlop;//系统所能识别的最小滑动距离


    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The slop comes from the device configuration, so the threshold scales with screen
        // density.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getY();
                startX = event.getX();
                //每次DOWN时，标志复位
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsVpDragger) {
                    return false;
                }
                float endY = event.getY();
                float endX = event.getX();
                float distanceX = Math.abs(endX - startX);
                float distanceY = Math.abs(endY - startY);
                // Example with slop 16: dx 20, dy 5 marks the gesture horizontal; dx 20, dy 25 or
                // dx 10, dy 2 leave it to super, and a tie dx == dy also goes to super.
                if (distanceX > mTouchSlop && distanceX > distanceY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                //每次UP时，标志复位
                mIsVpDragger = false;
                break;
        }

        return super.onInterceptTouchEvent(event);
    }


}
