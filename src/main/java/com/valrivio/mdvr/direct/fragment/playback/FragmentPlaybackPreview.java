/*
 * Shows multi-channel playback video inside a child fragment, either a single-channel pager or a
 * group pager, placed in R.id.playback_channel_container. Decoded frames arrive through
 * MultiplayCallback and are handed to RGBFrameIdleThread, which keeps one pending frame per
 * channel and pushes it to whichever pager is current. Mode switches, OSD, speed and
 * active-channel changes rebuild or update that pager. mActiveChannel is a bitmask of enabled
 * channels, and mFocusChannel is shared by the UI code and the frame thread. Every focus change is
 * echoed to the outer listener and, after a short delay, redrawn as frame highlights.
 */
package com.valrivio.mdvr.direct.fragment.playback;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.net.MultiplaybackInterface;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.PlaybackPreviewActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.BlackBoxInfoEntity;
import com.valrivio.mdvr.direct.fragment.live.FragmentPreviewSingleViewPager;
import com.valrivio.mdvr.direct.fragment.live.FragmentgPreviewVideoViewPager;
import com.valrivio.mdvr.direct.util.RGBFrameQueue;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.video.view.VideoView.OnVideoFrameFocusListener;

/**
 *  回放多画面Fragment
 */
public class FragmentPlaybackPreview extends Fragment implements
        VideoView.OnVideoFrameFocusListener ,MultiplaybackInterface, OnVideoPageChangeListener, OnVideoFrameChangedListener {
    private final static String TAG = "FragmentPlaybackPreview";
    private static boolean DEBUG = true;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;

    // 当前时刻个channel的预览模式
    private VideoFrameType mVideoFrameType = VideoFrameType.GROUP;

    /**
     * Outer listener that is told about single/group switches, after this fragment has swapped its
     * own pager.
     */
    private OnVideoFrameChangedListener onVideoFrameChangedListener;
    private OnVideoPageChangeListener onVideoPageChangeListener;
    private OnVideoFrameFocusListener onVideoFrameFocusListener;
    /**
     * Number of channels; it sizes the frame thread's per-channel arrays and bounds the channel
     * check in MultiplayCallback.
     */
    private int mChannels;
    /**
     * Currently focused channel; in SINGLE mode only this channel's frames are rendered.
     */
    private int mFocusChannel = 0;

    private FragmentPreviewSingleViewPager mSingleViewPager;
    private FragmentgPreviewVideoViewPager mFragmentgPreviewVideoViewPager;
    /**
     * Speed passed to every newly built pager, so a rebuilt pager starts at the last speed set
     * through setPlaySpeed.
     */
    private int mSpeed =1;
    private boolean isShowOSD;

    //之前的解码后的数据
    private RGBFrameIdleThread mRGBFrameIdleThread;
    /*  用于缓冲数码后的RGB图片数据
     */
    private RGBFrameQueue mRGBFrameQueue;
    //现在的解码后的数据
    private byte[][] mRGBFrameChannelsArray;
    private int[] mRGBFrameWidth;
    private int[] mRGBFrameHeight;
    private RGBFrameQueueThread mRGBFrameQueueThread;
    /**
     * Bitmask of enabled channels: bit i set means channel i is shown, e.g. 0b0101 enables
     * channels 0 and 2.
     */
    private int mActiveChannel;
    /**
     * Number of set bits in mActiveChannel, recomputed by setActiveChannel.
     */
    private int mActiveChannelCount;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; it runs the delayed
     * highlight pass in setmFocusChannel.
     */
    private Handler mHandler = new Handler();
    /**
     * One-shot flag so the loading spinner starts only on the first setOSDShow(true).
     */
    private boolean isShowProgressBar = true;

    /**
     * Packs the arguments into the bundle that onCreate reads back under the same keys; streamType
     * selects SINGLE when it equals VideoFrameType.SINGLE.get(), otherwise GROUP.
     */
    public static FragmentPlaybackPreview newInstance(int channel, int streamType,
                                                      int currentChannel, int activeChannel, boolean isShowOSD) {
        FragmentPlaybackPreview fragmentPlaybackPreview = new FragmentPlaybackPreview();

        Bundle bundle = new Bundle();
        bundle.putInt("channelCount", channel);
        bundle.putInt("streamType", streamType);
        bundle.putInt("currentChannel", currentChannel);
        bundle.putInt("activeChannel", activeChannel);
        bundle.putBoolean("showosd",isShowOSD);
        fragmentPlaybackPreview.setArguments(bundle);
        return fragmentPlaybackPreview;
    }

    /**
     * Reads the arguments, starts the frame thread and attaches the initial pager. The frame
     * thread is created only after mChannels is read, because its arrays are sized from mChannels
     * when the thread object is constructed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) {
            LogManager.v(TAG, "onCreate()");
        }
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            mChannels = bundle.getInt("channelCount");
            // Any streamType value other than SINGLE's value falls back to GROUP.
            if (bundle.getInt("streamType") == VideoFrameType.SINGLE.get()) {
                mVideoFrameType = VideoFrameType.SINGLE;
            } else {
                mVideoFrameType = VideoFrameType.GROUP;
            }
            mFocusChannel = bundle.getInt("currentChannel");

            mActiveChannel = bundle.getInt("activeChannel");
            // The count must be refreshed here, because onVideoFrameChangedListener uses it to
            // decide whether a single view may leave SINGLE mode.
            setActiveChannel();
            isShowOSD = getArguments().getBoolean("showosd");

            // The thread is started only when arguments exist; without them mRGBFrameIdleThread
            // stays null and MultiplayCallback drops every frame.
            mRGBFrameIdleThread = new RGBFrameIdleThread();
            mRGBFrameIdleThread.start();
        }
        // Pagers are child fragments, so they are managed by the child fragment manager, not the
        // activity's.
        mFragmentManager = getChildFragmentManager();
        // On recreation the child manager restores the old pager on its own, so none is built here
        // and the pager fields stay null until a later mode change builds one; until then the
        // frame thread skips delivery.
        if (savedInstanceState == null) {
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mChannels, mFocusChannel, mActiveChannel,false, mSpeed);
                mSingleViewPager.setmParentFragment(this);
                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.playback_channel_container, mSingleViewPager);
                mFragmentTransaction.commit();
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                LogManager.d(TAG, "onCreate(FragmentPreviewVideoAdapter)");
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, mFocusChannel, mActiveChannel, false, mSpeed,isShowOSD);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.setShowOSD(isShowOSD);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();
            }
        }

        // Publishes the starting focus and schedules the highlight pass; the commit above is
        // asynchronous, so the pager is attached later, not at once.
        setmFocusChannel(mFocusChannel);
        if (DEBUG) {
            LogManager.d(TAG, "onCreate(void)");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) {
            LogManager.v(TAG, "onCreateView()");
        }
        View view = inflater.inflate(R.layout.device_playback_video, container, false);
        return view;
    }

    @Override
    public void onStart() {
        if (DEBUG) {
            LogManager.v(TAG, "onStart()");
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        if (DEBUG) {
            LogManager.v(TAG, "onResume()");
        }
        super.onResume();
    }

    /**
     * @param activeChannel 各开启的状态
     * @param isGroupMode 是否跳转到分组模式
     * @param groupIndex 组号
     * @param channel 要通道号
     */
    public void setVideoActiveChannelChange(int activeChannel, boolean isGroupMode, int groupIndex, int channel) {
        if (DEBUG) {
            LogManager.d(TAG, "setVideoActiveChannelChange(" + activeChannel + ")");
        }
        // The new bitmask is stored and counted before any pager is built, so new pagers receive
        // the updated mask.
        mActiveChannel = activeChannel;
        setActiveChannel();

        // Group request: if the view is not yet in GROUP, it switches to it and a new pager is
        // built centred on channel; if it is already in GROUP, the existing pager is updated in
        // place, or one is built if none exists.
        if (isGroupMode) {
            if (mVideoFrameType != VideoFrameType.GROUP) {
                mVideoFrameType = VideoFrameType.GROUP;
                // The outer listener hears of the switch before the new pager is committed.
                if (null != onVideoFrameChangedListener) {
                    onVideoFrameChangedListener.onVideoFrameChangedListener(channel, mVideoFrameType);
                }
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, channel, mActiveChannel, false, mSpeed,isShowOSD);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();

            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                if (null == mFragmentgPreviewVideoViewPager) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, channel, mActiveChannel, false, mSpeed,isShowOSD);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setVideoActiveChannelChange(mActiveChannel, isGroupMode, groupIndex, channel);
                }
            }
        } else {
            // Non-group request in SINGLE mode always replaces the single pager with one on
            // channel; in GROUP mode the view stays grouped and is handled exactly like the group
            // branch.
            if (mVideoFrameType == VideoFrameType.SINGLE) {
                mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mChannels, channel, mActiveChannel,false,mSpeed);
                mSingleViewPager.setmParentFragment(this);
                mSingleViewPager.setOnVideoPageChangeListener(this);
                mSingleViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.playback_channel_container, mSingleViewPager);
                mFragmentTransaction.commit();
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                if (null == mFragmentgPreviewVideoViewPager) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, channel, mActiveChannel, false, mSpeed,isShowOSD);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setVideoActiveChannelChange(mActiveChannel, isGroupMode, groupIndex, channel);
                }
            }

        }
        // Focus moves to the requested channel in every branch.
        setmFocusChannel(channel);
    }

    // 统计已开启的通道数
    private void setActiveChannel() {
        // Counts set bits among the lowest MyApp channel count bits, e.g. mask 0b1011 with 4
        // channels: bits 0, 1 and 3 give 1, bit 2 gives 0, so the count is 3.
        int tmp = 0;
        int activebit = 0;
        mActiveChannelCount = 0;
        // The loop limit comes from MyApp's channel count, not from mChannels, so bits beyond that
        // count are ignored.
        int mChannel = MyApp.newInstance().getChannel();
        for (int i = 0; i < mChannel; i++) {
            tmp = 1;
            tmp = tmp << i;
            activebit = mActiveChannel & tmp;
            if ((activebit >> i & 0x01) == 1) {
                ++mActiveChannelCount;
            }
        }
    }

    /**
     * Turning OSD on forces GROUP mode: from SINGLE it builds a group pager with OSD on, tells
     * PlaybackPreviewActivity to refresh its channel view, and notifies the frame listener.
     * Turning it off only updates an existing group pager. The first time it is turned on, the
     * spinner starts.
     */
    public void setOSDShow(boolean b) {
        isShowOSD = b;
        if(b) {
            if (mVideoFrameType != VideoFrameType.GROUP) {
                mVideoFrameType = VideoFrameType.GROUP;
                mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, mFocusChannel, mActiveChannel, false, mSpeed, b);
                mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                mFragmentTransaction = mFragmentManager.beginTransaction();
                mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                mFragmentTransaction.commit();
                // The activity refresh happens only when the host is a PlaybackPreviewActivity;
                // other hosts just get the listener call.
                if (getActivity() instanceof PlaybackPreviewActivity) {
                    ((PlaybackPreviewActivity) getActivity()).changeGroupViewChannelView();
                }
                if (null != onVideoFrameChangedListener) {
                    onVideoFrameChangedListener.onVideoFrameChangedListener(mFocusChannel, mVideoFrameType);
                }
            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                if (null == mFragmentgPreviewVideoViewPager) {
                    mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, mFocusChannel, mActiveChannel, false, mSpeed, b);
                    mFragmentgPreviewVideoViewPager.setmParentFragment(this);
                    mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
                    mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
                    mFragmentTransaction = mFragmentManager.beginTransaction();
                    mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
                    mFragmentTransaction.commit();
                } else {
                    mFragmentgPreviewVideoViewPager.setShowOSD(b);
                }
            }
        }else{
            // With OSD off and SINGLE mode there is nothing to update, because only the group
            // pager shows OSD.
            if (mVideoFrameType == VideoFrameType.GROUP) {
                if (null != mFragmentgPreviewVideoViewPager) {
                    mFragmentgPreviewVideoViewPager.setShowOSD(b);
                }
            }
        }

        //显示就播放菊花
        if(b&&isShowProgressBar){
            // Clearing isShowProgressBar keeps later calls from starting a second spinner thread;
            // isSetProgress keeps the running one alive.
            isShowProgressBar= false;
            isSetProgress = true;
            setProgress();
        }

    }

    /**
     * Keeps the spinner loop running; onDestroy clears it to stop the thread early.
     */
    private boolean isSetProgress=false;
    /**
     * Runs the spinner on its own thread, first showing it at 0 degrees, then stepping every 100
     * ms, and finally hiding it. Each step reads the current mode and pager, so a pager swapped in
     * mid-run receives the following steps.
     */
    private void setProgress() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                    if(mVideoFrameType == VideoFrameType.GROUP){
                        if(mFragmentgPreviewVideoViewPager!=null){
                            mFragmentgPreviewVideoViewPager.setProgressDegree(true, 0);
                        }
                    }
                int degree =0;
                int i=0;
                // At most 600 steps of 100 ms, so the spinner stops after about 60 seconds even if
                // isSetProgress is never cleared.
                while(isSetProgress&&i<600){
                    // Steps 36 degrees at a time and wraps every 10 steps, e.g. i = 13 gives (13 %
                    // 10) * 36 = 108, so one full turn takes about one second.
                    degree=(i%10)*36;
                    i++;
                    if(mVideoFrameType == VideoFrameType.GROUP){
                        if(mFragmentgPreviewVideoViewPager!=null){
                            mFragmentgPreviewVideoViewPager.setProgressDegree(true, degree);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                    // Hides the spinner when the loop ends for either reason, but only if the view
                    // is in GROUP mode at that moment.
                    if(mVideoFrameType == VideoFrameType.GROUP){
                        if(mFragmentgPreviewVideoViewPager!=null){
                            mFragmentgPreviewVideoViewPager.setProgressDegree(false, 0);
                        }
                    }
            }
        }).start();
    }

    /**
     * Stores the speed for pagers built later and forwards it only to the pager of the current
     * mode; a missing pager gets nothing.
     */
    public void setPlaySpeed(int id,int speed){
        LogManager.d(TAG,"setPlaySpeed("+id+","+speed+" )");
        mSpeed=speed;
        if (mVideoFrameType == VideoFrameType.SINGLE) {
            if (mSingleViewPager != null) {
                mSingleViewPager.setPlaySpeed(id,speed);
            }
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            if (mFragmentgPreviewVideoViewPager != null) {
                mFragmentgPreviewVideoViewPager.setPlaySpeed(id,speed);

            }
        }
    }

    /**
     * Called with a requested mode and channel; it rebuilds the pager for that mode, forwards the
     * change outward and moves focus to channel.
     */
    @Override
    public void onVideoFrameChangedListener(int channel, VideoFrameType videoFrameType) {
        if (DEBUG) {
            LogManager.d(TAG, "onVideoFrameChangedListener("+channel+","+videoFrameType+")");
        }
        // With exactly one active channel already shown single and no OSD, a request is ignored
        // and the single view is kept, so no listener call or focus change happens.
        if (mActiveChannelCount == 1 && mVideoFrameType == VideoFrameType.SINGLE&&!isShowOSD) {
            return;
        }
        // The mode is switched before the pager is rebuilt, so the frame thread reads the new mode
        // while the new pager is not yet assigned; for that short time it finds the old pager or
        // null.
        mVideoFrameType = videoFrameType;
        if (videoFrameType == VideoFrameType.SINGLE) {
            mSingleViewPager = FragmentPreviewSingleViewPager.newInstance(mChannels, channel, mActiveChannel,false, mSpeed);
            mSingleViewPager.setmParentFragment(this);
            mSingleViewPager.setOnVideoPageChangeListener(this);
            mSingleViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.playback_channel_container, mSingleViewPager);
            mFragmentTransaction.commit();
        } else if (mVideoFrameType == VideoFrameType.GROUP) {
            // The group pager is centred on the previous focus channel, not on the channel
            // argument, which becomes focus only in the setmFocusChannel call below.
            mFragmentgPreviewVideoViewPager = FragmentgPreviewVideoViewPager.newInstance(mChannels, mFocusChannel, mActiveChannel, false, mSpeed,isShowOSD);
            mFragmentgPreviewVideoViewPager.setmParentFragment(this);
            mFragmentgPreviewVideoViewPager.setOnVideoPageChangeListener(this);
            mFragmentgPreviewVideoViewPager.onVideoPreviewRevAlarmListener(0, 0, 0, 0);
            mFragmentTransaction = mFragmentManager.beginTransaction();
            mFragmentTransaction.replace(R.id.playback_channel_container, mFragmentgPreviewVideoViewPager);
            mFragmentTransaction.commit();
        }
        // 设置监听事件，进行下一步
        if (null != onVideoFrameChangedListener) {
            // Forwards the request outward only after this fragment's own pager has been replaced.
            onVideoFrameChangedListener.onVideoFrameChangedListener(channel, videoFrameType);
        }
        // The focus change also triggers the delayed highlight pass for the new pager.
        setmFocusChannel(channel);
    }

    /**
     * Receives a decoded frame for one channel from the playback layer and passes it to the frame
     * thread, which copies it at once, so data may be reused after return.
     */
    @Override
    public void MultiplayCallback(long handle, int channel, int streamtype, byte[] data, int width, int height, int param3) {
        if(DEBUG){
            LogManager.d(TAG,"MultiplayCallback("+channel+", " + data.length + "," + width + "," + height + ")");
        }

        // Out-of-range channels are dropped here, which keeps decode's array indexes within the
        // mChannels-sized arrays.
        if (channel < 0 || channel >= mChannels) {
            return;
        }

        // No thread means the fragment had no arguments or is destroyed, so frames are discarded.
        if (null != mRGBFrameIdleThread){
            mRGBFrameIdleThread.decode(channel,data,width,height);
        }
    }

    /**
     * 黑匣子参数
     */
    public void setBlackBoxInfoEntity(BlackBoxInfoEntity blackBoxInfoEntity) {
        // Black-box data is shown only by the group pager; in SINGLE mode it is dropped.
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (null == mFragmentgPreviewVideoViewPager) {
                return;
            }
            mFragmentgPreviewVideoViewPager.setBlackBoxInfoEntity(blackBoxInfoEntity);
        }
    }


    public void setOnVideoFrameChangedListener(OnVideoFrameChangedListener onVideoFrameChangedListener) {
        this.onVideoFrameChangedListener = onVideoFrameChangedListener;
    }

    /**
     * Only the single pager takes gestures; the call reaches it even when the group pager is the
     * one shown.
     */
    public void setGesture(boolean gesture) {
        if (null != mSingleViewPager) {
            mSingleViewPager.setGesture(gesture);
        }
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    /**
     * @param onVideoFrameFocusListener
     *            the onVideoFrameFocusListener to set
     */
    public void setOnVideoFrameFocusListener(OnVideoFrameFocusListener onVideoFrameFocusListener) {
        this.onVideoFrameFocusListener = onVideoFrameFocusListener;
    }

    public VideoFrameType getmVideoFrameType() {
        return mVideoFrameType;
    }

    /**
     * Raised by the child pagers through the listener set on them; it updates focus and passes the
     * event on unchanged.
     */
    @Override
    public void onVideoPageChangeListener(VideoFrameType videoFrameType, int focusChannel) {

        if (DEBUG) {
            LogManager.d(TAG, "onVideoPageChangeListener("+videoFrameType+","+focusChannel+")");
        }
        setmFocusChannel(focusChannel);
        if (null != onVideoPageChangeListener) {
            onVideoPageChangeListener.onVideoPageChangeListener(videoFrameType, focusChannel);
        }
    }

    /**
     * Focus events are handled the same way as page changes, but are not forwarded to the page
     * listener.
     */
    @Override
    public void onVideoFrameFocusListener(int focusChannel) {
        LogManager.v(TAG, "onVideoFrameFocusListener("+focusChannel+")");
        setmFocusChannel(focusChannel);
    }

    /**
     * Stores the focus, tells the outer focus listener at once, and redraws channel highlights 100
     * ms later on mHandler.
     */
    public void setmFocusChannel(final int focusChannel) {
        if (DEBUG) {
            LogManager.d(TAG, "setmFocusChannel(" + focusChannel + ")");
        }
        mFocusChannel = focusChannel;

        // The outer listener gets the new focus right away, before the delayed highlight pass
        // runs.
        if (null != onVideoFrameFocusListener) {
            onVideoFrameFocusListener.onVideoFrameFocusListener(focusChannel);
        }
        // The channel count is captured at call time, so the delayed loop covers the channels
        // known when focus changed.
        final int ch=mChannels;
        // The delay lets a just-committed pager be attached before colours are set; the pass runs
        // on mHandler's looper, not on the caller's thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Exactly one channel is highlighted and every other is restored, e.g. 4 channels
                // with focus 2 set frame 2 and restore 0, 1 and 3.
                for (int i = 0; i < ch; i++) {
                    if (i == focusChannel) {
                        setCheckedChannelFrameColor(i);
                    } else {
                        restoreCheckedChannelFrameColor(i);
                    }
                }
            }
        },100);
        if (DEBUG) {
            LogManager.d(TAG, "setmFocusChannel(void)");
        }
    }

    /**
     * Only the group pager draws frame colours, so in SINGLE mode this does nothing.
     */
    public void setCheckedChannelFrameColor(int channel) {

        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (null == mFragmentgPreviewVideoViewPager) {
                return;
            }
            mFragmentgPreviewVideoViewPager.setCheckedChannelFrameColor(channel);
        }
    }

    /**
     * Matches setCheckedChannelFrameColor: ignored unless a group pager exists.
     */
    public void restoreCheckedChannelFrameColor(int channel) {
        if (mVideoFrameType == VideoFrameType.GROUP) {
            if (null == mFragmentgPreviewVideoViewPager) {
                return;
            }
            mFragmentgPreviewVideoViewPager.restoreCheckedChannelFrameColor(channel);
        }
    }

    @Override
    public void onPause() {
        if (DEBUG) {
            LogManager.v(TAG, "onPause()");
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        if (DEBUG) {
            LogManager.v(TAG, "onStop()");
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) {
            LogManager.v(TAG, "onSaveInstanceState()");
        }
        super.onSaveInstanceState(outState);
        if (outState == null) {
            outState = new Bundle();
        }
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) {
            LogManager.v(TAG, "onDestroyView()");
        }

        super.onDestroyView();
    }

    /**
     * Stops the frame thread and the spinner, then drops pager references so a late frame or
     * spinner step finds null and skips delivery.
     */
    @Override
    public void onDestroy() {
        if (DEBUG) {
            LogManager.v(TAG, "onDestroy()");
        }

        super.onDestroy();
        // Setting the exit flag lets the frame loop finish its current pass and leave; the thread
        // is not joined.
        mRGBFrameIdleThread.exitThread();
        mRGBFrameIdleThread=null;
        // Ends the spinner loop at its next check, after which it runs its hide step.
        isSetProgress=false;
        mSingleViewPager = null;
        mFragmentgPreviewVideoViewPager = null;
        mFragmentTransaction = null;
        mFragmentManager = null;
    }

    @Override
    public void onDetach() {
        if (DEBUG) {
            LogManager.v(TAG, "onDetach()");
        }
        super.onDetach();
    }

    class RGBFrameQueueThread extends Thread {
        private boolean mExit = false;

        public void exitThread() {
            this.mExit = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            this.mExit = false;
        }

        @Override
        public void run() {
            while (!mExit) {
                if (mRGBFrameQueue.isEmpty()) {
                    try {
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < mChannels; i++) {
                        if (!mRGBFrameQueue.isEmpty(i)) {
                            if (mRGBFrameChannelsArray[i] == null || (mRGBFrameChannelsArray[i]).length != mRGBFrameQueue.peek(i).length) {
                                mRGBFrameChannelsArray[i] = new byte[mRGBFrameQueue.peek(i).length];
                            }
                            mRGBFrameWidth[i] = mRGBFrameQueue.peekWidth(i);
                            mRGBFrameHeight[i] = mRGBFrameQueue.peekHeight(i);
                            mRGBFrameQueue.pop(i, mRGBFrameChannelsArray[i]);
                            if (((mActiveChannel >> i) & 0x01) == 1) {
                                if (mVideoFrameType == VideoFrameType.SINGLE) {
                                    if (i == mFocusChannel) {
                                        if (mSingleViewPager == null) {
                                            break;
                                        }
                                        mSingleViewPager.RealPlayRGBFrame(i, mRGBFrameChannelsArray[i], mRGBFrameWidth[i],
                                                mRGBFrameHeight[i]);
                                        LogManager.d("RGBFRAME_TIME_POP", "channel " + i + " pop end");
                                    }
                                } else if (mVideoFrameType == VideoFrameType.GROUP) {
                                    if (mFragmentgPreviewVideoViewPager == null) {
                                        break;
                                    }
                                    mFragmentgPreviewVideoViewPager.RealPlayRGBFrame(i, mRGBFrameChannelsArray[i], mRGBFrameWidth[i],
                                            mRGBFrameHeight[i]);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Hands frames from the callback thread to the pagers through a one-slot buffer per channel.
     * decode fills a slot and marks it busy; run renders busy slots and marks them idle again. A
     * frame that arrives while its slot is busy is dropped, so rendering speed sets the delivered
     * frame rate.
     */
    private class RGBFrameIdleThread extends Thread {

        /**
         * Volatile so the exit request made by onDestroy is seen by the running loop.
         */
        private volatile boolean mExit = false;
        private int index = 0;
        /**
         * Per-channel frame copy, width, height and slot state, all sized from mChannels when the
         * thread object is created.
         */
        private byte[][] mRotateData = new byte[mChannels][];
        private int[] mWidth = new int[mChannels];
        private int[] mHeight = new int[mChannels];
        private boolean[] mIdle = new boolean[mChannels];

        /**
         * Every slot starts idle, so the first frame of each channel is accepted.
         */
        public RGBFrameIdleThread() {
            for (index = 0; index < mChannels; index++) {
                mIdle[index] = true;
            }
        }

        public void exitThread() {
            this.mExit = true;
        }

        @Override
        public synchronized void start() {
            super.start();
            this.mExit = false;
        }

        /**
         * Copies a frame into the channel's slot if the slot is free; it does not block, and a
         * busy slot simply causes the frame to be skipped.
         */
        public void decode(int index, byte[] data, int width, int height) {

            // Frames for a busy slot are dropped, not queued, so a slow pager never builds up a
            // backlog.
            if (!mIdle[index]) {
                return;
            }

            // A frame with zero width or height is ignored and leaves the slot idle.
            if (width == 0 || height == 0) {
                return;
            }

            // The buffer is reused while frame sizes match and reallocated only when the length
            // changes, e.g. a 100-byte buffer is replaced when a 200-byte frame arrives.
            if (mRotateData[index] == null || mRotateData[index].length != data.length) {
                mRotateData[index] = new byte[data.length];
            }

            // The copy is needed because the caller's array may be reused once the callback
            // returns.
            System.arraycopy(data, 0, mRotateData[index], 0, mRotateData[index].length);

            mWidth[index] = width;
            mHeight[index] = height;

            // The busy flag is set last, after data and size are stored, so the render loop sees a
            // complete frame.
            mIdle[index] = false;

        }

        /**
         * True only if no channel has a pending frame; uses the shared index field as its loop
         * counter.
         */
        public boolean isAllIdle() {
            for (index = 0; index < mChannels; index++) {
                if (mIdle[index] == false) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Polls every 10 ms while all slots are idle; otherwise makes one pass over all channels
         * and handles each pending frame.
         */
        @Override
        public void run() {

            LogManager.v(TAG, "[RGBFrameIdleThread] runnable");

            while (!mExit) {

                // Sleeping only when nothing is pending keeps idle polling cheap, while pending
                // frames are handled without delay.
                if (isAllIdle()) {
                    try {
                        sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    for (int i = 0; i < mChannels; i++) {
                        if (mIdle[i] == false) {

                            // A frame for a channel whose bit is clear in mActiveChannel is
                            // discarded, freeing the slot.
                            if (((mActiveChannel >> i) & 0x01) == 0) {
                                mIdle[i] = true;
                                continue;
                            }


                            // In SINGLE mode only the focused channel is drawn, e.g. mask 0b0101
                            // with focus 2: a frame on 0 is discarded, on 2 rendered.
                            if (mVideoFrameType == VideoFrameType.SINGLE) {
                                if (i != mFocusChannel) {
                                    mIdle[i] = true;
                                } else {
                                    // The pager is read into a local once, so a concurrent swap or
                                    // onDestroy clearing the field cannot change it between the
                                    // null check and the call.
                                    FragmentPreviewSingleViewPager singlePager = mSingleViewPager;
                                    if (singlePager == null) {
                                        // With no pager the pass stops and the slot stays busy, so
                                        // that frame is offered again on the next pass.
                                        break;
                                    }
                                    singlePager.RealPlayRGBFrame(i, mRotateData[i], mWidth[i], mHeight[i]);
                                    mIdle[i] = true;
                                }
                            } else if (mVideoFrameType == VideoFrameType.GROUP) {
                                // In GROUP mode every active channel is rendered through the group
                                // pager, read into a local for the same reason as in SINGLE mode.
                                FragmentgPreviewVideoViewPager groupPager = mFragmentgPreviewVideoViewPager;
                                if (groupPager == null) {
                                    break;
                                }
                                groupPager.RealPlayRGBFrame(i, mRotateData[i], mWidth[i], mHeight[i]);
                                // The slot is freed only after rendering returns, so decode cannot
                                // overwrite the buffer while the pager is using it.
                                mIdle[i] = true;
                            }
                        }
                    }
                }
            }
        }
    }

}
