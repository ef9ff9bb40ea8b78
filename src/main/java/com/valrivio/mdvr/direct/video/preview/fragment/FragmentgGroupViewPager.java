/*
 * Shows video channels in pages of four in a ViewPager, one FragmentGroupVideo per page, all built
 * up front by the inner adapter. Frames, per-channel UI refreshes and frame-color changes are
 * routed to the page at channel / 4. Focus and double-tap events go to the parent fragment. Alarm
 * state is stored here and pushed to every page, including pages the adapter creates or restores
 * later. mFragmentGroupList is null until onCreateView builds the adapter, so routing calls made
 * before that are silently dropped.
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

/**
 *分组视频预览的Fragment
 *
 */
public class FragmentgGroupViewPager extends Fragment implements VideoView.OnVideoFrameFocusListener, VideoView.OnVideoFrameDoubleTapListener, RealPlayInterface,OnChannelUIRefresh,VideoView.OnVideoPreviewRevAlarmListener   {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private static final String PARAM_PAGES = "pages";
    private static final String PARAM_CURRENT_PAGE = "currentPage";
    private static final String PARAM_COUNT_LAST_PAGE = "countLastPage";

    private static final String TAG = "FragmentgGroupViewPager";
    private static final boolean DEBUG = true;

    private int mPages;
    private int mCurrentPage;
    /**
     * Passed only to the last page's fragment; every other page is created with -1.
     */
    private int mCountLastPage;
    /**
     * Filled by the adapter constructor and wrapped with Collections.synchronizedList; index i
     * holds the fragment for page i.
     */
    private List<FragmentGroupVideo> mFragmentGroupList;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private Fragment mParentFragment;
    
    private OnVideoPageChangeListener onVideoPageChangeListener;
    
    //非正常的状态，视频预览不用操作的状态
    //状态类型
    private int revMainStatus;
    /**
     * The last values given to onVideoPreviewRevAlarmListener, kept so that pages built or
     * restored later start with the same state; all are 0 until the first call.
     */
    private int revSubStatus;
    private int revMainType;
    private int revSubType;

    public FragmentgGroupViewPager() {
    }

