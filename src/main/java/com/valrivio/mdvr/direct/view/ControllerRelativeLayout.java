/*
 * Consumes every touch event that reaches this layout itself, so a touch that none of its children
 * handles stops here and is not passed up to parent views.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class ControllerRelativeLayout extends RelativeLayout
{
    public ControllerRelativeLayout(Context context)
    {
        super(context);
    }

    public ControllerRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ControllerRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     *  禁用子控件的点击事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // Returning true claims the gesture at this level; children still get the event first,
        // because this method does not intercept.
        return true;
    }
}
