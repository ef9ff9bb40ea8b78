/*
 * Hosts the live-preview channel grid, a VideoAdapterLayout inflated in onCreateView, and relays
 * data between it and the rest of the app. newInstance packs the grid settings into arguments,
 * onCreate reads them back, and onCreateView applies them to the new layout. After that, video
 * frames, OSD text, alarm state and playback speed pushed into this fragment are passed down to
 * the layout. Focus, double-tap and pager events coming up from the layout are passed to the
 * parent fragment given through setmParentFragment. Almost every setter drops its call while the
 * layout does not exist; alarm values are the exception, since they are cached and replayed when
 * the view is created.
 */
package com.valrivio.mdvr.direct.fragment.live;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.entity.BlackBoxInfoEntity;
import com.valrivio.mdvr.direct.entity.DeviceVersionInfoEntity;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.listener.OnChannelUIRefresh;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.VideoAdapterLayout;

/**
 * Registers itself with the layout as the focus, double-tap and pager listener, so the layout's
 * user events reach the parent through this fragment.
 */
public class FragmentPreviewVideoAdapter extends Fragment
		implements VideoView.OnVideoFrameFocusListener, VideoAdapterLayout.OnViewPagerListener, VideoView.OnVideoFrameDoubleTapListener,
		RealPlayInterface, OnChannelUIRefresh, VideoView.OnVideoPreviewRevAlarmListener {
	private static final String TAG = "FragmentPreviewVideoAdapter";
	private static final boolean DEBUG = true;
	/**
	 * Puts every setting under the keys that onCreate reads, so a fragment built here never falls
	 * back to getInt or getBoolean defaults.
	 */
	public static FragmentPreviewVideoAdapter newInstance(int channelCount, int curChannel, int activeChannel,
			boolean showPlaySpeed, int speed, boolean isShowOsd) {
		FragmentPreviewVideoAdapter fragment = new FragmentPreviewVideoAdapter();

		Bundle args = new Bundle();
		args.putInt("channel", channelCount);
		args.putInt("currentChannel", curChannel);
		args.putInt("activeChannel", activeChannel);
		args.putBoolean("showPlaySpeed", showPlaySpeed);
		args.putBoolean("showosd", isShowOsd);
		args.putInt("curSpeed", speed);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Number of channel cells; onResume refreshes channels 0 up to this value minus one.
	 */
	private int mChannels;
	private int mCurrentChannel;
	private int mActiveChannel;
	private boolean isShowPlaySpeed;
	private boolean isShowOSD;
	/**
	 * Holds 1 only until onCreate runs with arguments; after that the bundle value replaces it.
	 */
	private int mSpeed = 1;
	private VideoAdapterLayout mVideoAdapterLayout;
	private Fragment mParentFragment;
	/**
	 * The field is static, so all instances share it; each onCreateView replaces it and onDestroy
	 * cancels and clears it.
	 */
	private static QueryVersionInfoAsyncTask mQueryVersionInfoAsyncTask;
	private final IProfilebiz profilebiz = new ProfileImpl();
	private DeviceVersionInfoEntity mDeviceVersionInfoEntity;
	/**
	 * Last alarm state received, kept so onCreateView can hand it to a layout created after the
	 * alarm arrived; all four are 0 until the first alarm.
	 */
	private int revMainStatus,revSubStatus,revMainType,revSubType;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogManager.v(TAG, "onCreate()");
		// Fragments created without newInstance keep the field defaults.
		if (this.getArguments() != null) {
			Bundle bundle = this.getArguments();
			mChannels = bundle.getInt("channel");
			mCurrentChannel = bundle.getInt("currentChannel");
			mActiveChannel = bundle.getInt("activeChannel");
			isShowPlaySpeed = bundle.getBoolean("showPlaySpeed");
			isShowOSD = bundle.getBoolean("showosd");
			mSpeed = bundle.getInt("curSpeed");
		}
		LogManager.v(TAG, "onCreate(void)");
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		LogManager.v(TAG, "onCreateView()");
		View view = inflater.inflate(R.layout.preview_video_adapter, container, false);

		mVideoAdapterLayout = (VideoAdapterLayout) view.findViewById(R.id.videoAdapterLayout);

        // Channel count and speed display must be set before the visible channels are chosen on
        // the next line.
        mVideoAdapterLayout.setChannels(mChannels, isShowPlaySpeed, mSpeed);
		mVideoAdapterLayout.setVisibleChannel(mActiveChannel, mCurrentChannel);
		mVideoAdapterLayout.setShowOSD(isShowOSD);

		// 设置摄像头画面聚焦监听
		mVideoAdapterLayout.setVideoFrameFocusListener(this);
		mVideoAdapterLayout.setVideoFrameDoubleTapListener(this);
		mVideoAdapterLayout.setViewPagerListener(this);
		// Replays the cached alarm state so the new layout matches what was received before it
		// existed.
		mVideoAdapterLayout.onVideoPreviewRevAlarmListener(revMainStatus,revSubStatus,revMainType,revSubType);
		// Starts the device version query on the shared executor from BaseBiz; its result fills
		// the version and device OSD later, on the main thread.
		mQueryVersionInfoAsyncTask = new QueryVersionInfoAsyncTask();
		mQueryVersionInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
		LogManager.v(TAG, "onCreateView(void)");
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onResume() {
		LogManager.v(TAG, "onResume()");
		super.onResume();
		// Redraws every channel cell when the fragment comes back to the foreground, for example
		// with 4 channels it refreshes 0, 1, 2 and 3.
		for (int i = 0; i < mChannels; i++) {
			onChannelUIRefresh(i);
		}
	}

	@Override
	public void onPause() {
		LogManager.v(TAG, "onPause()");
		super.onPause();
		if (mVideoAdapterLayout != null) {
			// Lets the layout keep a snapshot of each channel before the fragment leaves the
			// screen.
			mVideoAdapterLayout.onChannelsSaveBitmap();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels with interrupt so a query still running does not post its result after the
		// fragment is gone.
		if (mQueryVersionInfoAsyncTask != null) {
			mQueryVersionInfoAsyncTask.cancel(true);
			mQueryVersionInfoAsyncTask = null;
		}
	}

	/**
	 * The active and current channel are stored even without a layout, so a later onCreateView
	 * uses them; the layout update happens only if it exists.
	 */
	public void setVideoActiveChannelChange(int activeChannel, boolean showPlaySpeed, int speed, int curChannel) {
		mActiveChannel = activeChannel;
		mCurrentChannel = curChannel;
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.changeViewCount(showPlaySpeed, speed, curChannel);
		}
	}

	@Override
	public void onVideoFrameFocusListener(final int channel) {
		// Events are dropped when no parent is set or the parent does not implement the listener.
		if (mParentFragment instanceof VideoView.OnVideoFrameFocusListener) {
			((VideoView.OnVideoFrameFocusListener) mParentFragment).onVideoFrameFocusListener(channel);
		}
	}

	@Override
	public void onVideoFrameDoubleTapListener(final int channel) {
		if (mParentFragment instanceof VideoView.OnVideoFrameDoubleTapListener) {
			((VideoView.OnVideoFrameDoubleTapListener) mParentFragment).onVideoFrameDoubleTapListener(channel);
		}
	}

	@Override
	public void RealPlayRGBFrame(final int handle, final byte[] pdata, final int length, final int nType) {
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.RealPlayRGBFrame(handle, pdata, length, nType);
		}
	}

	public void setmParentFragment(Fragment parent) {
		mParentFragment = parent;
	}

	public boolean isShowOSD() {
		return isShowOSD;
	}

	public void setShowOSD(boolean showOSD) {
		isShowOSD = showOSD;
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.setShowOSD(showOSD);
		}
	}

	public void setProgressDegree(boolean isDown, int progressDegree) {
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.setProgressDegree(isDown, progressDegree);
		}
	}

	/**
	 * Debounces missing status data. Each of the acc, GPS and state lines has its own counter,
	 * which counts consecutive reports missing that value. Only the fifth miss in a row shows
	 * "NP"; earlier misses leave the last shown value. For example, after 4 empty GPS reports the
	 * old position stays, the 5th shows NP NP, and one valid report resets the counter to 0.
	 * Nothing, counters included, changes while the layout is absent.
	 */
	public void setBlackBoxInfoEntity(final BlackBoxInfoEntity entity) {
		if (mVideoAdapterLayout != null) {
			if (entity != null) {
				Log.e("trace","setBlackBoxInfoEntity: "+entity.toString());
				if(entity.accInfo == null || "".equals(entity.accInfo)) {
					mAccInvalidCount++;
					if (mAccInvalidCount >= 5) {
						mVideoAdapterLayout.setAccOSDInfo("NP");
					}
				} else {
					mAccInvalidCount = 0;
					mVideoAdapterLayout.setAccOSDInfo(entity.accInfo);
				}

				if(entity.gpsInfo == null || "".equals(entity.gpsInfo)) {
					mGpsInvalidCount++;
					if (mGpsInvalidCount >= 5) {
						mVideoAdapterLayout.setGpsOSDInfo("NP", "NP");
					}
				} else {
					mGpsInvalidCount = 0;
					mVideoAdapterLayout.setGpsOSDInfo(entity.gpsInfo, entity.speedInfo);
				}

				// Only the voltage decides whether the whole state line is valid; temperature and
				// ignition are shown along with it without their own checks.
				if(entity.voltageInfo == null || "".equals(entity.voltageInfo)) {
					mStateInvalidCount++;
					if (mStateInvalidCount >= 5) {
						mVideoAdapterLayout.setStateInfo("NP", "NP", 0);
					}
				} else {
					mStateInvalidCount = 0;
					mVideoAdapterLayout.setStateInfo(entity.voltageInfo, entity.temperatureInfo, entity.ignInfo);
				}

				// IO and playback bits are not debounced and are applied from every non-null
				// report.
				mVideoAdapterLayout.setmIOStateBit(entity.ioStateBit);
				mVideoAdapterLayout.setmPBState(entity.pbState);
			} else {
				// A null report counts as one miss for all three lines at once.
				mAccInvalidCount++;
				if (mAccInvalidCount >= 5) {
					mVideoAdapterLayout.setAccOSDInfo("NP");
				}

				mGpsInvalidCount++;
				if (mGpsInvalidCount >= 5) {
					mVideoAdapterLayout.setGpsOSDInfo("NP", "NP");
				}

				mStateInvalidCount++;
				if (mStateInvalidCount >= 5) {
					mVideoAdapterLayout.setStateInfo("NP", "NP", 0);
				}

				// Unlike the text fields, the IO and playback states are zeroed at once on a null
				// report.
				mVideoAdapterLayout.setmIOStateBit(0);
				mVideoAdapterLayout.setmPBState(0);
			}
		}
	}

	@Override
	public void onChannelUIRefresh(int curChannel) {
		LogManager.d(TAG, "onChannelUIRefresh(" + curChannel + ")");
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.onChannelUIRefresh(curChannel);
		}
	}

	public void setCheckedChannelFrameColor(int curChannel) {
		LogManager.d(TAG, "setCheckedChannelFrameColor(" + curChannel + ")");
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.setCheckedChannelFrameColor(curChannel);
		}
	}

	public void restoreCheckedChannelFrameColor(int curChannel) {
		LogManager.d(TAG, "restoreCheckedChannelFrameColor(" + curChannel + ")");
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.restoreCheckedChannelFrameColor(curChannel);
		}
	}


	public void setAccOSDInfo(String val) {
		LogManager.d(TAG, "setGpsOSDInfo(" + val + ")");
		if (mVideoAdapterLayout != null)
			mVideoAdapterLayout.setAccOSDInfo(val);
	}

	public void setDeviceOSDInfo(String companyName, String vehicleNumber) {
		LogManager.d(TAG, "setDeviceOSDInfo(companyName=" + companyName + "vehicleNumber=" + vehicleNumber + ")");
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.setDeviceInfo(companyName, vehicleNumber);
		}
	}

	/**
	 * Consecutive-miss counters for setBlackBoxInfoEntity; they start at 0 and go back to 0 on any
	 * valid value.
	 */
	private int mAccInvalidCount = 0;
	private int mGpsInvalidCount = 0;
	private int mStateInvalidCount = 0;
	public void setGpsOSDInfo(String SpdVal, String lonlatVal) {
		LogManager.d(TAG, "setGpsOSDInfo(" + SpdVal + "," + lonlatVal + ")");
		if (mVideoAdapterLayout != null)
			mVideoAdapterLayout.setGpsOSDInfo(SpdVal, lonlatVal);
	}

	public void setStateInfo(String BatVoltVal, String BatTempVal, int BatACCVal) {
		LogManager.d(TAG, "setStateInfo(" + BatVoltVal + "," + BatTempVal + "," + BatACCVal + ")");
		if (mVideoAdapterLayout != null)

			mVideoAdapterLayout.setStateInfo(BatVoltVal, BatTempVal, BatACCVal);
	}

	public void setmIOStateBit(int val) {
		LogManager.d(TAG, "setStateInfo(" + val + ")");
		if (mVideoAdapterLayout != null)
			mVideoAdapterLayout.setmIOStateBit(val);
	}
	public void setmPBState(int pbState) {
		if (mVideoAdapterLayout != null)
			mVideoAdapterLayout.setmPBState(pbState);
	}

	@Override
	public void onVideoPreviewRevAlarmListener(int mainStatus, int subStatus, int mainType, int subType) {
		LogManager.d(TAG, "onVideoPreviewRevAlarmListener(" + mainStatus + "," + subStatus + "," + mainType + "," + subType + ")");
		// Cached before the layout check so an alarm that arrives without a view is kept for
		// onCreateView.
		this.revMainStatus = mainStatus;
		this.revSubStatus = subStatus;
		this.revMainType = mainType;
		this.revSubType = subType;
		if (mVideoAdapterLayout != null) {
			mVideoAdapterLayout.onVideoPreviewRevAlarmListener(mainStatus, subStatus, mainType, subType);
		}
	}

	public void setPlaySpeed(int handle, int framerate) {
		LogManager.d(TAG, "setPlaySpeed(" + handle + "," + framerate + ")");
		if (mVideoAdapterLayout != null)
			mVideoAdapterLayout.setPlaySpeed(handle, framerate);
	}

	/**
	 * Fetches the device version on the executor thread and applies it on the main thread; the
	 * result goes through mDeviceVersionInfoEntity on the outer fragment.
	 */
	private class QueryVersionInfoAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			LogManager.d(TAG, "onPostExecute()");
			String manVersion = "";
			String mcu = "";
			// When the query returned nothing, both versions stay empty strings and are still
			// written to the layout.
			if (mDeviceVersionInfoEntity != null) {
				if (mDeviceVersionInfoEntity.getVersionInfoEntity() != null) {
					manVersion = mDeviceVersionInfoEntity.getVersionInfoEntity().getManVersion();
					mcu = mDeviceVersionInfoEntity.getVersionInfoEntity().getMcu();
				}
			}
			if(mVideoAdapterLayout != null){
				// Company name and vehicle number come from the application object each time this
				// runs, not from earlier setDeviceOSDInfo calls.
				MyApp myApp = MyApp.newInstance();
				mVideoAdapterLayout.setVersions(manVersion, mcu);
				mVideoAdapterLayout.setDeviceInfo(myApp.getCompanyName(), myApp.getVehicleNumber());
			}
		}

		@Override
		protected Void doInBackground(Void... voids) {
			LogManager.d(TAG, "doInBackground()");
			// Blocking profile query; it runs here so it does not block the main thread.
			mDeviceVersionInfoEntity = profilebiz.queryVersionInfo();
			return null;
		}
	}

	@Override
	public void onViewPagerListener(boolean pause) {
		// Forwards the layout's pager pause state to the parent when the parent implements the
		// pager listener.
		if (mParentFragment instanceof VideoAdapterLayout.OnViewPagerListener) {
			((FragmentgPreviewVideoViewPager) mParentFragment).onViewPagerListener(pause);
		}
	}
}
