/*
 * Shows one video channel in a VideoAdapterView and passes its focus and double-tap events to a
 * parent fragment. newInstance puts the channel index, and optionally an OSD flag, into the
 * arguments, and onCreate reads them back. onCreateView then sets the view up either as an info
 * display (mode 2) or as a channel tile (mode 1) with drawables, colours, listeners and any saved
 * alarm state. Decoded RGB frames arrive through RealPlayRGBFrame and are drawn directly. On pause
 * the view's small bitmap is cached in BitmapCache under the channel index, and on resume
 * onChannelUIRefresh redraws it so a frame shows before live frames arrive again.
 */
package com.valrivio.mdvr.direct.fragment.live;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.VideoAdapterView;

public class FragmentPreviewSingleVideo extends Fragment implements VideoView.OnVideoFrameFocusListener,VideoView.OnVideoFrameDoubleTapListener,RealPlayInterface,OnChannelUIRefresh,VideoView.OnVideoPreviewRevAlarmListener {
    private static final String TAG = "FragmentSingleVideo";
    /**
     * Key for the channel index; the OSD flag uses the literal "showosd", and the keys in
     * newInstance and onCreate must match.
     */
    private static String INDEX = "index";
    private static final boolean DEBUG = true;
    private int mIndex;
    private Drawable mHeightLightBackground;
    private Drawable mMainAlarmDrawable;
    private Drawable mMainNormalDrawable;
    private Drawable mSubAlarmDrawable;
    private Drawable mSubNormalDrawable;
    /**
     * Label text is opaque white; the frame is white at alpha 63, about 25% opacity (63/255 ≈
     * 0.25), and 1 pixel thick.
     */
    private int mLabelTextColor = Color.argb(255, 255, 255, 255);
    private int mFrameColor = Color.argb(63, 255, 255, 255);
    private float mFrameThickness = 1f;
    /**
     * Loading text handed to the view via setLoading in channel mode.
     */
    private String loading = "加载中...";
    private float mRecordIconSize = 0;
    private int mInfoTextColor = Color.argb(255, 255, 255, 255);
    private int mDiviLineColor = Color.argb(255, 255, 255, 255);

    private String mFWVersion = "";
    private String mMCUVersion = "";
    private String mCompanyName = "";
    private String mVehicleNumber = "";
    /**
     * These "INVALID" strings and the empty strings around them are what the view receives in OSD
     * mode.
     */
    private String mACC = "INVALID";
    private String mGPS = "INVALID";
    private String mSpeed = "INVALID";
    private String mVoltage = "";
    private String mTemperature = "";
    private int mIGN = 0;
    private int mIOStateBit = 0;
    private int mPB = 0;
    private float mFrame1TextSize = 0;
    /**
     * Holds the latest alarm status from onVideoPreviewRevAlarmListener so that a view created
     * later is given it in onCreateView.
     */
    private int revMainStatus;
    private int revSubStatus;
    private int revMainType;
    private int revSubType;
    private boolean isGesture = true;
    private boolean isShowPlaySpeed = false;
    private int speed = 1;
    private boolean isShowOSD = false;

    private VideoAdapterView mVideoAdapterView;
    private Fragment mParentFragment;

    public FragmentPreviewSingleVideo() {
        super();
    }

