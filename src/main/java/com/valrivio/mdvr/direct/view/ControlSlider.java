/*
 * Draws a 24-hour timeline of recorded spans and lets the user pick a time by tapping, or choose a
 * range in clip mode by dragging two handles. Time maps to x through a visible window that is
 * span() seconds wide and starts at mWindowStart, and that span shrinks through setScale and zoom.
 * The span rectangles and the ruler are rendered into a cached bitmap, which is rebuilt only after
 * a window, size or data reset change. On each frame, onDraw paints the clip mask, the handles and
 * the play pointer over that bitmap. Tapped times and handle changes are reported to every
 * registered ISliderListener.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 24小时回放时间轴：录像片段、播放指针，备份模式下两个可拖动的剪辑手柄
 */
public class ControlSlider extends View
{
    private static final String TAG = "ControlSlider";

    /**
     * setCurMode takes these values, 0 for play and 1 for clip.
     */
    private static final int MODE_PLAY = 0;
    private static final int MODE_CLIP = 1;

    private static final int DAY_SECONDS = 24 * 60 * 60;
    /**
     * zoom() 放大倍数：24 即可见窗口为一小时
     */
    private static final int ZOOM_SCALE = 24;

    private static final int HANDLE_NONE = 0;
    private static final int HANDLE_LEFT = 1;
    private static final int HANDLE_RIGHT = 2;

    /**
     * 录像片段：报警 / 普通 / 锁定
     */
    public List<TimeSlice> amList = new CopyOnWriteArrayList<TimeSlice>();
    /**
     * These lists are read only when the cached bitmap is rendered, not on every frame, so call
     * resetTempBitmap after filling them, because otherwise the cache is redrawn only when the
     * window or size changes. Copy-on-write lists let another thread add spans while a render is
     * iterating over them.
     */
    public List<TimeSlice> msList = new CopyOnWriteArrayList<TimeSlice>();
    public List<TimeSlice> ssList = new CopyOnWriteArrayList<TimeSlice>();

    /**
     * These are pixel sizes read once from dimension resources in init, and the bar runs between
     * the left and right margins.
     */
    private int MARGIN_LEFT;
    private int MARGIN_RIGHT;
    private int MARGIN_BOTTOM;
    private int RULES_HEIGHT;
    private int RULE_TEXT_SIZE;
    private float density;

    private int grayColor;
    private int alarmColor;
    private int normalColor = Color.rgb(0x3C, 0xB3, 0x71);
    private int lockColor = Color.rgb(0xFF, 0xA5, 0x00);
    private int handleColor = Color.rgb(0x33, 0xB5, 0xE5);

    /**
     * This divides the visible span and must be positive, because span() divides by it.
     */
    private int mScale = 1;
    private boolean isZoom = false;
    private int mCurMode = MODE_PLAY;
    /**
     * Like every time in this class, it counts seconds since midnight.
     */
    private int mCurPlayTime = 0;
    private int mClipLeft = 0;
    /**
     * The clip range starts as the whole day, 0 to 86400.
     */
    private int mClipRight = DAY_SECONDS;

    /**
     * 可见窗口起点（秒）
     */
    private int mWindowStart = 0;

    /**
     * 片段和标尺先画到这张图上，onDraw 只叠加指针和手柄
     */
    private Bitmap mTempBitmap;
    /**
     * The window start and span the cached bitmap was drawn for. The value -1 never matches a real
     * window, so it forces a redraw.
     */
    private int mTempWindowStart = -1;
    private int mTempSpan = -1;
    /**
     * Only onDraw uses this paint, while renderTempBitmap makes its own because it may run off the
     * UI thread.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int mDragHandle = HANDLE_NONE;

    /**
     * Adding, removing and notifying all synchronize on this list.
     */
    private final List<ISliderListener> mISliderListener = new ArrayList<ISliderListener>();
    private GestureDetector mGestureDetector;

    public ControlSlider(Context context)
    {
        super(context);
        init(context);
    }

