/*
 * Draws one tile of a multi-channel video grid in one of two modes chosen by setmViewMode: a video
 * frame, or a status panel of text rows and I/O indicator cells. In video mode a decoder thread
 * passes RGB_565 frames to setBitmap, which copies them into mBitmap under a lock. onDraw then
 * scales mBitmap into an offscreen bitmap through mTempCanvas and blits the result, adding record
 * icons, a highlight, a border and a channel label. Pinch and scroll gestures change only
 * mTempCanvas's matrix, so zoom and pan persist across frames until that canvas is recreated.
 * Callers must set the mode before calling initPaint, because initPaint builds only the paints the
 * current mode draws with.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 元素型的view
 */
public class VideoAdapterView extends View {
    private static final String TAG = "VideoAdapterView";
    /**
     * Gates every LogManager.d call in the class; because it is a compile-time constant, turning
     * it off removes those calls entirely.
     */
    private static final boolean DEBUG = true;

    /**
     * State codes stored by setmCurrentState; setting any of them also clears the current frame.
     */
    public static final int LOADING = 0;
    public static final int NO_DATA = 1;
    public static final int STOP=2;

    private Context mContext;

    /**
     * Drawing modes checked throughout onDraw, initPaint, onSizeChanged and setmLabelTextSize;
     * with VIEW_MODE_NONE nothing but the base view is drawn.
     */
    public static final int VIEW_MODE_NONE = 0;
    public static final int VIEW_MODE_VIDEO = 1;
    public static final int VIEW_MODE_OSD = 2;

    /**
     * Read by initPaint to decide which paints to create, so it must be set before initPaint runs.
     */
    private int mViewMode = VIEW_MODE_NONE;

    /**
     * Drawable area inside the padding, in view coordinates; onSizeChanged rewrites it in place,
     * and onDraw returns early while its width or height is zero.
     */
    private RectF mContentRectF = new RectF();
    /**
     * Only stored and returned here; nothing in this class reads it for drawing.
     */
    private RectF mContentInLayoutRectF;
    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Pivot for pinch scaling on mTempCanvas, set to the view centre in onSizeChanged.
     */
    private int mCenterX;
    private int mCenterY;
    /**
     * Canvas over mTempBitmap whose matrix accumulates every zoom and pan, so each new frame drawn
     * into it appears with the current zoom and pan.
     */
    private Canvas mTempCanvas;
    /**
     * Running width and height of the zoomed image: they start at the view size and are multiplied
     * by each pinch factor, and onScaleEnd and checkMoveBounds compare them with the view size to
     * tell zoomed from unzoomed.
     */
    private float mScaleWidth;
    private float mScaleHeight;
    private VideoView.OnVideoFrameDoubleTapListener mFrameDoubleTapListener;
    private VideoView.OnVideoFrameFocusListener mVideoFrameFocusListener;

    /**
     * Latest decoded frame at the source resolution; it is written by setBitmap and read by
     * onDraw, always under lock.
     */
    private Bitmap mBitmap;
    /**
     * Destination rectangle for the frame inside mTempBitmap, so a 1280x720 frame is stretched to,
     * for example, a 400x300 buffer.
     */
    private RectF mRealRectF = new RectF();
    /**
     * Raw bytes of the last frame setBitmap accepted; setBitmap(null) does not clear it, so
     * getLittleBitmap still returns the previous frame afterwards.
     */
    private byte[] mData;

    private int originalVideoWidth;
    private int originalVideoHeight;

    //文字画笔
    private TextPaint mLabelTextPaint;
    /**
     * Pixel size shared by the label, OSD info and cell text paints; setmLabelTextSize keeps them
     * in step.
     */
    private float mLabelTextSize = 36;
    private int mLabelTextColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    private String mChannelLabelText = "";
    //最长的文字宽度
    private float mLabelMaxTextWidth;
    //文字的高度
    private float mLabelTextHeight;

    //文字显示的背景
    private Drawable mHeightLightBackground;

    //矩形画笔
    private Paint mFramePaint;
    /**
     * Border colour at roughly one quarter alpha; restoreDefaultFrameColor returns to this value
     * after setSelectedFrameColor turns the border green.
     */
    private int mFrameColor = Color.argb(0x3F, 0xFF, 0xFF, 0xFF);
    private float mFrameThickness = 1;

    private Drawable mMainNormalDrawable;
    private Drawable mMainAlarmDrawable;
    private Drawable mSubNormalDrawable;
    private Drawable mSubAlarmDrawable;
    /**
     * Edge length of each record icon, also used as the margin and spacing unit when the icons are
     * placed in onDraw.
     */
    private float mRecordIconSize = 50;

    private Paint mVideoPaint;

    private Paint mDefautBackgroundPaint;

    /**
     * Field initializers like this run after the View constructor, so getResources is already
     * usable here.
     */
    private String loading = getResources().getString(R.string.frame_i_loading);
    /**
     * When true, zooming back out to the original size or smaller fires the double-tap listener,
     * as a double tap would.
     */
    private boolean isZoom = true;
    /**
     * Per-channel record flags decoded from bit masks in setRevAlarmStatus; in onDraw an alarm
     * flag takes precedence over the matching normal flag.
     */
    private boolean isRevMainNormal = false;
    private boolean isRevSubNormal = false;
    private boolean isRevMainAlarm = false;
    private boolean isRevSubAlarm = false;
    //当前视频帧对应的通道号
    private int mChannel;
    /**
     * Offscreen buffer the size of the content area, in RGB_565; it is volatile because recycle
     * may null it from outside the UI thread.
     */
    private volatile Bitmap mTempBitmap;
    /**
     * Only stored and returned here; setting it also clears the frame through setBitmap(null).
     */
    private int mCurrentState = LOADING;

    /**
     * Guards mBitmap between setBitmap or recycle, which may run off the UI thread, and the frame
     * copy in onDraw.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * Returned by onTouchEvent; when false the down event is not consumed, so Android stops
     * sending that view the rest of the gesture.
     */
    private boolean isGesture;

    private TextPaint mInfoTextPaint;
    private String mFWVersion = "";
    private String mMCUVersion = "";
    private String mCompanyName = "";
    private String mVehicleNumber = "";
    private String mACC = "";
    private String mGPS = "";
    private String mSpeed = "";
    private String mVoltage = "";
    private String mTemperature = "";

    /**
     * Each caption ends in three spaces, so the value drawn at the measured caption width starts
     * after a visible gap.
     */
    private String fwVersion = getResources().getString(R.string.frame_i_fwVersion)+"   ";
    private String mcuVersion = getResources().getString(R.string.frame_i_mcuVersion)+"   ";
    private String companyName = getResources().getString(R.string.frame_i_companyName)+"   ";
    private String vehicleNumber = getResources().getString(R.string.frame_i_vehicleNumber)+"   ";
    private String acc = getResources().getString(R.string.frame_i_acc)+"   ";
    private String gps = getResources().getString(R.string.frame_i_gps)+"   ";
    private String speed = getResources().getString(R.string.frame_i_speed)+"   ";
    private String voltage = getResources().getString(R.string.frame_i_voltage)+"   ";
    private String temperature = getResources().getString(R.string.frame_i_temperature)+"   ";

    /**
     * Measured caption widths, filled by ugradeDrawTextDimension, that place each value just right
     * of its caption.
     */
    private float fwWidth = 0;
    private float mcuWidth = 0;
    private float companyWidth = 0;
    private float vehicleWidth = 0;
    private float accWidth = 0;
    private float gpsWidth = 0;
    private float speedWidth = 0;
    private float voltageWidth = 0;
    private float temperatureWidth = 0;

    private Paint mDiviLinePaint;
    private Paint mRectPaint;
    private Paint mFillRectPaint;
    private Paint mFillRectSelectPaint;

    /**
     * Default OSD colours; the lime fill marks an inactive I/O cell and the orange fill marks an
     * active one.
     */
    private int mInfoTextColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    private int mDiviLineColor = Color.argb(0xFF, 0xFF, 0xFF, 0xFF);
    private int mRectColor = Color.argb(255, 110, 115, 116);
    private int mFillRectColor = Color.argb(0xFF, 0x7F, 0xFF, 0x00);
    private int mFillRectSelectColor = Color.argb(0xFF, 0xE4, 0x6D, 0x0A);

    /**
     * OSD row pitch, text top gap and divider thickness, computed in ugradeDrawDimension from the
     * content height and the label text height.
     */
    private float mItemHeight = 0;
    private float mDiviHeight = 0;
    private float mDiviLineHeight = 0;

