/*
 * LinearLayout that claims every touch event reaching its own onTouchEvent; it leaves measuring to
 * LinearLayout.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ControllerLinearLayout extends LinearLayout
{
    public ControllerLinearLayout(Context context)
    {
        super(context);
    }

    public ControllerLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ControllerLinearLayout(Context context, AttributeSet attrs, int defStyle)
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
        // Touches that no child consumes stop here instead of passing to the parent; dispatch to
        // the children is not changed.
        return true;
    }
}
