/*
 * Runs the live video preview for one device account and swaps a child pager between a
 * single-channel view and a grid of channels inside R.id.preview_container. initPlay creates one
 * IPreviewBiz per channel, and from then on queued BaseBiz.executeSingle tasks play, pause or
 * switch each channel between main and sub stream. Which channels run is set by bitmasks in which
 * bit i stands for channel i. Decoded RGB frames arrive through RealPlayRGBFrame, are held per
 * channel by RGBFrameIdleThread and are handed to whichever pager is current. Device callbacks,
 * registered in initPlay and removed in exit, feed record status, GPS, acceleration, sensor,
 * vehicle and state data to the pagers and can change the enabled channels. The lifecycle runs
 * onCreate, onCreateView, a delayed initPlay and finally onDestroy, which stops the frame thread
 * and calls exit to stop every stream.
 */
package com.valrivio.mdvr.direct.fragment.live;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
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
import com.valrivio.mdvr.direct.FullScreenPreviewActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.entity.DevStatusInfoEntity;
import com.valrivio.mdvr.direct.util.FormatAndTransitUtil;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.biz.IPreviewBiz;
import com.valrivio.mdvr.direct.video.preview.biz.PreviewBizImpl;
import com.valrivio.mdvr.direct.video.preview.entity.Account;
import com.valrivio.mdvr.direct.video.preview.entity.RecordStatusEntity;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;

/**
 * The fragment is its own focus, frame-change and page-change listener for the child pagers it
 * creates. It is also passed to every PreviewBizImpl it constructs, so stream, audio and device
 * callbacks all land in the methods below.
 */
