/*
 * Draws a radar-style search graphic: a disc filled with a sweep gradient, three evenly spaced
 * rings and one radius line, all centred in the view. The ring paint is set up once by the
 * constructors, and the gradient shader is rebuilt on every size change so it stays centred.
 * startAnimation() spins the whole drawn view about its centre once every 2 s, without end, until
 * stopAnimation() clears it.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * 雷达式搜索动画：同心圆加扫描扇面，startAnimation() 让整个视图绕中心旋转
 */
public class WifiSearchView extends View
{
    /**
     * Paint for the rings and the radius line; init() makes it a 2 dp stroke.
     */
    private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Fills the disc; its shader is set only in onSizeChanged, so it follows the current size.
     */
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WifiSearchView(Context context)
    {
        super(context);
        init();
    }

    public WifiSearchView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public WifiSearchView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        mCirclePaint.setStyle(Paint.Style.STROKE);
        // Converts 2 dp to pixels, for example 3 px at density 1.5; onDraw also uses this width to
        // inset the outer ring.
        mCirclePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mCirclePaint.setColor(Color.argb(0x99, 0xFF, 0xFF, 0xFF));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A SweepGradient runs clockwise from angle 0 (3 o'clock). It goes from transparent to the
        // blue, so the strongest colour sits just behind the radius line drawn at angle 0.
        mSweepPaint.setShader(new SweepGradient(w / 2f, h / 2f, Color.TRANSPARENT, Color.argb(0xCC, 0x33, 0xB5, 0xE5)));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The outer ring is inset by the stroke width so it is not clipped. For example, a 200x100
        // view with a 2 px stroke gives centre (100, 50) and radius 50 - 2 = 48.
        float radius = Math.min(cx, cy) - mCirclePaint.getStrokeWidth();
        // A view whose smaller half is no bigger than the stroke width draws nothing.
        if (radius <= 0)
        {
            return;
        }
        canvas.drawCircle(cx, cy, radius, mSweepPaint);
        for (int i = 1; i <= 3; i++)
        {
            // Float division gives rings at a third, two thirds and all of the radius: 16, 32 and
            // 48 for radius 48.
            canvas.drawCircle(cx, cy, radius * i / 3, mCirclePaint);
        }
        // The line lies along angle 0, where the gradient wraps from full colour back to
        // transparent.
        canvas.drawLine(cx, cy, cx + radius, cy, mCirclePaint);
    }

    /**
     * 开始扫描（每2秒转一圈）
     */
    public void startAnimation()
    {
        // Pivots at half the view's own width and height, which is the centre used by onDraw.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(2000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        // Calls View.startAnimation(Animation), not this no-argument overload.
        startAnimation(rotate);
    }

    public void stopAnimation()
    {
        clearAnimation();
    }
}
