/*
 * Hosts the live preview for a multi-channel recorder. It keeps one PreviewBizImpl per channel and
 * swaps a child pager fragment between a one-channel view and a four-per-page grid. Frames from
 * RealPlayRGBFrame are copied into the active pager, and session and parameter messages from the
 * registered listener refresh channel UI or alarm status. After a layout or page change, the grid
 * plays the four channels from mFirstChannelOfPage on the phone stream and pauses the rest, while
 * single mode plays one channel on the main stream. Focus changes, applied after 100 ms, highlight
 * the focused grid cell and leave only that channel unmuted.
 */
package com.valrivio.mdvr.direct.video.preview.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.avstream.RealPlayInterface;
import com.ixnovia.net.AccInfo;
import com.ixnovia.net.AccelInfo;
import com.ixnovia.net.IOInfo;
import com.ixnovia.net.IRegisterIOTCListener;
import com.ixnovia.net.OBDInfo;
import com.ixnovia.net.PBInfo;
import com.ixnovia.net.PluseInfo;
import com.ixnovia.net.PunchCardInfo;
import com.ixnovia.net.SensorInfo;
import com.ixnovia.net.SimpleGPSInfo;
import com.ixnovia.net.StateInfo;
import com.ixnovia.net.VehicleInfo;
import com.ixnovia.net.X6Info;
import com.google.gson.Gson;
import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.biz.IPreviewBiz;
import com.valrivio.mdvr.direct.video.preview.biz.PreviewBizImpl;
import com.valrivio.mdvr.direct.video.preview.entity.Account;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

public class FragmentVideoView extends Fragment implements VideoView.OnVideoFrameFocusListener, OnVideoFrameChangedListener, RealPlayInterface, AudioTrackInterface, OnVideoPageChangeListener, IRegisterIOTCListener {

	private static final String TAG = "FragmentVideoView";
	/**
	 * Bundle keys written by newInstance and read back in onCreate; the boolean under
	 * CHANAGE_VIDEO_FRAME_TYPE ends up in isChanageVideoFrameType, not in isVideoFrameChangeAble.
	 */
	private static final String VIDEO_FRAME_TYPE = "videoFrameType";
	
	private static final String CURRENT_CHANNEL = "currentChannel";
	private static final String CHANAGE_VIDEO_FRAME_TYPE = "videoChanageFrameType";
	public static final String ACCOUNT = "account";
	
	/**
	 * Channel most recently passed to setmFocusChannel; the delayed focus task works from its own
	 * captured value rather than this field.
	 */
	private int mFocusChannel = 0;
	private Account mAccount;
	/**
	 * Indexed by channel number and sized to the account's channel count in onCreate; it is set to
	 * null in onDestroy, so callers of the getter and the delayed focus task must allow for null.
	 */
	private IPreviewBiz[] previewBizImplArray; 
	
	private OnVideoPageChangeListener videoPageChangeListener;
	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;
	private FragmentSingleViewPager mSingleViewPager;
	private FragmentgGroupViewPager mGroupViewPager;

	/**
	 * Chooses which pager is live, so every frame, refresh and alarm call is routed by this value.
	 */
	private VideoFrameType mVideoFrameType =VideoFrameType.GROUP;
	private OnVideoFrameChangedListener onVideoFrameChangedListener;
	/**
	 * When false, onVideoFrameChangedListener ignores every request; toggled only through
	 * setVideoFrameChangeAble.
	 */
	private boolean isVideoFrameChangeAble = true;
	/**
	 * When false, a frame change keeps the current layout type and only moves the channel, and
	 * onCreate forces single mode.
	 */
	private boolean isChanageVideoFrameType;
	/**
	 * Grid mode normally keeps this a multiple of 4 (channels 4..7 for page 1), but
	 * setPageSelection and onVideoPageChangeListener store the caller's value as given.
	 */
	private int mFirstChannelOfPage ;
	/**
	 * Bound to the looper of the thread that builds the fragment; used only to delay focus
	 * updates.
	 */
	private Handler mHandler =new Handler();
	
