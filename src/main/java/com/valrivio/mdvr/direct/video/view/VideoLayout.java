/*
 * Lays out up to mode VideoView children as a square grid, one page of channels at a time, and
 * routes touches and stream callbacks to them. onLayout gives each visible cell its bounds, its
 * channel number (mPage * mode + cell index), a hit rectangle and the cached reverse-alarm status.
 * The gesture listeners later hit-test taps against those rectangles and report the matching
 * cell's channel. RealPlayRGBFrame maps an incoming channel back to a cell with channel % mode,
 * and alarm updates are stored so each relayout reapplies them. setmPage and
 * setVisibleChannelCountOfCurrentPage request no layout themselves and take effect at the next
 * layout pass.
 */
package com.valrivio.mdvr.direct.video.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class VideoLayout extends RelativeLayout implements VideoView.OnVideoFrameFocusListener
        , VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, VideoView.OnVideoPreviewRevAlarmListener
{
    private static final String TAG = "VideoLayout";
    private static final boolean DEBUG = true;

    //私有变量
    private VideoView.OnVideoFrameFocusListener mVideoFrameFocusListener;
    private VideoView.OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener;
    /**
     * Cells per page. onLayout takes its square root as the grid side, so 4 gives a 2×2 grid. It
     * is also the stride between pages when deriving channel numbers, and the divisor that maps a
     * frame's channel to a child.
     */
    private int mode = 4;
    private int mPage;       //多页面撑 当前页，和每页有几个小格共同决定滑动了多少个通道
    /**
     * How many cells on the current page are laid out and given a channel; cells past this count
     * keep whatever bounds they had. Defaults to 4, and the setter accepts only positive values.
     */
    private int mVisibleChannelCountOfCurrentPage = 4;
    /**
     * The last reverse-alarm status received, kept so onLayout can push it to children laid out
     * after the alarm arrived.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;


    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (DEBUG) LogManager.d(TAG, "onTouchEvent()");
        // Both detectors see every event. Returning true claims the whole gesture from ACTION_DOWN
        // onward, which double-tap and pinch detection need in order to receive the later events.
        mGestureDetector.onTouchEvent(event);
        mScaleGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event)
    {
        return super.onInterceptHoverEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 按 mode 将子视图排成 n×n 网格，左上角加上内边距
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        if (DEBUG) LogManager.d(TAG, "onLayout()");
        // Truncating square root: mode 4 gives 2 cells per row and column, each getWidth()/2 by
        // getHeight()/2 pixels, with integer division dropping any remainder.
        int count = (int) Math.sqrt(mode);//每行（列）的格子数
        int width = getWidth() / count;
        int height = getHeight() / count;
        for (int i = 0; i < count; i++)
        {
            for (int j = 0; j < count; j++)
            {
                int index = i * count + j;
                // Children are taken in row-major order, matching index = i * count + j.
                VideoView childAt = (VideoView) getChildAt(index);
                // The break only leaves the inner loop, but every later index is larger, so all
                // remaining cells are skipped too; for example, a visible count of 3 in a 2×2 grid
                // lays out cells 0, 1 and 2 and skips cell 3.
                if (index + 1 > mVisibleChannelCountOfCurrentPage)
                {
                    break;
                }

                // The channel is the page offset plus the cell index: mode 4, page 2, cell 3 gives
                // channel 11.
                childAt.setmChannel(mPage * mode + index);
                int l1 = j * width + getPaddingLeft();
                int t1 = i * height + getPaddingTop();
                int r1 = (j + 1) * width;
                int b1 = (i + 1) * height;
                childAt.setLeft(l1);
                childAt.setTop(t1);
                childAt.setRight(r1);
                childAt.setBottom(b1);
                childAt.setVideoFrameDoubleTapListener(this);
                // The tap handlers hit-test against the rectangle stored here, in this layout's
                // coordinates.
                childAt.setmContentInLayoutRectF(new RectF(l1, t1, r1, b1));

                // Reapplies the cached alarm status, so a cell laid out after an alarm update
                // still shows it.
                childAt.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType, VideoFrameType.GROUP);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // super.onMeasure measures the children as RelativeLayout does; the setMeasuredDimension
        // call below then replaces this layout's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int smode = MeasureSpec.getMode(widthMeasureSpec);
        int size = MeasureSpec.getSize(widthMeasureSpec);
        // UNSPECIFIED specs have the value 0 and get the suggested minimum size here. Every other
        // mode uses the spec size directly, ignoring child sizes.
        int suggestedWidth = smode == 0 ? getSuggestedMinimumWidth() : size;

        int smode1 = MeasureSpec.getMode(heightMeasureSpec);
        int size1 = MeasureSpec.getSize(heightMeasureSpec);
        int suggestedHeight = smode1 == 0 ? getSuggestedMinimumHeight() : size1;

        setMeasuredDimension(suggestedWidth, suggestedHeight);

    }


    //===================================================
    //        公共方法， 输出绘制的页面编号
    //===================================================
    public int getmPage()
    {
        return mPage;
    }

    public void setmPage(int mPage)
    {
        this.mPage = mPage;
    }

    /**
     * Passes a child's focus event on to the registered listener; with no listener registered, the
     * event is dropped.
     */
    @Override
    public void onVideoFrameFocusListener(int index)
    {
        if (DEBUG) LogManager.d(TAG, "onVideoFrameFocusListener(" + index + ")");
        if (mVideoFrameFocusListener != null)
        {
            mVideoFrameFocusListener.onVideoFrameFocusListener(index);
        }
    }


    public void setVideoFrameFocusListener(VideoView.OnVideoFrameFocusListener listener)
    {
        this.mVideoFrameFocusListener = listener;
    }

    /**
     * onLayout makes this layout each visible child's double-tap listener, so the children's
     * events reach the outer listener through here.
     */
    @Override
    public void onVideoFrameDoubleTapListener(int index)
    {
        if (DEBUG) LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + index + ")");
        if (mVideoFrameDoubleTapListener != null)
        {
            mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(index);
        }
    }


    public void setVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener)
    {
        this.mVideoFrameDoubleTapListener = mVideoFrameDoubleTapListener;
    }


    //===================================================
    //        RealPlayInterface
    //===================================================

    @Override
    public void RealPlayRGBFrame(int channel, byte[] bytes, int width, int height)
    {
        // Picks the cell by channel modulo cells per page: with mode 4, channel 11 goes to child
        // 3.
        VideoView childAt = (VideoView) getChildAt(channel % mode);
        childAt.setBitmap(bytes, width, height);
    }

    public void setVisibleChannelCountOfCurrentPage(int mVisibleChannelCountOfCurrentPage)
    {
        // Zero and negative counts are ignored, and the previous value stays.
        if (mVisibleChannelCountOfCurrentPage > 0)
        {
            this.mVisibleChannelCountOfCurrentPage = mVisibleChannelCountOfCurrentPage;
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int mainStatus, int subStatus, int mainType, int subType)
    {
        if (DEBUG) LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + mainStatus + "," + subStatus + "," + mainType + "," + subType + ")");
        this.revMainStatus = mainStatus;
        this.revSubStatus = subStatus;
        this.revMainType = mainType;
        this.revSubType = subType;
        // Only the first mode children are updated; getChildAt returns null past the child count,
        // and the check below skips those.
        for (int i = 0; i < this.mode; i++)
        {
            VideoView childAt = (VideoView) getChildAt(i);
            if (childAt != null)
            {
                childAt.setRevAlarmStatus(mainStatus, subStatus, mainType, subType, VideoFrameType.GROUP);
            }
        }

    }

    //===================================================
    //       构造函数
    //===================================================

    public VideoLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    //从布局文件加载时调用
    public VideoLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VideoLayout(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        mGestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MySimpleOnScaleGestureListener());
    }

    public class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
    {
        //双击
        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            if (DEBUG) LogManager.d(TAG, "onDoubleTap() ");
            // Every child whose hit rectangle contains the tap reports its channel. Children never
            // laid out have no rectangle and are skipped.
            for (int i = 0; i < getChildCount(); i++)
            {
                VideoView childAt = (VideoView) getChildAt(i);
                if (childAt != null && childAt.getmContentInLayoutRectF() != null && childAt.getmContentInLayoutRectF().contains(e.getX(), e.getY()))
                {
                    if (mVideoFrameDoubleTapListener != null)
                    {
                        mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(childAt.getmChannel());
                    }
                }
            }


            return super.onDoubleTap(e);
        }

        //手指触摸轻击上去
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if (DEBUG) LogManager.d(TAG, "onSingleTapUp()");
            // Same hit test as onDoubleTap, but the channel goes to the focus listener instead.
            for (int i = 0; i < getChildCount(); i++)
            {
                VideoView childAt = (VideoView) getChildAt(i);
                if (childAt != null && childAt.getmContentInLayoutRectF() != null && childAt.getmContentInLayoutRectF().contains(e.getX(), e.getY()))
                {
                    if (mVideoFrameFocusListener != null)
                    {
                        mVideoFrameFocusListener.onVideoFrameFocusListener(childAt.getmChannel());
                    }
                }
            }
            return super.onSingleTapUp(e);
        }
    }

    public class MySimpleOnScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
    {
        @Override
        public boolean onScale(ScaleGestureDetector detector)
        {
            if (DEBUG) LogManager.d(TAG, "onScale()");
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            if (DEBUG) LogManager.d(TAG, "onScaleBegin()");
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {
            if (DEBUG) LogManager.d(TAG, "onScaleEnd()");
            super.onScaleEnd(detector);

            // A scale factor above 1 means the fingers moved apart. The listener then gets the
            // page's first channel, mPage * mode; for example, page 1 with 4-cell pages gives
            // channel 4.
            if (detector.getScaleFactor() > 1)      //放大手势
            {
                if (mVideoFrameDoubleTapListener != null)
                {
                    mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(mPage * mode);
                }
            }
        }
    }


}
