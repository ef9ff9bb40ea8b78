/*
 * Shows one video channel per page in a ViewPager, with one page for each bit set in the
 * active-channel mask below the channel count. onCreate reads the arguments from newInstance and
 * builds the ordered channel list. onCreateView then creates the adapter, which makes one child
 * video fragment per listed channel. Frames, speed changes, UI refreshes and alarm values arrive
 * by channel number and are routed to the child at that channel's index in the list. Double taps
 * pass control to the hosting activity and parent to switch to group view, and page swipes are
 * reported with the selected page's channel.
 */
package com.valrivio.mdvr.direct.fragment.live;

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
import com.valrivio.mdvr.direct.FullScreenPreviewActivity;
import com.valrivio.mdvr.direct.PlaybackPreviewActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.BlackBoxInfoEntity;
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

public class FragmentPreviewSingleViewPager extends Fragment implements VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface, OnChannelUIRefresh, VideoView.OnVideoPreviewRevAlarmListener {

    private static final String TAG = "FragmentPreviewSingleViewPager";
    private static final boolean DEBUG = true;

    private static final String PARAM_CAHNNELS = "channels";
    private static final String PARAM_CURRENT_CHANNEL = "currentChannel";


    private int mChannels;
    private int mActiveChannel;  // 有效通道位掩码
    /**
     * Channel number, not page index, of the page to open first; onCreateView maps it to a page
     * position.
     */
    private int mCurrentChannel;
    private Fragment mParentFragment;
    private int mSpeed = 1;
    private boolean isShowPlaySpeed;
    private boolean isShowOSD = false;
    /**
     * Filled only in the adapter constructor, so it stays null until onCreateView runs; the
     * routing methods return early while it is null.
     */
    private List<FragmentPreviewSingleVideo> mFragmentList;
    /**
     * List index equals pager page index, and each value is the channel number shown on that page.
     */
    private List<Integer> mActiveChannelList = new ArrayList<>();  // 当前窗体对应的有效通道列表


    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;

    //  ACC/GPS/状态信息连续无效次数
    private int mAccInvalidCount = 0;
    /**
     * These counters belong to the whole pager, not to one child, so calls made for different
     * child fragments add to the same counts.
     */
    private int mGpsInvalidCount = 0;
    private int mStateInvalidCount = 0;