public class FragmentLiveVideoView extends Fragment implements VideoView.OnVideoFrameFocusListener, OnVideoFrameChangedListener, RealPlayInterface, AudioTrackInterface,
        OnVideoPageChangeListener, IRegisterIOTCListener {
    private static final String TAG = "FragmentLiveVideoView";
    /**
     * This is a compile-time switch. While it is true, every guarded LogManager call runs,
     * including the per-packet log in InputAudioData.
     */
    private static final boolean DEBUG = true;
    /** @see com.valrivio.mdvr.direct.fragment.live.FragmentLiveVideoView#onCreate(android.os.Bundle) **/
    public static final String ACCOUNT = "account";
    private static final String CURRENT_CHANNEL = "currentChannel";

    /**
     * The Bundle key for the frame type id. onCreate compares the stored int with
     * VideoFrameType.SINGLE.get() and treats any other value as GROUP.
     */
    private static final String VIDEO_FRAME_TYPE = "videoFrameType";

    /**
     * The channel enable bitmask, where bit i set means channel i is enabled. For example, 5
     * (binary 101) enables channels 0 and 2. The frame thread drops frames for channels whose bit
     * is clear, and setVideoActiveChannelChange and receiveParameter rewrite it.
     */
    private int mActiveChannel;
    private Account mAccount;
    /**
     * The current layout. It starts as GROUP, is replaced in onCreate from the arguments, and
     * changes whenever a different pager is committed, so every stream and frame routing decision
     * below reads it.
     */
    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
    /**
     * The index of the focused channel. It is the only channel unmuted when sound is on and gets
     * the highlighted frame in grid mode. checkCurrentChannel may set it to -1 when no channel is
     * enabled.
     */
    private int mFocusChannel = 0;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    /**
     * One stream controller per channel, indexed by channel number. It is null until initPlay runs
     * and null again after exit, so code that runs outside that window must check it before
     * indexing.
     */
    private IPreviewBiz[] previewBizImplArray;
    /**
     * The channel count, captured in onCreate before RGBFrameIdleThread is built. That thread
     * sizes all its per-channel arrays from it in its field initializers, so a later change would
     * not resize them.
     */
    private int mChannels;
    /**
     * 1 when only key frames are requested and 0 otherwise. It is handed to playVideo and
     * switchStream as the frame mode.
     */
    private int mFrameMode;
    private RGBFrameIdleThread mRGBFrameIdleThread;

    /**
     * Record and alarm status values. They are seeded from the account in onCreate, overwritten by
     * SENDRECORDSTATUS in receiveParameter, and given to every child pager when it is created.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;
    private boolean isShowOSD;
    private boolean isMute;
    private boolean isIFrame;

    /**
     * The number of set bits in mActiveChannel, counted by setActiveChannel. A count of exactly 1
     * selects the main stream in grid mode, and only a count above 12 turns on the per-page stream
     * switching in onVideoPageChangeListener.
     */
    private int mActiveChannelCount;
    private MyApp mMyApp;

    private VideoView.OnVideoFrameFocusListener onVideoFrameFocusListener;
    private FullScreenPreviewActivity mFullScreenPreviewActivity;

    /**
     * Packs the start state into the arguments Bundle that onCreate reads back. activeChannel is
     * the enable bitmask, currentChannel the focused channel index, and isIFrame selects
     * key-frame-only playback. The string keys must match the ones read in onCreate exactly.
     */
    public static FragmentLiveVideoView newInstance(Account account, int videoFrameType, int currentChannel, int mActiveChannel, boolean showOSD, boolean isMute, boolean
            isIFrame) {
        FragmentLiveVideoView fragmentLiveVideoView = new FragmentLiveVideoView();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ACCOUNT, account);
        bundle.putInt("currentChannel", currentChannel);
        bundle.putInt(VIDEO_FRAME_TYPE, videoFrameType);
        bundle.putInt("activeChannel", mActiveChannel);
        bundle.putBoolean("showosd", showOSD);
        bundle.putBoolean("isMute", isMute);
        bundle.putBoolean("isIFrame", isIFrame);
        fragmentLiveVideoView.setArguments(bundle);
        return fragmentLiveVideoView;
    }

    private FragmentPreviewSingleViewPager mSingleViewPager;
    private FragmentgPreviewVideoViewPager mFragmentgPreviewVideoViewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The Bundle from newInstance supplies all of the state. mAccount is later read without a
        // null check, so the fragment must be created through newInstance.
        LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        isDestory = false;
        mMyApp = MyApp.newInstance();
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            this.mAccount = bundle.getParcelable(ACCOUNT);
            this.revMainStatus = mAccount.getRevMainStatus();
            this.revSubStatus = mAccount.getRevSubStatus();
            this.revMainType = mAccount.getRevMainType();
            this.revSubType = mAccount.getRevSubType();
            // Only the SINGLE id selects the single layout. Any other stored int, including 0 when
            // the key is missing, falls back to GROUP.
            int videoFrameTypeId = bundle.getInt(VIDEO_FRAME_TYPE);
            if (videoFrameTypeId == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP;
            }
            this.mFocusChannel = bundle.getInt("currentChannel");
            mActiveChannel = bundle.getInt("activeChannel");
            // This must follow the read of activeChannel so that mActiveChannelCount counts the
            // new mask rather than the default 0.
            setActiveChannel();
            this.isShowOSD = bundle.getBoolean("showosd");
            this.isMute = bundle.getBoolean("isMute");
            this.isIFrame = bundle.getBoolean("isIFrame");
            if (isIFrame) {
                mFrameMode = 1;// 关键帧
            } else {
                mFrameMode = 0;
            }
            // mChannels is assigned before the thread is constructed, because RGBFrameIdleThread's
            // field initializers allocate arrays of length mChannels. With 0 here, every decode
            // call would index an empty array.
            mChannels = mAccount.getChannel();
           
            mRGBFrameIdleThread = new RGBFrameIdleThread();
            mRGBFrameIdleThread.start();
            if (DEBUG) LogManager.d(TAG, mAccount.getUsername() + "," + mAccount.getIp() + "," + mAccount.getPort() + "," + mAccount
                    .getChannel() + mAccount.getRevMainStatus() + "," + mAccount.getRevSubStatus() + mAccount.getRevMainType() + "," + mAccount.getRevSubType());
        }
        // Using the child manager keeps the pagers nested inside this fragment, so they are
        // replaced and restored together with it.
        this.mFragmentManager = getChildFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(DEBUG)LogManager.v(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.live_video_preview, container, false);
        // On restore, no pager is built here. The child FragmentManager restores its own
        // fragments, while the pager fields of this new instance stay null until a later swap
        // assigns them.
        if (savedInstanceState == null) {
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                // The single pager opens at mFocusChannel, gets this fragment as parent and page
                // listener, and is handed the current record and alarm status before it is
                // committed.
                mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mAccount.getChannel(), mFocusChannel, mActiveChannel, false,1);
                mSingleViewPager.setmParentFragment(this);
                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.preview_container, mSingleViewPager);
                mFragmentTransaction.commit();
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                // The grid pager is told about OSD twice, through newInstance and through
                // setShowOSD, and then receives the record and alarm status like the single pager.
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, mActiveChannel, false,1, isShowOSD);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.setShowOSD(isShowOSD);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();
            }
        }
        // commit only schedules the transaction, so initPlay is posted 10 ms later to let the
        // pager attach first. isDestory skips it when the fragment was destroyed in the meantime.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isDestory)initPlay();
            }
        }, 10);

        return view;
    }

    /**
     * Creates one PreviewBizImpl per channel and starts all of them, leaving only the visible ones
     * running. For example, in grid mode with page mask 5 (binary 0101) on four channels, channels
     * 0 and 2 call playVideo, while channels 1 and 3 call playVideo and then pause.
     */
    private void initPlay() {
        // Re-applying the focus schedules the 100 ms highlight and mute refresh. That refresh runs
        // after previewBizImplArray is assigned below, so it can set each channel's mute.
        setmFocusChannel(mFocusChannel);
        // From here on, device callbacks reach the receive methods of this fragment. exit removes
        // the registration.
        PreviewBizImpl.registerIOTCListener(this);
        if (DEBUG) LogManager.d(TAG, "mFocusChannel=" + mFocusChannel);

        // Reads the grid pager only when it exists. In SINGLE mode this pager is not created in
        // onCreateView, so the mask stays 0 there.
        int getmIndex = mFragmentgPreviewVideoViewPager == null ? 0 : mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
        int activeChannel = mFragmentgPreviewVideoViewPager == null ? 0 : mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
        // The array length follows the account's channel count. The frame thread, by contrast, was
        // sized from mChannels in onCreate from the same account.
        previewBizImplArray = new PreviewBizImpl[mAccount.getChannel()];
       
        for (int i = 0; i < mAccount.getChannel(); i++) {
        	
            if (mVideoFrameType == VideoFrameType.GROUP) {// 网格进来的 进行多视频取流，视频数量由设备接口决定
                // Grid cells request the sub stream. This fragment is passed as both callback
                // arguments, so each channel reports back here.
                final IPreviewBiz previewBiz = new PreviewBizImpl(i, StreamType.SUB_STREAM_TYPE, this, this);
                previewBizImplArray[i] = previewBiz;
                // The frame mode is copied into a final local, so each queued task uses the mode
                // in force when it was queued, even if setIFrame changes mFrameMode before the
                // task runs.
                final int previewFrameMode = mFrameMode;
                if ((activeChannel >> i & 1) == 1) {// 该路摄像头显示
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.playVideo(previewFrameMode);
                        }
                    });
                } else {
                    // Channels outside the current page are started as well, then paused in the
                    // same task, so pause always follows playVideo for that channel.
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                        	
                            previewBiz.playVideo(previewFrameMode);
                            previewBiz.pause();
                           
                        }
                    });
                }

            } else if (mVideoFrameType == VideoFrameType.SINGLE) {// 单个大图进来的，只做一路取流
                // In single mode every channel uses the main stream, and only the focused one is
                // left running.
                final IPreviewBiz previewBiz = new PreviewBizImpl(i, StreamType.MAIN_STREAM_TYPE, this, this);
                previewBizImplArray[i] = previewBiz;
                final int previewFrameMode = mFrameMode;
                if (i == mFocusChannel) {// 当前焦点channel
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.playVideo(previewFrameMode);
                        }
                    });
                } else {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.playVideo(previewFrameMode);
                            previewBiz.pause();
                        }
                    });
                }
            }
        }

        // The OSD switch is applied on the worker queue after the play tasks. mProfileImpl is
        // created lazily here and in setOSDShow, whichever runs first.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (mProfileImpl == null) {
                    mProfileImpl = new ProfileImpl();
                }
                if (isShowOSD) {// 显示osd
                    mProfileImpl.setOSDSwitch(true);
                } else {
                    mProfileImpl.setOSDSwitch(false);
                }
                if (DEBUG) LogManager.d(TAG, "mIOStatusInfo=" + mProfileImpl.queryIOStatusInfo()[0]);
            }
        });

        // Lets the host activity apply its mute setting once the streams have been queued.
        // onDestroy clears this reference.
        if (mFullScreenPreviewActivity != null)
            mFullScreenPreviewActivity.initPlayMute();
    }

    @Override
    public void onAttach(Activity activity) {
        LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
        // The host must be a FullScreenPreviewActivity. Any other activity makes this cast throw
        // ClassCastException.
        mFullScreenPreviewActivity = (FullScreenPreviewActivity) activity;
    }

    /**
     * Set by exit. Once true, RealPlayRGBFrame stops passing frames to the frame thread.
     */
    private boolean isExiting = false;
    private IProfilebiz mProfileImpl;
    private OnVideoFrameChangedListener onVideoFrameChangedListener;
    /**
     * Bound to the looper of the thread that constructs the fragment. setmFocusChannel posts its
     * delayed highlight and mute work here.
     */
    private Handler mHandler = new Handler();

    /**
     * Stops all device interaction. It marks the fragment as exiting, unregisters the callbacks,
     * queues the OSD switch-off and a stopVideo for every channel, and then drops the references
     * to the pagers, the controllers and the fragment manager.
     */
    public void exit() {
        isExiting = true;
        PreviewBizImpl.unregisterIOTCListener(this);
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (mProfileImpl != null) {
                    mProfileImpl.setOSDSwitch(false);
                    mProfileImpl = null;
                }
            }
        });
        // Each task captures its controller in a final local. Because of this, nulling
        // previewBizImplArray further down does not affect stop tasks that are already queued.
        if (previewBizImplArray != null) {
            for (int i = 0; i < previewBizImplArray.length; i++) {
                final IPreviewBiz previewBiz = previewBizImplArray[i];
                BaseBiz.executeSingle(new Runnable() {
                    @Override
                    public void run() {
                        previewBiz.stopVideo();
                    }
                });
            }
        }
        // After this point, any method that starts a transaction or reads a pager must not be
        // called, because the fragment manager and pager references are null.
        mSingleViewPager = null;
        mFragmentgPreviewVideoViewPager = null;
        previewBizImplArray = null;
        mFragmentTransaction = null;
        mFragmentManager = null;
    }

    @Override
    public void onDestroy() {
        // The frame thread is told to leave its loop before exit runs. isDestory keeps a
        // still-pending initPlay from starting new streams.
        LogManager.v(TAG, "onDestroy()");
        super.onDestroy();
        mRGBFrameIdleThread.exitThread();
        mRGBFrameIdleThread = null;
        mFullScreenPreviewActivity = null;
        isDestory = true;
        exit();
    }
    
    /**
     * Unmuting affects only the focused channel, while muting reaches every channel. The unmute
     * path relies on setmFocusChannel having already muted the other channels.
     */
    public void setMute(final boolean isMute) {

        this.isMute = isMute;
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                // The task may run before initPlay or after exit, when the array is null, and then
                // it does nothing.
                if (previewBizImplArray == null || previewBizImplArray.length <= 0) {
                    return;
                }
                if (!isMute) {
                    if (previewBizImplArray[mFocusChannel] == null) {
                        return;
                    }
                    previewBizImplArray[mFocusChannel].setMute(isMute);
                } else {
                    for (int i = 0; i < previewBizImplArray.length; i++) {
                        if (previewBizImplArray[i] == null) {
                            continue;
                        }
                        previewBizImplArray[i].setMute(isMute);
                    }
                }
            }
        });
    }

    /**
     * Stores the OSD flag and applies it to the device on the worker queue, then rearranges the
     * streams. Turning OSD on forces the grid layout and uses sub streams for the visible page.
     * Turning it off in grid mode keeps the grid but may move a lone enabled channel to the main
     * stream.
     */
    public void setOSDShow(final boolean isShowOSD) {
        LogManager.v(TAG, "setOSDShow(" + isShowOSD + ")");
        this.isShowOSD = isShowOSD;
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (mProfileImpl == null) {
                    mProfileImpl = new ProfileImpl();
                }
                if (isShowOSD) {// 显示osd
                    mProfileImpl.setOSDSwitch(true);
                } else {
                    mProfileImpl.setOSDSwitch(false);
                }
            }
        });

        // Turning OSD on always ends in the grid layout. If the layout was single, the grid pager
        // is rebuilt and the activity is told that the channel view changed.
        if (isShowOSD) {
            if (mVideoFrameType != VideoFrameType.GROUP) {// 如果当前不是网格显示、就替换成网格显示
                mVideoFrameType = VideoFrameType.GROUP;
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, mActiveChannel, false,1, isShowOSD);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();
                // 通道变化

                ((FullScreenPreviewActivity) getActivity()).changeGroupViewChannelView();

            } else {// 当前为网格显示、不替换视图，只通知视图更新
                if (mFragmentgPreviewVideoViewPager == null) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, mActiveChannel, false,1, isShowOSD);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setShowOSD(isShowOSD);
                }

            }
            // The 500 ms delay gives the new grid pager time to settle before its page index and
            // page mask are read. Channels in the mask switch to the sub stream and the rest are
            // paused.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int getmIndex = mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
                    int activeChannel = mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
                    for (int i = 0; i < mAccount.getChannel(); i++) {
                        if (mVideoFrameType == VideoFrameType.GROUP) {// 网格进来的 进行多视频取流，视频数量由设备接口决定
                            final IPreviewBiz previewBiz = previewBizImplArray[i];

                            if ((activeChannel >> i & 1) == 1) {
                                BaseBiz.executeSingle(new Runnable() {
                                    @Override
                                    public void run() {
                                        previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                                    }
                                });
                            } else {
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
            }, 500);
        } else {
            // 判断当前是不是网格显示
            if (mVideoFrameType == VideoFrameType.GROUP) {
                // With no grid pager there is no page mask to act on, so the OSD flag is only
                // stored.
                if (mFragmentgPreviewVideoViewPager == null) {
                    return;
                }
                mFragmentgPreviewVideoViewPager.setShowOSD(isShowOSD);
                // The page mask decides which channels run. For example, with mask 3 (binary 11)
                // and two enabled channels, channels 0 and 1 switch to the sub stream and the
                // others pause.
                int getmIndex = mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
                int activeChannel = mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
                for (int i = 0; i < mAccount.getChannel(); i++) {
                    if (mVideoFrameType == VideoFrameType.GROUP) {// 网格进来的 进行多视频取流，视频数量由设备接口决定
                        final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if ((activeChannel >> i & 1) == 1) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    // This check reads the field when the task runs. If exactly
                                    // one channel is enabled it fills the screen, so the main
                                    // stream is requested instead of the sub stream.
                                    if (mActiveChannelCount == 1) {// 启用的摄像头只有一路，就取主码流
                                        previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
                                    } else {
                                        previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                                    }
                                }
                            });
                        } else {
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
        }

    }

    /**
     * 设置启用的通道
     *
     * @param activeChannel 启用的通道
     */
    public void setEnableChannel(int activeChannel) {
        // Replaces the enable mask and always rebuilds the grid pager with it, even when the grid
        // is already shown. It then notifies the activity and re-targets streams after 500 ms.
        // receiveParameter calls this on the UI thread.
        this.mActiveChannel = activeChannel;
        mVideoFrameType = VideoFrameType.GROUP;
        mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, activeChannel, false,1, isShowOSD);
        mFragmentgPreviewVideoViewPager.setmParentFragment(this);
        mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
        mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
        mFragmentTransaction.commit();

        // 通道变化
        ((FullScreenPreviewActivity) getActivity()).changeGroupViewEnableChannelView(activeChannel);

        // The delay lets the replaced pager attach before getmIndex and getActiveChannelByIndex
        // are read. Visible channels take the sub stream and all others pause.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int getmIndex = mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
                int activeChannelByIndex = mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
                for (int i = 0; i < mAccount.getChannel(); i++) {
                    if (mVideoFrameType == VideoFrameType.GROUP) {// 网格进来的 进行多视频取流，视频数量由设备接口决定
                        final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if ((activeChannelByIndex >> i & 1) == 1) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                                }
                            });
                        } else {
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
        }, 500);

    }

    /**
     * 设置是否只显示关键帧
     *
     * @param isIFrame 是关键帧
     */
    public void setIFrame(boolean isIFrame) {
        // Re-requests every channel's stream with the new frame mode, keeping each channel's
        // current main or sub choice and its running or paused state.
        LogManager.d(TAG, "setIFrame(" + isIFrame + ")");
        this.isIFrame = isIFrame;
        if (isIFrame) {
            mFrameMode = 1;// 关键帧
        } else {
            mFrameMode = 0;
        }
        // Without a grid pager the mask is 0, so in grid mode every channel lands in the paused
        // branch.
        int getmIndex = mFragmentgPreviewVideoViewPager == null ? 0 : mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
        int activeChannel = mFragmentgPreviewVideoViewPager == null ? 0 : mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
        for (int i = 0; i < mAccount.getChannel(); i++) {
            if (mVideoFrameType == VideoFrameType.GROUP) {// 网格进来的 进行多视频取流，视频数量由设备接口决定
                final IPreviewBiz previewBiz = previewBizImplArray[i];
                final int previewFrameMode = mFrameMode;
                if ((activeChannel >> i & 1) == 1) {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            // Matches setOSDShow's rule: a single enabled channel gets the main
                            // stream at the new frame mode, and several enabled channels share sub
                            // streams.
                            if (mActiveChannelCount == 1) {// 启用的摄像头只有一路，就取主码流
                                previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE, previewFrameMode);
                            } else {
                                previewBiz.switchStream(StreamType.SUB_STREAM_TYPE, previewFrameMode);
                            }
                        }
                    });
                } else {
                    // Hidden grid channels are switched first and then paused, so their stream
                    // already carries the new frame mode when they are later resumed.
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.switchStream(StreamType.SUB_STREAM_TYPE, previewFrameMode);
                            previewBiz.pause();
                        }
                    });
                }

            } else if (mVideoFrameType == VideoFrameType.SINGLE) {// 单个大图进来的，只做一路取流
                // In single mode every channel moves to the main stream at the new mode, and all
                // but the focused channel are paused right after.
                final IPreviewBiz previewBiz = previewBizImplArray[i];
                final int previewFrameMode = mFrameMode;
                if (i == mFocusChannel) {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE, previewFrameMode);
                        }
                    });
                } else {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE, previewFrameMode);
                            previewBiz.pause();
                        }
                    });
                }
            }

        }
    }

    @Override
    public void onVideoFrameChangedListener(final int channel, final VideoFrameType videoFrameType) {
        // Called by a pager when the user switches between single and grid. It rebuilds the pager
        // for the requested type, focused on channel, and after 500 ms re-targets streams,
        // forwards the change and moves the focus.
        LogManager.d(TAG, "onVideoFrameChangedListener(" + channel + "," + videoFrameType + ")");

        // With one enabled channel, single mode and OSD hidden, the request is ignored. The
        // layout, streams and focus stay as they are, and the outer listener is not told.
        if (mActiveChannelCount == 1 && mVideoFrameType == VideoFrameType.SINGLE && !isShowOSD) {
            return;
        }
        this.mVideoFrameType = videoFrameType;
        if (mVideoFrameType == VideoFrameType.SINGLE) {// 单个显示、
            mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mAccount.getChannel(), channel,
                    mActiveChannel, false,1);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.preview_container, mSingleViewPager);
            mFragmentTransaction.commit();

        } else if (mVideoFrameType == VideoFrameType.GROUP) {// 网格显示
            mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(),
                    channel, mActiveChannel, false,1, isShowOSD);
            mFragmentgPreviewVideoViewPager.setmParentFragment(this);
            mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
            mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType,
                    revSubType);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
            mFragmentTransaction.commit();

        }

        // The streams are re-targeted only after the new pager has had 500 ms to attach. In grid
        // mode the current page mask decides, and in single mode only the given channel runs, on
        // the main stream.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int getmIndex = mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
                int activeChannel = mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
                for (int i = 0; i < mAccount.getChannel(); i++) {

                    if (mVideoFrameType == VideoFrameType.GROUP) {
                        final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if ((activeChannel >> i & 1) == 1) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                                }
                            });
                        } else {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.pause();
                                }
                            });
                        }
                    } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                        final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if (i == channel) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
                                }
                            });
                        } else {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.pause();
                                }
                            });
                        }
                    }
                }

                // The outer listener hears about the change before the focus moves, and it
                // receives the type that was requested rather than the one stored before.
                if (onVideoFrameChangedListener != null) {
                    onVideoFrameChangedListener.onVideoFrameChangedListener(channel, videoFrameType);
                }
                setmFocusChannel(channel);
            }
        }, 500);
    }

    private void setActiveChannel() {
    	
    	// Counts over MyApp's channel count rather than the account's. For example, with 4
    	// channels and mask 13 (binary 1101), mActiveChannelCount becomes 3.
    	int cn = mMyApp.getChannel();
    	
    	
        mActiveChannelCount = 0;
        for (int i = 0; i < cn; i++) {
            if ((mActiveChannel >> i & 1) == 1) {
            	mActiveChannelCount++;
            }
        }
    }

    /**
     * 设置启用的通道
     *
     * @param activeChannel 启用的通道
     * @param applyAll      是否修改所有 true 修改所有 false 只修改当前选中的
     */
    public void setVideoActiveChannelChange(final int activeChannel, boolean applyAll, int currentChannel, int comeInChannel) {
        // Applies a new enable mask and recounts the enabled channels. With applyAll the grid
        // layout is forced. Otherwise a single view is rebuilt at comeInChannel, or the grid pager
        // is updated in place. After 500 ms the streams follow and the focus moves to
        // comeInChannel.
        LogManager.d(TAG, "setVideoActiveChannelChange(" + activeChannel + ")");
        this.mActiveChannel = activeChannel;
        setActiveChannel();
        // applyAll always ends in the grid. An existing grid pager is updated through its own
        // setVideoActiveChannelChange instead of being replaced.
        if (applyAll) {// 修改所有
            if (mVideoFrameType != VideoFrameType.GROUP) {// 如果当前不是网格显示、就替换成网格显示
                mVideoFrameType = VideoFrameType.GROUP;
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, activeChannel, false,1, isShowOSD);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();
            } else {// 当前为网格显示、不替换视图，只通知视图更新
                if (mFragmentgPreviewVideoViewPager == null) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mAccount.getChannel(), mFocusChannel, activeChannel, false,1, isShowOSD);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setVideoActiveChannelChange(activeChannel, applyAll, currentChannel, comeInChannel);
                }
            }
        } else {// 修改当前选择
            // Outside applyAll, a single view is rebuilt around comeInChannel with the new mask,
            // so the pager opens on that channel.
            if (mVideoFrameType == VideoFrameType.SINGLE) {// 单个显示、
                mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mAccount.getChannel(), comeInChannel,
                        activeChannel, false,  1);
                mSingleViewPager.setmParentFragment(this);
                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.preview_container, mSingleViewPager);
                mFragmentTransaction.commit();

            } else if (mVideoFrameType == VideoFrameType.GROUP) {// 网格显示
                if (mFragmentgPreviewVideoViewPager == null) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(
                            mAccount.getChannel(), mFocusChannel, activeChannel, false, 1, isShowOSD);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType,
                            revSubType);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.preview_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setVideoActiveChannelChange(activeChannel, applyAll, currentChannel, comeInChannel);
                }

            }
        }

        // The mask read here is the pager's current page mask, not the activeChannel parameter
        // that it shadows. The main stream is chosen only when exactly one channel is enabled.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int getmIndex = mFragmentgPreviewVideoViewPager.getmIndex();// 0为第一页 1为第二页
                int activeChannel = mFragmentgPreviewVideoViewPager.getActiveChannelByIndex(getmIndex);
                for (int i = 0; i < mAccount.getChannel(); i++) {

                    if (mVideoFrameType == VideoFrameType.GROUP) {
                        final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if ((activeChannel >> i & 1) == 1) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    if (mActiveChannelCount == 1) {// 启用的摄像头只有一路，就取主码流
                                        LogManager.d(TAG, "switchStream(MAIN_STREAM_TYPE)");
                                        previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
                                    } else {
                                        LogManager.d(TAG, "switchStream(SUB_STREAM_TYPE)");
                                        previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                                    }
                                }
                            });
                        } else {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.pause();
                                }
                            });
                        }
                    } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                         final IPreviewBiz previewBiz = previewBizImplArray[i];

                        if (i == comeInChannel) {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
                                }
                            });
                        } else {
                            BaseBiz.executeSingle(new Runnable() {
                                @Override
                                public void run() {
                                    previewBiz.pause();
                                }
                            });
                        }
                    }
                }
                // The focus moves to comeInChannel only after the streams have been queued, so the
                // 100 ms mute refresh in setmFocusChannel applies to the new layout.
                setmFocusChannel(comeInChannel);
            }
        }, 500);
    }

    @Override
    public void InputAudioData(int channel, byte[] audiodata, int length) {
        // Audio data is only logged here. What is heard is controlled through each controller's
        // setMute.
        if (DEBUG) LogManager.d(TAG, "InputAudioData(" + channel + ") mFocusChannel=" + mFocusChannel);
    }

    @Override
    public void RealPlayRGBFrame(int channel, byte[] RGBBuffer, int Width, int Height) {
        // Frames for channel numbers outside the account's range are dropped, as is everything
        // after exit or after onDestroy has nulled the thread.
        if (channel >= 0 && channel < mAccount.getChannel()) {
            if (!isExiting) {
                if (mRGBFrameIdleThread != null) {
                    mRGBFrameIdleThread.decode(channel, RGBBuffer, Width, Height);
                }
            }
        }
    }

    /**
     * False from onCreate and true from onDestroy. The delayed initPlay checks it so that no
     * streams start on a destroyed fragment.
     */
    private boolean isDestory;

    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener onVideoFrameChangedListener) {
        this.onVideoFrameChangedListener = onVideoFrameChangedListener;
    }

    public void setGesture(boolean isGesture) {
        if (mSingleViewPager != null) {
            mSingleViewPager.setGesture(isGesture);
        }
    }

    public IPreviewBiz[] getPreviewBizImplArray() {
        // This returns the field itself. It is null before initPlay and after exit, and any caller
        // that writes to it changes this fragment's state.
        return previewBizImplArray;
    }

    private OnVideoPageChangeListener onVideoPageChangeListener;

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    public VideoFrameType getmVideoFrameType() {
        return mVideoFrameType;
    }

    /**
     * A per-channel single-slot buffer between the stream callback and the pagers. decode copies a
     * frame into a free slot and marks it busy, and run delivers busy slots to the current pager
     * and frees them. Frames that arrive while a slot is still busy are dropped, so each channel
     * holds at most one pending frame.
     */
    private class RGBFrameIdleThread extends Thread {
        private volatile boolean mExit = false;
        private int index = 0;

        /**
         * true means the slot is free to receive a frame, and false means a copied frame is
         * waiting for run to deliver it.
         */
        private boolean[] mIdle = new boolean[mChannels]; // FALSE-新数据刚建立未被解码
        private byte[][] mRotateData = new byte[mChannels][]; // RGB数据的缓冲区
        private int[] mWidth = new int[mChannels];
        private int[] mHeight = new int[mChannels];

        /**
         * Every slot starts free, so the first frame of each channel is accepted.
         */
        public RGBFrameIdleThread() {
            for (index = 0; index < mChannels; index++) {
                mIdle[index] = true;
            }
        }

        public void exitThread() {
            mExit = true;
        }

        /**
         * mExit is cleared after the thread starts. A thread that was stopped with exitThread is
         * never restarted, because onDestroy drops the reference.
         */
        public synchronized void start() {
            super.start();
            mExit = false;
        }

        public void decode(int channel, byte[] RGBBuffer, int Width, int Height) {
            // A busy slot means the previous frame has not been delivered yet, so this frame is
            // discarded rather than queued.
            if (mIdle[channel] == false)
                return;

            // A frame with zero width or height is ignored and leaves the slot free.
            if (Width != 0 && Height != 0) {
                // The buffer is reused while frame sizes stay the same and reallocated when the
                // length changes, so the copy below never overruns it.
                if (mRotateData[channel] == null || mRotateData[channel].length != RGBBuffer.length) {
                    mRotateData[channel] = new byte[RGBBuffer.length];
                }
                System.arraycopy(RGBBuffer, 0, mRotateData[channel], 0, mRotateData[channel].length);
                mWidth[channel] = Width;
                mHeight[channel] = Height;
                // Marking the slot busy last publishes the frame only after the data, width and
                // height are all in place.
                mIdle[channel] = false;
            }
        }

        /**
         * Returns true when no channel has a pending frame. run uses this to sleep instead of
         * scanning.
         */
        public boolean isAllIdle() {
            for (index = 0; index < mChannels; index++) {
                if (mIdle[index] == false)
                    return false;
            }
            return true;
        }

        public void run() {
            LogManager.v(TAG, "[RGBFrameIdleThread] runnable");

            int index = 0;
            while (mExit == false) {
                // When no frames are pending the loop sleeps 10 ms per pass. An interrupt is
                // printed and the loop keeps going.
                if (isAllIdle()) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                for (index = 0; index < mChannels; index++) {
                    if (mIdle[index] == false) {
                        // 判断channel是否启用
                        if ((mActiveChannel >> index & 1) == 0) {
                            // Frames for channels that are clear in mActiveChannel are dropped by
                            // freeing the slot without delivering.
                            mIdle[index] = true; //启用的通道进行解码、未启用的进行丢包
                            continue;
                        }
                        // In single mode only the focused channel is drawn. Frames for any other
                        // channel are freed undelivered.
                        if (mVideoFrameType == VideoFrameType.SINGLE) {// 单路
                            if (index == mFocusChannel) {// 焦点摄像机视频显示
                                // The field is read once into a local, so a concurrent swap to
                                // another pager cannot null it between the check and the call.
                                FragmentPreviewSingleViewPager singlePager = mSingleViewPager;
                                if (singlePager != null) {
                                    singlePager.RealPlayRGBFrame(index, mRotateData[index], mWidth[index], mHeight[index]);
                                } else {
                                    // With no single pager the scan stops and the slot stays busy,
                                    // so the frame is retried on the next pass.
                                    break;
                                }
                                mIdle[index] = true;

                            } else {// 不是焦点摄像机
                                mIdle[index] = true;
                            }
                        } else if (mVideoFrameType == VideoFrameType.GROUP) {// 多路视频显示
                            // In grid mode a frame is drawn only if its channel is in the current
                            // page's mask. Either way the slot is freed afterwards.
                            FragmentgPreviewVideoViewPager groupPager = mFragmentgPreviewVideoViewPager;
                            if (groupPager != null) {// 多路视频显示
                                int getmIndex = groupPager.getmIndex();// 0为第一页 1为第二页
                                int activeChannel = groupPager.getActiveChannelByIndex(getmIndex);
                                if ((activeChannel >> index & 1) == 1) {// 启用的显示
                                    groupPager.RealPlayRGBFrame(index, mRotateData[index], mWidth[index], mHeight[index]);
                                    mIdle[index] = true;
                                } else {
                                    mIdle[index] = true;
                                }
                            } else {
                                // With no grid pager yet, the scan stops and pending frames wait
                                // for the next pass.
                                break;
                            }
                        }

                    }
                }

            }
        }
    }

    /**
     * Highlights one channel's frame in grid mode only. It does nothing in single mode or before a
     * grid pager exists. setmFocusChannel calls it for the focused channel.
     */
    public void setCheckedChannelFrameColor(int mFocusChannel) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // 判断是否已经实例化了
            if (mFragmentgPreviewVideoViewPager != null) {
                mFragmentgPreviewVideoViewPager.setCheckedChannelFrameColor(mFocusChannel);
            } else {
                return;
            }
        }
    }

    /**
     * The counterpart of setCheckedChannelFrameColor, called for every channel except the focused
     * one. It also acts only in grid mode with a pager present.
     */
    public void restoreCheckedChannelFrameColor(int mFocusChannel) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            // 判断是否已经实例化了
            if (mFragmentgPreviewVideoViewPager != null) {
                mFragmentgPreviewVideoViewPager.restoreCheckedChannelFrameColor(mFocusChannel);
            } else {
                return;
            }
        }
    }

    @Override
    public void onVideoPageChangeListener(VideoFrameType videoFrameType, int position) {
        // Called by a pager when its page changes. In grid mode position is a page bitmask, and in
        // single mode it is a channel index. The focus moves first, streams follow, and the change
        // is forwarded last.
        if (DEBUG) LogManager.d(TAG, "onVideoPageChangeListener(" + videoFrameType + "," + position + ")");
        // In grid mode the lowest set bit of the page mask becomes the focus. For example,
        // position 48 (binary 110000) focuses channel 4.
        if (mVideoFrameType != VideoFrameType.SINGLE) {
            for (int i = 0; i < mAccount.getChannel(); i++) {
                if ((position >> i & 1) == 1) {
                    setmFocusChannel(i);
                    break;
                }
            }
        } else {
            setmFocusChannel(position);
        }

        for (int i = 0; i < mAccount.getChannel(); i++) {
            if (mVideoFrameType == VideoFrameType.GROUP) {// 网格显示
                // In grid mode the streams are re-targeted only when more than 12 channels are
                // enabled. Below that, all enabled channels keep their current streams across
                // pages.
                final IPreviewBiz previewBiz = previewBizImplArray[i];
                if (mActiveChannelCount > 12) {// 启用通道多于12路时才按页切换取流
                    if ((position >> i & 1) == 1) {
                        BaseBiz.executeSingle(new Runnable() {
                            @Override
                            public void run() {
                                previewBiz.switchStream(StreamType.SUB_STREAM_TYPE);
                            }
                        });
                    } else {
                        BaseBiz.executeSingle(new Runnable() {
                            @Override
                            public void run() {
                                previewBiz.pause();
                            }
                        });
                    }
                }

            } else if (mVideoFrameType == VideoFrameType.SINGLE) {
                // In single mode the channel at position switches to the main stream and every
                // other channel is paused.
                final IPreviewBiz previewBiz = previewBizImplArray[i];
                if (i == position) {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
                        }
                    });
                } else {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            previewBiz.pause();
                        }
                    });
                }
            }
        }

        if (onVideoPageChangeListener != null) {
            onVideoPageChangeListener.onVideoPageChangeListener(videoFrameType, position);
        }

    }

    public void setOnVideoFrameFocusListener(VideoView.OnVideoFrameFocusListener onVideoFrameFocusListener) {
        this.onVideoFrameFocusListener = onVideoFrameFocusListener;
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        LogManager.v(TAG, "onVideoFrameFocusListener(" + channel + ")");
        // A tapped cell becomes the focus, which moves the highlight and the sound to it after
        // setmFocusChannel's 100 ms delay.
        setmFocusChannel(channel);

        if (onVideoFrameFocusListener != null)// 如果设置了监听器
            onVideoFrameChangedListener.onVideoFrameChangedListener(channel, mVideoFrameType);
    }

    @Override
    public int receiveSessionInfo(final int channel, int val, String arg2) {
        if (DEBUG) {
            // Session events from the device. Only codes 28 and 82 are acted on, and every call
            // returns 0.
            LogManager.d(TAG, "receiveSessionInfo(" + channel + "," + val + "," + arg2 + ")");
        }

        LogManager.d(TAG, arg2);
        if (val == 28 || val == 82) {

            if (val == 28) {
                // For code 28, a zero-filled 1280 by 720 byte buffer is written to BitmapCache for
                // the channel before the refresh below.
                byte[] newRgb = new byte[1280 * 720];
                int width = 1280;
                int height = 720;
                BitmapCache.wirteBitmap(channel, new VideoView.LittleBitmap(newRgb, width, height));
            }

            // The refresh is queued for whichever pager matches the current layout. Channel
            // numbers outside the account's range get no refresh.
            if (channel >= 0 && channel < mAccount.getChannel()) {

                // 回调更新单个或者网格界面

                if (mVideoFrameType == VideoFrameType.SINGLE) {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            if (mSingleViewPager == null) {
                                return;
                            }
                            mSingleViewPager.onChannelUIRefresh(channel);
                        }
                    });
                } else if (mVideoFrameType == VideoFrameType.GROUP) {
                    BaseBiz.executeSingle(new Runnable() {
                        @Override
                        public void run() {
                            if (mFragmentgPreviewVideoViewPager == null) {
                                return;
                            }
                            mFragmentgPreviewVideoViewPager.onChannelUIRefresh(channel);
                        }
                    });
                }
            }
        }
        return 0;
    }

    public void setmFocusChannel(int mCurrentChannel) {
        // Moves the focus to a channel and, after 100 ms on mHandler, refreshes the grid highlight
        // and the mute state. For example, with 4 channels, focus 2 and sound on, channel 2 is
        // unmuted and channels 0, 1 and 3 are muted.
        if (DEBUG) LogManager.d(TAG, "setmFocusChannel(" + mCurrentChannel + ")");
        // Negative values, including the -1 that checkCurrentChannel sets when no channel is
        // enabled, leave the focus unchanged and skip the refresh.
        if (mCurrentChannel < 0) {
            return;
        }
        // Only values above the channel count are rejected here, so a value equal to the count
        // still passes to the code below.
        if (mAccount != null && mCurrentChannel > mAccount.getChannel()) {
            return;
        }
        this.mFocusChannel = mCurrentChannel;
        // The channel count and focus are copied into finals, so the delayed task works on this
        // call's values even if the focus changes again before it runs.
        final int ch = mAccount.getChannel();
        final int focusChannel = mCurrentChannel;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < ch; i++) {
                    if (i == focusChannel) {
                        setCheckedChannelFrameColor(i);
                    } else {
                        restoreCheckedChannelFrameColor(i);
                    }
                }
                // When sound is off nothing is changed here, because setMute(true) has already
                // muted every channel.
                if (isMute == false) {// 声音打开的时候
                    if (previewBizImplArray != null && previewBizImplArray[focusChannel] != null) {
                        previewBizImplArray[focusChannel].setMute(isMute);

                        // Every non-focused channel gets setMute(true), which is !isMute here, so
                        // only the focused channel can be heard.
                        for (int i = 0; i < previewBizImplArray.length; i++) {
                            if (i != focusChannel && previewBizImplArray != null && previewBizImplArray[i] != null) {
                                previewBizImplArray[i].setMute(!isMute);
                            }
                        }
                    }
                }
            }
        }, 100);
        if (DEBUG) LogManager.d(TAG, "setmFocusChannel(void)");
    }

    @Override
    public int receiveHearbeatInfo(int channel) {
        // Heartbeats are acknowledged with 0 and otherwise ignored.
        return 0;
    }

    @Override
    public int receiveEventStatusInfo(int channel, int val1, int val2) {
        LogManager.d(TAG, "receiveEventStatusInfo(" + channel + "," + val1 + "," + val2 + ")\n");

        return 0;
    }


    @Override
    public int receivePlaybackInfo(String arg0, int arg1, String arg2) {
        LogManager.d(TAG, "receivePlaybackInfo(" + arg0 + "," + arg1 + ")\n");
        LogManager.d(TAG, "arg2=" + arg2);

        return 0;
    }

    @Override
    public int receiveParameter(final String arg0, final String arg1) {
        // All parameter handling runs on the worker queue. UI changes are sent back through
        // runOnUiThread.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) LogManager.d(TAG, "arg0=" + arg0 + "\narg1=" + arg1);
                // compareTo returning 0 means the strings are equal. SENDRECORDSTATUS carries
                // record status as JSON, which Gson maps onto RecordStatusEntity.
                if (arg0.compareTo("SENDRECORDSTATUS") == 0) { // 录像状态

                    Gson gson = new Gson();
                    RecordStatusEntity recordStatusEntity = gson.fromJson(arg1, RecordStatusEntity.class);
                    revMainStatus = recordStatusEntity.getRev();
                    // The sub status is the bitwise OR of res and remi, and the sub type is the OR
                    // of st and mit, so a bit set in either source shows as set.
                    revSubStatus = recordStatusEntity.getRes() | recordStatusEntity.getRemi();
                    revMainType = recordStatusEntity.getMt();
                    revSubType = recordStatusEntity.getSt() | recordStatusEntity.getMit();
                    setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
                    LogManager.d(TAG, "revMainStatus=" + revMainStatus + " revSubStatus=" + revSubStatus + " revMainType=" + revMainType + " revSubType=" + revSubType);
                } else if (arg0.compareTo("DEVINFOCHANGEUPLOAD") == 0) {// 服务端主动回传数据
                    // 检查是否是修改通道
                    Log.e("lake","run: arg1="+arg1);
                    // Device-info uploads without a CVSI section are ignored, since only channel
                    // changes are handled here.
                    if (!arg1.contains("CVSI")) {
                        return;
                    }
                    Gson gson = new Gson();
                        /*
                        {"CVSI":{"cs":15,"vcs":15}}
                        */
                    DevStatusInfoEntity devStatusInfoEntity = gson.fromJson(arg1, DevStatusInfoEntity.class);
                        // cs and vcs are per-channel bitmasks read from the CVSI object.
                        int cs = devStatusInfoEntity.getCVSI().getCs();
                        int vcs = devStatusInfoEntity.getCVSI().getVcs();
                        /*
                            摄像头修改情况 cs
                            视频锁定状态情况 vcs
                            */
                        MyApp myApp = MyApp.newInstance();
                        int channel = myApp.getChannel();
                        // 视频是否锁定被修改
                        int channelLockedFactor = 0;
                        // 视频是否锁定被修改和摄像头修改情况 cs 全部是1
                        for (int i = 0; i < channel; i++) {
                            // A channel counts as locked unless both its cs bit and its vcs bit
                            // are set. For example, with 4 channels, cs = 15 and vcs = 11 (binary
                            // 1011), the locked factor becomes 4 (binary 0100).
                            if ((cs >> i & 1) == 1) {
                                if ((vcs >> i & 1) == 1) {
                                } else {
                                    // Adding 2^i sets bit i, because each bit is visited once and
                                    // starts at 0.
                                    channelLockedFactor = channelLockedFactor + (int) Math.pow(2, i);
                                }
                            } else {
                                channelLockedFactor = channelLockedFactor + (int) Math.pow(2, i);
                            }
                        }
                        // 当前启用的通道
                        int enableChannel = myApp.getChannelEnable();
                        //执行启用 move
                        for (int i = 0; i < channel; i++) {
                            // Enabled channels that are not locked are switched on in the mask.
                            // For example, with enable = 15, factor = 4 and mask = 3, the mask
                            // becomes 11 (binary 1011).
                            if ((enableChannel >> i & 1) == 1) {
                                if ((channelLockedFactor >> i & 1) == 1) {
                                } else {
                                    mActiveChannel = mActiveChannel | (int) Math.pow(2, i);
                                }
                            }
                        }
                        // 删去不可用的通道 move
                        for (int i = 0; i < channel; i++) {
                            // Locked channels are then removed. Subtracting 2^i clears bit i only
                            // where it is known to be set, so in the example above, mask 11 stays
                            // 11.
                            if ((mActiveChannel >> i & 1) == 1) {
                                if ((channelLockedFactor >> i & 1) == 1) {
                                    mActiveChannel = mActiveChannel - (int) Math.pow(2, i);
                                }
                            }
                        }

                        // If the focused channel was just disabled, the focus moves to the lowest
                        // enabled channel, or to -1 when none is left.
                        checkCurrentChannel();

                        setmFocusChannel(mFocusChannel);
                        // The locked factor is stored in MyApp after the mask has been rebuilt.
                        myApp.setChneelEnable(channelLockedFactor);

                        // The pager rebuild touches fragments, so it is sent to the UI thread with
                        // the final mActiveChannel.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setEnableChannel(mActiveChannel);
                            }
                        });

                }
            }
        });

        return 0;
    }

    public void setRevAlarmStatus(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
        // The parameters shadow the fields, so the queued task sends these values to the pager
        // that matches the layout when the call is made. With no pager, the task does nothing.
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mSingleViewPager == null) {
                        return;
                    }
                    mSingleViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                }
            });
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            BaseBiz.executeSingle(new Runnable() {
                @Override
                public void run() {
                    if (mFragmentgPreviewVideoViewPager == null) {
                        return;
                    }
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                }
            });
        }
    }

    @Override
    public int receiveTransData(byte[] arg0, int arg1) {
        LogManager.d(TAG, "receiveTransData()\n");
        return 0;
    }

    @Override
    public int receiveFrameData(int arg0, int arg1, int arg2, int arg3, int arg4, long arg5) {
        return 0;
    }

    @Override
    public int receiveChnConfigInfo(int i, String[] strings) {
        return 0;
    }

    @Override
    public int receiveVehicleInfo(final VehicleInfo vehicleInfo) {

        // Company name and vehicle number are stored in MyApp and shown on the grid OSD only while
        // a grid pager exists. Any exception is printed and dropped.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    if (vehicleInfo == null) {
                        return;
                    }
                    LogManager.d(TAG, "receiveVehicleInfo:vehicleInfo.CN=" + vehicleInfo.CN + "vehicleInfo.DI=" + vehicleInfo.DI + "vehicleInfo.VN=" + vehicleInfo.VN);

                    if (mFragmentgPreviewVideoViewPager != null) {
                        MyApp.newInstance().setCompanyName(vehicleInfo.CN);
                        MyApp.newInstance().setVehicleNumber(vehicleInfo.VN);
                        mFragmentgPreviewVideoViewPager.setDeviceOSDInfo(vehicleInfo.CN, vehicleInfo.VN);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return 0;
    }

    @Override
    public int receiveIOStatusInfo(IOInfo[] ioInfos, AccInfo accInfo, PluseInfo pluseInfo) {
        return 0;
    }

    @Override
    public int receivePunchCardInfo(PunchCardInfo punchCardInfo) {
        return 0;
    }

    @Override
    public int receiveX6Info(X6Info x6Info) {
        return 0;
    }


    /**
     * 经纬度信息，更新网格界面的位置显示
     *
     * @param gpsInfo
     * @return
     */
    @Override
    public int receiveGPSInfo(final SimpleGPSInfo gpsInfo) {

        // Builds a degrees-and-minutes position string on the worker queue and sends it to the
        // grid OSD together with the last speed from receiveStateInfo.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {

                    if (gpsInfo == null) {
                        return;
                    }
                    LogManager.d(TAG, "gpsInfo.C=" + gpsInfo.C + " gpsInfo.H=" + gpsInfo.H + " gpsInfo.J=" + gpsInfo.J + " gpsInfo.S=" + gpsInfo.S + " gpsInfo.T=" + gpsInfo.T + " gpsInfo.V=" + gpsInfo.V + " gpsInfo.W=" + gpsInfo.W + "\n");
                    // W is shown as latitude and J as longitude. Each is split into whole degrees
                    // and minutes. For example, J = -122.4194 gives 122 degrees and 0.4194 × 60 =
                    // 25.164 minutes, with W appended because J is negative.
                    int W = (int) Math.floor(Math.abs(Double.valueOf(gpsInfo.W)));
                    int J = (int) Math.floor(Math.abs(Double.valueOf(gpsInfo.J)));
                    double W_ = (Math.abs(Double.valueOf(gpsInfo.W)) - W) * 60;
                    double J_ = (Math.abs(Double.valueOf(gpsInfo.J)) - J) * 60;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(getActivity().getResources().getString(R.string.profile_inputs_lon)).append(J).append("°").append(FormatAndTransitUtil.retainFiveDecimal(J_)).append("′");
                    if (Double.valueOf(gpsInfo.J) >= 0) {
                        stringBuilder.append("E");
                    } else {
                        stringBuilder.append("W");
                    }
                    stringBuilder.append("  ");
                    stringBuilder.append(getActivity().getResources().getString(R.string.profile_inputs_lat)).append(W).append("°").append(FormatAndTransitUtil.retainFiveDecimal(W_)).append("′");
                    if (Double.valueOf(gpsInfo.W) >= 0) {
                        stringBuilder.append("N");
                    } else {
                        stringBuilder.append("S");
                    }
                    stringBuilder.append("  ");

                    StringBuilder stringBuilder2 = new StringBuilder();
                    stringBuilder2.append(FormatAndTransitUtil.retainTowDecimalInteger((double) gpsInfo.S / 1.609344 / 100)).append(getActivity().getResources().getString(R.string.video_speed_mile));

                    // V values 1 and 2 replace the whole position text with NP.
                    if (gpsInfo.V == 1 || gpsInfo.V == 2) {// 接收无效值 定位失败不显示坐标
                        stringBuilder.delete(0, stringBuilder.length());
                        stringBuilder.append("NP");
                    }

                    // The speed shown is the mSpeed string last built by receiveStateInfo.
                    if (mFragmentgPreviewVideoViewPager != null) {
                        mFragmentgPreviewVideoViewPager.setGpsOSDInfo(stringBuilder.toString(), mSpeed);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return 0;

    }

    /**
     * 加速度信息
     * 加速值为 Int/256=G
     *
     * @param accelInfo
     * @return
     */
    @Override
    public int receiveAccelerateInfo(final AccelInfo accelInfo) {

        // Formats the three axes for the grid OSD on the worker queue. Any exception is printed
        // and dropped.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    if (accelInfo == null) {
                        return;
                    }
                    LogManager.d(TAG, "accelInfo X=" + accelInfo.accelerateX + " Y=" + accelInfo.accelerateY + " Z=" + accelInfo.accelerateZ + "\n");
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("X:");
                    // Each raw value is multiplied by 0.00390625, which is 1/256. For example, 256
                    // becomes 1.000 and -128 becomes -0.500. A + is added for zero and positive
                    // values, because only negatives carry their own sign.
                    if ((double) accelInfo.accelerateX * 0.00390625 >= 0) {
                        stringBuilder.append("+");
                    }
                    stringBuilder.append(FormatAndTransitUtil.retainThreeDecimal((double) accelInfo.accelerateX * 0.00390625));
                    stringBuilder.append("  ");
                    stringBuilder.append("Y:");
                    if ((double) accelInfo.accelerateY * 0.00390625 >= 0) {
                        stringBuilder.append("+");
                    }
                    stringBuilder.append(FormatAndTransitUtil.retainThreeDecimal((double) accelInfo.accelerateY * 0.00390625));
                    stringBuilder.append("  ");

                    stringBuilder.append("Z:");
                    if ((double) accelInfo.accelerateZ * 0.00390625 >= 0) {
                        stringBuilder.append("+");
                    }
                    stringBuilder.append(FormatAndTransitUtil.retainThreeDecimal((double) accelInfo.accelerateZ * 0.00390625));

                    if (mFragmentgPreviewVideoViewPager != null) {
                        mFragmentgPreviewVideoViewPager.setAccOSDInfo(stringBuilder.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        return 0;

    }

    @Override
    public int receiveSensorInfo(final SensorInfo sensorInfo) {
        // Packs the sensor list into one bit field and sends it to the grid OSD. A null sensorInfo
        // is ignored.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (sensorInfo != null) {
                    int ioStateBit = 0;
                    for (int i = 0; i < sensorInfo.SOR.size(); i++) {
                        if (DEBUG) LogManager.d(TAG, "sensorInfo.SOR." + i + "=" + sensorInfo.SOR.get(i));
                        // Each entry is shifted left by its index and ORed in, so the list [1, 0,
                        // 1] gives 5.
                        ioStateBit |= sensorInfo.SOR.get(i) << i;
                    }
                    if (DEBUG) LogManager.d(TAG, "ioStateBit=" + ioStateBit);
                    if (mFragmentgPreviewVideoViewPager != null) {
                        mFragmentgPreviewVideoViewPager.setmIOStateBit(ioStateBit);
                    }
                }
            }
        });
        return 0;
    }

    /**
     * The last formatted speed, written by receiveStateInfo and read by receiveGPSInfo. It keeps
     * this default until the first state packet arrives.
     */
    private String mSpeed = "0.00MPH";

    /**
     * {"S":0,"V":25.0,"TD":56.99}
     * 车辆状态：电压、温度和车辆速度
     *
     * @param stateInfo
     * @return
     */
    @Override
    public int receiveStateInfo(final StateInfo stateInfo) {
        Log.d("lakevv", "stateInfo.V=" + stateInfo.V + " stateInfo.TD=" + stateInfo.TD + " stateInfo.SW=" + stateInfo.SW + "\n");
        // Formats voltage, temperature and speed on the worker queue. The voltage and temperature
        // are then drawn on the UI thread, and the speed is stored in mSpeed.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (stateInfo != null) {
                    LogManager.d(TAG, "stateInfo.V=" + stateInfo.V + " stateInfo.TD=" + stateInfo.TD + " stateInfo.SW=" + stateInfo.SW + "\n");

                    if (mFragmentgPreviewVideoViewPager != null) {

                        // The sign is chosen separately and prefixed, with + for zero and positive
                        // values. The temperature is tested after conversion by temperatureCToF.
                        String myVplus_minus = stateInfo.V < 0 ? "-" : "+";
                        String myTDplus_minus = FormatAndTransitUtil.temperatureCToF(stateInfo.TD) < 0 ? "-" : "+";
                        String myV = FormatAndTransitUtil.retainTowDecimal(stateInfo.V);
                        String myTD = FormatAndTransitUtil.retainTowDecimal(FormatAndTransitUtil.temperatureCToF(stateInfo.TD));
                        // The OSD must be updated on the UI thread. The check inside skips the
                        // update once the fragment is detached or the activity is finishing.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isDetached() && !getActivity().isFinishing()&&mFragmentgPreviewVideoViewPager!=null) {
                                    mFragmentgPreviewVideoViewPager.setStateInfo(myVplus_minus + myV + "V", myTDplus_minus + myTD + "℉", stateInfo.SW);
                                }
                            }
                        });

                        StringBuilder stringBuilder2 = new StringBuilder();
                        // SU chooses only the unit suffix. S is divided by 100 in both branches,
                        // so S = 6050 becomes 60.50 before retainTowDecimalInteger formats it.
                        if (stateInfo.SU == 0) {// 设备端发上来的是多少就是多少、
                            stringBuilder2.append(FormatAndTransitUtil.retainTowDecimalInteger((double) stateInfo.S / 100)).append(getActivity().getResources().getString(R.string.video_speed_km));
                        } else {
                            stringBuilder2.append(FormatAndTransitUtil.retainTowDecimalInteger((double) stateInfo.S / 100)).append(getActivity().getResources().getString(R.string.video_speed_mile));
                        }
                        mSpeed = stringBuilder2.toString();

                    }
                }
            }
        });


        return 0;

    }

    @Override
    public int receiveOBDInfo(OBDInfo obdInfo) {
        return 0;
    }

    @Override
    public int receivePBInfo(final PBInfo pbInfo) {
        // The S value is sent to the grid OSD when a grid pager exists. A null pbInfo is ignored.
        BaseBiz.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (pbInfo != null) {
                    LogManager.d(TAG, "pbInfo.S=" + pbInfo.S);
                    if (mFragmentgPreviewVideoViewPager != null) {
                        mFragmentgPreviewVideoViewPager.setmPBState(pbInfo.S);
                    }
                }

            }
        });
        return 0;

    }

    private void checkCurrentChannel() {
        // Makes sure the focus points at an enabled channel, counting channels from MyApp. For
        // example, with mask 6 (binary 110) and focus 0, the focus moves to channel 1.
        int channel = MyApp.newInstance().getChannel();
        // 判断当前摄像机是不是被禁用了 ，假如被禁用就跳到第一个启用的通道
        boolean contain = false;
        for (int i = 0; i < channel; i++) {
            if ((mActiveChannel >> i & 1) == 1) {
                if (mFocusChannel == i) {
                    contain = true;
                }
            }
        }

        // If the focused channel is disabled, the focus moves to the lowest enabled channel.
        if (!contain) {
            for (int i = 0; i < channel; i++) {
                if ((mActiveChannel >> i & 1) == 1) {
                    mFocusChannel = i;
                    break;
                }
            }
            // With an empty mask the focus becomes -1, and setmFocusChannel then returns at its
            // negative check.
            if (mActiveChannel == 0) {
                mFocusChannel = -1;
            }
        }

        LogManager.d("mCurrentChannel", "checkCurrentChannel() mCurrentChannel = " + mFocusChannel);
    }

    @Override
    public int receiveBlackBoxAccelFrame(int i, BlackBoxAccelFrame[] blackBoxAccelFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxAlarmFrame(int i, BlackBoxAlarmFrame[] blackBoxAlarmFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxGpsFrame(int i, BlackBoxGpsFrame[] blackBoxGpsFrames) {
        return 0;
    }

    @Override
    public int receiveBlackBoxStateFrame(int i, BlackBoxStateFrame[] blackBoxStateFrames) {
        return 0;
    }

}
