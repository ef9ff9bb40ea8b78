/*
 * Hosts the playback screen, which has two tabs: a calendar for choosing a recording day and an
 * alarm list. Each tab swaps a fresh child fragment into one container, built from the shared
 * year, month, day and storage-type fields. Child fragments write back into those fields through
 * the public setters, and showPlaybackPreview turns them into a whole-day time range for
 * PlaybackPreviewActivity. The selected tab, the date, the storage type and the channel set
 * survive recreation through onSaveInstanceState and onCreateView.
 */
package com.valrivio.mdvr.direct.fragment.playback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valrivio.mdvr.direct.PlaybackPreviewActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.VideoInfoEntity;
import com.valrivio.mdvr.direct.video.preview.entity.StorageType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 视频回放Fragment
 */
public class FragmentPlayback extends Fragment implements View.OnClickListener {

    private final static String TAG = "FragmentPlaybackMain";
    private final static boolean DEBUG = true;

    private final static String ARG_PARAM1 = "param1";
    private final static String ARG_PARAM2 = "param2";
    private final static String CURRENT_ITEM = "currentItem";
    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String DATE = "date";
    private static final String STORAGE_TYPE = "storagetype";
    private static final String CHANNEL_SET = "channelSet";

    private String mParam1;
    private String mParam2;

    // 标签页编号
    private final static int VIDEO_PLAYBACK = 0;
    private final static int VIDEO_ALARMS = 1;
    private RelativeLayout mVideoRelativeLayout;
    private RelativeLayout mAlarmsRelativeLayout;

    // 保存界面状态
    private int mCurrentItem;

    // 日历以及保存日历状态
    private int mYearInt;
    /**
     * Holds the Calendar.MONTH value, which is zero-based (January is 0). showPlaybackPreview
     * passes it back to Calendar.set unchanged, so it stays consistent.
     */
    private int mMonthInt;
    private int mDayInt;
    private int mStorageType = StorageType.HDD_TYPE.get();
    private Set<Integer> mChannelSet = new HashSet<>();
    private String mDate;

    private FragmentPlaybackAlarm mFragmentPlaybackAlarm;

    private View mLoadingView;
    /*
     * 视频信息
     * */
    private VideoInfoEntity mVideoInfoEntity;

    /**
     * The date fields are set on the instance, not in the arguments Bundle. After the fragment is
     * recreated, they come back only from the saved state read in onCreateView.
     */
    public static FragmentPlayback newInstance(String param1, String param2) {
        FragmentPlayback fragment = new FragmentPlayback();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        // 初始化时间
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        fragment.setYear(calendar.get(Calendar.YEAR));
        fragment.setMonth(calendar.get(Calendar.MONTH));
        fragment.setDay(calendar.get(Calendar.DAY_OF_MONTH));

        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DEBUG) LogManager.v(TAG, "onCreateView()");

        // A missing key keeps the current field value. CHANNEL_SET has no default, but
        // onSaveInstanceState always writes it, so the list is present whenever this Bundle is.
        if (savedInstanceState != null) {
            mCurrentItem = savedInstanceState.getInt(CURRENT_ITEM);
            mYearInt = savedInstanceState.getInt(YEAR, mYearInt);
            mMonthInt = savedInstanceState.getInt(MONTH, mMonthInt);
            mDayInt = savedInstanceState.getInt(DAY, mDayInt);
            mDate = savedInstanceState.getString(DATE, mDate);
            mStorageType = savedInstanceState.getInt(STORAGE_TYPE, mStorageType);
            mChannelSet = new HashSet<>(savedInstanceState.getIntegerArrayList(CHANNEL_SET));
        }

        View view = inflater.inflate(R.layout.device_playback, container, false);
        mLoadingView = view.findViewById(R.id.playback_progressBar);

        // 视频回放
        mVideoRelativeLayout = (RelativeLayout) view.findViewById(R.id.playback_left_video_relativeLayout);
        mVideoRelativeLayout.setOnClickListener(this);
        mVideoRelativeLayout.setTag(VIDEO_PLAYBACK);
        // Clicking the saved tab programmatically selects it and attaches its child fragment. On a
        // first launch mCurrentItem is 0, so the calendar tab opens.
        if (mCurrentItem == VIDEO_PLAYBACK) {
            onClick(mVideoRelativeLayout);
        }