    /**
     * Last alarm values received, kept so that children created later by the adapter start with
     * them.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    private OnVideoPageChangeListener onVideoPageChangeListener;

    /**
     * Values go into the fragment arguments and are read back in onCreate, so they are still there
     * if the system recreates the fragment.
     */
    public static FragmentPreviewSingleViewPager newInstance(int channels, int currentChannel,
                                                             int activeChannel, boolean isShowPlaySpeed, int speed) {
        FragmentPreviewSingleViewPager fragment = new FragmentPreviewSingleViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_CAHNNELS, channels);
        args.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
        args.putInt("activeChannel", activeChannel);
        args.putBoolean("showPlaySpeed", isShowPlaySpeed);
        args.putInt("curSpeed", speed);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same argument keys as the other factory, plus a boolean stored under "showosd".
     */
    public static FragmentPreviewSingleViewPager newInstance(int channels, int currentChannel, int activeChannel, boolean isShowPlaySpeed,
                                                             int speed, boolean showOsd) {
        FragmentPreviewSingleViewPager fragment = new FragmentPreviewSingleViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_CAHNNELS, channels);
        args.putInt(PARAM_CURRENT_CHANNEL, currentChannel);
        args.putInt("activeChannel", activeChannel);
        args.putBoolean("showPlaySpeed", isShowPlaySpeed);
        args.putInt("curSpeed", speed);
        args.putBoolean("showosd", showOsd);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: zero channels gives an empty list and
        // no pages, and mSpeed stays 1.
        if (getArguments() != null) {
            Bundle args = getArguments();
            mChannels = args.getInt(PARAM_CAHNNELS);
            mCurrentChannel = args.getInt(PARAM_CURRENT_CHANNEL);
            mActiveChannel = args.getInt("activeChannel");
            isShowPlaySpeed = args.getBoolean("showPlaySpeed");
            mSpeed = args.getInt("curSpeed");
        }
        // Must run before onCreateView, because both the adapter and the first-page lookup read
        // mActiveChannelList.
        setActiveChannel();
        LogManager.v(TAG, "onCreate(void)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogManager.v(TAG, "onCreateView()");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.video_pager, container, false);
        mPager = (ViewPager) view.findViewById(R.id.pager);

        mPager.setPageTransformer(true, new DepthPageTransformer());
        // The child fragment manager ties the video fragments to this fragment's lifecycle; the
        // adapter constructor also fills mFragmentList here.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);

        // With list [0, 1, 3] and mCurrentChannel 3 this gives page 2; if the current channel is
        // not active, indexOf returns -1 and the pager stays on page 0.
        int i = mActiveChannelList.indexOf(mCurrentChannel);
        if (i != -1) {
            mPager.setCurrentItem(i);
        }


        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                LogManager.d(TAG, "onPageSelected(" + position + ")");

                if (null != onVideoPageChangeListener) {
                    // Turns the page position back into a channel number, e.g. position 2 in [0,
                    // 1, 3] reports channel 3.
                    onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.SINGLE, mActiveChannelList.get(position));
                }
            }
        });

        LogManager.v(TAG, "onCreateView(void)");

        return view;
    }

    /**
     * 设置_当前窗体对应的有效通道列表
     */
    private void setActiveChannel() {
        // Clearing first keeps a repeated call from adding duplicate channels.
        mActiveChannelList.clear();
        LogManager.d(TAG, "setActiveChannelSet() mChannels=" + mChannels + "  mActiveChannel=" + mActiveChannel);
        for (int i = 0; i < mChannels; i++) {
            // Tests bit i of the mask. With mask 11 (binary 1011) and mChannels 4 this adds
            // channels 0, 1 and 3, and bits at or above mChannels are ignored.
            if (((mActiveChannel >> i) & 1) == 1) {
                mActiveChannelList.add(i);
                LogManager.d(TAG, "mActiveChannelList add channel " + i);
            }
        }
    }

    /**
     * 设置回放倍速
     */
    public void setPlaySpeed(int channel, int speed) {
        if (DEBUG) LogManager.d(TAG, "setPlaySpeed(" + channel + "," + speed + " )");
        if (mFragmentList == null) {
            return;
        }
        // Maps the channel number to its page index; an inactive channel gives -1, and the call is
        // ignored.
        int i = mActiveChannelList.indexOf(channel);
        if (i >= 0 && i < mFragmentList.size()) {
            FragmentPreviewSingleVideo fragment = mFragmentList.get(i);  // 获取控件
            if (fragment == null) return;
            fragment.setPlaySpeed(channel, speed);
        }
    }


    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // Nothing happens unless the parent implements OnVideoFrameChangedListener; the hosting
        // activity switches its view first, then the parent is told to show the channel in GROUP
        // mode.
        if (mParentFragment instanceof OnVideoFrameChangedListener) {
            //  采用窗体双击的处理
            //  changeGroupViewChannelView
            if (getActivity() instanceof FullScreenPreviewActivity) {
                ((FullScreenPreviewActivity) getActivity()).changeGroupViewChannelView();
            } else if (getActivity() instanceof PlaybackPreviewActivity) {
                ((PlaybackPreviewActivity) getActivity()).changeGroupViewChannelView();
            }

            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel, VideoFrameType.GROUP);
        }
    }

    /**
     * @param frame   RGB帧
     */
    @Override
    public void RealPlayRGBFrame(int channel, byte[] frame, int width, int height) {
        if (mFragmentList == null) {
            return;
        }
        // Frames for channels outside the active mask give -1 here and are dropped.
        int i = mActiveChannelList.indexOf(channel);
        if (i >= 0 && i < mFragmentList.size()) {
            FragmentPreviewSingleVideo fragment = mFragmentList.get(i);
            if (fragment == null) return;
            fragment.RealPlayRGBFrame(channel, frame, width, height);
        }
    }

    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }

    public void setGesture(boolean gesture) {
        // Reads mFragmentList directly, so onCreateView must already have built the adapter before
        // this is called.
        for (int i = 0; i < mFragmentList.size(); i++) {
            mFragmentList.get(i).setGesture(gesture);
        }
    }

    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }

    /**
     * 车机状态信息
     */
    public void setBlackBoxInfoEntity(FragmentPreviewSingleVideo fragment, BlackBoxInfoEntity blackBoxInfoEntity) {
        // With no target fragment the counters are left unchanged.
        if (fragment == null)
            return;

        if (blackBoxInfoEntity != null) {

            //  ACC状态锁存
            if (null != blackBoxInfoEntity.accInfo && !"".equals(blackBoxInfoEntity.accInfo)) {
                // Valid ACC text resets its invalid count and is shown at once.
                mAccInvalidCount = 0;
                fragment.setAccOSDInfo(blackBoxInfoEntity.accInfo);
            } else {
                // Empty or missing ACC text shows nothing new for calls 1 to 4; on the 5th
                // consecutive one INVALID is shown, and because the count keeps rising, every
                // later invalid call rewrites INVALID until valid text resets it.
                if ((++mAccInvalidCount) >= 5) {
                    fragment.setAccOSDInfo("INVALID");
                }
            }

            //  GPS状态锁存
            if (null != blackBoxInfoEntity.gpsInfo && !"".equals(blackBoxInfoEntity.gpsInfo)) {
                mGpsInvalidCount = 0;
                // Speed is only passed on when GPS text is present; otherwise both fields fall
                // back to INVALID after five invalid calls.
                fragment.setGpsOSDInfo(blackBoxInfoEntity.gpsInfo, blackBoxInfoEntity.speedInfo);
            } else {
                if ((++mGpsInvalidCount) >= 5) {
                    fragment.setGpsOSDInfo("INVALID", "INVALID");
                }
            }

            //  电压温度参数锁存
            if (null != blackBoxInfoEntity.voltageInfo && !"".equals(blackBoxInfoEntity.voltageInfo)) {
                mStateInvalidCount = 0;
                // Voltage text alone decides validity; temperature and ignition are passed with
                // it, and ignition becomes 0 in the INVALID case.
                fragment.setStateInfo(blackBoxInfoEntity.voltageInfo, blackBoxInfoEntity.temperatureInfo, blackBoxInfoEntity.ignInfo);
            } else {
                if ((++mStateInvalidCount) >= 5) {
                    fragment.setStateInfo("INVALID", "INVALID", 0);
                }
            }

            //  IO状态锁存
            fragment.setmIOStateBit(blackBoxInfoEntity.ioStateBit);

            //  PB状态锁存
            fragment.setmPBState(blackBoxInfoEntity.pbState);
        } else {

            //  ACC状态锁存
            if ((++mAccInvalidCount) >= 5) {
                // A null entity counts as one more invalid report for each of the three groups
                // under the same five-call threshold, while the IO and PB states below are zeroed
                // at once.
                fragment.setAccOSDInfo("INVALID");
            }

            //  GPS状态锁存
            if ((++mGpsInvalidCount) >= 5) {
                fragment.setGpsOSDInfo("INVALID", "INVALID");
            }

            //  电压温度参数锁存
            if ((++mStateInvalidCount) >= 5) {
                fragment.setStateInfo("INVALID", "INVALID", 0);
            }

            //  IO状态锁存
            fragment.setmIOStateBit(0);

            //  PB状态锁存
            fragment.setmPBState(0);
        }
    }


    /**
     * 刷新指定通道对应窗体的界面
     */
    @Override
    public void onChannelUIRefresh(int channel) {
        if (mFragmentList == null) {
            return;
        }
        // Same channel-to-page lookup as the frame routing, so refreshes for inactive channels are
        // ignored.
        int i = mActiveChannelList.indexOf(channel);
        if (i >= 0 && i < mFragmentList.size()) {
            FragmentPreviewSingleVideo fragment = mFragmentList.get(i);// 获取控件
            if (fragment == null) return;
            fragment.onChannelUIRefresh(channel);
        }
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
        LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + revMainStatus + "," + revSubStatus + "," + revMainType + "," + revSubType + ")");
        // Stored before the null check, so an adapter created later still gives these values to
        // each new child.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;

        if (mFragmentList == null) {
            return;
        }

        for (FragmentPreviewSingleVideo videoFragment : mFragmentList) {
            if (videoFragment == null) return;
            videoFragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        }
    }

    /**
     * Creates every child up front in its constructor instead of lazily in getItem, so the routing
     * methods can reach all children by index as soon as the adapter exists.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            LogManager.d(TAG, "MyFragmentStatePagerAdapter()");

            ArrayList<FragmentPreviewSingleVideo> fragmentArrayList = new ArrayList<>(mActiveChannelList.size());

            FragmentPreviewSingleVideo fragment;
            for (int i = 0; i < mActiveChannelList.size(); i++) {
                fragment = FragmentPreviewSingleVideo.newInstance(mActiveChannelList.get(i));
                fragment.setParentFragment(FragmentPreviewSingleViewPager.this);

                if (DEBUG) LogManager.d(TAG, "setShowPlaySpeed(" + isShowPlaySpeed + ")");
                fragment.setPlaySpeed(i, mSpeed);

                // Gives each new child the last alarm values received, even if they arrived before
                // the pager view existed.
                fragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);

                fragmentArrayList.add(fragment);
            }

            // The synchronized wrapper makes each single get or size call on the list
            // synchronized.
            mFragmentList = Collections.synchronizedList(fragmentArrayList);
            LogManager.d(TAG, "MyFragmentStatePagerAdapter(void)");
        }

        @Override
        public Fragment getItem(int position) {
            // Position is both the page index and the index into mActiveChannelList, so page i
            // always shows the channel at index i.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            // Page count equals the number of mask bits set below mChannels, e.g. 3 for mask 1011
            // with four channels.
            return mFragmentList.size();
        }
    }

}