    /**
     * Values go into the arguments bundle rather than fields, so a fragment recreated by the
     * system can read them again in onCreate.
     */
    public static FragmentgGroupViewPager newInstance(final int pages,final  int currentPage,final int countLastPage) {
        FragmentgGroupViewPager fragment = new FragmentgGroupViewPager();
        Bundle args = new Bundle();
        args.putInt(PARAM_PAGES, pages);
        args.putInt(PARAM_CURRENT_PAGE, currentPage);
        args.putInt(PARAM_COUNT_LAST_PAGE, countLastPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the fields stay 0, so the adapter creates no pages and every routing
        // method returns early.
        if (getArguments() != null) {
            mPages = getArguments().getInt(PARAM_PAGES);
            mCurrentPage = getArguments().getInt(PARAM_CURRENT_PAGE);
            mCountLastPage = getArguments().getInt(PARAM_COUNT_LAST_PAGE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.video_pager, container, false);
        mPager = (ViewPager) root.findViewById(R.id.pager);
        mPager.setPageTransformer(true, new DepthPageTransformer()); // 设置滑动动画
        // The adapter constructor creates mFragmentGroupList, so routing only works from this
        // point on.
        mPagerAdapter = new MyFragmentStatePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(mCurrentPage);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(DEBUG){
                    LogManager.d(TAG, "onPageSelected("+position+")");
                }
                if(onVideoPageChangeListener != null){
                    // position * 4 is the first channel on the selected page; for example, page 2
                    // reports channel 8.
                    onVideoPageChangeListener.onVideoPageChangeListener(VideoFrameType.GROUP,position*4);
                }
            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return root;
    }

    /**
     * 获取当前的焦点
     * @param focusIndex 焦点通道
     */
    @Override
    public void onVideoFrameFocusListener(int focusIndex) {
        // instanceof is also false for a null parent, so nothing happens until setmParentFragment
        // has been called.
        if(mParentFragment instanceof VideoView.OnVideoFrameFocusListener){
            ((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(focusIndex);
        }
    }

    /**
     * 双击事件，返回的是通道号
     */
    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        // A double tap asks the parent to switch to the single-frame view for that channel.
        if(mParentFragment instanceof OnVideoFrameChangedListener){
            ((OnVideoFrameChangedListener) mParentFragment).onVideoFrameChangedListener(channel,VideoFrameType.SINGLE);
        }
    }

    /**
     * 接收视频流数据显示
     */
    @Override
    public void RealPlayRGBFrame(int channel, byte[] data, int w, int h) {
        // Picks the page from the channel; for example, channel 9 gives floor(2.25) = 2. A
        // negative channel such as -1 gives floor(-0.25) = -1, which the bounds check below
        // rejects.
        int groupIndex = (int) Math.floor(channel * 1.0f / 4);
        if (mFragmentGroupList == null) {
            return;
        }
        if (groupIndex < 0 || groupIndex >= mFragmentGroupList.size()) {
            return;
        }
        FragmentGroupVideo viewPagerFragment = mFragmentGroupList.get(groupIndex);
        if(viewPagerFragment == null){
            return;
        }
        // The page fragment receives the full channel number here, not channel % 4.
        viewPagerFragment.RealPlayRGBFrame(channel,data,w,h);
    }
    
    /**
     * 改变页面位置到哪一页
     */
    public void setPageSelection(int index){
        // mPager is null before onCreateView, so calls made earlier are ignored.
        if(mPager != null){
            mPager.setCurrentItem(index);
        }
    }
    
    public void setmParentFragment(Fragment mParentFragment) {
        this.mParentFragment = mParentFragment;
    }
    
    public void setOnVideoPageChangeListener(OnVideoPageChangeListener onVideoPageChangeListener) {
        this.onVideoPageChangeListener = onVideoPageChangeListener;
    }
    @Override
    public void onChannelUIRefresh(int channel) {
        // Same page lookup as RealPlayRGBFrame; the bounds check drops channels beyond the last
        // page.
        int pageIndex = (int) Math.floor(channel * 1.0f / 4);
        if (mFragmentGroupList == null) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= mFragmentGroupList.size()) {
            return;
        }
        FragmentGroupVideo viewPagerFragment = mFragmentGroupList.get(pageIndex);
        if(viewPagerFragment == null){
            return;
        }
        // channel % 4 is the slot within the page; for example, channel 6 is page 1, slot 2.
        viewPagerFragment.onChannelUIRefresh(channel%4);
    }
    
    public void setCheckedChannelFrameColor(int channel){
        if(DEBUG){
            LogManager.d(TAG, "setCheckedChannelFrameColor("+channel+")");
        }
        // Same routing as onChannelUIRefresh, so the target is the frame in slot channel % 4 of
        // page channel / 4.
        int pageIndex = (int) Math.floor(channel * 1.0f / 4);
        if (mFragmentGroupList == null) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= mFragmentGroupList.size()) {
            return;
        }
        FragmentGroupVideo viewPagerFragment = mFragmentGroupList.get(pageIndex);
        if(viewPagerFragment == null){
            return;
        }
        viewPagerFragment.setCheckedChannelFrameColor(channel%4);
    }
    
    public void restoreCheckedChannelFrameColor(int channel){
        if(DEBUG){
            LogManager.d(TAG, "restoreCheckedChannelFrameColor("+channel+")");
        }
        // Same routing as setCheckedChannelFrameColor, so it acts on the same frame that call
        // marked.
        int pageIndex = (int) Math.floor(channel * 1.0f / 4);
        if (mFragmentGroupList == null) {
            return;
        }
        if (pageIndex < 0 || pageIndex >= mFragmentGroupList.size()) {
            return;
        }
        FragmentGroupVideo viewPagerFragment = mFragmentGroupList.get(pageIndex);
        if(viewPagerFragment == null){
            return;
        }
        viewPagerFragment.restoreCheckedChannelFrameColor(channel%4);
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus,int revSubStatus,int revMainType,int revSubType) {
        if(DEBUG){
            LogManager.d(TAG, "onVideoPreviewRevAlarmListener("+revMainStatus+","+revSubStatus+","+revMainType+","+revSubType+")");
        }
        // The values are stored before the list check, so an alarm that arrives before the pages
        // exist is still applied when the adapter builds them.
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if (mFragmentGroupList == null) {
            return;
        }
        for(FragmentGroupVideo viewPagerFragment : mFragmentGroupList){
            if(viewPagerFragment == null){
                return;
            }
            viewPagerFragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
        }
    }
    
    /**
     * FragmentStatePagerAdapter can destroy off-screen page fragments and rebuild them from saved
     * state, which is why instantiateItem below re-syncs the list.
     */
    private class MyFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
        public MyFragmentStatePagerAdapter(FragmentManager fm) {
            super(fm);
            // One fragment is created per page in advance. For example, with mPages = 3, pages 0
            // and 1 get -1 and page 2 gets mCountLastPage.
            List<FragmentGroupVideo> tmpList = new ArrayList<FragmentGroupVideo>(mPages);
            for (int i = 0; i < mPages; i++) {
                FragmentGroupVideo fragment;
                if(i == mPages - 1){
                    fragment = FragmentGroupVideo.newInstance(i,mCountLastPage);
                }else{
                    fragment = FragmentGroupVideo.newInstance(i,-1);
                }
                tmpList.add(fragment);
                // Each page reports focus and double-tap events back to this fragment, which
                // forwards them to the parent.
                fragment.setParentFragment(FragmentgGroupViewPager.this);
                // Pushes the current alarm state so that new pages match the pages already shown.
                fragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
            }
            mFragmentGroupList = Collections.synchronizedList(tmpList);
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the prebuilt instance, so the fragment that routing targets is the one that
            // gets added.
            return mFragmentGroupList.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the adapter restores saved page fragments without calling getItem,
            // so the list is pointed at the instance actually shown.
            FragmentGroupVideo fragment = (FragmentGroupVideo) super.instantiateItem(container, position);
            // This is an identity comparison. A restored instance is wired up the same way as in
            // the constructor and replaces the stale list entry, so later routing reaches the page
            // on screen.
            if (mFragmentGroupList.get(position) != fragment) {
                fragment.setParentFragment(FragmentgGroupViewPager.this);
                fragment.onVideoPreviewRevAlarmListener(revMainStatus, revSubStatus, revMainType, revSubType);
                mFragmentGroupList.set(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at mPages by the constructor, since the list is only ever replaced entry by
            // entry.
            return mFragmentGroupList.size();
        }
    }
}