        mAlarmsRelativeLayout = (RelativeLayout) view.findViewById(R.id.playback_left_alarm_relativeLayout);
        mAlarmsRelativeLayout.setOnClickListener(this);
        mAlarmsRelativeLayout.setTag(VIDEO_ALARMS);
        if (mCurrentItem == VIDEO_ALARMS) {
            onClick(mAlarmsRelativeLayout);
        }
        return view;
    }

    /**
     * Writes the same keys that onCreateView reads back. The channel set is copied into an
     * ArrayList because a Bundle stores integer lists, not sets.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (DEBUG) LogManager.v(TAG, "onSaveInstanceState(" + outState + ")");

        if (outState == null) {
            outState = new Bundle();
        }
        outState.putInt(CURRENT_ITEM, mCurrentItem);
        outState.putInt(YEAR, mYearInt);
        outState.putInt(MONTH, mMonthInt);
        outState.putInt(DAY, mDayInt);
        outState.putString(DATE, mDate);
        outState.putInt(STORAGE_TYPE, mStorageType);
        outState.putIntegerArrayList(CHANNEL_SET, new ArrayList<>(mChannelSet));

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDetach() {
        if (DEBUG) LogManager.v(TAG, "onDetach()");

        super.onDetach();
        // Sets the private support-library field mChildFragmentManager to null, so the next
        // getChildFragmentManager call creates a new manager. If the field is missing or
        // inaccessible, a RuntimeException is thrown.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the selected state of the tab that mCurrentItem currently names; onClick calls this
     * before switching tabs.
     */
    public void setSelectedTab() {
        switch (mCurrentItem) {
            case VIDEO_PLAYBACK:
                mVideoRelativeLayout.setSelected(false);
                break;
            case VIDEO_ALARMS:
                mAlarmsRelativeLayout.setSelected(false);
                break;
        }
    }

    /**
     * Records the new tab before loading its content, so a later save stores it.
     */
    public void onItemClickHandler(int itemId) {
        mCurrentItem = itemId;
        switch (mCurrentItem) {
            case VIDEO_PLAYBACK:
                showCalendar();
                break;
            case VIDEO_ALARMS:
                showAlarm();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Clicking the tab that is already selected does nothing, which avoids rebuilding its
        // child fragment.
        if (!view.isSelected()) {
            setSelectedTab();
            onItemClickHandler((Integer) view.getTag());
            view.setSelected(true);
        }
    }

    public void onStart() {
        if (DEBUG) LogManager.v(TAG, "onStart()");
        super.onStart();
    }

    public void onStop() {
        if (DEBUG) LogManager.v(TAG, "onStop()");
        super.onStop();
    }

    public void onPause() {
        super.onPause();
        if (DEBUG) LogManager.v(TAG, "onPause()");
    }

    public void onResume() {
        super.onResume();
        if (DEBUG) LogManager.v(TAG, "onResume()");
    }

    public void onDestroy() {
        super.onDestroy();
        if (DEBUG) LogManager.v(TAG, "onDestroy()");
    }

    public void onAttach(Activity activity) {
        if (DEBUG) LogManager.v(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDestroyView() {
        if (DEBUG) LogManager.v(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    public int getYear() {
        return mYearInt;
    }

    public void setYear(int mYearInt) {
        this.mYearInt = mYearInt;
    }

    public int getMonth() {
        return mMonthInt;
    }

    public void setMonth(int mMonthInt) {
        this.mMonthInt = mMonthInt;
    }

    public int getDay() {
        return mDayInt;
    }

    public void setDay(int mDayInt) {
        this.mDayInt = mDayInt;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public void setStorageType(int storageType) {
        mStorageType = storageType;
    }

    public void setChannelSet(Set<Integer> channelSet) {
        if (DEBUG) LogManager.d(TAG, "setChannelList(" + channelSet + ")");
        mChannelSet = channelSet;
    }

    /**
     * A new alarm fragment is made on every call. It is kept in a field so that setActivityResult
     * can forward results to it.
     */
    public void showAlarm() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragmentPlaybackAlarm = FragmentPlaybackAlarm.newInstance(mYearInt, mMonthInt, mDayInt, mStorageType);
        mFragmentPlaybackAlarm.setParentFragment(this);
        transaction.replace(R.id.playback_container, mFragmentPlaybackAlarm);
        transaction.commit();
    }

    /**
     * Like showAlarm, this builds a new child from the current date and storage type and replaces
     * whatever the container holds; the calendar fragment is not kept afterwards.
     */
    public void showCalendar() {
        if (DEBUG) LogManager.d(TAG, "showCalendar()");

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        FragmentPlaybackCalendar fragmentPlaybackCalendar =
                FragmentPlaybackCalendar.newInstance(mYearInt, mMonthInt, mDayInt, mStorageType);
        fragmentPlaybackCalendar.setParentFragment(this);
        transaction.replace(R.id.playback_container, fragmentPlaybackCalendar);
        transaction.commit();
    }

    public void showPlaybackPreview() {
        if (DEBUG) LogManager.d(TAG, "选中日期:" + mDate + ",存储位置类型:" + mStorageType + ",回放通道:" + mChannelSet);

        Calendar curDate = Calendar.getInstance();
        // Only year, month and day are set, so the hour, minute and second still come from
        // getInstance(); the setters below overwrite them.
        curDate.set(mYearInt, mMonthInt, mDayInt);

        // 回放开始时间
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        Date curD = curDate.getTime();
        curD.setHours(0);
        curD.setMinutes(0);
        curD.setSeconds(0);
        String startTime = format.format(curD);

        // 回放结束时间
        curD.setHours(23);
        curD.setMinutes(59);
        curD.setSeconds(59);
        String endTime = format.format(curD);

        if (DEBUG) {
            LogManager.d(
                    TAG, "mYear=" + mYearInt + " mMonth=" + mMonthInt + " mDay=" + mDayInt + " startTime=" + startTime + " endTime=" + endTime + " mStorageType=" + mStorageType);
        }

        Intent intent = new Intent(getActivity(), PlaybackPreviewActivity.class);
        // The extras are a channelBit of 0, the storage type, and the two time strings; the
        // Activity is started from the host Activity.
        intent.putExtra("channelBit", 0);
        intent.putExtra("storageType", mStorageType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        getActivity().startActivity(intent);
    }

    private int channelSet2Bit(Set<Integer> channelSet) {
        if (DEBUG) LogManager.d(TAG, "channelSet2Bit(" + channelSet + ")");

        boolean isAllChannel = false;
        int channelBit = 0;
        for (int channel : channelSet) {
            if (channel == 31) {
                isAllChannel = true;
                continue;
            }

            int byteChannel = (int) Math.pow(2, channel);
            channelBit |= byteChannel;
            if (DEBUG) LogManager.d(TAG, "or=" + channelBit);
        }

        if (isAllChannel) {
            channelBit |= 0xFFFFFFFF;
        }

        return channelBit;
    }


    /**
     * Results are forwarded only while the alarm child exists and is added, so a result that
     * arrives on the calendar tab is dropped.
     */
    public void setActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) LogManager.d(TAG, "setActivityResult()");
        //回放
        if (mFragmentPlaybackAlarm != null && mFragmentPlaybackAlarm.isAdded()) {
            mFragmentPlaybackAlarm.setActivityResult(requestCode, resultCode, data);
        }
    }

    public VideoInfoEntity getmVideoInfoEntity() {
        return mVideoInfoEntity;
    }

    public void setmVideoInfoEntity(VideoInfoEntity mVideoInfoEntity) {
        // An empty HDD or SD year map is replaced with null on the passed entity itself, so null
        // is the single form of "no data" stored here. A null entity is stored as is.
        if (mVideoInfoEntity != null && mVideoInfoEntity.getHddVideoInfoYearsMap() != null && mVideoInfoEntity.getHddVideoInfoYearsMap().size() <= 0) {
            mVideoInfoEntity.setHddVideoInfoYearsMap(null);
        }

        if (mVideoInfoEntity != null && mVideoInfoEntity.getSdVideoInfoYearsMap() != null && mVideoInfoEntity.getSdVideoInfoYearsMap().size() <= 0) {
            mVideoInfoEntity.setSdVideoInfoYearsMap(null);
        }

        this.mVideoInfoEntity = mVideoInfoEntity;
    }
}
