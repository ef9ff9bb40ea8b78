/*
 * Button that carries a video type and a color, with the four type codes as public constants. The
 * setters store the value and request a redraw. onDraw draws the normal button and, for any type
 * other than NO_VIDEO, loads the color into the shared paint.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class ButtonOfDate extends AppCompatButton
{
    public static final int NO_VIDEO = 0;
    public static final int NORMAL = 1;
    public static final int ALARM = 2;
    public static final int LOCK = 3;
    /**
     * Starts at 0, which is NO_VIDEO, until setVideoType is called.
     */
    private int mVideoType;  //0,无视频;1,普通;2,告警;3,锁定
    private int mVideoColor;
    private Paint mPaint;

    public ButtonOfDate(Context context)
    {
        super(context);
        init();
    }

    public ButtonOfDate(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ButtonOfDate(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    public void init()
    {
        // One paint is built at construction and reused on every draw instead of being allocated
        // in onDraw.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // With NO_VIDEO, only the standard button drawing from super.onDraw is done.
        if (mVideoType == NO_VIDEO)
        {
            return;
        }
        else
        {
            int width = this.getWidth();
            int height = this.getHeight();
            int dtWidth = width / 2;
            int strHeight = height / 10;
            int left = (int) ((width - dtWidth) / 2);
            // Values other than NORMAL, ALARM and LOCK match no case and leave the paint
            // unchanged.
            switch (mVideoType)
            {
                case NORMAL:
                case ALARM:
                case LOCK:
                    mPaint.setColor(mVideoColor);
                    break;
            }
        }
    }

    public void setVideoColor(int videoColor)
    {
        this.mVideoColor = videoColor;
        // postInvalidate schedules the redraw through the UI thread's message queue, so these
        // setters can be called from other threads.
        postInvalidate();
    }

    public void setVideoType(int videoType)
    {
        this.mVideoType = videoType;
        postInvalidate();
    }
}
