/*
 * Draws a horizontal timeline covering mDouration seconds from mStartTime: start and end labels, a
 * gray border, a red fill up to the current play time, and a cursor bitmap with its own time
 * label. All times are whole seconds shown as HH:MM:SS, and drawing and tap handling use the same
 * pixels-per-second scale. setBasicTime sets the range and resets the play position to its start,
 * and setCurPlayTime moves the cursor. A confirmed single tap is converted back to seconds by
 * calculateTime and sent to every registered ISliderListener; a tap does not move the slider's own
 * cursor.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动查看进度条
 */
public class ControlAlarmSlider extends View
{
    private static final String TAG = "ControlAlarmSlider";

    /**
     * 外边距
     */
    private int MARGIN_LEFT;
    /**
     * Together with MARGIN_LEFT, these margins inset the bar from the view's edges; the start and
     * end labels are centred on the bar's left and right edges.
     */
    private int MARGIN_RIGHT;
    private int MARGIN_BOTTOM;

    /**
     * 颜色
     */
    private int grayColor;
    private int redColor;


    /**
     * 标尺高度
     */
    private int RULES_HEIGHT;

    /**
     * 标尺文字大小
     */
    private int RULE_TEXT_SIZE;

    /**
     * 开始时间/总间隔/当前播放时间
     */
    private int mStartTime = 0;
    /**
     * Length of the shown range in seconds; the bar's width is divided by it to get pixels per
     * second.
     */
    private int mDouration = 0;
    private int mCurPlayTime = 0;

    /**
     * 滑块大小
     */
    private int CURSOR_WIDTH = 10;
    /**
     * Drawn scaled into a CURSOR_WIDTH-wide rectangle centred on the current time's x.
     */
    private Bitmap Cursor;


    /**
     * 捕捉点击事件
     */
    private List<ISliderListener> mISliderListener = new ArrayList<ISliderListener>();

    private GestureDetector mGestureDetector;
    private OverScroller mOverScroller;

    public ControlAlarmSlider(Context context)
    {
        super(context);
        init(context);
    }

