/*
 * Shows live or playback video for up to two pages of 12 channels each, in a ViewPager whose pages
 * are FragmentPreviewVideoAdapter instances. The active-channel bitmask is split so that the first
 * 12 set bits form the first page's mask (ActiveChannel1) and any remaining set bits form the
 * second page's mask (ActiveChannel2). mIndex tracks the shown page. Frame, OSD, state and speed
 * updates go only to that page, while alarm and progress updates reach every page. Page-change,
 * double-tap and focus events are passed up to the parent fragment, the hosting activity or a
 * registered listener.
 */
package com.valrivio.mdvr.direct.fragment.live;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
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
import com.valrivio.mdvr.direct.video.view.VideoViewPager;
import com.valrivio.mdvr.direct.view.VideoAdapterLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频预览viewpager
 */
public class FragmentgPreviewVideoViewPager extends Fragment implements RealPlayInterface,
    OnChannelUIRefresh, VideoView.OnVideoPreviewRevAlarmListener, VideoView.OnVideoFrameFocusListener,
    VideoView.OnVideoFrameDoubleTapListener, VideoAdapterLayout.OnViewPagerListener {
  private static final String TAG = "FragmentPreviewSingleViewPager";
  private static final boolean DEBUG = true;

  /**
   * Argument keys shared by newInstance and onCreate; the other four arguments use inline string
   * keys, which must be spelled the same in both places.
   */
  private static final String PARAM_CAHNNELS = "channels";

  private static final String PARAM_CURRENT_CHANNEL = "currentChannel";

  private VideoViewPager mPager;

  private PagerAdapter mPagerAdapter;
  private List<FragmentPreviewVideoAdapter> mFragmentList;
  /**
   * 通道数
   */
  private int mChannels;
  /**
   * 活动通道
   */
  private int mActiveChannel;
  /**
   * 当前选中通道
   */
  private int mCurrentChannel;

  /**
   * Last alarm values received, kept so that pages built later by a new adapter can be given the
   * current alarm state straight away.
   */
  private int revMainStatus;
  private int revSubStatus;
  private int revMainType;
  private int revSubType;
  /**
   * 每屏支持最大的通道数
   */
  private static final int MAX_PAGER_CHANNELS = 12;
  /**
   * 支持的最大屏数
   */
  private static final int MAX_PAGER = 2;

  private boolean isShowPlaySpeed;

  private int mSpeed = 1;

  public FragmentgPreviewVideoViewPager() {

  }

  /**
   * Packs every setting into the argument Bundle so the values survive fragment re-creation;
   * onCreate unpacks them.
   */
  public static FragmentgPreviewVideoViewPager newInstance(int channels, int curChannel,
      int activeChannel, boolean showPlaySpeed, int curSpeed, boolean showosd) {
    FragmentgPreviewVideoViewPager f = new FragmentgPreviewVideoViewPager();
    Bundle args = new Bundle();
    args.putInt(PARAM_CAHNNELS, channels);
    args.putInt(PARAM_CURRENT_CHANNEL, curChannel);
    args.putInt("activeChannel", activeChannel);
    args.putBoolean("showPlaySpeed", showPlaySpeed);
    args.putInt("curSpeed", curSpeed);
    args.putBoolean("showosd", showosd);
    f.setArguments(args);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LogManager.v(TAG, "onCreate(" + savedInstanceState + ")");
    super.onCreate(savedInstanceState);
    // Without arguments the fields keep their defaults: 0 channels, mask 0, flags false and mSpeed
    // 1.
    if (getArguments() != null) {
      Bundle args = getArguments();
      mChannels = args.getInt(PARAM_CAHNNELS);
      mCurrentChannel = args.getInt(PARAM_CURRENT_CHANNEL);
      mActiveChannel = args.getInt("activeChannel");
      isShowPlaySpeed = args.getBoolean("showPlaySpeed");
      mSpeed = args.getInt("curSpeed");
      isShowOSD = args.getBoolean("showosd");
    }
    // The page split only applies above 12 channels; otherwise one page shows the whole mask and
    // mIndex stays 0.
    if (mChannels > MAX_PAGER_CHANNELS) {
      // 判断当前选中通道是否大于12号，如果大于，则mIndex = 1;
      int mActiveChannelIndex = 0;
      // Counts the active channels below the current channel, giving its rank among active
      // channels. Example: with mask 0xFFFF, current channel 13 has rank 13. If the current
      // channel is not active, the loop never breaks and the rank is the total active count.
      for (int i = 0; i < mChannels; i++) {
        if ((((mActiveChannel >> i) & 0x01) == 1)) {
          if (mCurrentChannel != i) {
            mActiveChannelIndex++;
          } else {
            break;
          }
        }
      }
      // A rank of 0–11 lies on the first page; a rank of 12 or more is on the second, when there
      // are more than 12 active channels and so a second page exists.
      if (mActiveChannelIndex < MAX_PAGER_CHANNELS
          || getActiveChannelNum(mChannels, mActiveChannel) <= MAX_PAGER_CHANNELS) {// 选中为0-B
        // Example: rank 13 with 16 active channels gives mIndex 1. Rank 13 with only 12 active
        // channels cannot happen, but the count check keeps mIndex at 0 whenever a second page
        // cannot exist.
        mIndex = 0;
      } else {
        // 选中为C-f
        mIndex = 1;
      }

      // Starts with page one empty and page two holding the whole mask, then moves the lowest 12
      // set bits from page two to page one. Example: mask 0xFFFF gives ActiveChannel1 0x0FFF and
      // ActiveChannel2 0xF000, and mask 0x0005 gives 0x0005 and 0.
      ActiveChannel1 = 0;
      ActiveChannel2 = mActiveChannel;
      int mActiveIndex = 0;
      for (int i = 0; i < mChannels; i++) {
        if (((mActiveChannel >> i) & 0x01) == 1) {
          if (mActiveIndex < MAX_PAGER_CHANNELS) {
            // 0-B
            mActiveIndex++;
            ActiveChannel1 = ActiveChannel1 + (int) Math.pow(2, i);
            ActiveChannel2 = ActiveChannel2 - (int) Math.pow(2, i);
          } else {
            break;
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(final LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    LogManager.v(TAG, "onCreateView()");
    View view = inflater.inflate(R.layout.video_pager, container, false);

    mPager = (VideoViewPager) view.findViewById(R.id.pager);
    mPager.setPageTransformer(true, new DepthPageTransformer());// 获取翻页效果
    // 声明适配器
    mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());

    mPager.setAdapter((MyFragmentStatePagerAdapter) mPagerAdapter);
    // Opens on the page chosen in onCreate, which holds the current channel.
    mPager.setCurrentItem(mIndex);

    // 设置监听器
    mPager.addOnPageChangeListener(new MyOnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // mIndex must change first, because setShowOSD and every later forwarding call target
        // mFragmentList.get(mIndex). The listener receives the mask of channels on the new page.
        mIndex = position;
        setShowOSD(isShowOSD);
        if (onVideoPageChangeListener != null) {
          onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.GROUP,
              getActiveChannelByIndex(position));
        }
      }

      @Override
      public void onPageScrolled(int arg0, float arg1, int arg2) {}

      @Override
      public void onPageScrollStateChanged(int arg0) {}
    });
    return view;
  }

  @Override
  public void onChannelUIRefresh(int channel) {
    // Before onCreateView the list is null, so calls made that early are dropped; the same guards
    // recur in each forwarding method below.
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.onChannelUIRefresh(channel);
  }

  /**
   * 实时视频回调
   */
  @Override
  public void RealPlayRGBFrame(int channel, byte[] pRGBBuffer, int nWidth, int nHeight) {

    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    // Frames go only to the shown page; the page itself decides whether the channel belongs to it.
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.RealPlayRGBFrame(channel, pRGBBuffer, nWidth, nHeight);
  }

  /**
   * 父fragment
   */
  private Fragment mParentFragment;

  public void setmParentFragment(Fragment mParentFragment) {
    this.mParentFragment = mParentFragment;
  }

  /**
   * 报警回调
   */
  @Override
  public void onVideoPreviewRevAlarmListener(int mainStatus, int subStatus, int mainType,
      int subType) {
    LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + mainStatus + "," + subStatus + ","
        + mainType + "," + subType + ")");
    // Stored before the guards, so the values are cached even while no pages exist.
    revMainStatus = mainStatus;
    revSubStatus = subStatus;

    revMainType = mainType;
    revSubType = subType;

    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    // Every page receives the alarm, unlike the single-page forwarding methods.
    for (FragmentPreviewVideoAdapter f : mFragmentList) {
      if (f == null) {
        return;
      }
      f.onVideoPreviewRevAlarmListener(mainStatus, subStatus, mainType, subType);
    }
  }


  private boolean isShowOSD = false;

  /**
   * OSD浮层
   * 
   * @param showOSD
   */
  public void setShowOSD(boolean showOSD) {
    // The flag is kept even when no page exists yet, because new pages are built with isShowOSD
    // and onPageSelected reapplies it.
    isShowOSD = showOSD;
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setShowOSD(isShowOSD);
  }

  private int mActiveChannelNum = 0;

  public void setVideoActiveChannelChange(int activeChannel, boolean showPlaySpeed, int curSpeed,
      int curChannel) {
    // Both values are replaced before the adapter is rebuilt, because the adapter constructor
    // reads mActiveChannel and mCurrentChannel.
    this.mActiveChannel = activeChannel;
    this.mCurrentChannel = curChannel;
    ActiveChannel1 = 0;
    ActiveChannel2 = mActiveChannel;
    mActiveChannelNum = getActiveChannelNum(mChannels, mActiveChannel);
    // With 12 or fewer active channels only one page will exist, so mIndex is reset to stay in
    // range; otherwise the previous page index is kept.
    if (mActiveChannelNum <= MAX_PAGER_CHANNELS) {
      mIndex = 0;
    }
    // If the view was never created there are no pages to rebuild; the new mask takes effect when
    // onCreateView builds the adapter.
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    // 声明适配器
    mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
    mPager.setAdapter((MyFragmentStatePagerAdapter) mPagerAdapter);
    mPager.setCurrentItem(mIndex);
    // Clears any swipe lock left from before the change.
    mPager.setCanNotScroll(false);
  }

  /**
   * 设置当前选中的通道的frame框颜色
   * 
   * @param id
   */
  public void setCheckedChannelFrameColor(int id) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setCheckedChannelFrameColor(id);
  }

  /**
   * 恢复当前选中的通道的frame框颜色
   * 
   * @param id
   */
  public void restoreCheckedChannelFrameColor(int id) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.restoreCheckedChannelFrameColor(id);
  }

  public void setDeviceOSDInfo(String deviceOSDInfo, String columnOSDInfo) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setDeviceOSDInfo(deviceOSDInfo, columnOSDInfo);
  }

  /**
   * 设置GPS模块的状态
   * 
   * @param GpsState
   * @param SatelliteCount
   */
  public void setGpsOSDInfo(String GpsState, String SatelliteCount) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setGpsOSDInfo(GpsState, SatelliteCount);
  }

  /**
   * 设置ACC的OSD信息
   * 
   * @param AccOSDInfo
   */
  public void setAccOSDInfo(String AccOSDInfo) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setAccOSDInfo(AccOSDInfo);
  }

  /**
   * 设置IO状态的位域
   * 
   * @param mIOStateBit
   */
  public void setmIOStateBit(int mIOStateBit) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setmIOStateBit(mIOStateBit);
  }

  /**
   * 设置设备状态
   * 
   * @param strMainState
   * @param strSubState
   * @param recordState
   */
  public void setStateInfo(String strMainState, String strSubState, int recordState) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setStateInfo(strMainState, strSubState, recordState);
  }

  public void setmPBState(int mCCState) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setmPBState(mCCState);
  }

  private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    public MyFragmentStatePagerAdapter(FragmentManager fm) {
      super(fm);
      LogManager.d(TAG, "MyFragmentStatePagerAdapter()");
      // Replaces the outer fragment's list, so all forwarding methods switch to these new page
      // instances.
      mFragmentList = new ArrayList<FragmentPreviewVideoAdapter>();
      // Repeats the split from onCreate, so that a later change to mActiveChannel is reflected in
      // the page masks.
      if (mChannels > MAX_PAGER_CHANNELS) {
        ActiveChannel1 = 0;
        ActiveChannel2 = mActiveChannel;
        int ActiveChannelIndex = 0;
        for (int i = 0; i < mChannels; i++) {
          if (((mActiveChannel >> i) & 0x01) == 1) {
            if (ActiveChannelIndex >= MAX_PAGER_CHANNELS) {
              break;
            }
            ActiveChannelIndex++;
            ActiveChannel1 = ActiveChannel1 + (int) Math.pow(2, i);
            ActiveChannel2 = ActiveChannel2 - (int) Math.pow(2, i);
          }
        }
        int ActiveChannel;
        for (int i = 0; i < MAX_PAGER; i++) {
          ActiveChannel = (i == 0 ? ActiveChannel1 : ActiveChannel2);
          // 第二屏没有通道时不添加
          if (i != 0 && ActiveChannel == 0) {
            continue;
          }
          // Each page is created with play-speed display off and speed 1, using the OSD flag in
          // force when the adapter is built.
          FragmentPreviewVideoAdapter f =
              FragmentPreviewVideoAdapter.newInstance(mChannels, mCurrentChannel, ActiveChannel,
                  false, 1, isShowOSD);
          f.setmParentFragment(FragmentgPreviewVideoViewPager.this);
          // Replays the cached alarm so that a rebuilt page starts with the latest alarm state.
          f.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
          mFragmentList.add(f);
        }
      } else {
        FragmentPreviewVideoAdapter f = FragmentPreviewVideoAdapter.newInstance(mChannels,
            mCurrentChannel, mActiveChannel, false, 1, isShowOSD);
        f.setmParentFragment(FragmentgPreviewVideoViewPager.this);
        f.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        mFragmentList.add(f);
      }
    }

    @Override
    public Fragment getItem(int position) {
      // Returns the prebuilt instances by position, so the list order (page one, then page two)
      // sets the page order.
      return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
      return mFragmentList.size();
    }

  }

  public int getmIndex() {
    return mIndex;
  }

  public void setmIndex(int mIndex) {
    this.mIndex = mIndex;
  }

  public void setCanNotScrool(boolean scroll) {
    // Passes the flag straight through; true stops the pager from being swiped.
    mPager.setCanNotScroll(scroll);
  }

  private int mIndex = 0;
  /**
   * 通道map
   */
  private int ActiveChannel1 = 0;
  private int ActiveChannel2 = 0;

  /**
   * 根据选的的index,取相应map
   * 
   * @param position
   * @return
   */
  public int getActiveChannelByIndex(int position) {
    // Mirrors the page split: above 12 channels, position 0 gets the first mask and any other
    // position gets the second mask; otherwise the single page owns the whole mask.
    if (mChannels > MAX_PAGER_CHANNELS) {
      if (position == 0) {
        return ActiveChannel1;
      } else {
        return ActiveChannel2;
      }
    } else {
      return mActiveChannel;
    }
  }

  /**
   * 双击切换为单画面
   */
  @Override
  public void onVideoFrameDoubleTapListener(int channel) {
    // Nothing happens unless the parent fragment implements OnVideoFrameChangedListener. When it
    // does, the hosting activity (full-screen or playback) switches to the channel first, and then
    // the parent is told the view is now SINGLE.
    if (mParentFragment instanceof OnVideoFrameChangedListener) {
      if (getActivity() instanceof FullScreenPreviewActivity) {
        FullScreenPreviewActivity act = (FullScreenPreviewActivity) getActivity();
        act.changeSingleViewChannelView(channel);
      } else if (getActivity() instanceof PlaybackPreviewActivity) {
        PlaybackPreviewActivity act = (PlaybackPreviewActivity) getActivity();
        act.changeSingleViewChannelView(channel);
      }
      OnVideoFrameChangedListener f = (OnVideoFrameChangedListener) mParentFragment;
      f.onVideoFrameChangedListener(channel, VideoFrameType.SINGLE);
    }
  }

  @Override
  public void onVideoFrameFocusListener(int channel) {
    // Focus events are forwarded only when the parent fragment implements the focus interface;
    // otherwise they are dropped.
    if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
      VideoView.OnVideoFrameFocusListener f = (VideoView.OnVideoFrameFocusListener) mParentFragment;
      f.onVideoFrameFocusListener(channel);
    }
  }

  private OnVideoPageChangeListener onVideoPageChangeListener;

  public void setOnVideoPageChangeListener(OnVideoPageChangeListener listener) {
    this.onVideoPageChangeListener = listener;
  }

  public void setProgressDegree(boolean leftOrRight, int degree) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    // All pages are updated, and null entries are skipped rather than ending the loop.
    for (int i = 0; i < mFragmentList.size(); i++) {
      FragmentPreviewVideoAdapter f = mFragmentList.get(i);
      if (f == null) {
        continue;
      }
      f.setProgressDegree(leftOrRight, degree);
    }
  }

  public void setPlaySpeed(int index, int curSpeed) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    // Only the shown page gets the speed change.
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setPlaySpeed(index, curSpeed);
  }

  public void setBlackBoxInfoEntity(BlackBoxInfoEntity blackBoxInfoEntity) {
    if (mFragmentList == null) {
      return;
    }
    if (mFragmentList.size() <= 0) {
      return;
    }
    FragmentPreviewVideoAdapter f = mFragmentList.get(mIndex);
    if (f == null) {
      return;
    }
    f.setBlackBoxInfoEntity(blackBoxInfoEntity);
  }

  private int getActiveChannelNum(int channels, int activeChannel) {
    int activeChannelNum = 0;
    // Counts the set bits among the low channels bits of the mask. Example: channels 16 and mask
    // 0x0F0F gives 8.
    for (int i = 0; i < channels; i++) {
      if (((activeChannel >> i) & 0x01) == 1) {
        activeChannelNum++;
      }
    }
    return activeChannelNum;
  }

  @Override
  public void onViewPagerListener(boolean isCanScroll) {
    // Inverts the flag, because VideoViewPager takes a "cannot scroll" value: isCanScroll true
    // unlocks swiping.
    if (isCanScroll) {
      mPager.setCanNotScroll(false);
    } else {
      mPager.setCanNotScroll(true);
    }
  }

}
