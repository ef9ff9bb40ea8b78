/*
 * ViewPager whose swiping can be switched off and which catches IllegalArgumentException from the
 * base touch handling, reporting the touch as unhandled instead.
 */
package com.valrivio.mdvr.direct.video.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class VideoViewPager extends ViewPager
{
    //添加DEBUG的条件编译
    private static final boolean DEBUG = true;
    private static String TAG = "VideoViewPager";

    /**
     * 是否禁止滑动
     */
    private boolean canNotScroll = false;

    public boolean isCanNotScroll()
    {
        return canNotScroll;
    }

    /**
     * canNotScroll defaults to false, so the pager swipes normally until this is set to true; both
     * touch methods read the flag on every event, so it applies from the next event.
     */
    public void setCanNotScroll(boolean canNotScroll)
    {
        this.canNotScroll = canNotScroll;
    }

    public VideoViewPager(Context context)
    {
        super(context);
    }

    public VideoViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (DEBUG) LogManager.d(TAG, "onInterceptTouchEvent()");
        // When scrolling is disabled, touches are never intercepted, so children keep receiving
        // them. onTouchEvent is guarded the same way.
        if (canNotScroll) return false;

        // 捕获 IllegalArgumentException，避免崩溃
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            // On the exception, the event is treated as not intercepted, so children still receive
            // it.
            return false;
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (DEBUG) LogManager.d(TAG, "onTouchEvent() ");
        // Returning false leaves the event unconsumed, so it goes back up to the parent and the
        // page does not move.
        if (canNotScroll) return false;

        // 捕获 IllegalArgumentException，避免崩溃
        try
        {
            return super.onTouchEvent(ev);
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
            return false;
        }

    }


}