    public static FragmentPreviewSingleVideo newInstance(int index) {
        FragmentPreviewSingleVideo fragment = new FragmentPreviewSingleVideo();
        Bundle args = new Bundle();
        // This overload stores no "showosd" entry, so onCreate falls back to false and the
        // fragment uses channel mode.
        args.putInt(INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }
    public static FragmentPreviewSingleVideo newInstance(int index,boolean isShowOSD) {
        FragmentPreviewSingleVideo fragment = new FragmentPreviewSingleVideo();
        Bundle args = new Bundle();
        args.putInt(INDEX, index);
        args.putBoolean("showosd",isShowOSD);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, for example when the public constructor is used directly, mIndex
        // stays 0 and isShowOSD stays false.
        if (getArguments() != null) {
            mIndex = getArguments().getInt(INDEX);
            isShowOSD = getArguments().getBoolean("showosd",false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.vdieoadapterview, container, false);
        mMainAlarmDrawable = getActivity().getResources().getDrawable(R.mipmap.video_main_stream_alarm);

        mMainNormalDrawable = getActivity().getResources().getDrawable(R.mipmap.video_main_stream_normal);

        mSubNormalDrawable = getActivity().getResources().getDrawable(R.mipmap.video_sub_stream_normal);

        mSubAlarmDrawable = getActivity().getResources().getDrawable(R.mipmap.video_sub_stream_alarm);
        // The same text_default_size dimension is used for both the record icon size and the label
        // text size.
        mRecordIconSize = getActivity().getResources().getDimension(R.dimen.text_default_size);
        mFrame1TextSize = getActivity().getResources().getDimension(R.dimen.text_default_size);

        mVideoAdapterView = (VideoAdapterView) view.findViewById(R.id.videoAdapterView);
        // OSD mode sets only text and colour properties; no channel, listeners, gesture flag or
        // alarm state are passed here.
        if (isShowOSD) {
            mVideoAdapterView.setmViewMode(2);
            mVideoAdapterView.initPaint();
            mVideoAdapterView.setmFWVersion(mFWVersion);
            mVideoAdapterView.setmMCUVersion(mMCUVersion);
            mVideoAdapterView.setmCompanyName(mCompanyName);
            mVideoAdapterView.setmVehicleNumber(mVehicleNumber);
            mVideoAdapterView.setmACC(mACC);
            mVideoAdapterView.setmGPS(mGPS);
            mVideoAdapterView.setmSpeed(mSpeed);
            mVideoAdapterView.setmLabelTextSize(mFrame1TextSize);
            mVideoAdapterView.setmInfoTextColor(mInfoTextColor);
            mVideoAdapterView.setmDiviLineColor(mDiviLineColor);
        } else {
            // Channel mode sets up the full tile, including this fragment as focus and double-tap
            // listener, so events reach the callbacks below.
            mVideoAdapterView.setmViewMode(1);
            mVideoAdapterView.initPaint();
            mVideoAdapterView.setmLabelTextSize(mFrame1TextSize);
            mVideoAdapterView.setmLabelTextColor(mLabelTextColor);

            mVideoAdapterView.setmFrameColor(mFrameColor);
            mVideoAdapterView.setmFrameThickness(mFrameThickness);
            mVideoAdapterView.setLoading(loading);
            mVideoAdapterView.setmHeightLightBackground(mHeightLightBackground);
            mVideoAdapterView.setmRecordIconSize(mRecordIconSize);
            mVideoAdapterView.setmMainNormalDrawable(mMainNormalDrawable);

            mVideoAdapterView.setmMainAlarmDrawable(mMainAlarmDrawable);

            mVideoAdapterView.setmSubNormalDrawable(mSubNormalDrawable);

            mVideoAdapterView.setmSubAlarmDrawable(mSubAlarmDrawable);

            mVideoAdapterView.setmChannel(mIndex);
            mVideoAdapterView.setShowPlaySpeed(isShowPlaySpeed);
            mVideoAdapterView.setPlaySpeed(speed);
            mVideoAdapterView.setVideoFrameFocusListener(this);
            mVideoAdapterView.setVideoFrameDoubleTapListener(this);
            mVideoAdapterView.setGesture(isGesture);
            // Replays any alarm status that arrived before the view existed.
            mVideoAdapterView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the cached frame for this fragment's own channel as soon as it resumes.
        onChannelUIRefresh(mIndex);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The small bitmap is saved under mIndex before recycle() runs, so the frame is read while
        // the view still holds it.
        BitmapCache.wirteBitmap(mIndex, mVideoAdapterView.getLittleBitmap());
        if (mVideoAdapterView != null) mVideoAdapterView.recycle();
    }

    @Override
    public void onVideoFrameFocusListener(int channel) {
        if (DEBUG) LogManager.v(TAG, "onVideoFrameFocusListener channel =" + channel);
        // Focus events are dropped unless setParentFragment gave a parent that implements the
        // listener; a null parent fails the instanceof test.
        if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener)
            ((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
    }

    @Override
    public void onVideoFrameDoubleTapListener(int channel) {
        if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener)
            ((VideoView.OnVideoFrameDoubleTapListener) mParentFragment).onVideoFrameDoubleTapListener(channel);
    }

    /**
     * Must be called for focus and double-tap events to leave this fragment.
     */
    public void setParentFragment(Fragment fragment) {
        this.mParentFragment = fragment;
    }

    public void setmIOStateBit(final int value) {
    }

    public void setmPBState(final int value) {
    }

    public void setStateInfo(String voltage, String temp, int ign) {
    }

    public void setAccOSDInfo(String info) {
    }

    public void setGpsOSDInfo(String gps, String speed) {
    }

    @Override
    public void RealPlayRGBFrame(int channelNo, byte[] buffer, int width, int height) {
        if (null == mVideoAdapterView) return;
        mVideoAdapterView.setBitmap(buffer, width, height);
    }

    /**
     * The stored flag is applied again when the view is recreated in onCreateView.
     */
    public void setGesture(boolean isGesture) {
        this.isGesture = isGesture;
        if (mVideoAdapterView != null) mVideoAdapterView.setGesture(isGesture);
    }

    @Override
    public void onChannelUIRefresh(int channel) {
        // Returns without drawing when BitmapCache has nothing for the channel or the view does
        // not exist yet.
        final VideoView.LittleBitmap littleBitmap = BitmapCache.readBitmap(channel);
        if(null==littleBitmap)return;
        if (null == mVideoAdapterView) return;
        // postDelayed runs setBitmap on the UI thread about 10 ms later; the view is checked again
        // inside the Runnable.
        mVideoAdapterView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null == mVideoAdapterView) return;
                mVideoAdapterView.setBitmap(littleBitmap.getData(), littleBitmap.getWidth(), littleBitmap.getHeight());
            }
        }, 10);
    }

    @Override
    public void onVideoPreviewRevAlarmListener(int revMainStatus, int revSubStatus, int revMainType, int revSubType) {
        // The status is stored before the view check so that it is kept even while no view exists.
        LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + revMainStatus + "," + revSubStatus + "," + revMainType + "," + revSubType + ")");
        this.revMainStatus = revMainStatus;
        this.revSubStatus = revSubStatus;
        this.revMainType = revMainType;
        this.revSubType = revSubType;
        if (null == mVideoAdapterView) return;
        mVideoAdapterView.setRevAlarmStatus(revMainStatus, revSubStatus, revMainType, revSubType);
    }
    /**
     * The channel argument is ignored; the speed is stored for onCreateView and pushed to the view
     * if it exists.
     */
    public void setPlaySpeed(int channel, int speed) {
        this.speed = speed;
        LogManager.d(TAG, "setPlaySpeed(" + speed + " )");
        if (null == mVideoAdapterView) return;
        mVideoAdapterView.setPlaySpeed(speed);
    }
}
