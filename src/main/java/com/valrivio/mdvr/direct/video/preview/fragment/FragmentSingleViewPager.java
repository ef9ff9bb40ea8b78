/*
 * Holds one FragmentSingleVideo per channel in a ViewPager so the user can swipe between
 * single-channel views. The adapter built in onCreateView fills mFragmentList, whose index equals
 * the channel. Later calls route frames, cache refreshes, gesture mode and alarm status to the
 * entry at that index. Page changes are reported to an OnVideoPageChangeListener as SINGLE. A
 * double tap on a child reaches this class through the child's parent link and is passed to the
 * parent as a change to GROUP.
 */
package com.valrivio.mdvr.direct.video.preview.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.MyOnPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnChannelUIRefresh;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.DepthPageTransformer;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentSingleViewPager extends Fragment implements VideoView.OnVideoFrameDoubleTapListener,
		RealPlayInterface, OnChannelUIRefresh,VideoView.OnVideoPreviewRevAlarmListener {
	
	private static final String TAG = "FragmentSingleViewPager";
	private static final boolean DEBUG = true;
	
	/** 通道数 */
	private static final String PARAM_CAHNNELS = "channels";

	/** 当前通道 */
	private static final String PARAM_CURRENT_CHANNEL = "currentChannel";

	private ViewPager mPager;
	private PagerAdapter mPagerAdapter;

	/**
	 * mChannels sets the number of pages and mCurrentChannel the page shown first; both are 0
	 * without arguments.
	 */
	private int mChannels, mCurrentChannel;
	/**
	 * Null until onCreateView creates the adapter. Entry i is the fragment for channel i, and
	 * instantiateItem may replace it.
	 */
	private List<FragmentSingleVideo> mFragmentList;

	private Fragment mParentFragment; // 父Fragment
	
	private OnVideoPageChangeListener onVideoPageChangeListener;
	
	//预览报警消息
	private int revMainStatus, revSubStatus;
	/**
	 * Kept so fragments created or restored later receive the latest alarm status.
	 */
	private int revMainType,  revSubType;
	
	public static FragmentSingleViewPager newInstance(int channels, int currentChannel) {
		FragmentSingleViewPager fragment = new FragmentSingleViewPager();
		Bundle args = new Bundle();
		args.putInt(PARAM_CAHNNELS, channels);
		args.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.v(TAG, "onCreate(" + savedInstanceState + ")");
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mChannels = getArguments().getInt(PARAM_CAHNNELS);
			mCurrentChannel = getArguments().getInt(PARAM_CURRENT_CHANNEL);
		}
		LogManager.v(TAG, "onCreate(void)");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.v(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.video_pager, container, false);
		mPager = (ViewPager) view.findViewById(R.id.pager);
		mPager.setPageTransformer(true, new DepthPageTransformer());
		// The child fragment manager makes the page fragments belong to this fragment rather than
		// to the activity.
		mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(mCurrentChannel);
		
		mPager.setOnPageChangeListener(new MyOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				LogManager.d(TAG, "onPageSelected(" + position + ")");
				if(onVideoPageChangeListener != null){
					// position equals the channel, since page i shows the fragment created for
					// channel i.
					onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.SINGLE,position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
		LogManager.v(TAG, "onCreateView(void)");
		return view;
	}

	@Override
	public void onVideoFrameDoubleTapListener(int channel) {
		// Double taps from a single-channel page arrive here because each page's parent is this
		// fragment. Focus events do not, as this class is not a focus listener.
		if (mParentFragment instanceof OnVideoFrameChangedListener) {
			((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel,
					VideoFrameType.GROUP);
		}
	}

	@Override
	public void RealPlayRGBFrame(int channel, byte[] rgb, int width, int height) {
		if (mFragmentList == null) return;
		// Out-of-range channels are ignored, for example channel 4 when mChannels is 4.
		if (channel < 0 || channel >= mFragmentList.size()) return;
		FragmentSingleVideo fragment = mFragmentList.get(channel);
		if (fragment == null) return;
		// The page ignores the channel argument and draws on its own view.
		fragment.RealPlayRGBFrame(channel, rgb, width, height);
		
	}
	
	/**
	 * 设置viewpager选择的页面
	 * @param index
	 */
	public void setPageSelection(int index) {
		// Before onCreateView the pager is null and the call has no effect; the first page then
		// comes from the arguments.
		if (mPager != null) mPager.setCurrentItem(index);
	}

	/**
	 * 设置父Fragment
	 * @param fragment
	 */
	public void setmParentFragment(Fragment fragment) {
		mParentFragment = fragment;
	}
	
    /**
     *  设置视频是否只有手势   true只有手势  false不能手势
     * @param isGesture
     */
	public void setGesture(boolean isGesture){

		for (int i = 0 ; i<mFragmentList.size() ; i++ ){
			FragmentSingleVideo fragment = mFragmentList.get(i);
			 fragment.setGesture(isGesture);
		}
	}
	
	/**
	 * pager 滑动监听
	 * @param onVideoPageChangeListener
	 */
	public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
		this.onVideoPageChangeListener = onVideoPageChangeListener;
	}
	
	@Override
	public void onChannelUIRefresh(int channel) {
		
		if (mFragmentList == null) return;
		if (channel < 0 || channel >= mFragmentList.size()) return;
		FragmentSingleVideo fragment = mFragmentList.get(channel);
		if (fragment == null) return;
		fragment.onChannelUIRefresh(channel);
		

	}

	
	private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

		public MyFragmentStatePagerAdapter(FragmentManager fm) {
			super(fm);
			LogManager.d(TAG, "MyFragmentStatePagerAdapter()");
			// Every channel's fragment is created up front, linked to this fragment and given the
			// current alarm status, so routing by index works even for pages not yet shown.
			List<FragmentSingleVideo> fragmentSingleVideos = new ArrayList<FragmentSingleVideo>(mChannels);
			for (int i = 0; i < mChannels; i++){

				FragmentSingleVideo fragmentSingleVideo = FragmentSingleVideo.newInstance(i);
				fragmentSingleVideo.setParentFragment(FragmentSingleViewPager.this);
				fragmentSingleVideo.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				fragmentSingleVideos.add(fragmentSingleVideo);
			}
			// Zero channels gives an empty list and a pager with no pages.
			mFragmentList = Collections.synchronizedList(fragmentSingleVideos);
			LogManager.d(TAG, "MyFragmentStatePagerAdapter(void)");
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FragmentSingleVideo fragment = (FragmentSingleVideo) super.instantiateItem(container, position);
			// FragmentStatePagerAdapter may hand back a fragment it restored from saved state
			// instead of calling getItem, so the instance can differ from the list entry.
			if (fragment != mFragmentList.get(position)) {
				fragment.setParentFragment(FragmentSingleViewPager.this);
				fragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				// The restored fragment replaces the list entry so later frames and refreshes
				// reach the page actually on screen.
				mFragmentList.set(position, fragment);
			}
			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragmentList.get(position);
		}
		
		@Override
		public int getCount() {
			return mFragmentList.size();
		}
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {

		LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + revMainStatus+ ","+revSubStatus+","+revMainType+","+ revSubType+")");

		// Stored first so that fragments built later by the adapter constructor pick up the same
		// status.
		this.revMainStatus = revMainStatus;
		this.revSubStatus = revSubStatus;
		this.revMainType = revMainType;
		this.revSubType = revSubType;
		
		if (mFragmentList == null) return;
		for (FragmentSingleVideo fragment : mFragmentList){
			if (fragment == null) return;
			fragment.onVideoPreviewRevAlarmListener(revMainStatus,revSubStatus,revMainType,revSubType);
		}
		
	}

}
