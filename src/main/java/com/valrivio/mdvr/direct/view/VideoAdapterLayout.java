/*
 * Hosts one VideoAdapterView per channel and an optional OSD cell, and arranges the visible ones
 * in a near-square grid. setChannels rebuilds the channel cells. setVisibleChannel then shows
 * cells by bit mask, and setShowOSD appends the OSD cell last. onMeasure and onLayout share the
 * same grid math, and onLayout records each cell's rectangle for the single-tap hit test. OSD
 * values and alarm status are cached in fields, so cells created later start with the latest
 * values. A second finger going down stops the outer pager, and a double-tap callback or a rebuild
 * lets it scroll again.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

/**
 * 多画面容器：每个通道一个 VideoAdapterView（视频模式），可选一个 OSD 格（OSD模式）；
 * 可见的格子排成网格，设置项分发给各个格子
 */
public class VideoAdapterLayout extends ViewGroup implements VideoView.OnVideoFrameFocusListener,
        VideoView.OnVideoFrameDoubleTapListener
{
    private static final String TAG = "VideoAdapterLayout";
    /**
     * Gates every LogManager.d call in this class.
     */
    private static final boolean DEBUG = true;

    /**
     * 画面放大时停止 ViewPager 滑动
     */
    public interface OnViewPagerListener
    {
        /**
         * Receives false when a multi-finger touch begins and true when resumeViewPager releases
         * it. It fires only on a state change.
         */
        void onViewPagerListener(boolean canScroll);
    }

    private VideoView.OnVideoFrameFocusListener mVideoFrameFocusListener;
    private VideoView.OnVideoFrameDoubleTapListener mVideoFrameDoubleTapListener;
    private OnViewPagerListener mViewPagerListener;

    /**
     * 下标即通道号
     */
    private VideoAdapterView[] mVideoViews = new VideoAdapterView[0];
    /**
     * Null until setShowOSD(true) creates it. setChannels clears it because removeAllViews
     * detaches it.
     */
    private VideoAdapterView mOSDView;
    /**
     * Remembered so that setChannels can restore the OSD cell after rebuilding.
     */
    private boolean isShowOSD;
    /**
     * Bit i set means channel i is shown. changeViewCount reapplies it.
     */
    private int mActiveChannel;
    private int mCurrentChannel;
    /**
     * True from the first multi-finger touch until resumeViewPager. It keeps the listener to one
     * call per transition.
     */
    private boolean isPagerStopped;

    /**
     * Kept so cells built later by setChannels start with the current alarm state.
     */
    private int revMainStatus, revSubStatus, revMainType, revSubType;
    /**
     * Empty strings, so an OSD cell created before any setter has run gets empty text rather than
     * null.
     */
    private String mACC = "", mGPS = "", mSpeed = "", mVoltage = "", mTemperature = "";
    private String mFWVersion = "", mMCUVersion = "", mCompanyName = "", mVehicleNumber = "";
    private int mIGN, mIOStateBit, mPB;

    private float mTextSize;
    private GestureDetector mGestureDetector;

    public VideoAdapterLayout(Context context)
    {
        super(context);
        init();
    }

    public VideoAdapterLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public VideoAdapterLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }

    private void init()
    {
        // One size is shared by the labels and record icons of every cell, including the OSD cell
        // in onLayout.
        mTextSize = getResources().getDimension(R.dimen.text_default_size);
        // 单击选中画面；双击和缩放由各个格子自己处理
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
        {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                // Hit-tests only channel cells, against the rectangles recorded by onLayout. The
                // OSD cell is not in mVideoViews, so tapping it focuses nothing. A cell not laid
                // out yet has a null rectangle and is skipped.
                for (VideoAdapterView view : mVideoViews)
                {
                    if (view.getVisibility() == View.VISIBLE && view.getmContentInLayoutRectF() != null
                            && view.getmContentInLayoutRectF().contains(e.getX(), e.getY()))
                    {
                        onVideoFrameFocusListener(view.getmChannel());
                    }
                }
                // Returns true whether or not any cell was hit.
                return true;
            }
        });
    }

    //===================================================
    //        通道与布局
    //===================================================

    /**
     * 为每个通道建一个视频格
     */
    public void setChannels(int channelCount, boolean showPlaySpeed, int speed)
    {
        if (DEBUG) LogManager.d(TAG, "setChannels(" + channelCount + "," + showPlaySpeed + "," + speed + ")");
        // Detaches the OSD cell too. Clearing mOSDView below makes setShowOSD build a new one
        // after the channel cells, so OSD stays last in child order.
        removeAllViews();
        mOSDView = null;
        VideoAdapterView[] views = new VideoAdapterView[channelCount];
        for (int i = 0; i < channelCount; i++)
        {
            VideoAdapterView view = new VideoAdapterView(getContext());
            view.setmViewMode(VideoAdapterView.VIEW_MODE_VIDEO);
            view.initPaint();
            view.setmLabelTextSize(mTextSize);
            view.setmRecordIconSize(mTextSize);
            view.setmMainNormalDrawable(getResources().getDrawable(R.mipmap.video_main_stream_normal));
            view.setmMainAlarmDrawable(getResources().getDrawable(R.mipmap.video_main_stream_alarm));
            view.setmSubNormalDrawable(getResources().getDrawable(R.mipmap.video_sub_stream_normal));
            view.setmSubAlarmDrawable(getResources().getDrawable(R.mipmap.video_sub_stream_alarm));
            // The array index is the channel number. RealPlayRGBFrame and the per-channel setters
            // rely on this.
            view.setmChannel(i);
            view.setShowPlaySpeed(showPlaySpeed);
            view.setPlaySpeed(speed);
            view.setVideoFrameFocusListener(this);
            view.setVideoFrameDoubleTapListener(this);
            view.setGesture(true);
            // Applies the cached alarm status, so a rebuild does not lose it.
            view.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
            views[i] = view;
            addView(view);
        }
        // The field is replaced only after every cell is built and added.
        mVideoViews = views;
        setShowOSD(isShowOSD);
        // Fresh cells are not zoomed, so a stopped pager is released.
        resumeViewPager();
    }

    /**
     * @param activeChannel  显示的通道位掩码
     * @param currentChannel 当前通道
     */
    public void setVisibleChannel(int activeChannel, int currentChannel)
    {
        if (DEBUG) LogManager.d(TAG, "setVisibleChannel(" + activeChannel + "," + currentChannel + ")");
        mActiveChannel = activeChannel;
        mCurrentChannel = currentChannel;
        for (int i = 0; i < mVideoViews.length; i++)
        {
            // Tests bit i. For example, mask 0b101 with 4 channels shows channels 0 and 2 and
            // hides 1 and 3 as GONE, which shrinks the grid.
            mVideoViews[i].setVisibility(((activeChannel >> i) & 1) == 1 ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    /**
     * 显示/隐藏 OSD 格（排在视频格之后）
     */
    public void setShowOSD(boolean showOSD)
    {
        isShowOSD = showOSD;
        // A new OSD cell copies every cached value, so updates sent while it was absent are not
        // lost.
        if (showOSD && mOSDView == null)
        {
            mOSDView = new VideoAdapterView(getContext());
            mOSDView.setmViewMode(VideoAdapterView.VIEW_MODE_OSD);
            mOSDView.initPaint();
            mOSDView.setmLabelTextSize(mTextSize);
            mOSDView.setmFWVersion(mFWVersion);
            mOSDView.setmMCUVersion(mMCUVersion);
            mOSDView.setmCompanyName(mCompanyName);
            mOSDView.setmVehicleNumber(mVehicleNumber);
            mOSDView.setmACC(mACC);
            mOSDView.setmGPS(mGPS);
            mOSDView.setmSpeed(mSpeed);
            mOSDView.setmVoltage(mVoltage);
            mOSDView.setmTemperature(mTemperature);
            mOSDView.setmIGN(mIGN);
            mOSDView.setmIOStateBit(mIOStateBit);
            mOSDView.setmPB(mPB);
            addView(mOSDView);
        }
        if (mOSDView != null)
        {
            // Hiding uses GONE rather than removal, so the cell and its values are kept for the
            // next show.
            mOSDView.setVisibility(showOSD ? View.VISIBLE : View.GONE);
        }
        requestLayout();
    }

    public void changeViewCount(boolean showPlaySpeed, int speed, int curChannel)
    {
        if (DEBUG) LogManager.d(TAG, "changeViewCount(" + showPlaySpeed + "," + speed + "," + curChannel + ")");
        for (VideoAdapterView view : mVideoViews)
        {
            view.setShowPlaySpeed(showPlaySpeed);
            view.setPlaySpeed(speed);
        }
        // Reapplies the stored mask with the new current channel, which also requests a layout.
        setVisibleChannel(mActiveChannel, curChannel);
        resumeViewPager();
    }

    private int visibleCount()
    {
        int count = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            // The OSD cell counts here. INVISIBLE cells also count and keep their grid slot.
            if (getChildAt(i).getVisibility() != View.GONE)
            {
                count++;
            }
        }
        return count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // max(1) avoids division by zero when nothing is visible. For example, 5 cells gives 3
        // columns and 2 rows, and 7 cells gives 3 and 3.
        int count = Math.max(1, visibleCount());
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        int cellWidth = MeasureSpec.makeMeasureSpec(width / cols, MeasureSpec.EXACTLY);
        int cellHeight = MeasureSpec.makeMeasureSpec(height / rows, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++)
        {
            if (getChildAt(i).getVisibility() != View.GONE)
            {
                // GONE cells are not measured, matching onLayout skipping them.
                getChildAt(i).measure(cellWidth, cellHeight);
            }
        }
    }

    /**
     * 可见格子按 cols×rows 网格排列，例如 5 格为 3 列 2 行
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        int count = Math.max(1, visibleCount());
        int cols = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + cols - 1) / cols;
        int cellWidth = (r - l) / cols;
        int cellHeight = (b - t) / rows;
        int index = 0;
        for (int i = 0; i < getChildCount(); i++)
        {
            // Every view this class adds is a VideoAdapterView, and the cast relies on that.
            VideoAdapterView child = (VideoAdapterView) getChildAt(i);
            if (child.getVisibility() == View.GONE)
            {
                continue;
            }
            // index counts only visible cells. If only channels 0 and 2 are shown, channel 2 takes
            // index 1, the second column of row 0.
            int left = (index % cols) * cellWidth;
            int top = (index / cols) * cellHeight;
            child.layout(left, top, left + cellWidth, top + cellHeight);
            // Kept in this layout's coordinates, the same space as the MotionEvent x and y used by
            // the tap detector.
            child.setmContentInLayoutRectF(new RectF(left, top, left + cellWidth, top + cellHeight));
            if (child == mOSDView)
            {
                // OSD 的行高由内容区域算出，尺寸确定后重新计算
                child.setmLabelTextSize(mTextSize);
            }
            index++;
        }
    }

    //===================================================
    //        触摸：单击选中，双指缩放时停止 ViewPager
    //===================================================

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // The detector sees every event before the children, so single taps are detected even when
        // a cell consumes the touch.
        mGestureDetector.onTouchEvent(ev);
        // ACTION_POINTER_DOWN is an extra finger going down, taken as the start of a pinch. The
        // pager is stopped once per transition.
        if (ev.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && !isPagerStopped)
        {
            isPagerStopped = true;
            if (mViewPagerListener != null)
            {
                mViewPagerListener.onViewPagerListener(false);
            }
        }
        // Dispatch continues as normal, so cells still get the event for their own zoom and double
        // tap.
        return super.dispatchTouchEvent(ev);
    }

    private void resumeViewPager()
    {
        // Does nothing if the pager was not stopped, so the listener never gets repeated true
        // calls.
        if (isPagerStopped)
        {
            isPagerStopped = false;
            if (mViewPagerListener != null)
            {
                mViewPagerListener.onViewPagerListener(true);
            }
        }
    }

    public void setViewPagerListener(OnViewPagerListener listener)
    {
        mViewPagerListener = listener;
    }

    public void setVideoFrameFocusListener(VideoView.OnVideoFrameFocusListener listener)
    {
        mVideoFrameFocusListener = listener;
    }

    public void setVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener listener)
    {
        mVideoFrameDoubleTapListener = listener;
    }

    @Override
    public void onVideoFrameFocusListener(int channel)
    {
        if (DEBUG) LogManager.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
        if (mVideoFrameFocusListener != null)
        {
            mVideoFrameFocusListener.onVideoFrameFocusListener(channel);
        }
    }

    /**
     * 格子双击或缩小还原时回调，画面不再放大，ViewPager 恢复滑动
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel)
    {
        if (DEBUG) LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
        // The pager is released before the outside listener runs.
        resumeViewPager();
        if (mVideoFrameDoubleTapListener != null)
        {
            mVideoFrameDoubleTapListener.onVideoFrameDoubleTapListener(channel);
        }
    }

    //===================================================
    //        视频帧
    //===================================================

    public void RealPlayRGBFrame(int channel, byte[] bytes, int width, int height)
    {
        // The field is read once, so the bounds check and the index use the same array even if
        // setChannels replaces it in between.
        VideoAdapterView[] views = mVideoViews;
        // Frames for unknown channels are dropped.
        if (channel >= 0 && channel < views.length)
        {
            views[channel].setBitmap(bytes, width, height);
        }
    }

    /**
     * 保存各通道最后一帧，释放画面
     */
    public void onChannelsSaveBitmap()
    {
        for (VideoAdapterView view : mVideoViews)
        {
            // Caches the last frame keyed by channel, then recycles the view. onChannelUIRefresh
            // reads the cache back later.
            BitmapCache.wirteBitmap(view.getmChannel(), view.getLittleBitmap());
            view.recycle();
        }
    }

    /**
     * 用保存的最后一帧重画该通道
     */
    public void onChannelUIRefresh(int channel)
    {
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(channel);
        // The cache is read before the bounds check. A missing frame or an out-of-range channel
        // returns early.
        if (littleBitmap == null || channel < 0 || channel >= mVideoViews.length)
        {
            return;
        }
        final VideoAdapterView view = mVideoViews[channel];
        // Posted on the cell's own message queue with a 10 ms delay, so setBitmap runs on the UI
        // thread.
        view.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                view.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
            }
        }, 10);
    }

    public void onVideoPreviewRevAlarmListener(int mainStatus, int subStatus, int mainType, int subType)
    {
        revMainStatus = mainStatus;
        revSubStatus = subStatus;
        revMainType = mainType;
        revSubType = subType;
        // Only channel cells get the alarm status. The OSD cell does not.
        for (VideoAdapterView view : mVideoViews)
        {
            view.setRevAlarmStatus(mainStatus, subStatus, mainType, subType);
            // postInvalidate schedules a redraw and can be called off the UI thread.
            view.postInvalidate();
        }
    }

    public void setCheckedChannelFrameColor(int channel)
    {
        // Out-of-range channels are ignored, as in the other per-channel methods.
        if (channel >= 0 && channel < mVideoViews.length)
        {
            mVideoViews[channel].setSelectedFrameColor();
        }
    }

    public void restoreCheckedChannelFrameColor(int channel)
    {
        if (channel >= 0 && channel < mVideoViews.length)
        {
            mVideoViews[channel].restoreDefaultFrameColor();
        }
    }

    public void setPlaySpeed(int channel, int speed)
    {
        if (channel >= 0 && channel < mVideoViews.length)
        {
            mVideoViews[channel].setPlaySpeed(speed);
        }
    }

    //===================================================
    //        OSD 信息（OSD 格绘制）
    //===================================================

    public void setProgressDegree(boolean isDown, int degree)
    {
        // Not cached, so a value sent while no OSD cell exists is not applied when one is created
        // later.
        if (mOSDView != null)
        {
            mOSDView.setProgressDegree(isDown, degree);
        }
    }

    public void setAccOSDInfo(String acc)
    {
        // Cache first, then forward. A later setShowOSD(true) copies the cached value.
        mACC = acc;
        if (mOSDView != null)
        {
            mOSDView.setmACC(acc);
        }
    }

    public void setGpsOSDInfo(String gps, String speed)
    {
        mGPS = gps;
        mSpeed = speed;
        if (mOSDView != null)
        {
            mOSDView.setmGPS(gps);
            mOSDView.setmSpeed(speed);
        }
    }

    public void setStateInfo(String voltage, String temperature, int ign)
    {
        mVoltage = voltage;
        mTemperature = temperature;
        mIGN = ign;
        if (mOSDView != null)
        {
            mOSDView.setmVoltage(voltage);
            mOSDView.setmTemperature(temperature);
            mOSDView.setmIGN(ign);
        }
    }

    public void setmIOStateBit(int ioStateBit)
    {
        mIOStateBit = ioStateBit;
        if (mOSDView != null)
        {
            mOSDView.setmIOStateBit(ioStateBit);
        }
    }

    public void setmPBState(int pb)
    {
        mPB = pb;
        if (mOSDView != null)
        {
            mOSDView.setmPB(pb);
            // This is the only OSD setter in this class that also asks for a redraw.
            mOSDView.postInvalidate();
        }
    }

    public void setDeviceInfo(String companyName, String vehicleNumber)
    {
        mCompanyName = companyName;
        mVehicleNumber = vehicleNumber;
        if (mOSDView != null)
        {
            mOSDView.setmCompanyName(companyName);
            mOSDView.setmVehicleNumber(vehicleNumber);
        }
    }

    public void setVersions(String fwVersion, String mcuVersion)
    {
        mFWVersion = fwVersion;
        mMCUVersion = mcuVersion;
        if (mOSDView != null)
        {
            mOSDView.setmFWVersion(fwVersion);
            mOSDView.setmMCUVersion(mcuVersion);
        }
    }
}