    /**
     * Captions for the ten I/O cells; setIOStateName can replace the first eight, while PB and IGN
     * keep these values.
     */
    private String RW="RW";
    private String YW="YW";
    private String LT="LT";
    private String RT="RT";
    private String SA="SA";
    private String BK="BK";
    private String FD="FD";
    private String RD="RD";
    private String PB="PB";
    private String IGN="IGN";

    private float rwWidth = 0;
    private float ywWidth = 0;
    private float ltWidth = 0;
    private float rtWidth = 0;
    private float saWidth = 0;
    private float bkWidth = 0;
    private float fdWidth = 0;
    private float rdWidth = 0;
    private float pbWidth = 0;
    private float ignWidth = 0;

    /**
     * Bits 0 to 7 drive the first eight I/O cells, and a set bit paints that cell with the
     * selected colour; PB and IGN come from mPB and mIGN, where only the value 1 counts as active.
     */
    private int mIOStateBit = 0;
    private int mPB = 0;
    private int mIGN = 0;

    /**
     * Cell geometry from ugradeDrawDimension: five cells per row, with two half-height rows below
     * the ninth text row.
     */
    private float mButtonWidth = 0;
    private float mButtonTop = 0;
    private float mButtonBottom = 0;
    private float mButtonTop2 = 0;
    private float mButtonTextLeft = 0;
    private float mButtonTextTop = 0;
    private float mButtonTextTop2 = 0;

    /**
     * Initial speed label is the number followed by a resource suffix; setPlaySpeed later replaces
     * it with the number followed by "X".
     */
    private int mPlaySpeed = 1;
    private boolean isShowPlaySpeed = false;
    private String mSpeedLabelText = mPlaySpeed + getResources().getString(R.string.frame_i_speed_tab);

    private Paint  mProgressBarPaint=new Paint();
    private boolean isShowProgressBar=false;
    /**
     * Start angle and sweep, in degrees, for the progress arc drawn in OSD mode.
     */
    private int degree=0;
    private int enddegree=0;

    /**
     * Progress ring geometry derived from the view size in initProgressBar.
     */
    private int centreX;
    private int centreY;
    private int radius;
    private RectF oval;

