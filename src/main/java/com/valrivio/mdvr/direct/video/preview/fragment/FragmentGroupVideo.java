/*
 * Shows one page of the multi-channel preview grid: a VideoLayout inflated in onCreateView holds
 * the page's VideoView children, and RGB frames, alarm status and frame-colour changes are passed
 * to it. Tap and focus events from the layout come back here and go on to the parent fragment only
 * when that parent implements the matching listener. On pause each child's current picture is
 * written to BitmapCache under a page-based key and the view is recycled. On resume the same keys
 * are read back and drawn, so the page shows its last picture before new frames arrive.
 */
package com.valrivio.mdvr.direct.video.preview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.listener.OnChannelUIRefresh;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoLayout;
import com.valrivio.mdvr.direct.video.view.VideoView;

public class FragmentGroupVideo extends Fragment implements VideoView.OnVideoFrameFocusListener,
		VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh,
		VideoView.OnVideoPreviewRevAlarmListener {
	
	private static final String TAG = "FragmentGroupVideo";
	private static final boolean DEBUG = true;
	
	private static final String PARAM_PAGE = "page";
	private static final String PARAM_COUNT = "count";

	/**
	 * mPage is this page's index and decides the cache keys; mCount is how many channels the
	 * layout shows on the page. Both stay 0 when no arguments were supplied.
	 */
	private int mPage, mCount;
	private VideoLayout mVideoLayout;
	/**
	 * Receives tap and focus events. It is not kept in the arguments, so a fragment re-created by
	 * the framework has no parent until setParentFragment is called again, and events are dropped
	 * meanwhile.
	 */
	private Fragment mParentFragment; 
	
	
	//预览报警消息
	private int revMainStatus, revSubStatus;
	/**
	 * Latest alarm status, held so onCreateView can hand it to a layout that did not exist when
	 * the status arrived.
	 */
	private int revMainType,  revSubType;

	/**
	 * Page and count go into the arguments Bundle, which the framework keeps when it re-creates
	 * the fragment, so onCreate can read them back in either case.
	 */
	public static FragmentGroupVideo newInstance(int page,int count) {
		FragmentGroupVideo fragment = new FragmentGroupVideo();
		Bundle args = new Bundle();
		args.putInt(PARAM_PAGE, page);
		args.putInt(PARAM_COUNT, count);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPage = getArguments().getInt(PARAM_PAGE);
			mCount = getArguments().getInt(PARAM_COUNT);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.v(TAG, mPage + " onCreateView()");
		View view = inflater.inflate(R.layout.video_group, container, false);
		mVideoLayout = (VideoLayout) view.findViewById(R.id.videoLayout);
		mVideoLayout.setmPage(mPage);
		mVideoLayout.setVideoFrameFocusListener(this);
		mVideoLayout.setVideoFrameDoubleTapListener(this);
		mVideoLayout.setVisibleChannelCountOfCurrentPage(mCount);
		// Reapplies any alarm status stored before the view existed; all four values are 0 if none
		// has arrived.
		mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		LogManager.v(TAG, mPage + " onActivityCreated()");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDestroy() {
		LogManager.v(TAG, mPage + " onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		LogManager.v(TAG, mPage + " onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogManager.v(TAG, mPage + " onDetach()");
		super.onDetach();
	}

	@Override
	public void onStart() {
		LogManager.v(TAG, mPage + " onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogManager.v(TAG, mPage + " onStop()");
		super.onStop();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		LogManager.v(TAG, mPage + " onViewCreated()");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		LogManager.v(TAG, mPage + " onResume()");
		super.onResume();
		// onChannelUIRefresh turns each child index i into cache key mPage * 4 + i.
		for (int i = 0; i < mVideoLayout.getChildCount(); i++){
			onChannelUIRefresh(i);
		}
	}

	@Override
	public void onPause() {
		LogManager.v(TAG, mPage + " onPause()");
		super.onPause();
		if (mVideoLayout == null) return;
		for (int i = 0; i < mVideoLayout.getChildCount(); i++){
			VideoView videoView = (VideoView) mVideoLayout.getChildAt(i);
			// cache key: four channels per page
			BitmapCache.wirteBitmap(mPage * 4 + i,
					videoView.getLittleBitmap());
			if (videoView != null) videoView.recycle();
		}
	}

	@Override
	public void onVideoFrameFocusListener(int channel) {
		if (DEBUG) LogManager.d(TAG, "onVideoFrameFocusListener(" + channel + ")");
		if(DEBUG) LogManager.d(TAG, "onVideoFrameFocusListener()" 
				+ (mParentFragment instanceof VideoView.OnVideoFrameFocusListener));
		// A null or non-listener parent fails the instanceof test, so the event is dropped without
		// error.
		if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener)
			((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
	}

	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		if (DEBUG) LogManager.d(TAG, "onVideoFrameDoubleTapListener(" + channel + ")");
		if(DEBUG) LogManager.d(TAG, "onVideoFrameDoubleTapListener()" 
				+ (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener));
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
	public void RealPlayRGBFrame(int channel, byte[] rgb, int width, int height) {
		// Frames that arrive before onCreateView has built the layout are discarded.
		if (mVideoLayout == null) return;
		mVideoLayout.RealPlayRGBFrame(channel, rgb, width, height);
	}

	
	@Override
	public void onChannelUIRefresh(int channel) {
		// Here channel is a child index on this page, not a global channel: page 1, channel 2
		// reads key 6.
		final VideoView.LittleBitmap littleBitmap =
				BitmapCache.readBitmap(mPage * 4 + channel);
		if (littleBitmap == null) return;
		if (mVideoLayout == null) return;
		// getChildAt returns null for an index outside the layout's children, and the next check
		// turns that into a no-op.
		final VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
		if(videoView == null) return; 
		// The view draws on the UI thread about 10 ms later, using the bitmap captured now rather
		// than reading the cache again.
		videoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				videoView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(),
						littleBitmap.getHeight());
			}
		}, 10);
		
	}

	/**
	 * 设置video的中心焦点颜色
	 * @param channel
	 */
	public void setCheckedChannelFrameColor(int channel) {
		if (DEBUG) LogManager.d(TAG, "setCheckedChannelFrameColor(" + channel + ") page=" + mPage);
		if (mVideoLayout == null) return;
		// channel is the child index within this page; an index beyond the layout's children makes
		// the call do nothing.
		VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
		if(videoView == null) return;
		videoView.setSelectedFrameColor();
	}
	
	/**
	 * 恢复video的中心焦点颜色
	 * @param channel
	 */
	public void restoreCheckedChannelFrameColor(int channel){
		if (DEBUG) LogManager.d(TAG, "restoreCheckedChannelFrameColor(" + channel + ") page=" + mPage);
		if (mVideoLayout == null) return;
		VideoView videoView = (VideoView) mVideoLayout.getChildAt(channel);
		if(videoView == null) return;
		videoView.restoreDefaultFrameColor();
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
		
		LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + revMainStatus+ ","+revSubStatus+","+revMainType+","+ revSubType+")");

		// Stored before the null check so that a status arriving while there is no view is applied
		// later by onCreateView.
		this.revMainStatus = revMainStatus;
		this.revSubStatus = revSubStatus;
		this.revMainType = revMainType;
		this.revSubType = revSubType;
		
		if (mVideoLayout == null) return;
		mVideoLayout.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
		
	}

}