	/**
	 * Use this factory rather than the constructor: onCreate dereferences the Account taken from
	 * these arguments, so a fragment without them fails there.
	 */
	public static FragmentVideoView newInstance( Account account,int videoFrameType,int currentChannel,boolean isVideoFrameChangeAble){
		FragmentVideoView fragment =new FragmentVideoView();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ACCOUNT, account);
        bundle.putInt(CURRENT_CHANNEL, currentChannel);
        bundle.putInt(VIDEO_FRAME_TYPE, videoFrameType);
        bundle.putBoolean(CHANAGE_VIDEO_FRAME_TYPE, isVideoFrameChangeAble);
        fragment.setArguments(bundle);
        return fragment;
	}
	/**
	 * Latest recorder alarm status, seeded from the Account and replaced by SENDRECORDSTATUS
	 * messages; every new pager is given these values so a layout switch keeps the current alarm
	 * display.
	 */
	private int revMainStatus, revSubStatus, revMainType, revSubType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		// Without arguments mAccount stays null and the pager and array setup below throws, so
		// arguments are a precondition.
		if(getArguments() !=null){
			Bundle bundle =getArguments();
			mAccount = bundle.getParcelable(ACCOUNT);
			revMainStatus = mAccount.getRevMainStatus();
			revSubStatus = mAccount.getRevSubStatus();
			revMainType = mAccount.getRevMainType();
			revSubType = mAccount.getRevSubType();
			// Single mode keeps the channel as given, while grid mode rounds it down to its page
			// start, so channel 6 opens single view on 6 but the grid page starting at 4.
			if(bundle.getInt(VIDEO_FRAME_TYPE)==VideoFrameType.SINGLE.get()){
				mVideoFrameType = VideoFrameType.SINGLE;
				mFirstChannelOfPage =bundle.getInt(CURRENT_CHANNEL);
			}else{
				mVideoFrameType = VideoFrameType.GROUP;
				setFirstChannelOfPage(bundle.getInt(CURRENT_CHANNEL));
			}
			mFocusChannel =mFirstChannelOfPage;
			isChanageVideoFrameType = bundle.getBoolean(CHANAGE_VIDEO_FRAME_TYPE);
			// This override runs after the rounding above, so a grid request for channel 6 that
			// may not change type becomes single mode on channel 4.
			if(!isChanageVideoFrameType){
				mVideoFrameType =VideoFrameType.SINGLE;
			}
			LogManager.v(TAG, mAccount.getUsername()+","+"***"+","+mAccount.getIp()+","+mAccount.getPort()+","+mAccount.getChannel()+mAccount.getRevMainStatus()+","+mAccount.getRevSubStatus()+mAccount.getRevMainType()+","+mAccount.getRevSubType());
		}
		
		mFragmentManager =getChildFragmentManager();
		// A new pager is made on every create. After a state restore it replaces the restored
		// one, whose listeners and fields are not set again.
		if(mVideoFrameType==VideoFrameType.SINGLE){
			mSingleViewPager = FragmentSingleViewPager.newInstance(mAccount.getChannel(),mFirstChannelOfPage);
			mSingleViewPager.setmParentFragment(this);
			mSingleViewPager.setOnVideoPageChangeListener(this);
			mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction =mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mSingleViewPager);
			mFragmentTransaction.commit();
		}else if(mVideoFrameType == VideoFrameType.GROUP){
			// Arguments are page count, page index and the channel count of a short last page, or
			// -1 if none: 10 channels give 3 pages, page floor(6/4)=1 for channel 6, and remainder
			// 2; 8 channels give 2 pages and -1.
			mGroupViewPager = FragmentgGroupViewPager.newInstance((int)Math.ceil(mAccount.getChannel()*1.0f/4),(int)Math.floor(mFirstChannelOfPage*1.0f/4),mAccount.getChannel()%4==0?-1:mAccount.getChannel()%4);
			mGroupViewPager.setmParentFragment(this);
			mGroupViewPager.setOnVideoPageChangeListener(this);
			mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction =mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mGroupViewPager);
			mFragmentTransaction.commit();
		}
		// Called before the channel array exists, but the work is posted to the handler, so with
		// onCreate on that looper's thread it runs after onCreate returns and finds the array
		// filled.
		setmFocusChannel(mFirstChannelOfPage);
		PreviewBizImpl.registerIOTCListener(this);
		LogManager.d(TAG, "mFirstChannelOfPage="+mFirstChannelOfPage);
		// Every channel gets a controller so later page changes can start it; only channels
		// visible on the first page are told to play.
		previewBizImplArray = new PreviewBizImpl[mAccount.getChannel()];
		for(int i=0;i<mAccount.getChannel();i++){
			 if(mVideoFrameType==VideoFrameType.GROUP){
				 // Grid channels open on the phone stream type and a single channel on the main
				 // stream type, matching the stream each layout later switches to.
				 final PreviewBizImpl previewBizImpl =new PreviewBizImpl(i, StreamType.PHONE_STREAM_TYPE, this, this);
				previewBizImplArray[i]= previewBizImpl;
				 if(i>=mFirstChannelOfPage && i<mFirstChannelOfPage+4){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 previewBizImpl.playVideo();
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
						}
					});
					
				}
			}else if(mVideoFrameType==VideoFrameType.SINGLE){
				final PreviewBizImpl previewBizImpl =new PreviewBizImpl(i, StreamType.MAIN_STREAM_TYPE, this, this);
				previewBizImplArray[i]= previewBizImpl;
				 if(i==mFirstChannelOfPage){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 previewBizImpl.playVideo();
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
						}
					});
				}
			}
		}
		
	}

	/**
	 * The inflated layout must contain R.id.container, because the child pager transactions made
	 * in onCreate and later place the pager there.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onCreateView()");
		View rootView = inflater.inflate(R.layout.fragmentvideoview, container, false);
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onPause()");
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onDetach()");
		super.onDetach();
	}

	/**
	 * Unregistering first stops new session and parameter callbacks; each stop task captures its
	 * controller in a local, so nulling the array below does not affect the queued stops.
	 */
	@Override
	public void onDestroy() {
		LogManager.v(TAG, "channel="+(mFirstChannelOfPage+1)+" onDestroy()");
		super.onDestroy();
		PreviewBizImpl.unregisterIOTCListener(this);
		for(int i=0;i<previewBizImplArray.length;i++){
			final IPreviewBiz previewBiz=previewBizImplArray[i];
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					previewBiz.stopVideo();
				}
			});
		}
		// Nulling the pagers makes the queued refresh and alarm tasks, which check for null,
		// return without touching a destroyed view.
		mSingleViewPager = null;
		mGroupViewPager =null;
		previewBizImplArray = null;
		mFragmentTransaction =null;
		mFragmentManager =null;
	}

	/**
	 * Rebuilds the live pager for the requested channel and layout, restarts or pauses each
	 * channel's stream to match, forwards the event, then moves focus.
	 */
	@Override
	public void onVideoFrameChangedListener(int nChannel, VideoFrameType videoFrameType) {
		LogManager.d(TAG, "onVideoFrameChangedListener("+nChannel+","+videoFrameType+")");
		if(!isVideoFrameChangeAble){
			return;
		}
		if(isChanageVideoFrameType){
			mVideoFrameType = videoFrameType;
		}
		// Always rounds to the page start, for example nChannel 6 gives 4 and nChannel 3 gives 0.
		mFirstChannelOfPage = (int) Math.floor(nChannel*1.0f/4)*4;
		LogManager.d(TAG, "onVideoFrameChangedListener() mFirstChannelOfPage="+mFirstChannelOfPage);
		if(mVideoFrameType==VideoFrameType.SINGLE){
			// A new pager instance is created each time and replaces the old one in the container,
			// so it must be given the parent, listener and alarm status again.
			mSingleViewPager = FragmentSingleViewPager.newInstance(mAccount.getChannel(),nChannel);
			mSingleViewPager.setmParentFragment(this);
			mSingleViewPager.setOnVideoPageChangeListener(this);
			mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction =mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mSingleViewPager);
			mFragmentTransaction.commit();
		}else if(mVideoFrameType == VideoFrameType.GROUP){
			mGroupViewPager = FragmentgGroupViewPager.newInstance((int)Math.ceil(mAccount.getChannel()*1.0f/4),(int)Math.floor(nChannel*1.0f/4),mAccount.getChannel()%4==0?-1:mAccount.getChannel()%4);
			mGroupViewPager.setmParentFragment(this);
			mGroupViewPager.setOnVideoPageChangeListener(this);
			mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
			mFragmentTransaction =mFragmentManager.beginTransaction();
			mFragmentTransaction.replace(R.id.container, mGroupViewPager);
			mFragmentTransaction.commit();
		}
		
	
		// In grid mode the four channels of the page play and switch to the phone stream, other
		// channels pause; playVideo runs only if the channel is not already playing, so a visible
		// channel keeps its session.
		for(int i=0;i<mAccount.getChannel();i++){
			if(mVideoFrameType==VideoFrameType.GROUP){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 if(i>=mFirstChannelOfPage && i<mFirstChannelOfPage+4){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}else if(mVideoFrameType==VideoFrameType.SINGLE){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 // Single mode keys on nChannel itself rather than the rounded page start, so
				 // channel 6 plays alone while 4, 5 and 7 pause.
				 if(i==nChannel){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}
		// Forwards the requested type, which can differ from mVideoFrameType when type changes are
		// disabled.
		if(onVideoFrameChangedListener!=null){
			onVideoFrameChangedListener.onVideoFrameChangedListener(nChannel, videoFrameType);
		}
		//设置焦点
		setmFocusChannel(nChannel);
	}
	public void setVideoFrameChangeAble(boolean isVideoFrameChangeAble){
		LogManager.d(TAG, "setVideoFrameChangeAble("+isVideoFrameChangeAble+")");
		this.isVideoFrameChangeAble = isVideoFrameChangeAble;
	}
	/**
	 * Frames for channels outside 0..count-1 are dropped before any copy is made.
	 */
	@Override
	public void RealPlayRGBFrame(int nChannel, final byte[] data, int timestamp, int type) {
		if(nChannel<0 || nChannel>=mAccount.getChannel()){
			return;
		}
		// The pager gets its own copy, so later writes by the caller into its buffer cannot change
		// a frame already handed on.
		final byte[]  dataCopy =new byte[data.length];
		System.arraycopy(data, 0, dataCopy, 0, data.length);
		if(mVideoFrameType==VideoFrameType.SINGLE){
			if(mSingleViewPager ==null){
				return;
			}
			mSingleViewPager.RealPlayRGBFrame(nChannel, dataCopy, timestamp, type);
		}else if(mVideoFrameType==VideoFrameType.GROUP){
			if(mGroupViewPager==null){
				return ;
			}
			mGroupViewPager.RealPlayRGBFrame(nChannel, dataCopy, timestamp, type);
		}
	}
	
	public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener onVideoFrameChangedListener){
	  this.onVideoFrameChangedListener = onVideoFrameChangedListener;
	}
	/**
	 * Gestures only apply to the single-channel pager; in grid mode, or before a single pager
	 * exists, the call does nothing.
	 */
	public void setGesture(boolean gesture){
		if(mSingleViewPager!=null){
			mSingleViewPager.setGesture(gesture);
		}
	}
	/**
	 * Returns the live array, not a copy, and null after onDestroy.
	 */
	public IPreviewBiz[] getPreviewBizImplArray(){
		return previewBizImplArray;
	}
	
	public void setOnVideoPageChangeListener(OnVideoPageChangeListener videoPageChangeListener){
		this.videoPageChangeListener =videoPageChangeListener;
	}
	
	public VideoFrameType getmVideoFrameType(){
		return mVideoFrameType;
	}
	public int getFirstChannelOfPage(){
		return mFirstChannelOfPage;
	}
	/**
	 * Rounds down to the start of its group of four, for example 9 becomes 8.
	 */
	public void setFirstChannelOfPage(int channel){
		this.mFirstChannelOfPage = (int) Math.floor(channel*1.0f/4)*4;
	}
	/**
	 * Moves the live pager to the given channel, then applies the same play, pause and stream rule
	 * as a page change.
	 */
	public void setPageSelection(int channel){
		LogManager.d(TAG, "setPageSelection("+channel+")");
		// Stored without rounding, so in grid mode the caller must pass a page start such as 0, 4
		// or 8 to get four aligned channels.
		this.mFirstChannelOfPage = channel;
		setmFocusChannel(mFirstChannelOfPage);
		if(mVideoFrameType==VideoFrameType.SINGLE){
			if(mSingleViewPager !=null){
				mSingleViewPager.setPageSelection(channel);
			}
		}else if (mVideoFrameType==VideoFrameType.GROUP){
			if(mGroupViewPager !=null){
				mGroupViewPager.setPageSelection(channel);
			}
		}
		
		for(int i=0;i<mAccount.getChannel();i++){
			if(mVideoFrameType==VideoFrameType.GROUP){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 if(i>=mFirstChannelOfPage && i<mFirstChannelOfPage+4){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}else if(mVideoFrameType==VideoFrameType.SINGLE){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 if(i==mFirstChannelOfPage){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}
		
	}

	/**
	 * Called by the child pager after the user swipes, so it only updates streams and focus and
	 * does not move the pager again.
	 */
	@Override
	public void onVideoPageChangeListener(VideoFrameType videoFrameType, int channel) {
		LogManager.d(TAG, "onVideoPageChangeListener("+videoFrameType+","+channel+")");
		// Taken as reported by the pager; in grid mode the visible window is this value and the
		// next three channels.
		mFirstChannelOfPage =channel;
		setmFocusChannel(mFirstChannelOfPage);
		//根据不同屏幕类型切换不同的码流
		for(int i=0;i<mAccount.getChannel();i++){
			if(mVideoFrameType==VideoFrameType.GROUP){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 if(i>=mFirstChannelOfPage && i<mFirstChannelOfPage+4){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.PHONE_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}else if(mVideoFrameType==VideoFrameType.SINGLE){
				final IPreviewBiz previewBiz =previewBizImplArray[i];
				 if(i==mFirstChannelOfPage){
					 BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							 if(!previewBiz.isPlaying()){
								previewBiz.playVideo();
							 }
							 previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE); 
						}
					});
				}else{
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							previewBiz.pause();
						}
					});
				}
			}
		}
		// Passes the event on to the outer listener only after local streams have been rearranged.
		if(videoPageChangeListener!=null){
			videoPageChangeListener.onVideoPageChangeListener(videoFrameType, channel);
	    }
	}
	/**
	 * Accepts channels from the page start through page start plus 4 inclusive, for example 4 to 8
	 * when the page starts at 4; others are ignored.
	 */
	@Override
	public void onVideoFrameFocusListener(int nChannel) {
		LogManager.v(TAG, "onVideoFrameFocusListener("+nChannel+")");
		LogManager.v(TAG, "onVideoFrameFocusListener mFirstChannelOfPage ="+mFirstChannelOfPage);
		if(nChannel>=mFirstChannelOfPage && nChannel<=mFirstChannelOfPage+4){
			 setmFocusChannel(nChannel);
		}
	}
	
	@Override
	public int receiveSessionInfo(int nChannel, int infoType, String info) {
		LogManager.d(TAG, "receiveSessionInfo("+nChannel+","+infoType+","+info+")");
		// Session states 28 and 82 refresh the channel's UI
		if(infoType==28 || infoType ==82){
			// Out-of-range channels return 0 without queuing anything; the refresh itself runs
			// later on BaseBiz, so the pager is checked for null inside the task.
			if(nChannel<0 || nChannel>=mAccount.getChannel()){
				return 0;
			}
			if(mVideoFrameType==VideoFrameType.SINGLE){
				   final int channel =nChannel;
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if(mSingleViewPager ==null){
								return;
							}
							mSingleViewPager.onChannelUIRefresh(channel);
						}
					});
			   }else if (mVideoFrameType==VideoFrameType.GROUP){
				   final int channel =nChannel;
					BaseBiz.executeSingle(new Runnable() {
						@Override
						public void run() {
							if(mGroupViewPager ==null){
								return;
							}
							mGroupViewPager.onChannelUIRefresh(channel);
						}
					});
			   }
		}
		return 0;
	}
	/**
	 * Records the focus, then after 100 ms highlights only the focused grid cell, clears the
	 * highlight on every other channel, unmutes the focused channel and mutes all others.
	 */
	public void setmFocusChannel(final int focusChannel){
		LogManager.d(TAG, "setmFocusChannel("+focusChannel+")");
		this.mFocusChannel =focusChannel;
		final int channelCount =mAccount.getChannel();
		// The task captures the channel count and focus value now, so a later call queues its own
		// task and the last one to run decides the final state.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int channel=0;channel<channelCount;channel++){
					if(channel==focusChannel){
						setCheckedChannelFrameColor(channel);	
					  }else{
						  restoreCheckedChannelFrameColor(channel);	  
					  }
				  }
				// The array may be null if onDestroy ran during the delay; focusChannel must be
				// below the array length or this index throws.
				if(previewBizImplArray !=null && previewBizImplArray[focusChannel]!=null){
					previewBizImplArray[focusChannel].setMute(false);
					for(int i=0;i<previewBizImplArray.length;i++){
						if(i!=focusChannel){
							if(previewBizImplArray[i]!=null){
								 previewBizImplArray[i].setMute(true);
							 }
						}
					}
				}
			}
		}, 100);
		
		LogManager.d(TAG, "setmFocusChannel(void)");
	}
	/**
	 * Frame highlighting exists only in grid mode; in single mode this and the restore method do
	 * nothing.
	 */
	public void setCheckedChannelFrameColor(int channel){
		if(mVideoFrameType==VideoFrameType.GROUP){
			if(mGroupViewPager ==null){
				return;
			}
			mGroupViewPager.setCheckedChannelFrameColor(channel);
		}
	}
	public void restoreCheckedChannelFrameColor(int channel){
		if(mVideoFrameType==VideoFrameType.GROUP){
			if(mGroupViewPager ==null){
				return;
			}
			mGroupViewPager.restoreCheckedChannelFrameColor(channel);
		}
	}
	/**
	 * Only the SENDRECORDSTATUS key is handled; its value is JSON for RecordStatusEntity, and
	 * other keys are logged and ignored with a return of 0.
	 */
	@Override
	public int receiveParameter(String arg0, String arg1) {
		LogManager.d(TAG, "arg0="+arg0+"\narg1="+arg1);

		if(arg0.compareTo("SENDRECORDSTATUS")==0){
			Gson gson = new Gson();
			RecordStatusEntity view =gson.fromJson(arg1, RecordStatusEntity.class);
			revMainStatus = view.getRev();
			// Two source flags are merged into each sub value with bitwise OR, so a bit set in
			// either field stays set: rev 1, res 2 and remi 4 give sub status 6.
			revSubStatus = view.getRes()|view.getRemi();
			revMainType = view.getMt();
			revSubType = view.getSt()|view.getMit();
			setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
			LogManager.d(TAG, "revMainStatus="+revMainStatus+" revSubStatus="+revSubStatus+" revMainType="+revMainType+" revSubType="+revSubType);
		}
		return 0;
	}
	/**
	 * Pushes the status to the live pager on the BaseBiz executor; the mode is read when this is
	 * called, while the pager is read inside the task and skipped if null.
	 */
	public void setRevAlarmStatus(final int revMainStatus,final int revSubStatus,final int revMainType,final int revSubType){
		if(mVideoFrameType==VideoFrameType.SINGLE){
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if(mSingleViewPager == null){
						return;
					}
					mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				}
			});
		}else if(mVideoFrameType==VideoFrameType.GROUP){
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if(mGroupViewPager == null){
						return;
					}
					mGroupViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
				}
			});
		}
	}
	/**
	 * channel must be a valid index into the array; after onDestroy the null array makes this a
	 * no-op.
	 */
	public void setVideoMute(int channel,boolean isMute){
		if(previewBizImplArray !=null && previewBizImplArray[channel] !=null){
			previewBizImplArray[channel].setMute(isMute);
		}
	}
	/**
	 * This and the receivers below ignore their data, and those returning int return 0; only
	 * receiveSessionInfo and receiveParameter act on incoming messages.
	 */
	@Override
	public void InputAudioData(int arg0, byte[] arg1, int arg2) {

	}
	@Override
	public int receiveAccelerateInfo(AccelInfo arg0) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAccelFrame(int arg0, BlackBoxAccelFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxAlarmFrame(int arg0, BlackBoxAlarmFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxGpsFrame(int arg0, BlackBoxGpsFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveBlackBoxStateFrame(int arg0, BlackBoxStateFrame[] arg1) {
		return 0;
	}
	@Override
	public int receiveChnConfigInfo(int arg0, String[] arg1) {
		return 0;
	}
	@Override
	public int receiveEventStatusInfo(int arg0, int arg1, int arg2) {
		return 0;
	}
	@Override
	public int receiveFrameData(int arg0, int arg1, int arg2, int arg3, int arg4, long arg5) {
		return 0;
	}
	@Override
	public int receiveGPSInfo(SimpleGPSInfo arg0) {
		return 0;
	}
	@Override
	public int receiveHearbeatInfo(int arg0) {
		return 0;
	}
	@Override
	public int receiveIOStatusInfo(IOInfo[] arg0, AccInfo arg1, PluseInfo arg2) {
		return 0;
	}
	@Override
	public int receiveOBDInfo(OBDInfo arg0) {
		return 0;
	}
	@Override
	public int receivePBInfo(PBInfo arg0) {
		return 0;
	}
	@Override
	public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
		return 0;
	}
	@Override
	public int receivePunchCardInfo(PunchCardInfo arg0) {
		return 0;
	}
	@Override
	public int receiveSensorInfo(SensorInfo arg0) {
		return 0;
	}
	@Override
	public int receiveStateInfo(StateInfo arg0) {
		return 0;
	}
	@Override
	public int receiveTransData(byte[] arg0, int arg1) {
		return 0;
	}
	@Override
	public int receiveVehicleInfo(VehicleInfo arg0) {
		return 0;
	}
	@Override
	public int receiveX6Info(X6Info arg0) {
		return 0;
	}
}
