/*
 * Displays one channel's video as a custom View. setBitmap copies raw RGB565 frames into mBitmap,
 * and onDraw stretches that frame into mTempBitmap, a content-sized offscreen buffer, through
 * mTempCanvas, whose matrix the pinch and scroll gestures scale and shift. The buffer is then
 * drawn at the content's top-left corner, followed by stream-status icons, an optional highlight
 * drawable, the border and the channel and speed labels. mBitmap is written by setBitmap and read
 * by onDraw and recycle under one lock. setRevAlarmStatus reads bit mChannel of each status mask,
 * so setmChannel should be called first; after recycle, later draws and calls rebuild the buffer,
 * canvas, frame and icons.
 */
package com.valrivio.mdvr.direct.video.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 视频显示控件
 *
 */
public class VideoView extends View {

	private static final String TAG = "VideoView";
	/**
	 * Gates most lifecycle and state logs; some calls such as the gesture and setRevAlarmStatus
	 * summary logs are written regardless of this flag.
	 */
	private static final boolean DEBUG = true;

	/**
	 * 播放倍速
	 */
	private int mPlaySpeed = 1;
	/**
	 * onTouchEvent的返回值（是否消费触摸事件）
	 */
	private boolean isGesture;
	/**
	 * Playback states held in mCurrentState. With no frame, onDraw draws the loading text only for
	 * LOADING; NO_DATA and STOP leave the cleared buffer blank.
	 */
	public static final int LOADING = 0;
	public static final int NO_DATA = 1;
	public static final int STOP = 2;

	public interface OnVideoFrameFocusListener {
		void onVideoFrameFocusListener(int channel);
	}

	public void setVideoFrameFocusListener(OnVideoFrameFocusListener listener) {
		this.mVideoFrameFocusListener = listener;
		LogManager.d(TAG,"setVideoFrameFocusListener ="+listener);
	}

	/**
	 * Called with the current mChannel from onDoubleTap, and from onScaleEnd when a pinch shrinks
	 * the picture back to view size while isZoom is true.
	 */
	public interface OnVideoFrameDoubleTapListener {
		void onVideoFrameDoubleTapListener(int channel);
	}

	public void setVideoFrameDoubleTapListener(OnVideoFrameDoubleTapListener listener) {
		this.mFrameDoubleTapListener = listener;
	}

	public interface OnVideoPreviewRevAlarmListener {
		/**
		 * 设置接收状态
		 * @param revMainStatus  实时主码流接收
		 * @param revSubStatus  实时子码流接收
		 * @param revMainAlarmStatus 报警主码流接收
		 * @param revSubAlarmStatus 报警子码流接收
		 */
		void onVideoPreviewRevAlarmListener(int revMainStatus,int revSubStatus,int revMainAlarmStatus,int revSubAlarmStatus);
	}

	/**
	 * 视频点击监听器
	 */
	private OnVideoFrameFocusListener mVideoFrameFocusListener;

	/**
	 * 双击监听器
	 */
	private OnVideoFrameDoubleTapListener mFrameDoubleTapListener;

	/**
	 * 视频显示画面
	 */
	private Bitmap mBitmap;//RGB格式
	
	/**
	 * Last accepted raw frame array, kept by reference, so later writes by the caller to that
	 * array show through getLittleBitmap.
	 */
	private byte[] mData;
	/**
	 * Size of the last accepted frame; both stay 0 until setBitmap accepts its first frame.
	 */
	private int originalVideoWidth;
	private int originalVideoHeight;

	/**
	 * 内容区域（Frame内部除去label和边框的其他区域）
	 */
	private RectF mContentRectF = new RectF();
	/**
	 * Destination of the frame inside the offscreen buffer, in buffer coordinates; mTempCanvas's
	 * matrix is applied on top of it, which is how zoom and pan reach the picture.
	 */
	private RectF mRealRectF = new RectF();


	/**
	 * 内容区域（Frame内部除去label和边框显示视频）
	 */
	private Canvas mTempCanvas;

	/**
	 * frame label文本字体大小，默认36px
	 */
	private float mLabelTextSize = 36;
	/**
	 * frame label文本字体颜色，默认白色
	 */
	private int mLabelTextColor = Color.argb(255, 255, 255, 255);

	/**
	 * frame的画笔颜色，默认半透明白色
	 */
	private int mFrameColor = Color.argb(0x3f, 255, 255, 255);
	
	/**
	 * frame被选中时画笔颜色，默认白色
	 */
	private int mFrameCheckedColor = Color.argb(255, 255, 255, 255);
	/**
	 * frame的粗细，默认1px
	 */
	private float mFrameThickness = 1;
	
	
	/**
	 * 标签文本画笔
	 */
	private TextPaint mLabelTextPaint;
	/**
	 * channel 1 label text'width maximum
	 */
	private float mLabelMaxTextWidth;
	
	/**
	 * label text'height
	 */
	private float mLabelTextHeight;
	
	/**
	 * frame画笔
	 */
	private Paint mFramePaint;
	
	/**
	 * frame背景画笔
	 */
	private Paint mDefautBackgroundPaint;

	/**
	 * 视频画笔
	 */
	private Paint mVideoPaint;
	/**
	 * Frame文本显示内容 
	 */
	private String mChannelLabelText = "";
	
	/**
	 * 倍速显示文本显示内容 
	 */
	private String mSpeedLabelText = mPlaySpeed + "X";
	
	
	/**
	 * 是否显示倍速
	 */
	private boolean isShowPlaySpeed = false;

	/**
	 * 当前VideoFrame索引
	 */
	private int mChannel;

	/**
	 * 高亮背景
	 */
	private Drawable mHeightLightBackground;