    public ControlSlider(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public ControlSlider(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context)
    {
        grayColor = context.getResources().getColor(R.color.timeline_slid_gray);
        alarmColor = context.getResources().getColor(R.color.timeline_slid_red);
        RULES_HEIGHT = (int) context.getResources().getDimension(R.dimen.timeline_rules_height);
        MARGIN_LEFT = (int) context.getResources().getDimension(R.dimen.timeline_margin_left);
        MARGIN_RIGHT = (int) context.getResources().getDimension(R.dimen.timeline_margin_right);
        MARGIN_BOTTOM = (int) context.getResources().getDimension(R.dimen.timeline_margin_bottom);
        RULE_TEXT_SIZE = (int) context.getResources().getDimension(R.dimen.timeline_rule_text_size);
        density = context.getResources().getDisplayMetrics().density;
        setClickable(true);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // Claiming the down event lets the detector see the rest of the gesture and
                // recognise a tap.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // This fires only after the double-tap timeout, so each tap reports once, and the
                // time is clamped to the window.
                int time = xToTime(e.getX());
                LogManager.d(TAG, "onSingleTapConfirmed() x=" + e.getX() + " time=" + time);
                performClick();
                synchronized (mISliderListener)
                {
                    for (int i = 0; i < mISliderListener.size(); i++)
                    {
                        mISliderListener.get(i).OnClickTimeChannged(time);
                    }
                }
                return true;
            }
        });
    }

    /**
     * 录像片段（秒，当天0点起）
     */
    public class TimeSlice
    {
        int start;
        int end;

        public TimeSlice(int start, int end)
        {
            this.start = start;
            this.end = end;
        }
    }

    public interface ISliderListener
    {
        /**
         * 剪辑区间改变了
         */
        void OnClipTimeSpanChannged(int leftTime, int rightTime);

        /**
         * 点击选择了时间
         */
        void OnClickTimeChannged(int clickTime);
    }

    public void addSliderListener(ISliderListener listener)
    {
        synchronized (mISliderListener)
        {
            // Adding the same listener twice has no effect.
            if (!mISliderListener.contains(listener))
            {
                mISliderListener.add(listener);
            }
        }
    }

    public void removeSliderListener(ISliderListener listener)
    {
        synchronized (mISliderListener)
        {
            mISliderListener.remove(listener);
        }
    }

    //===================== 时间 <-> 位置 =====================

    private int span()
    {
        // Examples: scale 1 gives 86400 s unzoomed and 3600 s zoomed, and scale 2 zoomed gives
        // 1800 s.
        return DAY_SECONDS / (mScale * (isZoom ? ZOOM_SCALE : 1));
    }

    /**
     * 时间（秒）对应的 x 坐标
     */
    public float timeToX(int seconds)
    {
        float barWidth = getWidth() - MARGIN_LEFT - MARGIN_RIGHT;
        // Example: a width of 1000 with 50 px margins gives a 900 px bar. For the window 0 to
        // 86400, time 43200 maps to 50 + 450 = 500. Times outside the window map to x values
        // outside the bar.
        return MARGIN_LEFT + (seconds - mWindowStart) * barWidth / span();
    }

    /**
     * x 坐标对应的时间（秒），落在时间轴两端之外时取端点
     */
    public int xToTime(float x)
    {
        float barWidth = getWidth() - MARGIN_LEFT - MARGIN_RIGHT;
        float offset = Math.max(0, Math.min(barWidth, x - MARGIN_LEFT));
        // Example: with the same 900 px bar, x = 500 gives an offset of 450, so 450 * 86400 / 900
        // = 43200 s. x = 0 clamps to offset 0 and returns mWindowStart.
        return mWindowStart + Math.round(offset * span() / barWidth);
    }

    /**
     * 以 center 为中心摆放可见窗口
     */
    private void centerWindow(int center)
    {
        int span = span();
        // The window is clamped to the day. With a span of 3600, centre 1000 gives start 0 and
        // centre 86000 gives 82800, so the window never leaves 0 to 86400.
        mWindowStart = Math.max(0, Math.min(DAY_SECONDS - span, center - span / 2));
    }

    //===================== 设置 =====================

    public void setScale(int scale)
    {
        mScale = scale;
        // Recentring keeps the play pointer visible at the new scale.
        centerWindow(mCurPlayTime);
        postInvalidate();
    }

    /**
     * 0 播放，1 剪辑（备份）
     */
    public void setCurMode(int mode)
    {
        mCurMode = mode;
        // Dropping a drag in progress stops a handle from moving after the mode changes.
        mDragHandle = HANDLE_NONE;
        postInvalidate();
    }

    /**
     * 放大/还原可见窗口
     */
    public void zoom()
    {
        isZoom = !isZoom;
        centerWindow(mCurPlayTime);
        postInvalidate();
    }

    public void setClipTimeSpan(int leftTime, int rightTime)
    {
        // Each end is clamped to 0 to 86400 on its own.
        mClipLeft = Math.max(0, Math.min(DAY_SECONDS, leftTime));
        mClipRight = Math.max(0, Math.min(DAY_SECONDS, rightTime));
        postInvalidate();
    }

    public void setCurPlayTime(int curPlayTime)
    {
        mCurPlayTime = curPlayTime;
        // 指针走出可见窗口时窗口跟过去
        if (curPlayTime < mWindowStart || curPlayTime > mWindowStart + span())
        {
            centerWindow(curPlayTime);
        }
        postInvalidate();
    }

    public void reset()
    {
        amList.clear();
        msList.clear();
        ssList.clear();
        // -1 makes onDraw rebuild the cached bitmap, which now has no spans.
        mTempSpan = -1;
        postInvalidate();
    }

    /**
     * 重新绘制片段图，可在工作线程调用
     */
    public void resetTempBitmap()
    {
        // This renders on the calling thread while holding the instance lock, then asks for a
        // redraw.
        renderTempBitmap();
        postInvalidate();
    }

    public synchronized void recycle()
    {
        // This is synchronized with rendering and onDraw, which recreate the bitmap when it is
        // missing or recycled.
        if (mTempBitmap != null)
        {
            mTempBitmap.recycle();
            mTempBitmap = null;
        }
    }

    //===================== 绘制 =====================

    private synchronized void renderTempBitmap()
    {
        int w = getWidth();
        int h = getHeight();
        // Before layout the width is 0, so nothing is drawn here and onDraw tries again on a later
        // frame.
        if (w <= MARGIN_LEFT + MARGIN_RIGHT || h <= 0)
        {
            return;
        }
        // The bitmap is reused while the view size stays the same, and a new size replaces it.
        if (mTempBitmap == null || mTempBitmap.isRecycled() || mTempBitmap.getWidth() != w || mTempBitmap.getHeight() != h)
        {
            if (mTempBitmap != null)
            {
                mTempBitmap.recycle();
            }
            mTempBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        }
        mTempBitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(mTempBitmap);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        float top = RULES_HEIGHT;
        float bottom = h - MARGIN_BOTTOM;
        int span = span();

        // 普通、锁定、报警依次叠加，窗口外的部分裁掉
        p.setStyle(Paint.Style.FILL);
        canvas.save();
        // Clipping stops spans that reach past the window from drawing over the margins and the
        // ruler.
        canvas.clipRect(MARGIN_LEFT, top, w - MARGIN_RIGHT, bottom);
        drawSlices(canvas, p, msList, normalColor, top, bottom);
        drawSlices(canvas, p, ssList, lockColor, top, bottom);
        drawSlices(canvas, p, amList, alarmColor, top, bottom);
        canvas.restore();

        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1);
        p.setColor(grayColor);
        canvas.drawRect(MARGIN_LEFT, top, w - MARGIN_RIGHT, bottom, p);

        // 标尺：刻度间隔随窗口大小变化，全天每2小时，一小时窗口每5分钟
        int step = span >= 6 * 3600 ? 7200 : span >= 3 * 3600 ? 1800 : span >= 3600 ? 300 : 60;
        p.setTextSize(RULE_TEXT_SIZE);
        p.setColor(Color.WHITE);
        // The tick step is every 7200 s for a span of 86400, every 300 s for 3600, and every 60 s
        // for 1800. The first tick is the first multiple of the step at or after the window start,
        // so start 1000 with step 300 gives 1200.
        for (int t = (mWindowStart + step - 1) / step * step; t <= mWindowStart + span; t += step)
        {
            float x = timeToX(t);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawLine(x, top - RULES_HEIGHT / 4f, x, top, p);
            // t can be 86400 at the end of the day, which is labelled "24:00".
            String label = String.format("%02d:%02d", t / 3600, (t % 3600) / 60);
            p.setStyle(Paint.Style.FILL);
            canvas.drawText(label, x - p.measureText(label) / 2, top - RULES_HEIGHT / 3f, p);
        }
        // This is recorded last so that onDraw can tell whether the cached bitmap still matches
        // the window.
        mTempWindowStart = mWindowStart;
        mTempSpan = span;
    }

    private void drawSlices(Canvas canvas, Paint p, List<TimeSlice> slices, int color, float top, float bottom)
    {
        p.setColor(color);
        for (TimeSlice s : slices)
        {
            canvas.drawRect(timeToX(s.start), top + 1, timeToX(s.end), bottom - 1, p);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        synchronized (this)
        {
            // The bitmap is rebuilt here when the window has moved, the span has changed or the
            // size has changed since it was drawn.
            if (mTempBitmap == null || mTempBitmap.isRecycled() || mTempWindowStart != mWindowStart || mTempSpan != span()
                    || mTempBitmap.getWidth() != getWidth() || mTempBitmap.getHeight() != getHeight())
            {
                renderTempBitmap();
            }
            if (mTempBitmap != null)
            {
                canvas.drawBitmap(mTempBitmap, 0, 0, null);
            }
        }
        float top = RULES_HEIGHT;
        float bottom = getHeight() - MARGIN_BOTTOM;
        canvas.save();
        // The clip is widened 10 dp past each margin so that handles and the pointer at either end
        // are not cut off.
        canvas.clipRect(MARGIN_LEFT - 10 * density, 0, getWidth() - MARGIN_RIGHT + 10 * density, getHeight());

        if (mCurMode == MODE_CLIP)
        {
            // 剪辑区间外变暗，两端画手柄
            float left = timeToX(mClipLeft);
            float right = timeToX(mClipRight);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.argb(0x99, 0, 0, 0));
            // These rectangles darken the bar outside the clip range.
            canvas.drawRect(MARGIN_LEFT, top, left, bottom, mPaint);
            canvas.drawRect(right, top, getWidth() - MARGIN_RIGHT, bottom, mPaint);
            mPaint.setColor(handleColor);
            // Handles are 6 dp wide and centred on each clip end, and thin lines along the top and
            // bottom join them.
            float hw = 3 * density;
            canvas.drawRect(left - hw, top, left + hw, bottom, mPaint);
            canvas.drawRect(right - hw, top, right + hw, bottom, mPaint);
            canvas.drawRect(left, top, right, top + density, mPaint);
            canvas.drawRect(left, bottom - density, right, bottom, mPaint);
        }

        // 播放指针
        if (mCurPlayTime >= mWindowStart && mCurPlayTime <= mWindowStart + span())
        {
            // The pointer and its hh:mm:ss label are drawn only while the play time is inside the
            // window.
            float x = timeToX(mCurPlayTime);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            mPaint.setStrokeWidth(2 * density);
            canvas.drawLine(x, top * 0.75f, x, bottom, mPaint);
            mPaint.setTextSize(RULE_TEXT_SIZE);
            String cur = String.format("%02d:%02d:%02d", mCurPlayTime / 3600, (mCurPlayTime % 3600) / 60, mCurPlayTime % 60);
            canvas.drawText(cur, x - mPaint.measureText(cur) / 2, top * 0.4f, mPaint);
        }
        canvas.restore();
    }

    //===================== 触摸 =====================

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // A drag starts only in clip mode, and only when the down event lands near a
                // handle.
                mDragHandle = mCurMode == MODE_CLIP ? findHandle(event.getX()) : HANDLE_NONE;
                if (mDragHandle != HANDLE_NONE)
                {
                    // This stops a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragHandle != HANDLE_NONE)
                {
                    dragHandle(xToTime(event.getX()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragHandle != HANDLE_NONE)
                {
                    mDragHandle = HANDLE_NONE;
                    return true;
                }
                break;
        }
        // Every event not used for a drag goes to the tap detector, and returning true keeps the
        // event stream coming to this view.
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * 触点附近（24dp 内）最近的手柄
     */
    private int findHandle(float x)
    {
        float dl = Math.abs(x - timeToX(mClipLeft));
        float dr = Math.abs(x - timeToX(mClipRight));
        float slop = 24 * density;
        // Example: at density 2 the slop is 48 px, so a touch 60 px from both handles picks
        // neither.
        if (dl > slop && dr > slop)
        {
            return HANDLE_NONE;
        }
        // 两个手柄重合时按触点在哪一侧决定
        if (dl == dr)
        {
            // Equal distances usually mean the handles overlap, and touching to the left of them
            // picks the left one.
            return x < timeToX(mClipLeft) ? HANDLE_LEFT : HANDLE_RIGHT;
        }
        return dl < dr ? HANDLE_LEFT : HANDLE_RIGHT;
    }

    private void dragHandle(int time)
    {
        if (mDragHandle == HANDLE_LEFT)
        {
            // The left end cannot pass the right end and the right cannot pass the left, so
            // leftTime <= rightTime in every report.
            mClipLeft = Math.min(time, mClipRight);
        }
        else
        {
            mClipRight = Math.max(time, mClipLeft);
        }
        // invalidate is enough here because touch events arrive on the UI thread, and listeners
        // hear every move, not only the release.
        invalidate();
        synchronized (mISliderListener)
        {
            for (int i = 0; i < mISliderListener.size(); i++)
            {
                mISliderListener.get(i).OnClipTimeSpanChannged(mClipLeft, mClipRight);
            }
        }
    }
}
