/*
 * Shows a single channel in one VideoView and serves as a page of the single-channel pager. Play
 * speed, speed display, gesture mode and alarm status may be set before the view exists, so each
 * setter stores its value and onCreateView applies every stored value to the new view. On pause
 * the view's picture is saved in BitmapCache under the channel index and the view is recycled; on
 * resume it is read back and drawn. Tap and focus events go to the parent fragment when it
 * implements the matching listener.
 */
package com.valrivio.mdvr.direct.video.preview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnChannelUIRefresh;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

public class FragmentSingleVideo extends Fragment implements VideoView.OnVideoFrameFocusListener,
		VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh,
		VideoView.OnVideoPreviewRevAlarmListener {
	
	private static final String TAG = "FragmentSingleVideo";
	private static final boolean DEBUG = true;

	private static String INDEX = "index";
	
	private VideoView mVideoView;

	/**
	 * Channel index from the arguments; it is both the view's channel and this fragment's
	 * BitmapCache key.
	 */
	private int mIndex;
	private Fragment mParentFragment;
	private boolean isGesture = true;//判断是否只有手势   true只有手势  false不能手势
	
	private int revMainStatus, revSubStatus;
	private int revMainType,  revSubType;
	
	private boolean isShowPlaySpeed = false;
	

	public static FragmentSingleVideo newInstance(int index) {
		FragmentSingleVideo fragment = new FragmentSingleVideo();
		Bundle args = new Bundle();
		args.putInt(INDEX, index);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mIndex = getArguments().getInt(INDEX);
		}
	}
	
	/**
	 * Stays 1 until setPlaySpeed is called; it is kept so onCreateView can pass it to a view
	 * created later.
	 */
	private  int mSpeed = 1 ;
	
	/**
	 *  视频播放速度 
	 * @param mSpeed
	 */
	public  void setPlaySpeed(int mSpeed) {
		this.mSpeed = mSpeed;
		LogManager.d(TAG, "setPlaySpeed(" + mSpeed+ " )");
		if (mVideoView == null) return;
		mVideoView.setPlaySpeed(mSpeed);
	}
	
	/**
	 * 是否显示播放速度
	 * @param isShowPlaySpeed
	 */
	public void setShowPlaySpeed(boolean isShowPlaySpeed) {
		this.isShowPlaySpeed = isShowPlaySpeed;
		LogManager.d(TAG, "setShowPlaySpeed(" + isShowPlaySpeed+ " )");
		if (mVideoView == null) return;
		mVideoView.setShowPlaySpeed(isShowPlaySpeed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_view, container, false);
		mVideoView = (VideoView) view.findViewById(R.id.videoView);
		
		// Every stored setting is pushed here, because setters called earlier found no view and
		// only kept the value.
		mVideoView.setmChannel(mIndex);
		mVideoView.setShowPlaySpeed(isShowPlaySpeed);
		mVideoView.setPlaySpeed(mSpeed);
		mVideoView.setVideoFrameFocusListener(this);
		mVideoView.setVideoFrameDoubleTapListener(this);
		mVideoView.setGesture(isGesture);
		mVideoView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType,VideoFrameType.SINGLE);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Draws the cached picture for this channel, if there is one, until live frames replace
		// it.
		onChannelUIRefresh(mIndex);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Saves the last picture under key mIndex, the same key that onResume reads.
		BitmapCache.wirteBitmap(mIndex, mVideoView.getLittleBitmap());
		if (mVideoView != null) mVideoView.recycle();
	}

	@Override
	public void onVideoFrameFocusListener(int channel) {
		if (DEBUG) LogManager.v(TAG, "onVideoFrameFocusListener channel =" + channel);
		if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener){
			((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
		}
	}

	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener)
			((VideoView.OnVideoFrameDoubleTapListener) mParentFragment).onVideoFrameDoubleTapListener(channel);
	}

	/**
	 *  设置父Fragment
	 *  @param fragment
	 */
	public void setParentFragment(Fragment fragment){
		mParentFragment = fragment;
	}
	
	@Override
	public void RealPlayRGBFrame(int playType, byte[] rgb, int width, int height) {
		if (mVideoView == null) return;
		mVideoView.setBitmap(rgb, width, height);
	}


	/**
	 *  设置视频是否只有手势   true只有手势  false不能手势
	 * @param isGesture
	 */
 	public void setGesture(boolean isGesture){
		this.isGesture = isGesture;
		if (mVideoView != null){
			mVideoView.setGesture(isGesture);
		}
	}

	@Override
	public void onChannelUIRefresh(int channel) {
		// Reads the cache under the given channel rather than mIndex; onResume passes mIndex, so
		// the two agree there.
		final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(channel);
		if (littleBitmap == null) return;
		if (mVideoView == null) return;
		mVideoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Checked again because the field is read when the task runs, about 10 ms after
				// posting.
				if (mVideoView == null) return;
				mVideoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
						littleBitmap.getHeight());
			}
		}, 10);
		
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
		LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + revMainStatus+ ","+revSubStatus+","+revMainType+","+ revSubType+")");

		// Stored first so that a status arriving before onCreateView still reaches the view when
		// it is built.
		this.revMainStatus = revMainStatus;
		this.revSubStatus = revSubStatus;
		this.revMainType = revMainType;
		this.revSubType = revSubType;
		
		if (mVideoView == null) return;
		mVideoView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType,VideoFrameType.SINGLE);
		
	}
}