    public ControlAlarmSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ControlAlarmSlider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context)
    {
        // Colors, dimensions and the cursor bitmap are loaded once from resources; later draws
        // only read these fields.
        loadColor(context);
        loadDimension(context);
        loadBitmap(context);
        setClickable(true);
        setFocusableInTouchMode(true);
        // Touches reach the gesture detector through mOnTouchListener, not through onTouchEvent.
        setOnTouchListener(mOnTouchListener);
        mOverScroller = new OverScroller(getContext());
        mGestureDetector = new GestureDetector(getContext(), new TimelineGestureDetector());
    }

    private void loadColor(Context context)
    {
        grayColor = context.getResources().getColor(R.color.timeline_slid_gray);
        redColor = context.getResources().getColor(R.color.timeline_slid_red);
    }

    private void loadDimension(Context context)
    {
        RULES_HEIGHT = (int) context.getResources().getDimension(R.dimen.timeline_rules_height);

        MARGIN_LEFT = (int) context.getResources().getDimension(R.dimen.timeline_margin_left);
        MARGIN_RIGHT = (int) context.getResources().getDimension(R.dimen.timeline_margin_right);
        MARGIN_BOTTOM = (int) context.getResources().getDimension(R.dimen.timeline_margin_bottom);

        RULE_TEXT_SIZE = (int) context.getResources().getDimension(R.dimen.timeline_rule_text_size);
    }

    private void loadBitmap(Context context)
    {
        Cursor = BitmapFactory.decodeResource(context.getResources(), R.mipmap.cursor);
    }

    /**
     * 初始化基准数据
     *
     * @param startTime 开始时间
     * @param douration 总时间间隔
     */
    public void setBasicTime(int startTime, int douration)
    {
        mStartTime = startTime;
        mDouration = douration;
        // The play position resets to the range start, so the red fill stays empty until
        // setCurPlayTime moves it.
        mCurPlayTime = mStartTime;
        postInvalidate();
    }


    /*监听的注册与注销*/
    public void addSliderListener(ISliderListener listener)
    {
        synchronized (mISliderListener)
        {
            // Adding a listener that is already registered does nothing, so each listener is
            // notified once per tap. Listeners are called in registration order.
            if (mISliderListener != null && !mISliderListener.contains(listener))
            {
                mISliderListener.add(listener);
            }
        }
    }

    public void removeSliderListener(ISliderListener listener)
    {
        synchronized (mISliderListener)
        {
            if (mISliderListener != null && mISliderListener.contains(listener))
            {
                mISliderListener.remove(listener);
            }
        }
    }


    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawTimeSlice(canvas);
    }


    //==============================


    /**
     * 绘制进度条
     */
    private void drawTimeSlice(Canvas canvas)
    {
        int sliderWidth = getWidth();  //原始宽度
        int sliderHeight = getHeight();   //原始高度
        RectF rectF = new RectF(MARGIN_LEFT, RULES_HEIGHT, sliderWidth - MARGIN_RIGHT, sliderHeight - MARGIN_BOTTOM);
        Paint p = new Paint();
        // Pixels per second: a 1000 px view with 50 px margins on each side and a 900 s duration
        // gives 900 / 900 = 1 px per second.
        float unitWidth = ((sliderWidth * 1f - MARGIN_LEFT - MARGIN_RIGHT) / mDouration);  //每秒对应的宽度
        p.setStyle(Paint.Style.FILL);
        p.setTextSize(RULE_TEXT_SIZE);
        p.setColor(Color.WHITE);
        p.setStrokeWidth(1);

        PointF txtPoint = new PointF();
        txtPoint.x = MARGIN_LEFT;
        txtPoint.y = RULES_HEIGHT - 5;
        // Splits seconds into hours, minutes and seconds: 3725 gives 01:02:05.
        String curTimeStr = String.format("%02d:%02d:%02d", mStartTime / 3600, ((mStartTime % 3600) / 60), ((mStartTime % 3600) % 60));
        // Subtracting half the measured text width centres the label on the bar's left edge.
        canvas.drawText(curTimeStr, txtPoint.x - p.measureText(curTimeStr) / 2, txtPoint.y, p);

        txtPoint.x = sliderWidth - MARGIN_RIGHT;
        curTimeStr = String.format("%02d:%02d:%02d", (mStartTime + mDouration) / 3600, (((mStartTime + mDouration) % 3600) / 60), (((mStartTime + mDouration) % 3600) % 60));
        canvas.drawText(curTimeStr, txtPoint.x - p.measureText(curTimeStr) / 2, txtPoint.y, p);


        //画边框
        p.setStyle(Paint.Style.STROKE);
        p.setColor(grayColor);
        canvas.drawRect(rectF, p);

        //画当前时间之前填充
        p.setStyle(Paint.Style.FILL);
        p.setColor(redColor);
        RectF rect = new RectF();
        rect.left = MARGIN_LEFT + 1;
        rect.top = RULES_HEIGHT + 1;
        // The fill ends at the current time's x: 300 s into the range at 1 px per second with a 50
        // px margin ends at x = 350.
        rect.right = (mCurPlayTime - mStartTime) * unitWidth + MARGIN_LEFT;
        rect.bottom = sliderHeight - MARGIN_BOTTOM - 1;
        canvas.drawRect(rect, p);

        //画指针图形
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.WHITE);
        // The cursor and its label are drawn only while the play time lies within the range; the
        // red fill above is drawn in every case.
        if (mCurPlayTime >= mStartTime && mCurPlayTime <= mStartTime + mDouration)
        {
            Rect rect1 = new Rect(0, 0, Cursor.getWidth(), Cursor.getHeight());
            RectF rectF2 = new RectF();
            rectF2.left = (mCurPlayTime - mStartTime) * unitWidth + MARGIN_LEFT - CURSOR_WIDTH / 2;
            // The cursor spans from three quarters of the way down the label band to the bar's
            // bottom, so it rises above the bar's top edge.
            rectF2.top = RULES_HEIGHT * 0.75f;
            rectF2.bottom = sliderHeight - MARGIN_BOTTOM;
            rectF2.right = rectF2.left + CURSOR_WIDTH;
            p.setColor(redColor);
            canvas.drawBitmap(Cursor, rect1, rectF2, p);  //绘制滑块

            //绘制当前时间
            txtPoint.x = (mCurPlayTime - mStartTime) * unitWidth + MARGIN_LEFT;
            // The current-time label sits higher than the start and end labels, which are 5 px
            // above the bar, so they are drawn on separate rows.
            txtPoint.y = RULES_HEIGHT * 0.4f;

            curTimeStr = String.format("%02d:%02d:%02d", mCurPlayTime / 3600, ((mCurPlayTime % 3600) / 60), ((mCurPlayTime % 3600) % 60));
            canvas.drawText(curTimeStr, txtPoint.x - p.measureText(curTimeStr) / 2, txtPoint.y, p);

        }
    }

    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            mGestureDetector.onTouchEvent(event);


            // Returning true consumes every event, so the detector receives the full sequence
            // after ACTION_DOWN even though onDown returns false.
            return true;
        }
    };


    class TimelineGestureDetector extends GestureDetector.SimpleOnGestureListener
    {

        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            LogManager.d(TAG, "onSingleTapUp()");
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e)
        {
            LogManager.d(TAG, "onLongPress()");
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            LogManager.d(TAG, "onScroll()");
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            LogManager.d(TAG, "onFling()");
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e)
        {
            LogManager.d(TAG, "onShowPress()");
        }

        @Override
        public boolean onDown(MotionEvent e)
        {
            LogManager.d(TAG, "onDown()");
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            LogManager.d(TAG, "onDoubleTap()");
            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            LogManager.d(TAG, "onDoubleTapEvent()");
            return false;
        }

        /**
         * Fires only after the detector has ruled out a double tap, so a tap notifies listeners
         * after that short wait.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e)
        {
            LogManager.d(TAG, "onSingleTapConfirmed() e.getX()=" + e.getX());
            calculateTime(e);  //根据点击位置计算时间并通知监听
            return false;
        }
    }

    /**
     * 核心算法，计算时间
     *
     * @param e 触碰事件对象
     */
    public void calculateTime(MotionEvent e)
    {
        int sliderWidth = getWidth() * 1;  //原始宽度
        float unitWidth = ((sliderWidth * 1f - MARGIN_LEFT - MARGIN_RIGHT) / mDouration);  //每秒对应的宽度
        int time = 0;
        float x = e.getX();

        // Taps at or left of the left margin clamp to the start time; taps at or right of the
        // right margin clamp to the end time.
        if (x <= MARGIN_LEFT)
        {
            time = mStartTime;
        }
        else if (x >= sliderWidth - MARGIN_RIGHT)
        {
            time = mStartTime + mDouration;
        }
        else
        {
            // Inside the bar, the offset is divided by pixels per second and truncated: at 1 px
            // per second with start 0, x = 350 gives (350 - 50) / 1 = 300 s.
            time = (int) ((x - MARGIN_LEFT) / unitWidth) + mStartTime;
        }


        // Holds the same lock as add and remove, so another thread cannot change the list during
        // the loop.
        synchronized (mISliderListener)
        {
            if (mISliderListener != null)
            {
                for (int i = 0; i < mISliderListener.size(); i++)
                {
                    mISliderListener.get(i).OnClickTimeChannged(time);
                }
            }
        }
    }


    public int getCurPlayTime()
    {
        return mCurPlayTime;
    }

    public void setCurPlayTime(int curPlayTime)
    {
        // Values outside the range are stored as given; onDraw then skips the cursor and its
        // label.
        this.mCurPlayTime = curPlayTime;
        postInvalidate();
    }

    /**
     * The callback receives the tapped time in whole seconds, in the same units as setBasicTime.
     */
    public interface ISliderListener
    {
        /**
         * 时间改变了
         */
        public void OnClickTimeChannged(int time);
    }
}