    public VideoAdapterView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public VideoAdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public VideoAdapterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * Shared by all three constructors; it only wires the two gesture detectors, and paints are
     * created later by initPaint.
     */
    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        mGestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());

        mContext = context;
    }

    /**
     * 初始化画笔
     */
    public void initPaint() {
        // Builds the label and border paints in every mode, then only the extra paints for the
        // current mode, so setmViewMode must come first; colours and thickness set through the
        // plain setters apply only if they are set before this call.
        mLabelTextPaint = new TextPaint();
        mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mLabelTextPaint.setTextAlign(Paint.Align.LEFT);
        mLabelTextPaint.setTextSize(mLabelTextSize);
        mLabelTextPaint.setColor(mLabelTextColor);

        mFramePaint = new Paint();
        mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(mFrameColor);
        mFramePaint.setStrokeWidth(mFrameThickness);

        if (mViewMode == VIEW_MODE_VIDEO) {
            // 获取文字的最大宽度
            mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");
            // The absolute value of the font's top metric is the height above the baseline, and it
            // is used to push the label baseline below the top edge.
            mLabelTextHeight = Math.abs(mLabelTextPaint.getFontMetrics().top);

            // Black fill paint; nothing in this class draws with it.
            mDefautBackgroundPaint = new Paint();
            mDefautBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mDefautBackgroundPaint.setStyle(Paint.Style.FILL);
            mDefautBackgroundPaint.setColor(Color.argb(0xFF, 0x00, 0x00, 0x00));
            mDefautBackgroundPaint.setStrokeWidth(mFrameThickness);

            // Bitmap filtering smooths the offscreen buffer when it is blitted to the view.
            mVideoPaint = new Paint();
            mVideoPaint.setAntiAlias(true);
            mVideoPaint.setFilterBitmap(true);
        }else if(mViewMode == VIEW_MODE_OSD){
            mInfoTextPaint=new TextPaint();
            mInfoTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mInfoTextPaint.setTextAlign(Paint.Align.LEFT);
            mInfoTextPaint.setTextSize(mLabelTextSize);
            mInfoTextPaint.setColor(mInfoTextColor);
            mDiviLinePaint = new Paint();
            mDiviLinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mDiviLinePaint.setStyle(Paint.Style.FILL);
            mDiviLinePaint.setColor(mDiviLineColor);
            mDiviLinePaint.setStrokeWidth(1);

            mRectPaint = new Paint();
            mRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mRectPaint.setStyle(Paint.Style.STROKE);
            mRectPaint.setColor(mRectColor);
            mRectPaint.setStrokeWidth(1);

            mFillRectPaint = new Paint();
            mFillRectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mFillRectPaint.setStyle(Paint.Style.FILL);
            mFillRectPaint.setColor(mFillRectColor);
            mFillRectPaint.setStrokeWidth(1);

            mFillRectSelectPaint = new Paint();
            mFillRectSelectPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mFillRectSelectPaint.setStyle(Paint.Style.FILL);
            mFillRectSelectPaint.setColor(mFillRectSelectColor);
            mFillRectSelectPaint.setStrokeWidth(1);
        }
    }

    /**
     * Lets the base view handle the event first, then feeds both detectors so that pinch and
     * scroll/double-tap are recognised on the same stream.
     */
    public boolean onTouchEvent(MotionEvent event) {
        // An IllegalArgumentException from the base handling is only printed, so the detectors
        // still get the event.
        try {
            super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // The scale detector goes first, so a pinch updates the canvas matrix before the scroll
        // detector sees the same event.
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The result depends only on the isGesture flag and not on whether either detector used
        // the event.
        return isGesture;
    }

    /**
     * Recomputes the content and frame rectangles and, in video mode, resets zoom state and
     * rebuilds the offscreen buffer at the new size; this is the point where a fresh mTempCanvas
     * drops any earlier zoom or pan.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " onSizeChanged()");
        super.onSizeChanged(w, h, oldw, oldh);

        // Padding is subtracted, so with a 400x300 view and 10 px padding on every side the
        // content rectangle is 10,10 to 390,290, which is 380x280.
        mContentRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        // The frame fills the content-sized buffer, from its origin 0,0.
        mRealRectF.set(0, 0, mContentRectF.width(), mContentRectF.height());

        // Zoom tracking restarts at the full view size because the new canvas below starts with an
        // identity matrix.
        if (mViewMode == VIEW_MODE_VIDEO) {
            mCenterX = getWidth() / 2;
            mCenterY = getHeight() / 2;
            mScaleWidth = getWidth();
            mScaleHeight = getHeight();

            // Bitmap.createBitmap throws for a zero size, so the buffer is only rebuilt when the
            // content area has area.
            if (mContentRectF.width() > 0 && mContentRectF.height() > 0) {
                if (mTempBitmap != null) {
                    // The old buffer is released first because it will be replaced by one of the
                    // new size.
                    mTempBitmap.recycle();
                }
                mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(), (int) mContentRectF.height(), Bitmap.Config.RGB_565);
                mTempCanvas = new Canvas(mTempBitmap);
            }
        }
        // Runs in every mode, so the ring always follows the latest view size.
        initProgressBar();
    }

    /**
     * 初始化进度条
     */
    private void initProgressBar() {
        // Centres a ring in the view with a radius of one tenth and a stroke of one fiftieth of
        // the height; a 500 px high view gives radius 50 and stroke 10.
        centreX=getWidth()/2;
        centreY=getHeight()/2;
        radius=getHeight()/10;
        mProgressBarPaint.setStyle(Paint.Style.STROKE);
        mProgressBarPaint.setStrokeWidth(getHeight()/50);
        mProgressBarPaint.setAntiAlias(true);
        // Bounding square of the ring, used by drawArc in onDraw.
        oval = new RectF(centreX - radius, centreY - radius, centreX + radius, centreY + radius);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " onLayout()");
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " onMeasure()");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // An UNSPECIFIED mode (0) yields the suggested minimum size, which becomes the measured
        // size.
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        if (wSpecMode == 0) {
            wSpecSize = getSuggestedMinimumWidth();
        }
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        if (hSpecMode == 0) {
            hSpecSize = getSuggestedMinimumHeight();
        }
        // With AT_MOST or EXACTLY the parent's size is taken as given, so the view always fills
        // the space it is offered.
        setMeasuredDimension(wSpecSize, hSpecSize);
    }

    /**
     * Video mode copies the frame through the zoomed offscreen canvas and then overlays icons,
     * highlight, border and labels in that order; OSD mode draws text rows, dividers, two rows of
     * I/O cells and an optional progress ring.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before the first onSizeChanged, or when padding leaves no content area.
        if (mContentRectF.width() == 0 || mContentRectF.height() == 0) return;

        if (mViewMode == VIEW_MODE_VIDEO) {
            // Rebuilds the buffer after recycle; the new bitmap keeps the content size, so the
            // frame still fits mRealRectF.
            if (mTempBitmap == null || mTempBitmap.isRecycled()) {
                if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " temp bitmap is null or recycled");
                mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(), (int) mContentRectF.height(), Bitmap.Config.RGB_565);
            }
            // recycle nulls the canvas, so it is recreated here around the current buffer, with an
            // identity matrix and therefore no zoom.
            if (mTempCanvas == null) {
                if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " temp canvas is null");
                mTempCanvas = new Canvas(mTempBitmap);
            }
            // 清除上一次绘制的视频帧
            if (mTempBitmap != null) mTempBitmap.eraseColor(Color.TRANSPARENT);
            // The outer check avoids taking the lock when there is no frame, and the inner check
            // repeats it after locking because setBitmap or recycle may have nulled mBitmap in
            // between.
            if (mBitmap != null && mTempCanvas != null) {
                lock.lock();
                try {
                    // A null source rectangle means the whole frame is scaled into mRealRectF,
                    // after mTempCanvas applies the current zoom and pan.
                    if (mBitmap != null) mTempCanvas.drawBitmap(mBitmap, null, mRealRectF, null);
                } finally {
                    lock.unlock();
                }
            }

            // 绘制视频缩放后的图像
            if (mTempBitmap != null) {
                // The buffer is drawn unscaled at the content origin, because the scaling already
                // happened in mTempCanvas.
                canvas.drawBitmap(mTempBitmap, mContentRectF.left, mContentRectF.top, mVideoPaint);
            }
            // Only one main icon is drawn: the alarm icon if that flag is set, otherwise the
            // normal icon.
            if (isRevMainAlarm) {
                if (mMainAlarmDrawable != null){
                    // The icon sits one icon size in from the left and one up from the bottom;
                    // with size 50, left 0 and bottom 300 it covers x 50 to 100 and y 200 to 250.
                    mMainAlarmDrawable.setBounds((int) (mContentRectF.left + mRecordIconSize), (int) (mContentRectF.bottom - mRecordIconSize * 2), (int) (mContentRectF.left + mRecordIconSize * 2), (int) (mContentRectF.bottom - mRecordIconSize));
                    mMainAlarmDrawable.draw(canvas);
                }
            }else if (isRevMainNormal) {
                if (mMainNormalDrawable != null){
                    mMainNormalDrawable.setBounds((int) (mContentRectF.left + mRecordIconSize), (int) (mContentRectF.bottom - mRecordIconSize * 2), (int) (mContentRectF.left + mRecordIconSize * 2), (int) (mContentRectF.bottom - mRecordIconSize));
                    mMainNormalDrawable.draw(canvas);
                }
            }
            //sub record icon
            if (isRevSubAlarm) {
                if (mSubAlarmDrawable != null){
                    // The sub icon is in the same row, shifted by 1.5 icon sizes, so with size 50
                    // and left 0 it covers x 125 to 175 and leaves a half-icon gap.
                    mSubAlarmDrawable.setBounds((int)(mContentRectF.left + mRecordIconSize * 2.5), (int)(mContentRectF.bottom - mRecordIconSize * 2), (int)(mContentRectF.left + mRecordIconSize * 3.5), (int)(mContentRectF.bottom - mRecordIconSize));
                    mSubAlarmDrawable.draw(canvas);
                }
            }else if (isRevSubNormal) {
                if (mSubNormalDrawable != null){
                    mSubNormalDrawable.setBounds((int)(mContentRectF.left + mRecordIconSize * 2.5), (int)(mContentRectF.bottom - mRecordIconSize * 2), (int)(mContentRectF.left + mRecordIconSize * 3.5), (int)(mContentRectF.bottom - mRecordIconSize));
                    mSubNormalDrawable.draw(canvas);
                }
            }

            // The highlight is drawn after the frame and icons, so it lies over them and should be
            // mostly transparent.
            if (mHeightLightBackground != null) {
                // 绘制选中的视图背景
                mHeightLightBackground.setBounds((int) mContentRectF.left, (int) mContentRectF.top, (int) mContentRectF.right, (int) mContentRectF.bottom);
                mHeightLightBackground.draw(canvas);
            }

            // 绘制视频帧的矩形框
            canvas.drawRect(mContentRectF, mFramePaint);
            //绘制左上角文字标识
            canvas.drawText(mChannelLabelText, mContentRectF.left, mContentRectF.top + mLabelTextHeight, mLabelTextPaint);
            // The speed line is one label height below the channel label, so the two lines stack
            // at the top-left corner.
            if (isShowPlaySpeed) {
                canvas.drawText(mSpeedLabelText, mContentRectF.left, mContentRectF.top + mLabelTextHeight * 2, mLabelTextPaint);
            }
        }else if(mViewMode == VIEW_MODE_OSD){
            canvas.drawRect(mContentRectF, mFramePaint);

            // The baseline is the row top, plus the gap above the text, plus half the text height.
            canvas.drawText(fwVersion, 3, mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mFWVersion, fwWidth + 3, mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawText(mcuVersion, 3, mItemHeight + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mMCUVersion, mcuWidth + 3, mItemHeight + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            // Dividers at rows 2, 4 and 7 split the panel into firmware, identity,
            // ignition/GPS/speed and power groups.
            canvas.drawLine(0, mItemHeight * 2, mContentRectF.right, mItemHeight * 2, mDiviLinePaint);

            canvas.drawText(companyName, 3, mItemHeight * 2 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mCompanyName, companyWidth + 3, mItemHeight * 2 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawText(vehicleNumber, 3, mItemHeight * 3 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mVehicleNumber, vehicleWidth + 3, mItemHeight * 3 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawLine(0, mItemHeight * 4, mContentRectF.right, mItemHeight * 4, mDiviLinePaint);

            canvas.drawText(acc, 3, mItemHeight * 4 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mACC, accWidth + 3, mItemHeight * 4 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawText(gps, 3, mItemHeight * 5 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mGPS, gpsWidth + 3, mItemHeight * 5 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawText(speed, 3, mItemHeight * 6 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mSpeed, speedWidth + 3, mItemHeight * 6 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawLine(0, mItemHeight * 7, mContentRectF.right, mItemHeight * 7, mDiviLinePaint);

            canvas.drawText(voltage, 3, mItemHeight * 7 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mVoltage, voltageWidth + 3, mItemHeight * 7 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            canvas.drawText(temperature, 3, mItemHeight * 8 + mDiviHeight + mLabelTextHeight / 2, mLabelTextPaint);
            canvas.drawText(mTemperature, temperatureWidth + 3, mItemHeight * 8 + mDiviHeight + mLabelTextHeight / 2, mInfoTextPaint);

            // The divider above the cells sits one divider thickness above the first cell row.
            canvas.drawLine(0, mButtonTop - mDiviLineHeight, mContentRectF.right, mButtonTop - mDiviLineHeight, mDiviLinePaint);
            canvas.drawRect(0, mButtonTop, mButtonWidth, mButtonBottom, mRectPaint);
            // Each cell is drawn in three steps: a border, a fill inset by one pixel whose colour
            // depends on the cell's state bit, and the caption centred horizontally.
            if ((mIOStateBit & (1 << 0)) == (1 << 0)) {
                canvas.drawRect(1, mButtonTop - 1, mButtonWidth - 1, mButtonBottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1, mButtonTop - 1, mButtonWidth - 1, mButtonBottom - 1, mFillRectPaint);
            }
            canvas.drawText(RW, (mButtonWidth - rwWidth) / 2, mButtonTextTop, mLabelTextPaint);

            // Cells 2 to 4 step right by one mButtonWidth each; with a 400 px wide panel every
            // cell is 80 px wide.
            canvas.drawRect(mButtonWidth, mButtonTop, 2 * mButtonWidth, mButtonBottom, mRectPaint);
            if ((mIOStateBit & (1 << 1)) == (1 << 1)) {
                canvas.drawRect(1 + mButtonWidth, mButtonTop - 1, 2 * mButtonWidth - 1, mButtonBottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + mButtonWidth, mButtonTop - 1, 2 * mButtonWidth - 1, mButtonBottom - 1, mFillRectPaint);
            }
            canvas.drawText(YW, 1 * mButtonWidth + (mButtonWidth - ywWidth) / 2, mButtonTextTop, mLabelTextPaint);

            canvas.drawRect(2 * mButtonWidth, mButtonTop, 3 * mButtonWidth, mButtonBottom, mRectPaint);
            if ((mIOStateBit & (1 << 2)) == (1 << 2)) {
                canvas.drawRect(1 + 2 * mButtonWidth, mButtonTop - 1, 3 * mButtonWidth - 1, mButtonBottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + 2 * mButtonWidth, mButtonTop - 1, 3 * mButtonWidth - 1, mButtonBottom - 1, mFillRectPaint);
            }
            canvas.drawText(LT, 2 * mButtonWidth + (mButtonWidth - ltWidth) / 2, mButtonTextTop, mLabelTextPaint);

            canvas.drawRect(3 * mButtonWidth, mButtonTop, 4 * mButtonWidth, mButtonBottom, mRectPaint);
            if ((mIOStateBit & (1 << 3)) == (1 << 3)) {
                canvas.drawRect(1 + 3 * mButtonWidth, mButtonTop - 1, 4 * mButtonWidth - 1, mButtonBottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + 3 * mButtonWidth, mButtonTop - 1, 4 * mButtonWidth - 1, mButtonBottom - 1, mFillRectPaint);
            }
            canvas.drawText(RT, 3 * mButtonWidth + (mButtonWidth - rtWidth) / 2, mButtonTextTop, mLabelTextPaint);

            // The fifth cell of each row is anchored to the right edge of the content rather than
            // placed at four cell widths.
            canvas.drawRect(mContentRectF.right - mButtonWidth, mButtonTop, mContentRectF.right, mButtonBottom, mRectPaint);
            if ((mIOStateBit & (1 << 4)) == (1 << 4)) {
                canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop - 1, 5 * mButtonWidth - 1, mButtonBottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop - 1, 5 * mButtonWidth - 1, mButtonBottom - 1, mFillRectPaint);
            }
            canvas.drawText(SA, (mContentRectF.right - mButtonWidth) + (mButtonWidth - saWidth) / 2, mButtonTextTop, mLabelTextPaint);

            // The second row starts at mButtonTop2 and runs to the bottom of the content, so its
            // height absorbs any space left below the rows.
            canvas.drawRect(0, mButtonTop2, 1 * mButtonWidth, mContentRectF.bottom, mRectPaint);
            if ((mIOStateBit & (1 << 5)) == (1 << 5)) {
                canvas.drawRect(1, mButtonTop2 - 1, 1 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1, mButtonTop2 - 1, 1 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
            }
            canvas.drawText(BK, (mButtonWidth - bkWidth) / 2, mButtonTextTop2, mLabelTextPaint);

            canvas.drawRect(1 * mButtonWidth, mButtonTop2, 2 * mButtonWidth, mContentRectF.bottom, mRectPaint);
            if ((mIOStateBit & (1 << 6)) == (1 << 6)) {
                canvas.drawRect(1 + 1 * mButtonWidth, mButtonTop2 - 1, 2 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + 1 * mButtonWidth, mButtonTop2 - 1, 2 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
            }
            canvas.drawText(FD, 1 * mButtonWidth + (mButtonWidth - fdWidth) / 2, mButtonTextTop2, mLabelTextPaint);

            canvas.drawRect(2 * mButtonWidth, mButtonTop2, 3 * mButtonWidth, mContentRectF.bottom, mRectPaint);
            if ((mIOStateBit & (1 << 7)) == (1 << 7)) {
                canvas.drawRect(1 + 2 * mButtonWidth, mButtonTop2 - 1, 3 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + 2 * mButtonWidth, mButtonTop2 - 1, 3 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
            }
            canvas.drawText(RD, 2 * mButtonWidth + (mButtonWidth - rdWidth) / 2, mButtonTextTop2, mLabelTextPaint);

            canvas.drawRect(3 * mButtonWidth, mButtonTop2, 4 * mButtonWidth, mContentRectF.bottom, mRectPaint);
            // PB and IGN are driven by the separate mPB and mIGN values instead of bits of
            // mIOStateBit.
            if (mPB == 1) {
                canvas.drawRect(1 + 3 * mButtonWidth, mButtonTop2 - 1, 4 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(1 + 3 * mButtonWidth, mButtonTop2 - 1, 4 * mButtonWidth - 1, mContentRectF.bottom - 1, mFillRectPaint);
            }
            canvas.drawText(PB, 3 * mButtonWidth + (mButtonWidth - pbWidth) / 2, mButtonTextTop2, mLabelTextPaint);

            canvas.drawRect(mContentRectF.right - mButtonWidth, mButtonTop2, mContentRectF.right, mContentRectF.bottom, mRectPaint);
            if (mIGN == 1) {
                canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop2 - 1, mContentRectF.right - 1, mContentRectF.bottom - 1, mFillRectSelectPaint);
            } else {
                canvas.drawRect(mContentRectF.right - mButtonWidth + 1, mButtonTop2 - 1, mContentRectF.right - 1, mContentRectF.bottom - 1, mFillRectPaint);
            }
            canvas.drawText(IGN, (mContentRectF.right - mButtonWidth) + (mButtonWidth - ignWidth) / 2, mButtonTextTop2, mLabelTextPaint);

            // The full circle is drawn in the half-transparent colour as a track, and the arc is
            // drawn over it in the default text colour.
            if(isShowProgressBar){
                mProgressBarPaint.setColor(mContext.getResources().getColor(R.color.text_half_transparent));
                canvas.drawCircle(centreX, centreY, radius, mProgressBarPaint);
                mProgressBarPaint.setColor(mContext.getResources().getColor(R.color.text_default_color));
                // drawArc's third argument is a sweep, so enddegree is the arc length in degrees
                // measured from degree, not an end angle.
                canvas.drawArc(oval, degree, enddegree, false, mProgressBarPaint);
            }
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public RectF getmContentRectF() {
        return mContentRectF;
    }

    /**
     * Keeps the given object rather than copying it, so later onSizeChanged calls write into the
     * caller's instance; in video mode it also recomputes the row and cell metrics.
     */
    public void setmContentRectF(RectF mContentRectF) {
        this.mContentRectF = mContentRectF;

        if (mViewMode == VIEW_MODE_VIDEO) {
            ugradeDrawDimension();
        }
    }

    public int getmViewMode() {
        return mViewMode;
    }

    /**
     * Choosing OSD mode also loads the I/O cell captions from the application.
     */
    public void setmViewMode(int mViewMode) {
        this.mViewMode = mViewMode;
        if(mViewMode==VIEW_MODE_OSD){
            initIOStateName();
        }
    }

    /**
     * setIOStateName ignores the result unless it holds exactly eight names.
     */
    private void initIOStateName(){
        if (DEBUG) LogManager.d(TAG, "initIOStateName()");
        setIOStateName(MyApp.newInstance().getmIOShortName());
    }

    public int getmChannel() {
        return mChannel;
    }

    /**
     * The label shows a one-based channel number, so channel 0 is shown with 1 appended to the
     * resource prefix.
     */
    public void setmChannel(int mChannel) {
        this.mChannel = mChannel;
        mChannelLabelText = getResources().getString(R.string.rxz_video_preview_channle_name) + (mChannel + 1);

    }

    /**
     * Setting -1 marks the view as having a free-text label instead of a numbered channel, and
     * that value is then passed to listeners and used as the bit index in setRevAlarmStatus.
     */
    public void setmChannelLabelText(String channelLabelText) {
        mChannel = -1;
        this.mChannelLabelText = channelLabelText;
    }

    public TextPaint getmLabelTextPaint() {
        return mLabelTextPaint;
    }

    public void setmLabelTextPaint(TextPaint mLabelTextPaint) {
        this.mLabelTextPaint = mLabelTextPaint;
    }

    public Paint getmFramePaint() {
        return mFramePaint;
    }

    public void setmFramePaint(Paint mFramePaint) {
        this.mFramePaint = mFramePaint;
    }

    public void setVideoFrameFocusListener(VideoView.OnVideoFrameFocusListener mVideoFrameFocusListener) {
        this.mVideoFrameFocusListener = mVideoFrameFocusListener;
        if (DEBUG) LogManager.d(TAG, "setVideoFrameFocusListener =" + mVideoFrameFocusListener);
    }

    public void setVideoFrameDoubleTapListener(VideoView.OnVideoFrameDoubleTapListener videoFrameDoubleTapListener) {
        this.mFrameDoubleTapListener = videoFrameDoubleTapListener;
    }

    /**
     * Each argument is a bit mask with one bit per channel, and this view reads only bit mChannel;
     * with mChannel 2 and revMainStatus 0b0100 the main normal flag becomes true. No redraw is
     * posted, so the icons change on the next draw.
     */
    public void setRevAlarmStatus(int revMainStatus, int revSubStatus, int revMainAlarmStatus, int revSubAlarmStatus)
    {
        if (DEBUG) LogManager.d(TAG, "channel=" + mChannel + ",revMainStatus=" + revMainStatus + ",revSubStatus=" + revSubStatus);
        // Java masks an int shift count to five bits, so a channel of -1 reads bit 31.
        if (((revMainStatus >> mChannel) & 1) == 1) {
            isRevMainNormal = true;
        } else {
            isRevMainNormal = false;
        }

        if (((revSubStatus >> mChannel) & 1) == 1) {
            isRevSubNormal = true;
        } else {
            isRevSubNormal = false;
        }

        if (((revMainAlarmStatus >> mChannel) & 1) == 1) {
            isRevMainAlarm = true;
        } else {
            isRevMainAlarm = false;
        }

        if (((revSubAlarmStatus >> mChannel) & 1) == 1) {
            isRevSubAlarm = true;
        } else {
            isRevSubAlarm = false;
        }
        if (DEBUG) LogManager.d(TAG, "isRevMainNormal=" + isRevMainNormal + " isRevSubNormal=" + isRevSubNormal + " isRevMainAlarm=" + isRevMainAlarm + " isRevSubAlarm=" + isRevSubAlarm);
    }

    /**
     * Accepts one RGB_565 frame, two bytes per pixel, copies it into mBitmap under the lock and
     * posts a redraw; a null array clears the frame instead, and a size mismatch drops the frame
     * and leaves the previous one on screen.
     */
    public synchronized void setBitmap(byte[] data, int width, int height) {
        if (DEBUG) LogManager.d(TAG, "setBitmap(" + (data != null ? data.length : 0) + ", " + width + ", " + height + ")");
        // This clear path runs for setmCurrentState, so the next draw shows only the overlays on
        // an empty buffer.
        if (data == null) {
            lock.lock();
            try {
                mBitmap = null;
            } finally {
                lock.unlock();
            }

            postInvalidate();
            return;
        }

        // Checks the byte count against the dimensions: 640x480 needs 614400 bytes, and any other
        // length is logged and ignored.
        if (width * height * 2 != data.length) {
            if (DEBUG) LogManager.d(TAG, "width*height*2(" + width * height * 2 + ") != data length(" + data.length + ")");
            return;
        }

        // The array is kept without copying, so getLittleBitmap later returns this same array
        // object.
        mData = data;

        originalVideoWidth = width;
        originalVideoHeight = height;

        // mBitmap is reused while the source size stays the same, and a new bitmap is made only
        // when the size changes or the old one was recycled.
        if (mBitmap != null && !mBitmap.isRecycled()) {
            if (mBitmap.getWidth() != width || mBitmap.getHeight() != height || mBitmap.isRecycled()) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            }
        } else {
            mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        // copyPixelsFromBuffer reads from the buffer's position, which is 0 for a freshly wrapped
        // array, and the length check above matches the bitmap's byte count.
        ByteBuffer byteBuffer = ByteBuffer.wrap(data);

        // The lock stops onDraw from drawing mBitmap while its pixels are being overwritten.
        lock.lock();
        try {
            if (mBitmap == null || byteBuffer == null)
                return;
            mBitmap.copyPixelsFromBuffer(byteBuffer);
        } finally {
            lock.unlock();
        }

        // postInvalidate can be called from any thread, so the decoder thread can trigger the
        // redraw itself.
        postInvalidate();
    }

    /**
     * Packs the last accepted frame's bytes and size, which may be from before the most recent
     * clear, or null with zero sizes if no frame was ever accepted.
     */
    public VideoView.LittleBitmap getLittleBitmap() {
        VideoView.LittleBitmap littleBitmap = null;

        littleBitmap = new VideoView.LittleBitmap(mData, originalVideoWidth, originalVideoHeight);
        return littleBitmap;
    }

    public boolean isGesture() {
        return isGesture;
    }

    public void setGesture(boolean gesture) {
        isGesture = gesture;
    }

    public RectF getmContentInLayoutRectF() {
        return mContentInLayoutRectF;
    }

    public void setmContentInLayoutRectF(RectF mContentInLayoutRectF) {
        this.mContentInLayoutRectF = mContentInLayoutRectF;
    }

    /**
     * Also posts a redraw, but the label is only drawn while setShowPlaySpeed(true) is in effect.
     */
    public void setPlaySpeed(int speed) {
        mPlaySpeed = speed;
        mSpeedLabelText = speed + "X";
        postInvalidate();
    }

    /**
     * Stores the flag without posting a redraw, so it takes effect on the next draw.
     */
    public void setShowPlaySpeed(boolean showPlaySpeed) {
        isShowPlaySpeed = showPlaySpeed;
    }