	/**
	 * 中间坐标X
	 */
	private int mCenterX;
	/**
	 * 中间坐标Y
	 */
	private int mCenterY;
	/**
	 * 手势检测器
	 */
	private GestureDetector mGestureDetector;
	/**
	 * 缩放手势检测器
	 */
	private ScaleGestureDetector mScaleGestureDetector;
	/**
	 * 缩放后的宽度
	 */
	private float mScaleWidth;
	/**
	 * 缩放后的高度
	 */
	private float mScaleHeight;
	/**
	 * 加载中...
	 */
	private String loading = "加载中...";
	/**
	 * Offscreen buffer the size of the content area. Only its contents are zoomed and panned; the
	 * icons, border and labels are drawn straight onto the view canvas and stay fixed.
	 */
	private volatile Bitmap mTempBitmap;

	

	/**
	 * Feeds scroll distances to checkMoveBounds and reports double taps; the values it returns do
	 * not decide consumption, since onTouchEvent returns isGesture.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			LogManager.d(TAG, "onFling()");
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
			// GestureDetector gives the previous position minus the current one, so a finger
			// moving left gives a positive distanceX, and checkMoveBounds translates by its
			// negative.
			checkMoveBounds(distanceX, distanceY);
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			LogManager.d(TAG, "onDoubleTap()");
			if (mFrameDoubleTapListener != null) {
				mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
			}
			return super.onDoubleTap(e);
		}
	}

	/**
	 * Tracks the zoom as mScaleWidth and mScaleHeight, the view size times every scale factor seen
	 * so far. For a 400 px wide view, factors 1.5 then 1.2 give 720, which onScaleEnd compares
	 * with the view width.
	 */
	private class MyOnScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScale()");
			float scale = detector.getScaleFactor();
			if (mTempCanvas != null) {
				// The pivot is half the view's width and height, used as a point in buffer
				// coordinates.
				mTempCanvas.scale(detector.getScaleFactor(), detector.getScaleFactor(),mCenterX,mCenterY);
			}
			
			mScaleWidth = mScaleWidth * scale;
			mScaleHeight = mScaleHeight * scale;
			LogManager.d(TAG, "onScale(void)");
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScaleBegin() ");
			//禁止listview拦截事件
			disallowInterceptTouchEventByViewParent();	
			LogManager.d(TAG, "onScaleBegin(void) ");
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			LogManager.d(TAG, "onScaleEnd()");
			// Returns to scale 1. Multiplying by getWidth() / mScaleWidth cancels the accumulated
			// zoom: for a 400 px view at 300, the factor is about 1.333 and the net scale becomes
			// 1.
			if (mScaleWidth <= getWidth()) {	//当缩放后宽度不大于控件宽时，恢复原比例
				if (isZoom && mFrameDoubleTapListener != null) {
					mFrameDoubleTapListener.onVideoFrameDoubleTapListener(mChannel);
				}
				if (mTempCanvas != null) {
					mTempCanvas.scale(getWidth() / mScaleWidth, getHeight() / mScaleHeight,mCenterX,mCenterY);
					Rect rect = new Rect();
					// With the net scale at 1, the clip bounds' left and top equal minus the pan
					// offset left over, so translating by them brings it to zero; an offset of 50
					// gives rect.left -50, and translate(-50, …) leaves 0.
					mTempCanvas.getClipBounds(rect);
					mTempCanvas.translate(rect.left, rect.top);
				}
				// Restarts zoom tracking so the next pinch accumulates from the view size again.
				mScaleWidth =getWidth();
				mScaleHeight =getHeight();
			} else {
				// Still larger than the view: shifts the picture so no area outside the image
				// shows.
				checkScaleBounds();
			}
			LogManager.d(TAG, "onScaleEnd(void)");
		}

	}

	/**
	 * Every constructor routes to init, so attribute reading, paints and gesture detectors are set
	 * up the same way whichever constructor the framework calls.
	 */
	public VideoView(Context context) {
		super(context);
		init(null, 0);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, 0);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, defStyle);
	}

	/**
	 * @Explain 初始化VideoView相关信息
	 * 
	 * @param attrs
	 * @param defStyle
	 */
	private void init(AttributeSet attrs, int defStyle) {
		// Each attribute falls back to the field's initial value when the layout does not set it;
		// getDimension returns pixels, so values given in dp or sp are converted here.
		final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.VideoView, defStyle, 0);
		mLabelTextSize = a.getDimension(R.styleable.VideoView_label_text_size, mLabelTextSize);
		mLabelTextColor = a.getColor(R.styleable.VideoView_label_text_color, mLabelTextColor);
		mFrameColor = a.getColor(R.styleable.VideoView_frame_color, mFrameColor);
		mFrameCheckedColor = a.getColor(R.styleable.VideoView_frame_checked_color, mFrameCheckedColor);
		mFrameThickness = a.getDimension(R.styleable.VideoView_frame_thickness, mFrameThickness);
		
		//加载中文字的设置
		if (a.hasValue(R.styleable.VideoView_load_string)) {
			loading = a.getString(R.styleable.VideoView_load_string);
		}
		
		
		if (a.hasValue(R.styleable.VideoView_bright_background)) {
			mHeightLightBackground = a.getDrawable(R.styleable.VideoView_bright_background);
			// Lets the drawable ask this view to redraw when its state or level changes.
			mHeightLightBackground.setCallback(this);
		}
		
		//视频图标大小
		mVideoIconSize = a.getDimension(R.styleable.VideoView_video_icon_size, mVideoIconSize);
		// A TypedArray has to be recycled once read; no attribute can be read from it after this
		// line.
		a.recycle();

		// 设置显示初始信息
		initPaint();
	}

	private void initPaint() {
		// TextPaint setting
		mLabelTextPaint = new TextPaint();
		mLabelTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mLabelTextPaint.setTextAlign(Paint.Align.LEFT);
		mLabelTextPaint.setTextSize(mLabelTextSize);
		mLabelTextPaint.setColor(mLabelTextColor);
		// Width of four zero digits, used as the text width when centring the loading text,
		// whatever that text actually is.
		mLabelMaxTextWidth = mLabelTextPaint.measureText("0000");
		// The font's top metric is negative above the baseline, so its absolute value is the
		// height used to push label baselines down from the content's top edge.
		mLabelTextHeight = Math.abs(mLabelTextPaint.getFontMetrics().top);
		
		
		// Frame Paint setting
		mFramePaint = new Paint();
		mFramePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setColor(mFrameColor);
		mFramePaint.setStrokeWidth(mFrameThickness);
		
		//background paint
		mDefautBackgroundPaint = new Paint();
		mDefautBackgroundPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		mDefautBackgroundPaint.setStyle(Paint.Style.FILL);
		mDefautBackgroundPaint.setColor(Color.argb(255, 0, 0, 0));
		mDefautBackgroundPaint.setStrokeWidth(mFrameThickness);
		
		
		//视频paint
		mVideoPaint = new Paint();
		mVideoPaint.setAntiAlias(true);
		// Filtering smooths the frame when it is stretched to the buffer and when the buffer is
		// zoomed.
		mVideoPaint.setFilterBitmap(true);
		
		//手势监听
		mGestureDetector = new GestureDetector(getContext(), new MySimpleOnGestureListener());
		mScaleGestureDetector = new ScaleGestureDetector(getContext(), new MyOnScaleGestureListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An IllegalArgumentException from the base class is logged and ignored so the detectors
		// below still receive the event.
		try {
			super.onTouchEvent(event);
		} catch (IllegalArgumentException e) {
			// 忽略父类处理触摸事件时抛出的异常
			e.printStackTrace();
		}
		// Both detectors receive every event, scale first. The value returned is isGesture alone:
		// if it is false when ACTION_DOWN arrives, the view receives no further events of that
		// gesture, so no pinch or scroll is seen.
		mScaleGestureDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return isGesture;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (DEBUG) {LogManager.d(TAG, "channel:" +mChannel+ " onSizeChanged()");}
		// 当控件的尺寸大小发生改变时重新设定内容区域大小
		super.onSizeChanged(w, h, oldw, oldh);

		// Content area is the view minus its padding; onDraw does nothing while it is empty.
		mContentRectF.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		// The video is drawn into the content-sized buffer and stretched to fill it, so the source
		// aspect ratio is not kept. The rectangle starts at the buffer origin 0,0.
		mRealRectF.set(0, 0, mContentRectF.width(), mContentRectF.height());
		
		mCenterX = getWidth() / 2;
		mCenterY = getHeight() /2;
		
		// A new size restarts zoom tracking; the new canvas below also starts with an identity
		// matrix, so any zoom and pan are dropped.
		mScaleWidth = getWidth();
		mScaleHeight = getHeight();
		
		// The buffer matches the content size, padding excluded, and is drawn at the content's
		// top-left corner in onDraw. The old buffer is recycled before it is replaced.
		if(mContentRectF.width() > 0 && mContentRectF.height() > 0) {
			if(mTempBitmap != null)
				mTempBitmap.recycle();
			mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(), (int) mContentRectF.height(), Bitmap.Config.RGB_565);
			mTempCanvas = new Canvas(mTempBitmap);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (DEBUG) {
			LogManager.d(TAG, "channel:" +mChannel+ " onLayout()");
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (DEBUG) {
			LogManager.d(TAG, "channel:" +mChannel+ " onMeasure()");
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// UNSPECIFIED gives the suggested minimum size. The value is passed on to
		// setMeasuredDimension as it stands.
		int width = widthMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumWidth() : widthSize;

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int height = heightMode == MeasureSpec.UNSPECIFIED ? getSuggestedMinimumHeight() : heightSize;

		// Replaces the size the base class measured; under AT_MOST the full available size is
		// taken, so wrap_content fills the space offered.
		setMeasuredDimension(width, height);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(mContentRectF.width() == 0 || mContentRectF.height() == 0)
			return;
		// Rebuilds the buffer after recycle() released it, or if onSizeChanged could not create
		// it.
		if(mTempBitmap == null || mTempBitmap.isRecycled()){
			if (DEBUG) {
				LogManager.d(TAG, "channel:" +mChannel+ " temp bitmap is null or recycled");
			}
			mTempBitmap = Bitmap.createBitmap((int) mContentRectF.width(), (int) mContentRectF.height(), Bitmap.Config.RGB_565);
        }
		// Rebuilt after recycle() nulls it; a new canvas starts at scale 1 with no pan.
		if(mTempCanvas == null){
			if (DEBUG) {
				LogManager.d(TAG, "channel:" +mChannel+ " temp canvas is null");
			}
			mTempCanvas = new Canvas(mTempBitmap);
		}
		
		
		if(mTempBitmap != null){
			// Clears the previous frame so zoomed-out margins and old loading text do not linger;
			// RGB_565 keeps no alpha, so the cleared pixels show as black.
			mTempBitmap.eraseColor(Color.TRANSPARENT);
		}
		
		//draw video 有视频数据
		Bitmap frame = mBitmap;
		if(frame != null && mTempCanvas != null) {
			lock.lock();
			try {
				// A null source rectangle stretches the whole frame into mRealRectF; the lock
				// keeps copyPixelsFromBuffer in setBitmap and the recycle in recycle() from
				// running during this read.
				mTempCanvas.drawBitmap(frame,null, mRealRectF, null);
			} finally{
				lock.unlock();
			}
		} else {//无视频数据
			if(mCurrentState==LOADING){//加载中...画面
				if (DEBUG) {
					LogManager.d(TAG, "channel:" +mChannel +" Video Loading...");
				}
				// Centres the text in view coordinates: a 400 px wide view with "0000" measuring
				// 80 px gives x = 160, and the baseline sits half a text height below the vertical
				// centre.
				if(mTempCanvas != null)
					mTempCanvas.drawText(loading, (getWidth() - mLabelMaxTextWidth) / 2,( getHeight() + mLabelTextHeight) / 2, mLabelTextPaint);
			}else if(mCurrentState==STOP){
				if (DEBUG) {
					LogManager.d(TAG, "channel:" +mChannel+" Stop Video...");
				}
			}
		}
		
		/**
		 * 画视频
		 */
		if(mTempBitmap != null){
			// Drawn at the content's top-left corner, matching the padding taken out in
			// onSizeChanged.
			canvas.drawBitmap(mTempBitmap, mContentRectF.left, mContentRectF.top, mVideoPaint);
		}
		
		/**
		 * 画码流状态---------------------------------------start----------------
		 */
		//先画报警状态，再画普通状态 --- 互斥

			if (isRevMainAlarm){
				// Each icon is a mVideoIconSize square, inset by that same size from the content's
				// left and bottom edges; with size 30 the main icon spans left+30 to left+60.
				if (mMainAlarmBitmap!=null)
					canvas.drawBitmap(mMainAlarmBitmap,mContentRectF.left+mVideoIconSize, mContentRectF.bottom-mMainAlarmBitmap.getHeight()-mVideoIconSize, mVideoPaint);
			}else if (isRevMainNormal){
				if (mMainNormalBitmap != null)
					canvas.drawBitmap(mMainNormalBitmap,mContentRectF.left+mVideoIconSize, mContentRectF.bottom-mMainNormalBitmap.getHeight()-mVideoIconSize, mVideoPaint);
			}

			if (isRevSubAlarm){
				// Placed at left + icon width + 1.5 × size; with size 30 that is left+75, leaving
				// a 15 px gap after the main icon.
				if (mSubAlarmBitmap!=null)
					canvas.drawBitmap(mSubAlarmBitmap,(float) (mContentRectF.left+mSubAlarmBitmap.getWidth()+mVideoIconSize*1.5), mContentRectF.bottom-mSubAlarmBitmap.getHeight()-mVideoIconSize, mVideoPaint);
			}else if (isRevSubNormal){
				if (mSubNormalBitmap!=null)
					canvas.drawBitmap(mSubNormalBitmap,(float) (mContentRectF.left+mSubNormalBitmap.getWidth()+mVideoIconSize*1.5), mContentRectF.bottom-mSubNormalBitmap.getHeight()-mVideoIconSize, mVideoPaint);
			}
		/**
		 * 画码流状态---------------------------------------end----------------
		 */
		/**
		 * 画高亮背景
		 */
		if(mHeightLightBackground != null){
			// Bounds are reset on each draw so the highlight follows size changes; it sits above
			// the video and icons but under the border and labels.
			mHeightLightBackground.setBounds((int) mContentRectF.left, (int) mContentRectF.top, (int) mContentRectF.right,
					(int) mContentRectF.bottom);
			mHeightLightBackground.draw(canvas);
		}
		
		// draw frame
		canvas.drawRect(mContentRectF, mFramePaint);
		
		//绘制通道
		canvas.drawText(mChannelLabelText, mContentRectF.left, mContentRectF.top + mLabelTextHeight, mLabelTextPaint);
		
		//绘制播放倍率
		if (isShowPlaySpeed) {
			canvas.drawText(mSpeedLabelText, mContentRectF.left, mContentRectF.top + 2 * mLabelTextHeight, mLabelTextPaint);
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/**
	 * Returns the live rectangle, so changes made by a caller alter what onDraw uses.
	 */
	public RectF getmContentRectF() {
		return mContentRectF;
	}

	public void setmContentRectF(RectF mContentRectF) {
		// onSizeChanged writes the new bounds into whichever object is set here.
		this.mContentRectF = mContentRectF;
	}

	public int getmChannel() {
		return mChannel;
	}

	/**
	 * Also the bit index read by setRevAlarmStatus and the value passed to both listeners.
	 */
	public void setmChannel(int mChannel) {
		this.mChannel = mChannel;
		//给画面打上通道标志
		this.mChannelLabelText = getResources().getString(R.string.rxz_video_preview_channle_name) + (mChannel+1);
	}

	public void setmChannelLabelText(String mChannelLabel) {
		// Sets the channel to -1; in setRevAlarmStatus Java masks an int shift of -1 to 31, so bit
		// 31 of each mask is read, and listeners receive -1.
		this.mChannel = -1;
		this.mChannelLabelText = mChannelLabel;
	}

	public TextPaint getmLabelTextPaint() {
		return mLabelTextPaint;
	}

	public void setmLabelTextPaint(TextPaint mLabelTextPaint) {
		this.mLabelTextPaint = mLabelTextPaint;
	}

	public float getmLabelTextSize() {
		return mLabelTextSize;
	}

	public void setmLabelTextSize(float mLabelTextSize) {
		// Stores the value only; mLabelTextPaint keeps the size set in initPaint, as
		// setmLabelTextColor does for colour.
		this.mLabelTextSize = mLabelTextSize;
	}

	public int getmLabelTextColor() {
		return mLabelTextColor;
	}

	public void setmLabelTextColor(int mLabelTextColor) {
		this.mLabelTextColor = mLabelTextColor;
	}

	public Paint getmFramePaint() {
		return mFramePaint;
	}

	public void setmFramePaint(Paint mFramePaint) {
		this.mFramePaint = mFramePaint;
	}

	public int getmFrameColor() {
		return mFrameColor;
	}

	public void setmFrameColor(int mFrameColor) {
		// Reaches the border through restoreDefaultFrameColor, which copies this value into
		// mFramePaint; the paint is not changed here.
		this.mFrameColor = mFrameColor;
	}

	public int getmFrameCheckedColor() {
		return mFrameCheckedColor;
	}

	public void setmFrameCheckedColor(int mFrameCheckedColor) {
		this.mFrameCheckedColor = mFrameCheckedColor;
	}

	public float getmFrameThickness() {
		return mFrameThickness;
	}

	public void setmFrameThickness(float mFrameThickness) {
		// Stored only; mFramePaint keeps the stroke width set in initPaint.
		this.mFrameThickness = mFrameThickness;
	}


	private RectF mContentInLayoutRectF;


	/**
	 * Snapshot handed out by getLittleBitmap: the raw frame array by reference plus its size.
	 * toString prints the array's identity, not its bytes.
	 */
	public static class LittleBitmap {
		private byte []data;
		private int width;
		private int height;
		public LittleBitmap(byte []data,int width,int height){
			this.data = data;
			this.width = width;
			this.height = height;
		}
		public byte[] getData() {
			return data;
		}
		public int getWidth() {
			return width;
		}
		public int getHeight() {
			return height;
		}
		@Override
		public String toString() {
			return "LittleBitmap [data=" + data + ", width=" + width
					+ ", height=" + height + "]";
		}
		
	}
	
	/**
	 * 保护mBitmap读写的锁
	 */
	private final Lock lock = new ReentrantLock();
	/**
	 * 设置视频数据（RGB565）
	 * @param data
	 * @param width
	 * @param height
	 */
	public synchronized void setBitmap(byte[] data,int width,int height) {
	    // Synchronized so that concurrent callers do not interleave array, size and bitmap
	    // updates. A null array clears the frame, so onDraw falls back to the state display.
	    if (data == null) {
			mBitmap = null;
	        postInvalidate();
	        return;
	    }
		// RGB_565 uses 2 bytes per pixel, so 640 × 480 needs 614400 bytes; an array of any other
		// length is dropped and the previous frame stays shown.
		int size = width*height*2;
		if(size != data.length){
			LogManager.d(TAG,"width*height*2("+size+") != data length("+data.length+")");
			//ignore invalid data
			return;
		}
		
		this.mData = data;
		
		//原始的视频宽高
		this.originalVideoWidth = width;
		this.originalVideoHeight = height;

		// The frame bitmap is reused while the size stays the same and reallocated when the width
		// or height changes or it has been recycled.
		if(mBitmap == null||mBitmap.isRecycled()){
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);	
		}else{
			if(mBitmap.getWidth() != width || mBitmap.getHeight() != height || mBitmap.isRecycled()){
				mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);	
			}
		}
		ByteBuffer b = ByteBuffer.wrap(data);
		lock.lock();
		try {
			// Copies exactly width × height × 2 bytes from the start of the wrapped array into the
			// bitmap.
			mBitmap.copyPixelsFromBuffer(b);
		} finally{
			lock.unlock();
		}
		// postInvalidate lets frames arrive from a thread other than the UI thread.
		postInvalidate();	
	}
	public LittleBitmap getLittleBitmap(){
		// Before any frame is accepted this returns a null array with size 0 × 0.
		return new LittleBitmap(mData, originalVideoWidth, originalVideoHeight);
	}


	/**
	 * 触摸事件是否被消费
	 * @return
	 */
	public boolean isGesture() {
		return isGesture;
	}

	public void setGesture(boolean isGesture) {
		// Must be true for pinch zoom and panning to work, because onTouchEvent returns this value
		// and a false return on ACTION_DOWN stops later events of that touch from arriving.
		this.isGesture = isGesture;
	}

	public RectF getmContentInLayoutRectF() {
		return mContentInLayoutRectF;
	}

	public void setmContentInLayoutRectF(RectF mContentInLayoutRectF) {
		this.mContentInLayoutRectF = mContentInLayoutRectF;
	}
	
	/**
	 * @param mPlaySpeed 播放速度
	 */
	public void setPlaySpeed(int mPlaySpeed) {
		LogManager.d(TAG, "setPlaySpeed("+mPlaySpeed+","+isShowPlaySpeed+")");
		this.mPlaySpeed = mPlaySpeed;
		// A speed of 4 shows "4X"; the text is drawn only while isShowPlaySpeed is true.
		this.mSpeedLabelText = mPlaySpeed + "X";
		postInvalidate();
	}
	
	public void setShowPlaySpeed(boolean isShowPlaySpeed) {
		// Does not request a redraw; the change shows at the next draw, for example after the next
		// frame or setPlaySpeed.
		this.isShowPlaySpeed = isShowPlaySpeed;
	}
	
	/**
	 * @Explain 禁止listview拦截事件
	 */
	public void disallowInterceptTouchEventByViewParent() {
		// Reaches two levels up, the parent and its parent, so a list holding this view's
		// container does not take over a pinch or pan.
		ViewParent viewParent = getParent();
		if (viewParent!=null) {
			viewParent.requestDisallowInterceptTouchEvent(true);
			viewParent = viewParent.getParent();
			if (viewParent!=null) {
				viewParent.requestDisallowInterceptTouchEvent(true);
				
			}
		}
	}
	
	/**
	 * @Explain 允许listview拦截事件
	 */
	public void allowInterceptTouchEventByViewParent() {
		// Reverses disallowInterceptTouchEventByViewParent for the same two levels.
		ViewParent viewParent = getParent();
		if (viewParent!=null) {
			viewParent.requestDisallowInterceptTouchEvent(false);
			viewParent = viewParent.getParent();
			if (viewParent!=null) {
				viewParent.requestDisallowInterceptTouchEvent(false);
			}
		}
	}
	
	
	/**
	 * @Explain check bounds of canvas 
	 * 
	 * @param deltaX
	 * @param deltaY
	 */
	public synchronized void checkMoveBounds(float deltaX, float deltaY) {
		// Panning applies only once a pinch has made the picture larger than the view; at view
		// size the scroll is left to the parent.
		if (mScaleWidth<=getWidth() && mScaleHeight<=getHeight()) {
			//禁止滚动
			return;
		}
		Rect rect = new Rect();
		if (mTempCanvas==null) {
			return;
		}
		// Clip bounds are in the buffer's unzoomed coordinates, so they show which part of the
		// image is visible; the image spans 0 to the view width and height here.
		if (!mTempCanvas.getClipBounds(rect)) {
			return;
		}
		// Splits on the signs of the deltas; a zero delta falls into the first branch that
		// matches. When both edges in the move direction are already reached nothing moves and the
		// parent is not blocked, so it can take the scroll.
		if (deltaX>=0 && deltaY>=0) {
			LogManager.d(TAG, "onScroll():左上角移动");
			//判断是否到达边界
			boolean isArriveRightBoundary = rect.right>=getWidth()?true:false;
			boolean isArriveBottomBoundary = rect.bottom>=getHeight()?true:false;
			if (isArriveRightBoundary && isArriveBottomBoundary) {
				//到达边界
			}else {
				if (isArriveRightBoundary) {
					disallowInterceptTouchEventByViewParent();
					// Remaining distance to the bottom edge; a step at least that long is cut to
					// it. Translating by minus the delta moves the visible area by the delta, e.g.
					// right edge 380 of 400 and deltaX 30: cut to 20, the edge becomes 400.
					int max = getHeight()-rect.bottom;// 向底部
					if (Math.abs(Math.round(deltaY))>=Math.abs(max)) {//防止滑动超过边界
						deltaY = max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(0, -deltaY);
					}
					
				}else if (isArriveBottomBoundary) {
					disallowInterceptTouchEventByViewParent();
					int max = getWidth()-rect.right;// 向右侧
					if (Math.abs(Math.round(deltaX))>=Math.abs(max)) {//防止滑动超过边界
						deltaX = max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, 0);
					}
				}else {//到底部和右侧都没达到
					disallowInterceptTouchEventByViewParent();
					int maxY = getHeight()-rect.bottom;// 向底部
					if (Math.abs(Math.round(deltaY))>=Math.abs(maxY)) {//防止滑动超过边界
						deltaY = maxY;
					}
					int maxX = getWidth()-rect.right;// 向右侧
					if (Math.abs(Math.round(deltaX))>=Math.abs(maxX)) {//防止滑动超过边界
						deltaX = maxX;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, -deltaY);
					}
				}
			}
			
		}else if (deltaX>=0 && deltaY<=0) {
			// Finger moving left and down: the visible area moves right and up, limited by the
			// right and top edges.
			LogManager.d(TAG, "onScroll():左下角移动");
			//判断是否到达边界
			boolean isArriveRightBoundary = rect.right>=getWidth()?true:false;
			boolean isArriveTopBoundary = rect.top<=0?true:false;
			if (isArriveRightBoundary && isArriveTopBoundary) {
				//到达边界
			}else {
				if (isArriveRightBoundary) {
					disallowInterceptTouchEventByViewParent();
					// rect.top is how far the visible area can still move up; with top 15 and
					// deltaY -25, deltaY becomes -15 and translate(0, 15) brings the top to 0.
					int max = rect.top;// 向上移动
					if (Math.abs(Math.round(deltaY))>=Math.abs(max)) {//防止滑动超过边界
						deltaY = -max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(0, -deltaY);
					}
					
				}else if (isArriveTopBoundary) {
					disallowInterceptTouchEventByViewParent();
					int max = getWidth() - rect.right  ;// 向右侧
					if (Math.abs(Math.round(deltaX))>=Math.abs(max)) {//防止滑动超过边界
						deltaX = max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, 0);
					}
				}else {//右侧和顶部都没达到
					disallowInterceptTouchEventByViewParent();
					// 向右侧
					int maxX = getWidth() - rect.right;
					if (Math.abs(Math.round(deltaX))>=Math.abs(maxX)) {//防止滑动超过边界
						deltaX = maxX;
					}
					//向上移动
					int maxY = rect.top;
					if (Math.abs(Math.round(deltaY))>=Math.abs(maxY)) {//防止滑动超过边界
						deltaY = -maxY;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, -deltaY);
					}
				}
			}
		}else if (deltaX<=0 && deltaY>=0) {
			// Finger moving right and up: the visible area moves left and down, limited by the
			// left and bottom edges.
			LogManager.d(TAG, "onScroll():右上角移动");
			//判断是否到达边界
			boolean isArriveLeftBoundary = rect.left<=0?true:false;
			if (isArriveLeftBoundary) {
				LogManager.d(TAG, "onScroll():到达左边界");
			}
			boolean isArriveBottomBoundary = rect.bottom>=getHeight()?true:false;
			if (isArriveBottomBoundary) {
				LogManager.d(TAG, "onScroll():到达底部边界");
			}
			if (isArriveLeftBoundary && isArriveBottomBoundary) {
				//到达边界
			}else {
				if (isArriveLeftBoundary) {
					disallowInterceptTouchEventByViewParent();
					int max = getHeight()-rect.bottom;// 向底部
					LogManager.d(TAG, "onScroll() max:"+ max+","+deltaY);
					if (Math.abs(Math.round(deltaY))>=Math.abs(max)) {//防止滑动超过边界
						deltaY = max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(0, -deltaY);
					}
					
				}else if (isArriveBottomBoundary) {
					disallowInterceptTouchEventByViewParent();
					// rect.left is how far the visible area can still move left; the delta is cut
					// to minus that amount so the left edge stops at 0.
					int max = rect.left;// 向左侧
					LogManager.d(TAG, "onScroll() left max:"+ max+","+deltaX);
					if (Math.abs(Math.round(deltaX))>=Math.abs(max)) {//防止滑动超过边界
						deltaX = -max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, 0);
					}
				}else {//左侧和底部都没达到
					LogManager.d(TAG, "没有达到左边界和顶部边界");
					disallowInterceptTouchEventByViewParent();
					// 向左侧
					int maxX =  rect.left;
					LogManager.d(TAG, "onScroll() left max:"+ maxX+","+deltaX);
					if (Math.abs(Math.round(deltaX))>=Math.abs(maxX)) {//防止滑动超过边界
						deltaX = -maxX;
					}
					//向底部移动
					int maxY = getHeight() - rect.bottom;
					LogManager.d(TAG, "onScroll() bottom max:"+ maxY+","+deltaY);
					if (Math.abs(Math.round(deltaY))>=Math.abs(maxY)) {//防止滑动超过边界
						deltaY = maxY;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX,- deltaY);
					}
				}
			}
		}else if (deltaX<=0 && deltaY<=0) {
			// Finger moving right and down: the visible area moves left and up, limited by the
			// left and top edges.
			LogManager.d(TAG, "onScroll():右下角移动");
			//判断是否到达边界
			boolean isArriveLeftBoundary = rect.left<=0?true:false;
			boolean isArriveTopBoundary = rect.top<=0?true:false;
			if (isArriveLeftBoundary && isArriveTopBoundary) {
				//到达边界
			}else {
				if (isArriveLeftBoundary) {
					disallowInterceptTouchEventByViewParent();
					int max = rect.top;//顶部
					if (Math.abs(Math.round(deltaY))>=Math.abs(max)) {//防止滑动超过边界
						deltaY = -max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(0, -deltaY);
					}
					
				}else if (isArriveTopBoundary) {
					disallowInterceptTouchEventByViewParent();
					int max = rect.left;// 向左侧
					if (Math.abs(Math.round(deltaX))>=Math.abs(max)) {//防止滑动超过边界
						deltaX = -max;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX, 0);
					}
				}else {//左侧和顶部都没达到
					disallowInterceptTouchEventByViewParent();


					int maxX = rect.left;
					if (Math.abs(Math.round(deltaX))>=Math.abs(maxX)) {//防止滑动超过边界
						deltaX = -maxX;
					}

					int maxY = rect.top;
					if (Math.abs(Math.round(deltaY))>=Math.abs(maxY)) {//防止滑动超过边界
						deltaY = -maxY;
					}
					if (mTempCanvas!=null) {
						mTempCanvas.translate(-deltaX,- deltaY);
					}
				}
			}
		}
	}



	/**
	 * @Explain check bounds of canvas
	 */ 
	public synchronized void checkScaleBounds() {
		Rect rect = new Rect();
		if (mTempCanvas!=null) {
			boolean result = mTempCanvas.getClipBounds(rect);
			if (!result) {
				return;
			}
		}else {
			return;
		}
		if (rect.left<0) {
			if (mTempCanvas!=null) {
				mTempCanvas.translate(rect.left, 0);
			}
		}
		if (rect.top<0) {
			if (mTempCanvas!=null) {
				mTempCanvas.translate(0, rect.top);
			}
		}
		if (rect.right>getWidth() ) {
			if (mTempCanvas!=null) {
				mTempCanvas.translate(rect.right-getWidth(), 0);
			}
		}
		if (rect.bottom>getHeight()) {
			if (mTempCanvas!=null) {
				mTempCanvas.translate(0, rect.bottom-getHeight());
			}
		}
	}
	
	
	public int getmCurrentState() {
		return mCurrentState;
	}

	public void setmCurrentState(int mCurrentState) {
		if (DEBUG) 
		{
			LogManager.d(TAG,"channel:" +mChannel+" setmCurrentState("+mCurrentState+")");
		}
		this.mCurrentState = mCurrentState;
		// Changing the state also clears the frame, so the state display shows until the next
		// setBitmap.
		this.setBitmap(null, 0, 0);
	}
	
	
	/**
	 * 缩放还原时是否通知双击监听器
	 */
	private boolean isZoom = true;
	/**
	 * @Explain 当前VideoFrame所处的播放状态（LOADING, NO_DATA, STOP）
	 */
	private int mCurrentState = LOADING;
	/**
	 * When false, shrinking back to view size by pinching does not notify the double-tap listener.
	 */
	public void setZoom(boolean isZoom) {
		this.isZoom = isZoom;
	}
	
	/**
	 * @Explain 视频界面被回收
	 */
	public void recycle() {
		// Frees every bitmap this view owns. onDraw later recreates the buffer and canvas, the
		// next setBitmap recreates the frame, and the next setRevAlarmStatus rebuilds the icons.
		if (DEBUG) {
			LogManager.d(TAG, "ch"+mChannel+" recycle bitmap");
		}
		if(mMainNormalBitmap != null){
			mMainNormalBitmap.recycle();
			mMainNormalBitmap = null;
		}
		if(mMainAlarmBitmap != null) {
			mMainAlarmBitmap.recycle();
			mMainAlarmBitmap = null;
		}
		if(mSubNormalBitmap != null){
			mSubNormalBitmap.recycle();
			mSubNormalBitmap = null;
		}
		if (mSubAlarmBitmap != null) {
			mSubAlarmBitmap.recycle();
			mSubAlarmBitmap = null;
		}
		// Halves the icon size only if setRevAlarmStatus doubled it, so repeated recycle calls do
		// not keep shrinking it.
		if (isIconSizeDoubled) {
			mVideoIconSize /= 2;
			isIconSizeDoubled = false;
		}
		isIconZoom = true;

		if (mTempBitmap != null) {
			mTempBitmap.recycle();
			mTempBitmap = null;
		}
		
		lock.lock();
		try {
			// Released under the lock so onDraw and setBitmap cannot use the frame while it is
			// recycled.
			if(mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}
		} finally{
			lock.unlock();
		}
		mTempCanvas = null;
	}

	/**
	 * @Explain 设置选中边框颜色
	 */
	public void setSelectedFrameColor() {
		if (mFramePaint!=null) {
			// The selected colour is fixed green rather than mFrameCheckedColor;
			// restoreDefaultFrameColor puts mFrameColor back.
			mFramePaint.setColor(Color.GREEN);
		}
		postInvalidate();
	}

	/**
	 * @Explain 恢复默认边框颜色
	 */
	public void restoreDefaultFrameColor() {
		if (mFramePaint!=null) {
			mFramePaint.setColor(mFrameColor);
		}
		postInvalidate();
	}
	/**
	 * Set by setRevAlarmStatus. For each stream, the alarm flag takes precedence over the normal
	 * flag in onDraw.
	 */
	private boolean isRevMainNormal;//实时主码流接收
	private boolean isRevSubNormal;//实时子码流接收
	private boolean isRevMainAlarm;//报警主码流接收
	private boolean isRevSubAlarm;//报警子码流接收

	private Bitmap mMainNormalBitmap,mMainAlarmBitmap,mSubNormalBitmap,mSubAlarmBitmap;
	/**
	 * Side of each status icon and also its inset from the content edges.
	 */
	private float mVideoIconSize = 30f;

	/**
	 * Each int is a bitmask with one bit per channel, read at bit mChannel: with channel 2 and
	 * revMainStatus 5 (binary 101), (5 >> 2) & 1 is 1, so the main-stream normal icon is shown. No
	 * redraw is requested; the flags take effect at the next draw.
	 */
	public void setRevAlarmStatus(int revMainStatus,int revSubStatus,int revMainAlarmStatus,int revSubAlarmStatus, VideoFrameType videoFrameType) {
		//画主码流状态
		if (DEBUG) {
			LogManager.d(TAG, "channel="+mChannel+",revMainStatus="+revMainStatus+",revSubStatus="+revSubStatus);
		}
		if (((revMainStatus >> mChannel) & 1)==1) {
			isRevMainNormal = true;
		}else {
			isRevMainNormal = false;
		}
		//画子码流状态
		if (((revSubStatus >> mChannel) & 1)==1) {
			isRevSubNormal = true;
		}else {
			isRevSubNormal = false;
		}
		//画报警主码流状态
		if (((revMainAlarmStatus >> mChannel) & 1)==1) {
			isRevMainAlarm = true;
		}else {
			isRevMainAlarm = false;
		}
		//画报警子码流状态
		if (((revSubAlarmStatus >> mChannel) & 1)==1) {
			isRevSubAlarm = true;
		}else {
			isRevSubAlarm = false;
		}

		LogManager.d(TAG, "isRevMainNormal="+isRevMainNormal+" isRevSubNormal="+isRevSubNormal+" isRevMainAlarm="+isRevMainAlarm+" isRevSubAlarm="+isRevSubAlarm);
		this.mVideoFrameType = videoFrameType;
		// Icons are built on the first call and again after recycle. The size chosen then, doubled for SINGLE, stays
		// fixed even if later calls pass another frame type, and each later call only refreshes
		// the four flags.
		if (isIconZoom) {
			if (videoFrameType== VideoFrameType.SINGLE) {//放大2倍
				// Scales the stored size itself, e.g. 30 becomes 60. This is applied once per build
				// because isIconZoom is cleared below; recycle restores the size.
				mVideoIconSize*=2;
				isIconSizeDoubled = true;
			}
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_main_stream_normal);
			// extractThumbnail returns a square of mVideoIconSize on each side, cropped from the
			// centre of the decoded resource.
			mMainNormalBitmap = ThumbnailUtils.extractThumbnail(bitmap,(int)mVideoIconSize,(int)mVideoIconSize);

			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_main_stream_alarm);
			mMainAlarmBitmap = ThumbnailUtils.extractThumbnail(bitmap,(int)mVideoIconSize,(int)mVideoIconSize);

			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_sub_stream_normal);
			mSubNormalBitmap = ThumbnailUtils.extractThumbnail(bitmap,(int)mVideoIconSize,(int)mVideoIconSize);

			bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.video_sub_stream_alarm);
			mSubAlarmBitmap = ThumbnailUtils.extractThumbnail(bitmap,(int)mVideoIconSize,(int)mVideoIconSize);
			isIconZoom = false;
		}

	}
	/**
	 * True until the icons are built; recycle sets it again so the next setRevAlarmStatus rebuilds
	 * them.
	 */
	private boolean isIconZoom = true; //是否需要生成码流状态图标
	/**
	 * Records that the icon size was doubled for SINGLE so recycle can undo it exactly once.
	 */
	private boolean isIconSizeDoubled;
	private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

}