/**
 * move
 */
    public void disallowInterceptTouchEventByViewParent() {
        // Stops the parent and grandparent from taking over touch events, so a pinch or pan inside
        // a scrolling container stays with this view.
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(true);
            ViewParent parentViewParent = viewParent.getParent();
            if (parentViewParent != null)
                parentViewParent.requestDisallowInterceptTouchEvent(true);
        }
    }

    /**
     * Undoes disallowInterceptTouchEventByViewParent at the same two levels, handing touch
     * interception back to the ancestors.
     */
    public void allowInterceptTouchEventByViewParent() {
        ViewParent viewParent = getParent();
        if (viewParent != null) {
            viewParent.requestDisallowInterceptTouchEvent(false);
            ViewParent parentViewParent = viewParent.getParent();
            if (parentViewParent != null)
                parentViewParent.requestDisallowInterceptTouchEvent(false);
        }
    }

    /**
     * Turns pinch gestures into scaling of mTempCanvas, keeps mScaleWidth and mScaleHeight in
     * step, and on release either snaps back to the unzoomed state or pulls the view back inside
     * the frame.
     */
    private class MyOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (DEBUG) LogManager.d(TAG, "onScale()");
            // The factor is relative to the previous scale event, so successive factors multiply:
            // 1.5 then 1.2 on a 400 px view gives a tracked width of 720.
            float factor = detector.getScaleFactor();

            // The canvas may be null after recycle, and then only the tracked size changes.
            if (mTempCanvas != null)
                mTempCanvas.scale(detector.getScaleFactor(), detector.getScaleFactor(), mCenterX, mCenterY);

            mScaleWidth = mScaleWidth * factor;
            mScaleHeight = mScaleHeight * factor;

            if (DEBUG) LogManager.d(TAG, "onScale(void)");
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (DEBUG) LogManager.d(TAG, "onScaleBegin() ");
            // The parents are claimed as soon as the pinch starts, so a scrolling container cannot
            // cancel it partway through.
            disallowInterceptTouchEventByViewParent();

            if (DEBUG) LogManager.d(TAG, "onScaleBegin(void) ");
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            if (DEBUG) LogManager.d(TAG, "onScaleEnd()");

            // A tracked width at or below the view width means the user zoomed out, so the view
            // returns to the unzoomed state.
            if (mScaleWidth <= getWidth()) {
                if (isZoom) {
                    if (mFrameDoubleTapListener != null)
                        mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
                }

                // Scaling by the view size over the tracked size undoes the net zoom; a tracked
                // width of 300 on a 400 px view scales by 400/300, about 1.33.
                if (mTempCanvas != null) {
                    mTempCanvas.scale(getWidth() / mScaleWidth, getHeight() / mScaleHeight, mCenterX, mCenterY);
                    Rect rect = new Rect();
                    // The clip bounds in canvas coordinates show the remaining offset of the
                    // visible region, and translating by them moves it back toward the frame
                    // origin.
                    mTempCanvas.getClipBounds(rect);
                    mTempCanvas.translate(rect.left, rect.top);
                }

                // The tracked size is reset to match the restored matrix, so later scroll checks
                // see an unzoomed view.
                mScaleWidth = getWidth();
                mScaleHeight = getHeight();
            } else {
                // The view is still zoomed in, so only the edges that were left outside the frame
                // are corrected.
                checkScaleBounds();
            }

            if (DEBUG) LogManager.d(TAG, "onScaleEnd(void)");
        }
    }

    /**
     * Pans the zoomed frame by the scroll distance, clamped so the visible region, read from the
     * canvas clip bounds, stays inside 0..width by 0..height. The sign of each distance picks one
     * of four branches; in each branch an axis that has reached its edge is held fixed while the
     * other axis moves.
     */
    public synchronized void checkMoveBounds(float distanceX, float distanceY) {
        // With no zoom on either axis there is nothing to pan, and the parents keep touch
        // handling.
        if (mScaleWidth <= getWidth() && mScaleHeight <= getHeight())
            return;

        Rect rect = new Rect();

        if (mTempCanvas == null)
            return;

        // getClipBounds returns false for an empty clip, and there is then no region to measure.
        if (!mTempCanvas.getClipBounds(rect))
            return;

        // GestureDetector distances are the previous position minus the current one, so positive
        // values mean the finger moved left and up, and the content, translated by the negated
        // distance, follows the finger.
        if ((distanceX >= 0f) && (distanceY >= 0f)) {
            if (DEBUG) LogManager.d(TAG, "onScroll():左上角移动");
            boolean isRightBoundsArrived = false;
            boolean isBottomBoundsArrived = false;

            // With 2x zoom on a 400x300 view, for example, the visible rect might be 100,75 to
            // 300,225, and neither right nor bottom has reached the edge yet.
            if (rect.right >= getWidth())
                isRightBoundsArrived = true;
            if (rect.bottom >= getHeight())
                isBottomBoundsArrived = true;

            // If both edges in the drag direction are already reached, the drag is ignored.
            if (isRightBoundsArrived && isBottomBoundsArrived)
                return;

            if (isRightBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                // Remaining room before the bottom edge; a larger step is cut to it, so with
                // bottom at 225 on a 300 px view a step of 100 becomes 75.
                int max = getHeight() - rect.bottom;
                if (Math.abs(Math.round(distanceY)) >= Math.abs(max))
                    distanceY = max;

                if (mTempCanvas != null)
                    mTempCanvas.translate(0, -distanceY);
            } else if (isBottomBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int max = getWidth() - rect.right;

                if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
                    distanceX = max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, 0);
            } else {
                disallowInterceptTouchEventByViewParent();

                int maxY = getHeight() - rect.bottom;
                if (Math.abs(Math.round(distanceY)) >= Math.abs(maxY))
                    distanceY = maxY;

                int maxX = getWidth() - rect.right;
                if (Math.abs(Math.round(distanceX)) >= Math.abs(maxX)) {
                    distanceX = maxX;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, -distanceY);
            }
        } else if ((distanceX >= 0f) && (distanceY <= 0f)) {
            if (DEBUG) LogManager.d(TAG, "onScroll():左下角移动");
            boolean isRightBoundsArrived = false;
            boolean isTopBoundsArrived = false;

            if (rect.right >= getWidth())
                isRightBoundsArrived = true;
            // The top edge is reached when the visible rect starts at or above 0 in frame
            // coordinates.
            if (rect.top <= 0)
                isTopBoundsArrived = true;

            if (isRightBoundsArrived && isTopBoundsArrived)
                return;

            if (isRightBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int top = rect.top;
                // A step is capped at the distance to the top: with top at 30, a distanceY of -50
                // becomes -30 and the visible rect stops at 0.
                if (Math.abs(Math.round(distanceY)) >= Math.abs(top))
                    distanceY = -top;

                if (mTempCanvas != null)
                    mTempCanvas.translate(0, -distanceY);
            } else if (isTopBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int max = getWidth() - rect.right;

                if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
                    distanceX = max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, 0);
            } else {
                disallowInterceptTouchEventByViewParent();

                int maxX = getWidth() - rect.right;
                if (Math.abs(Math.round(distanceX)) >= Math.abs(maxX)) {
                    distanceX = maxX;
                }

                int max = rect.top;
                if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
                    distanceY = -max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, -distanceY);
            }
        } else if ((distanceX <= 0f) && (distanceY >= 0f)) {
            if (DEBUG) LogManager.d(TAG, "onScroll():右上角移动");
            boolean isLeftBoundsArrived = false;
            boolean isBottomBoundsArrived = false;

            // The left edge is reached once the visible rect starts at x 0 or less.
            if (rect.left <= 0) {
                isLeftBoundsArrived = true;
                if (DEBUG) LogManager.d(TAG, "onScroll():到达左边界");

            }
            if (rect.bottom >= getHeight()) {
                isBottomBoundsArrived = true;
                if (DEBUG) LogManager.d(TAG, "onScroll():到达底部边界");

            }

            if (isLeftBoundsArrived && isBottomBoundsArrived)
                return;

            if (isLeftBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int max = getHeight() - rect.bottom;
                if (DEBUG) LogManager.d(TAG, "onScroll() max:" + max + "," + distanceY);
                if (Math.abs(Math.round(distanceY)) >= Math.abs(max))
                    distanceY = max;

                if (mTempCanvas != null)
                    mTempCanvas.translate(0, -distanceY);
            } else if (isBottomBoundsArrived) {
                disallowInterceptTouchEventByViewParent();
                int max = rect.left;
                if (DEBUG) LogManager.d(TAG, "onScroll() left max:" + max + "," + distanceX);

                if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
                    distanceX = -max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, 0);
            } else {
                if (DEBUG) LogManager.d(TAG, "没有达到左边界和顶部边界");
                disallowInterceptTouchEventByViewParent();

                int maxX = rect.left;
                if (DEBUG) LogManager.d(TAG, "onScroll() left max:" + maxX + "," + distanceX);

                if (Math.abs(Math.round(distanceX)) >= Math.abs(maxX)) {
                    distanceX = -maxX;
                }

                int maxY = getHeight() - rect.bottom;
                if (DEBUG) LogManager.d(TAG, "onScroll() bottom max:" + maxY + "," + distanceY);

                if (Math.abs(Math.round(distanceY)) >= Math.abs(maxY))
                    distanceY = maxY;


                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, -distanceY);
            }
        } else if ((distanceX <= 0f) && (distanceY <= 0f)) {
            if (DEBUG) LogManager.d(TAG, "onScroll():右下角移动");
            boolean isLeftBoundsArrived = false;
            boolean isTopBoundsArrived = false;

            if (rect.left <= 0)
                isLeftBoundsArrived = true;
            if (rect.top <= 0)
                isTopBoundsArrived = true;

            if (isLeftBoundsArrived && isTopBoundsArrived)
                return;

            if (isLeftBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int max = rect.top;
                if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
                    distanceY = -max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(0, -distanceY);
            } else if (isTopBoundsArrived) {
                disallowInterceptTouchEventByViewParent();

                int max = rect.left;

                if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
                    distanceX = -max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, 0);
            } else {
                disallowInterceptTouchEventByViewParent();

                // Each axis is clamped on its own, and the translation of the unclamped axis still
                // applies when the other one is cut.
                int max = rect.left;
                if (Math.abs(Math.round(distanceX)) >= Math.abs(max)) {
                    distanceX = -max;
                }

                max = rect.top;
                if (Math.abs(Math.round(distanceY)) >= Math.abs(max)) {
                    distanceY = -max;
                }

                if (mTempCanvas != null)
                    mTempCanvas.translate(-distanceX, -distanceY);
            }
        }

    }

    /**
     * After a pinch that ends zoomed in, translates the canvas so that no side of the visible
     * region lies outside 0..width by 0..height.
     */
    public synchronized void checkScaleBounds() {
        Rect rect = new Rect();
        if (mTempCanvas == null)
            return;

        if (mTempCanvas != null && !mTempCanvas.getClipBounds(rect))
            return;

        // A negative left edge is moved to 0: with left at -20, translating by -20 shifts the clip
        // by +20.
        if (rect.left < 0) {
            if (mTempCanvas != null)
                mTempCanvas.translate(rect.left, 0);
        }

        if (rect.top < 0) {
            if (mTempCanvas != null)
                mTempCanvas.translate(0, rect.top);
        }

        // A right edge past the view is pulled back by the overshoot, so with right at 430 on a
        // 400 px view the clip shifts 30 to the left.
        if (rect.right > getWidth()) {
            if (mTempCanvas != null)
                mTempCanvas.translate(rect.right - getWidth(), 0);
        }

        if (rect.bottom > getHeight()) {
            if (mTempCanvas != null)
                mTempCanvas.translate(0, rect.bottom - getHeight());
        }
    }

    /**
     * Routes double taps to the channel listener and scroll distances to checkMoveBounds; fling
     * and down keep the default behaviour.
     */
    private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (DEBUG) LogManager.d(TAG, "onDoubleTap()");
            // The listener receives mChannel, which is -1 once a free-text label has been set.
            if (mFrameDoubleTapListener != null)
                mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (DEBUG) LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
            // checkMoveBounds is synchronized, so it does not overlap checkScaleBounds or
            // setBitmap running on another thread.
            checkMoveBounds(distanceX, distanceY);

            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (DEBUG) LogManager.d(TAG, "onFling()");
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return super.onDown(e);
        }
    }

    public int getmCurrentState() {
        return mCurrentState;
    }

    /**
     * Stores the state and always clears the frame, so the next draw shows an empty buffer with
     * only the overlays.
     */
    public void setmCurrentState(int mCurrentState) {
        if (DEBUG) LogManager.d(TAG, "channel:" + mChannel + " setmCurrentState(" + mCurrentState + ")");
        this.mCurrentState = mCurrentState;
        // 设置当前的状态后，都设定显示的图片为null
        setBitmap(null, 0, 0);
    }

    /**
     * Controls only whether zooming back out in onScaleEnd also fires the double-tap listener.
     */
    public void setZoom(boolean zoom) {
        isZoom = zoom;
    }

    /**
     * Frees both bitmaps under the lock so onDraw cannot draw a recycled frame; the next onDraw
     * rebuilds the buffer and canvas, which drops any zoom.
     */
    public void recycle() {
        if (DEBUG) LogManager.d(TAG, "ch" + mChannel + " recycle bitmap");
        lock.lock();
        try {
            if (mTempBitmap != null) {
                mTempBitmap.recycle();
                mTempBitmap = null;
            }

            if (mBitmap != null) {
                mBitmap.recycle();
                mBitmap = null;
            }
        } finally {
            lock.unlock();
        }

        // Done outside the lock; only onDraw and the gesture handlers use the canvas, and each of
        // them checks for null.
        mTempCanvas = null;
    }

    /**
     * The paint exists only after initPaint, hence the null check; the redraw shows the green
     * border at once.
     */
    public void setSelectedFrameColor() {
        if (mFramePaint != null)
            mFramePaint.setColor(Color.GREEN);
        postInvalidate();
    }

    public void restoreDefaultFrameColor() {
        if (mFramePaint != null)
            mFramePaint.setColor(mFrameColor);
        postInvalidate();
    }

    public float getmLabelTextSize() {
        return mLabelTextSize;
    }

    /**
     * The label paint must exist, so initPaint must have run first; in OSD mode the info and
     * divider paints, the measured widths and the row metrics are all refreshed together.
     */
    public void setmLabelTextSize(float mLabelTextSize) {
        if (DEBUG) LogManager.d(TAG, "setmLabelTextSize( " + mLabelTextSize + ")");
        this.mLabelTextSize = mLabelTextSize;
        // Re-measuring below is needed because text widths and heights scale with the size.
        mLabelTextPaint.setTextSize(mLabelTextSize);
        if (mViewMode == VIEW_MODE_VIDEO) {
            // 获取文字的最大宽度
            mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");
            mLabelTextHeight = Math.abs(mLabelTextPaint.getFontMetrics().top);
        }else if(mViewMode == VIEW_MODE_OSD){
            // The info paint and the label paint stay the same size, so values line up with their
            // captions.
            mInfoTextPaint.setTextSize(mLabelTextSize);
            ugradeDrawTextDimension();
            ugradeDrawDimension();
            // Uses the divider thickness just computed by ugradeDrawDimension, so the text metrics
            // must be updated before it.
            mDiviLinePaint.setStrokeWidth(mDiviLineHeight);
        }
    }

    /**
     * Caches each caption's width at the current label size; it must run again whenever the size
     * or the I/O names change, or values overlap their captions.
     */
    private void ugradeDrawTextDimension(){
        fwWidth=mLabelTextPaint.measureText(fwVersion);
        mcuWidth=mLabelTextPaint.measureText(mcuVersion);
        companyWidth=mLabelTextPaint.measureText(companyName);
        vehicleWidth=mLabelTextPaint.measureText(vehicleNumber);
        accWidth=mLabelTextPaint.measureText(acc);
        gpsWidth=mLabelTextPaint.measureText(gps);
        speedWidth=mLabelTextPaint.measureText(speed);
        voltageWidth=mLabelTextPaint.measureText(voltage);
        temperatureWidth=mLabelTextPaint.measureText(temperature);

        rwWidth=mLabelTextPaint.measureText(RW);
        ywWidth=mLabelTextPaint.measureText(YW);
        ltWidth=mLabelTextPaint.measureText(LT);
        rtWidth=mLabelTextPaint.measureText(RT);
        saWidth=mLabelTextPaint.measureText(SA);
        bkWidth=mLabelTextPaint.measureText(BK);
        fdWidth=mLabelTextPaint.measureText(FD);
        rdWidth=mLabelTextPaint.measureText(RD);
        pbWidth=mLabelTextPaint.measureText(PB);
        ignWidth=mLabelTextPaint.measureText(IGN);

        mLabelTextHeight = Math.abs(mLabelTextPaint.getFontMetrics().top);
    }

    /**
     * Splits the content height into ten rows: nine for text and one for the two half-height I/O
     * cell rows, then derives cell width and caption baselines.
     */
    private void ugradeDrawDimension(){
        // With 500 px of content and a 30 px text height, rows are 50 px apart and the gap above
        // the text is 20 px.
        mItemHeight = mContentRectF.height()/10;
        mDiviHeight = mItemHeight - mLabelTextHeight;
        // Below a 4 px gap the row grows to the text height plus 4 and the layout stops scaling
        // with the view: a 200 px panel with 30 px text gets 34 px rows and a 1 px divider.
        if(mDiviHeight<4){
            mItemHeight = mLabelTextHeight + 4;
            mDiviHeight = 4f;
            mDiviLineHeight = 1f;
        }else{
            // The divider is one twentieth of the row, kept between 1 and 4 px; a 50 px row gives
            // 2.5 px, and a 100 px row is capped at 4.
            mDiviLineHeight = (mItemHeight / 20);
            if(mDiviLineHeight<1){
                mDiviLineHeight=1f;
            }else if(mDiviLineHeight>4){
                mDiviLineHeight=4;
            }
        }

        // The content width is split into five equal cells, so 400 px gives 80 px cells.
        mButtonWidth = mContentRectF.width() / 5;
        // The cells start one pixel below row 9; with 50 px rows the top row spans 451 to 476 and
        // the second row starts at 477.
        mButtonTop = (9*mItemHeight) + 1;
        mButtonBottom = (9*mItemHeight) + 1 + mItemHeight/2;
        mButtonTop2 = (9*mItemHeight) + 1 + mItemHeight/2 + 1;
        // The caption baseline sits the text height plus half the spare row height below the cell
        // top; with a 25 px half row, 2.5 px divider and 30 px text this is 451 - 3.75 + 30 =
        // 477.25.
        mButtonTextTop = mButtonTop+((mItemHeight/2-mDiviLineHeight-mLabelTextHeight)/2)+mLabelTextHeight;
        mButtonTextTop2 = mButtonTop2+((mItemHeight/2-mDiviLineHeight-mLabelTextHeight)/2)+mLabelTextHeight;

        if (DEBUG) LogManager.d(TAG,  "left=" + mContentRectF.left + " top=" + mContentRectF.top + " right=" + mContentRectF.right + " bottom=" + mContentRectF.bottom+"\n"
                +"mContentRectF.width()="+mContentRectF.width()+" mContentRectF.height()="+mContentRectF.height()+"\n"
                +"mItemHeight="+mItemHeight+" mDiviHeight="+mDiviHeight+" mDiviLineHeight="+mDiviLineHeight+"\n"
                +"mButtonWidth="+mButtonWidth+" mButtonTop="+mButtonTop+" mButtonTextTop="+mButtonTextTop+" 9*mItemHeight="+(9*mItemHeight)+"\n"
                +"mLabelTextHeight="+mLabelTextHeight);
    }

    public int getmLabelTextColor() {
        return mLabelTextColor;
    }

    /**
     * Only stores the colour; initPaint applies it, so it has to be set before that call.
     */
    public void setmLabelTextColor(int mLabelTextColor) {
        this.mLabelTextColor = mLabelTextColor;
    }

    public int getmFrameColor() {
        return mFrameColor;
    }

    /**
     * This also changes the colour restoreDefaultFrameColor returns to, although the live paint
     * changes only in initPaint or on restore.
     */
    public void setmFrameColor(int mFrameColor) {
        this.mFrameColor = mFrameColor;
    }

    public float getmFrameThickness() {
        return mFrameThickness;
    }

    /**
     * The stroke width is applied only when initPaint builds the border paint.
     */
    public void setmFrameThickness(float mFrameThickness) {
        this.mFrameThickness = mFrameThickness;
    }

    public String getLoading() {
        return loading;
    }

    public void setLoading(String loading) {
        this.loading = loading;
    }

    public Drawable getmHeightLightBackground() {
        return mHeightLightBackground;
    }

    /**
     * Stored without a redraw, and drawn over the frame across the whole content area on the next
     * draw.
     */
    public void setmHeightLightBackground(Drawable mHeightLightBackground) {
        this.mHeightLightBackground = mHeightLightBackground;
    }

    public float getmRecordIconSize() {
        return mRecordIconSize;
    }

    /**
     * Changes both the icon size and the spacing between the icons on the next draw.
     */
    public void setmRecordIconSize(float mRecordIconSize) {
        this.mRecordIconSize = mRecordIconSize;
    }

    public Drawable getmMainNormalDrawable() {
        return mMainNormalDrawable;
    }

    public void setmMainNormalDrawable(Drawable mMainNormalDrawable) {
        this.mMainNormalDrawable = mMainNormalDrawable;
    }

    public Drawable getmMainAlarmDrawable() {
        return mMainAlarmDrawable;
    }

    public void setmMainAlarmDrawable(Drawable mMainAlarmDrawable) {
        this.mMainAlarmDrawable = mMainAlarmDrawable;
    }

    public Drawable getmSubNormalDrawable() {
        return mSubNormalDrawable;
    }

    public void setmSubNormalDrawable(Drawable mSubNormalDrawable) {
        this.mSubNormalDrawable = mSubNormalDrawable;
    }

    public Drawable getmSubAlarmDrawable() {
        return mSubAlarmDrawable;
    }

    public void setmSubAlarmDrawable(Drawable mSubAlarmDrawable) {
        this.mSubAlarmDrawable = mSubAlarmDrawable;
    }

    public String getmFWVersion() {
        return mFWVersion;
    }

    /**
     * Like each text setter below, it stores the value and posts a redraw, and is safe to call off
     * the UI thread.
     */
    public void setmFWVersion(String mFWVersion) {
        if (DEBUG) LogManager.d(TAG, "setmFWVersion( " + mFWVersion + " )");
        this.mFWVersion = mFWVersion;
        postInvalidate();
    }

    public String getmMCUVersion() {
        return mMCUVersion;
    }

    public void setmMCUVersion(String mMCUVersion) {
        if (DEBUG) LogManager.d(TAG, "setmMCUVersion( " + mMCUVersion + " )");
        this.mMCUVersion = mMCUVersion;
        postInvalidate();
    }

    public String getmCompanyName() {
        return mCompanyName;
    }

    public void setmCompanyName(String mCompanyName) {
        if (DEBUG) LogManager.d(TAG, "setmCompanyName( " + mCompanyName + " )");
        this.mCompanyName = mCompanyName;
        postInvalidate();
    }

    public String getmVehicleNumber() {
        return mVehicleNumber;
    }

    public void setmVehicleNumber(String mVehicleNumber) {
        if (DEBUG) LogManager.d(TAG, "setmVehicleNumber( " + mVehicleNumber + " )");
        this.mVehicleNumber = mVehicleNumber;
        postInvalidate();
    }

    public String getmACC() {
        return mACC;
    }

    public void setmACC(String mACC) {
        if (DEBUG) LogManager.d(TAG, "setmACC( " + mACC + " )");
        this.mACC = mACC;
        postInvalidate();
    }

    public String getmGPS() {
        return mGPS;
    }

    public void setmGPS(String mGPS) {
        if (DEBUG) LogManager.d(TAG, "setmGPS( " + mGPS + " )");
        this.mGPS = mGPS;
        postInvalidate();
    }

    public String getmSpeed() {
        return mSpeed;
    }

    public void setmSpeed(String mSpeed) {
        if (DEBUG) LogManager.d(TAG, "setmSpeed( " + mSpeed + " )");
        this.mSpeed = mSpeed;
        postInvalidate();
    }

    public String getmVoltage() {
        return mVoltage;
    }

    public void setmVoltage(String mVoltage) {
        if (DEBUG) LogManager.d(TAG, "setmVoltage( " + mVoltage + " )");
        this.mVoltage = mVoltage;
        postInvalidate();
    }

    public String getmTemperature() {
        return mTemperature;
    }

    public void setmTemperature(String mTemperature) {
        if (DEBUG) LogManager.d(TAG, "setmTemperature( " + mTemperature + " )");
        this.mTemperature = mTemperature;
        postInvalidate();
    }

    public int getmIOStateBit() {
        return mIOStateBit;
    }

    /**
     * Bits 0 to 7 map in order to the cells RW, YW, LT, RT, SA, BK, FD and RD, so 0b101 marks RW
     * and LT as active.
     */
    public void setmIOStateBit(int mIOStateBit) {
        if (DEBUG) LogManager.d(TAG, "setmIOStateBit( " + mIOStateBit + " )");
        this.mIOStateBit = mIOStateBit;
        postInvalidate();
    }


    /**
     * Replaces the eight bit-driven captions in order; an array of any other length leaves the
     * current names unchanged, and the widths are re-measured only at the next setmLabelTextSize.
     */
    private void setIOStateName(String[] name){
        if(name.length==8){
            if (DEBUG) LogManager.d(TAG, "setIOStateName(" + name[0] + "," + name[1] + "," + name[2] + "," + name[3] + "," + name[4] + "," + name[5] + "," + name[6] + "," + name[7] +  ")");
            RW = name[0];
            YW = name[1];
            LT = name[2];
            RT = name[3];
            SA = name[4];
            BK = name[5];
            FD = name[6];
            RD = name[7];
        }
    }

    public int getmPB() {
        return mPB;
    }

    /**
     * No redraw is posted, so the cell changes at the next redraw; only the value 1 shows as
     * active.
     */
    public void setmPB(int mPB) {
        this.mPB = mPB;
    }

    public int getmIGN() {
        return mIGN;
    }

    /**
     * Like setmPB, no redraw is posted, and only the value 1 shows as active.
     */
    public void setmIGN(int mIGN) {
        this.mIGN = mIGN;
    }

    public int getmInfoTextColor() {
        return mInfoTextColor;
    }

    /**
     * The inactive cell fill takes the same colour as the value text; the info and fill paints
     * must already exist from initPaint in OSD mode.
     */
    public void setmInfoTextColor(int mInfoTextColor) {
        this.mInfoTextColor = mInfoTextColor;
        mInfoTextPaint.setColor(mInfoTextColor);
        mFillRectPaint.setColor(mInfoTextColor);
    }

    public int getmDiviLineColor() {
        return mDiviLineColor;
    }

    public void setmDiviLineColor(int mDiviLineColor) {
        this.mDiviLineColor = mDiviLineColor;
        mDiviLinePaint.setColor(mDiviLineColor);
    }

    /**
     * Shows or hides the ring, sets the arc start and posts a redraw.
     */
    public void setProgressDegree(boolean isShowProgressBar,int degree){
        if (DEBUG) LogManager.d(TAG, "setProgressDegree( " + isShowProgressBar+","+degree + " )");
        this.isShowProgressBar=isShowProgressBar;
        this.degree=degree;
        // The sweep changes only when the start plus 100 passes 360: a start of 300 gives a sweep
        // of 40, and a start of 200 keeps the previous sweep, which begins at 0.
        if(degree+100>360){
            enddegree=(degree+100)-360;
        }
        postInvalidate();
    }
}
