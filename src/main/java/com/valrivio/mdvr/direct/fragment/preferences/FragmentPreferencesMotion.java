/*
 * Edits a device's per-channel motion-detection settings while streaming live video of the channel
 * being edited. Choosing a channel plays that channel's preview and pauses the others. It then
 * runs a GET task that reads the channel's settings and the device-wide detection bitmask, and
 * fills the checkboxes and spinners from them. Each later user change becomes a single-value SET
 * task on a shared executor, sent only while isInit is true; the GET result turns isInit on 100 ms
 * after filling the controls. Copying reads every channel's settings array, overwrites the chosen
 * entries with the current channel's values and writes the whole array back.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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
import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;
import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IMotionDetectBiz;
import com.valrivio.mdvr.direct.biz.MotionDetectBizImpl;
import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.interfaces.IVideoVoiceWatcher;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.biz.IPreviewBiz;
import com.valrivio.mdvr.direct.video.preview.biz.PreviewBizImpl;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself with PreviewBizImpl for IOTC callbacks and with AppConfig's voice watcher list
 * in onCreate, and removes both in onDestroy. Most of the IOTC and audio callbacks below are empty
 * and return 0.
 */
public class FragmentPreferencesMotion extends Fragment implements View.OnClickListener, OnVideoPageChangeListener, AudioTrackInterface, RealPlayInterface, IRegisterIOTCListener, CompoundButton.OnCheckedChangeListener, IVideoVoiceWatcher {
	private static final String TAG = "FragmentPreferencesMotion";
	private static final boolean DEBUG = true;

	private Spinner mChannelSpinner;
	private TextView mChannelTextView;
	private CheckBox mDectectCheckBox;
	private CheckBox mAlarmCheckBox;
	private Spinner mSensitivitySpinner;
	private Spinner mMinAreaSpinner;
	private Spinner mTriggerSpinner;
	private ImageView mClearImageView;
	private Spinner mCopyParamSpinner;
	private Button mCopyParamButton;
	private FrameLayout mLoadingView;

	private FragmentVideoMotion mFragmentVideoMotion;

	private String[] mSensitivitys;
	private String[] mMinAreas;
	private String[] mTriggerInputs;
	private String[] mChannelParamCopys;

	/**
	 * Function codes passed as params[0] to MotionDetectionAsyncTask and echoed back as result[0].
	 * onPostExecute acts only on GET_MOTIONDETECTION and SET_MOTIONDETECTION.
	 */
	private static final int GET_MOTIONDETECTION = 1;
	private static final int SET_MOTIONDETECTION = 2;
	private static final int SET_SENSITIVITY = 3;
	private static final int SET_MINAREA = 4;
	private static final int SET_TRIGGER = 5;
	private static final int SET_DETECT_ENABLE = 6;
	private static final int SET_ALARM_ENABLE = 7;
	private static final int COPY_CHANNEL_PARAM = 8;

	/**
	 * 1 when detection is on for the current channel. Set by the detect checkbox and by
	 * onPostExecute from mDetectChannel, and read by setNewMotionSettings during a copy.
	 */
	private int mDectectEnable;
	private boolean isAlarm;

	/**
	 * Cached values of the current channel, stored under the R, S, MAN and TM keys of the device
	 * JSON. The spinner callbacks update them too, and a copy writes them into other channels'
	 * entries.
	 */
	private String mMotionDetedtParams;
	private int mSensitivity;
	private int mMinArea;
	private int mTriggerBit;

	/**
	 * Device-wide bitmask in which bit n is set when detection is enabled for channel n. It is
	 * read from the CH key and sent whole on every detect toggle and every copy.
	 */
	private int mDetectChannel = 0;
	private int mCurrentChannel;

	/**
	 * isFirst makes only the first GET wait 2 s before querying. isInit gates every write and
	 * stays false until a GET result has filled the controls.
	 */
	private boolean isFirst = true;
	private boolean isInit = false;

	private final IMotionDetectBiz mMotionDetectParamsBiz = new MotionDetectBizImpl();
	private String mUserName;

	private int mChannels;
	/**
	 * Starts at -1, with every bit set. The OR loop in onCreate keeps it at -1, so
	 * setActiveChannel lists every index below mChannels.
	 */
	private int mBitChannel = -1;

	private boolean isShowPlaySpeed;

	private int mVideoFrameType = VideoFrameType.SINGLE.get();

	private int revMainStatus;
	private int revMainType;
	private int revSubStatus;
	private int revSubType;

	/**
	 * Holds one preview per entry of mBitChannelList, in the same order. Since that list is 0 to
	 * mChannels-1, the array index and the channel number are equal, and openVideoVoice indexes
	 * the array by channel.
	 */
	private IPreviewBiz[] previewBizImplArray;

	/**
	 * Static, so it is shared by every instance of this fragment; it is written by the voice
	 * watcher callbacks.
	 */
	private volatile static boolean isMute = true;

	/**
	 * Spinner position for mSensitivity. Positions map to device values as 0 to 7, 1 to 5, 2 to 3,
	 * 3 to 1 and 4 to 0.
	 */
	private int mSensitivitySelect;
	private MotionDetectionAsyncTask myMotionDetectionAsyncTask;

	/**
	 * Position chosen in the copy-to spinner. It stays -1 until the user picks an entry, and the
	 * copy button does nothing before then.
	 */
	private int mPosition = -1;
	private MyApp myApp;
	/**
	 * Seven localized group labels. The copy task looks up the chosen entry's label here to decide
	 * which range of channels to overwrite.
	 */
	private String[] mChannelCpoyEqual = new String[7];
	private boolean isDestroy = false;

	/**
	 * Both arguments are ignored.
	 */
	public static FragmentPreferencesMotion newInstance(String param1, String param2) {
		FragmentPreferencesMotion fragment = new FragmentPreferencesMotion();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) LogManager.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		myApp = MyApp.newInstance();

		mSensitivitys = getResources().getStringArray(R.array.motion_sensitivity);

		mMinAreas = getResources().getStringArray(R.array.motion_minarea);

		mTriggerInputs = getResources().getStringArray(R.array.motion_trigger);

		// Picks the copy-to list by channel count: 3, 6, 7 to 12, or more than 12. Any other count
		// leaves mChannelParamCopys null and the copy spinner empty.
		if (myApp.getChannel() == 3){
            mChannelParamCopys = getResources().getStringArray(R.array.channel_3_copy);
        } else if (myApp.getChannel() == 6 ){
            mChannelParamCopys = getResources().getStringArray(R.array.channel_6_copy);
        } else if (myApp.getChannel() > 6 && myApp.getChannel() <= 12) {
		    mChannelParamCopys = getResources().getStringArray(R.array.channel_12_copy);
        } else if (myApp.getChannel() > 12) {
            mChannelParamCopys = getResources().getStringArray(R.array.channel_24_copy);
        }

        // The index order matters. The copy task maps index 0 to channels 0-7, 1 to 8-11, 2 to
        // 0-3, 3 to 4-5, 4 to 0-11, 5 to 12-23 and 6 to 0-1.
        mChannelCpoyEqual[0] = getResources().getString(R.string.video_motion_copy_simulation_8);
        mChannelCpoyEqual[1] = getResources().getString(R.string.video_motion_copy_ipc_8);
        mChannelCpoyEqual[2] = getResources().getString(R.string.video_motion_copy_simulation_4);
        mChannelCpoyEqual[3] = getResources().getString(R.string.video_motion_copy_ipc_4);
        mChannelCpoyEqual[4] = getResources().getString(R.string.video_motion_copy_ipc_12);
        mChannelCpoyEqual[5] = getResources().getString(R.string.video_motion_copy_ipc_24);
        mChannelCpoyEqual[6] = getResources().getString(R.string.video_motion_copy_ipc_3);


		mChannels = myApp.getChannel();
		mUserName = myApp.getUserName();

		int channel = MyApp.newInstance().getChannel();
		// ORs in one bit per channel; with 4 channels that is 1|2|4|8 = 15. ORed into -1, the
		// result stays -1.
		for (int i = 0; i < channel; i++) {
			mBitChannel = mBitChannel | (int) (Math.pow(2, i));
		}
		setActiveChannel();

		PreviewBizImpl.registerIOTCListener(this);

		// Creates a main-stream preview for each active channel. Only the preview for
		// mCurrentChannel, still 0 at this point, is started; the others get an empty task.
		previewBizImplArray = new PreviewBizImpl[mBitChannelList.size()];
		for (int i = 0; i < mBitChannelList.size(); i++) {
			final int channel1 = mBitChannelList.get(i);
			final IPreviewBiz previewBiz = new PreviewBizImpl(channel1, StreamType.MAIN_STREAM_TYPE, this, this);
			previewBizImplArray[i] = previewBiz;
			if (channel1 == mCurrentChannel) {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.playVideo();
					}
				});
			} else {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
					}
				});
			}
		}

		// Makes this fragment receive openVideoVoice and closeVideoVoice calls.
		AppConfig.mVideoVoiceWatcherList.add(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_preferences_videomotion, container, false);

		mChannelSpinner = (Spinner) view.findViewById(R.id.preferences_motion_channel_spinner);
		mChannelTextView = (TextView) view.findViewById(R.id.preferences_motion_channel_textview);
		// Entries show 1-based channel numbers, so spinner position p maps back to a channel
		// through mBitChannelList.get(p).
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		for (int i = 0; i < mBitChannelList.size(); i++) {
			channelAdapter.add(String.valueOf(mBitChannelList.get(i) + 1));
		}
		if (mBitChannelList.size() != 0) {
			mChannelTextView.setText("CAM" + (mBitChannelList.get(0) + 1));
		}
		channelAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mChannelSpinner.setAdapter(channelAdapter);
		// This listener also fires for the spinner's initial selection, which drives the first
		// setPageSelection and therefore the first GET of the settings.
		mChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (DEBUG) LogManager.d(TAG, "onItemSelected(" + position + ")");
				mCurrentChannel = mBitChannelList.get(position);
				setPageSelection(mCurrentChannel);
				mChannelTextView.setText("CAM" + (mCurrentChannel + 1));
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		// Both checkboxes report to onCheckedChanged, which tells them apart by view id.
		mDectectCheckBox = (CheckBox) view.findViewById(R.id.preferences_motion_detect_checkbox);
		mDectectCheckBox.setOnCheckedChangeListener(this);
		mAlarmCheckBox = (CheckBox) view.findViewById(R.id.preferences_motion_alarm_checkbox);
		mAlarmCheckBox.setOnCheckedChangeListener(this);


		mSensitivitySpinner = (Spinner) view.findViewById(R.id.preferences_motion_sensitivity_spinner);
		ArrayAdapter<String> sensitivityAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		for (int i = 0; i < mSensitivitys.length;i++) {
			sensitivityAdapter.add(mSensitivitys[i]);
		}
		sensitivityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mSensitivitySpinner.setAdapter(sensitivityAdapter);
		mSensitivitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the spinner position to the device value, with the highest value first; for
				// example, position 2 sends 3. Any position beyond 4 sends the previous value.
				switch (position) {
				case 0:
					mSensitivity =  7;
					break;
				case 1:
					mSensitivity =  5;
					break;
				case 2:
					mSensitivity = 3;
					break;
				case 3:
					mSensitivity = 1;
					break;
				case 4:
					mSensitivity = 0;
					break;
				}

				mSensitivitySelect = position;

				// Sent only while isInit is true, so the selection that onPostExecute sets does
				// not echo back to the device.
				setMotionParamValue(false, SET_SENSITIVITY, mSensitivity);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		mMinAreaSpinner = (Spinner) view.findViewById(R.id.preferences_motion_area_spinner);
		ArrayAdapter<String> AreaAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		for (int i = 0; i < mMinAreas.length; i++) {
			AreaAdapter.add(mMinAreas[i]);
		}
		AreaAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mMinAreaSpinner.setAdapter(AreaAdapter);
		mMinAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position and the device value are the same number, and onPostExecute selects
				// the position back directly from it.
				mMinArea = position;
				setMotionParamValue(false, SET_MINAREA, position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});

		mTriggerSpinner = (Spinner) view.findViewById(R.id.preferences_motion_trigger_spinner);
		ArrayAdapter<String> triggerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		for (int i = 0; i < mTriggerInputs.length;i++) {
			triggerAdapter.add(mTriggerInputs[i]);
		}
		triggerAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mTriggerSpinner.setAdapter(triggerAdapter);
		mTriggerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (DEBUG) LogManager.d(TAG, "SET_TRIGGER position=" + position);
				// Position 0 means no trigger input. Position p selects the single bit p-1; for
				// example, position 3 sends 1<<2 = 4.
				if (position == 0) {
					mTriggerBit = 0;
					setMotionParamValue(false, SET_TRIGGER, 0);
				} else {
					mTriggerBit = 1 << (position - 1);
					setMotionParamValue(false, SET_TRIGGER, 1 << (position - 1));
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		mClearImageView = (ImageView) view.findViewById(R.id.preferences_motion_clear_imageview);

		mClearImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the whole area in the child fragment only; nothing is sent from this
				// handler.
				if (mFragmentVideoMotion != null) {
					mFragmentVideoMotion.clearWholeArea();
				}
			}
		});

		mCopyParamSpinner = (Spinner) view.findViewById(R.id.preferences_motion_copyto_spinner);
		ArrayAdapter<String> copyParamAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		// mChannelParamCopys is null for unsupported channel counts, and the loop guard then
		// leaves the adapter empty.
		for (int i = 0; mChannelParamCopys != null && i < mChannelParamCopys.length; i++) {
			copyParamAdapter.add(mChannelParamCopys[i]);
		}
		copyParamAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mCopyParamSpinner.setAdapter(copyParamAdapter);
		mCopyParamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (DEBUG) LogManager.d(TAG, "copy param to position=" + position);
				mPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		mCopyParamButton = (Button) view.findViewById(R.id.preferences_motion_copy_button);
		mCopyParamButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPosition != -1) {
                    // For entries past index 2, the entry text is parsed as a channel number and
                    // compared with the current channel's number; when equal the copy is skipped.
                    // Integer.valueOf throws if such an entry is not numeric.
                    if (mPosition > 2 && mCurrentChannel + 1 == Integer.valueOf(mChannelParamCopys[mPosition])){
                        return;
                    }
                    // Runs with the loading dialog. The value sent is the spinner position, not a
                    // channel number.
                    setMotionParamValue(true, COPY_CHANNEL_PARAM, mPosition);
                }
            }
        });

		// Sets the enabled state of the dependent controls to match the detect checkbox before any
		// settings arrive.
		changeViewEnable(mDectectCheckBox.isChecked());

		mLoadingView = (FrameLayout) view.findViewById(R.id.preferences_motion_progressBar);
		// The child is built with the channel that is current at this moment. Later channel
		// changes reach it only through forwarded RGB frames and setParseMotionParams.
		mFragmentVideoMotion = FragmentVideoMotion.newInstance(mCurrentChannel);
		mFragmentVideoMotion.setmParentFragment(this);
		getChildFragmentManager().beginTransaction().replace(R.id.preferences_motion_container, mFragmentVideoMotion)
				.commit();

		return view;
	}

	/**
	 * Enables the alarm checkbox, the three setting spinners and the clear button, or greys them
	 * out at alpha 0.4. The detect checkbox and the copy controls are left unchanged.
	 */
	private void changeViewEnable(boolean isEnable) {
		if (isEnable) {


			mAlarmCheckBox.setEnabled(isEnable);
			mAlarmCheckBox.setAlpha(1.0f);

			mSensitivitySpinner.setEnabled(isEnable);
			mSensitivitySpinner.setAlpha(1.0f);

			mMinAreaSpinner.setEnabled(isEnable);
			mMinAreaSpinner.setAlpha(1.0f);

			mTriggerSpinner.setEnabled(isEnable);
			mTriggerSpinner.setAlpha(1.0f);

			mClearImageView.setEnabled(isEnable);
			mClearImageView.setAlpha(1.0f);
		} else {


			mAlarmCheckBox.setEnabled(isEnable);
			mAlarmCheckBox.setAlpha(0.4f);

			mSensitivitySpinner.setEnabled(isEnable);
			mSensitivitySpinner.setAlpha(0.4f);

			mMinAreaSpinner.setEnabled(isEnable);
			mMinAreaSpinner.setAlpha(0.4f);

			mTriggerSpinner.setEnabled(isEnable);
			mTriggerSpinner.setAlpha(0.4f);

			mClearImageView.setEnabled(isEnable);
			mClearImageView.setAlpha(0.4f);
		}
	}

	private List<Integer> mBitChannelList= new ArrayList<Integer>();

	/**
	 * Lists, in ascending order, each channel index below mChannels whose bit is set in
	 * mBitChannel. It must run after onCreate has set mChannels and mBitChannel.
	 */
	private void setActiveChannel() {
		mBitChannelList.clear();
		if (DEBUG) LogManager.d(TAG, "setActiveChannelSet() mChannels=" + mChannels + "  mBitChannel=" + mBitChannel);
		for (int i = 0; i < mChannels; i++) {
			if (((mBitChannel >> i) & 1) == 1) {
				mBitChannelList.add(i);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {

		if (DEBUG) LogManager.v(TAG, "onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		if (DEBUG) LogManager.v(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (DEBUG) LogManager.v(TAG, "onResume()");
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {

		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		final int id = buttonView.getId();
		switch (id) {
		// Turning detection off first unchecks the alarm box when it is set. That re-enters this
		// method and sends SET_ALARM_ENABLE 0 before the detect change is sent, with both writes
		// made only while isInit is true.
		case R.id.preferences_motion_detect_checkbox:
			if (isChecked) {
				mDectectEnable = 1;
				setMotionParamValue(false, SET_DETECT_ENABLE, 1);
			} else {
			    if (isAlarm) {
                    mAlarmCheckBox.setChecked(false);
                }
				mDectectEnable = 0;
				setMotionParamValue(false, SET_DETECT_ENABLE, 0);
			}
			changeViewEnable(isChecked);
			break;
		case R.id.preferences_motion_alarm_checkbox:
			if (isChecked) {
				isAlarm = true;
				setMotionParamValue(false, SET_ALARM_ENABLE, 1);
			} else {
				isAlarm = false;
				setMotionParamValue(false, SET_ALARM_ENABLE, 0);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (DEBUG) LogManager.v(TAG, "onPause()");
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) LogManager.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		if (DEBUG) LogManager.v(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) LogManager.v(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (DEBUG) LogManager.v(TAG, "onDestroy()");

		// isDestroy is set before the previews are stopped, so tasks still running skip their UI
		// work in onPreExecute and onPostExecute.
		AppConfig.mVideoVoiceWatcherList.remove(this);

		isDestroy = true;

		PreviewBizImpl.unregisterIOTCListener(this);
		// Each preview is stopped by a queued task rather than here. The array is nulled right
		// after, but each queued task keeps its own reference.
		for (int i = 0; i < previewBizImplArray.length; i++) {
			final IPreviewBiz previewBiz = previewBizImplArray[i];
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					previewBiz.stopVideo();
				}
			});
		}

		previewBizImplArray = null;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		try {
			// Clears the support Fragment's private mChildFragmentManager field by reflection. If
			// the field is absent or not writable, the error is rethrown as a RuntimeException.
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
	 * Both loading-view methods cast the host activity to MainActivity.
	 */
	public void showLoadingView() {
		((MainActivity) getActivity()).showPageLoadingDialog();
	}

	public void hideLoadingView() {
		((MainActivity) getActivity()).hidePageLoadingDialog();
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType frameType, int position) {

	}

	@Override
	public int receiveFrameData(int what, int codecId, int videoType, int width, int height, long timestamp) {
		return 0;
	}

	@Override
	public void InputAudioData(int channel, byte[] audioBuffer, int audioBufferLen) {
	}

	@Override
	public void RealPlayRGBFrame(int channel, byte[] rgbFrameBuffer, int frameWidth, int frameHeight) {
		// Drops frames for out-of-range channels and copies the rest into a new buffer. Only the
		// current channel's frame is passed to the child, as a copy rather than the caller's
		// buffer.
		if (channel < 0 || channel >= mChannels)
			return;

		byte[] rgbFrameBuffer1 = new byte[rgbFrameBuffer.length];
		System.arraycopy(rgbFrameBuffer, 0, rgbFrameBuffer1, 0, rgbFrameBuffer.length);
		if (mFragmentVideoMotion != null && channel == mCurrentChannel) {
			mFragmentVideoMotion.RealPlayRGBFrame(channel, rgbFrameBuffer1, frameWidth, frameHeight);
		}
	}

	/**
	 * Plays the chosen channel's preview on the main stream and unmutes it, while pausing and
	 * muting every other preview. isInit is cleared first and a loading GET follows, so no writes
	 * go out until the new channel's values are shown.
	 */
	public void setPageSelection(final int number) {
		if (DEBUG) LogManager.d(TAG, "setPageSelection(" + number + ")");
		isInit = false;
		for (int i = 0; i < mBitChannelList.size(); i++) {
			final int channel = mBitChannelList.get(i);
			final IPreviewBiz previewBiz = previewBizImplArray[i];
			if (channel == number) {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						if (!previewBiz.isPlaying()) {
							previewBiz.playVideo();
						}
						previewBiz.switchStream(StreamType.MAIN_STREAM_TYPE);
						previewBiz.setMute(false);
					}
				});
			} else {
				BaseBiz.executeSingle(new Runnable() {
					@Override
					public void run() {
						previewBiz.pause();
						previewBiz.setMute(true);
					}
				});
			}
		}

		getMotionParams(true);
	}

	public void getMotionParams(boolean isLoading) {
		if (DEBUG) LogManager.d(TAG, "getMotionParams()");

		// The update string is empty because the GET path does not use it.
		myMotionDetectionAsyncTask = new MotionDetectionAsyncTask(isLoading, "");

		myMotionDetectionAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(),
				new Integer[] { GET_MOTIONDETECTION, mCurrentChannel });
	}

	/**
	 * Writes a region string for the current channel. Whatever the status, onPostExecute then runs
	 * another loading GET to re-read the settings.
	 */
	public void setMotionParams(String p) {
		if (isInit) {
			if (DEBUG) LogManager.d(TAG, "setMotionParams()");
			myMotionDetectionAsyncTask = new MotionDetectionAsyncTask(false, p);

			myMotionDetectionAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(),
					new Integer[] { SET_MOTIONDETECTION, mCurrentChannel });
		}
	}

	/**
	 * Dropped silently while isInit is false. mCurrentChannel is captured now, so a later channel
	 * change does not redirect this write, and value travels as params[2].
	 */
	public void setMotionParamValue(boolean isLoading, int param, int value) {
		if (isInit) {
			if (DEBUG) LogManager.d(TAG, "setMotionParamValue()");
			myMotionDetectionAsyncTask = new MotionDetectionAsyncTask(isLoading, "");

			myMotionDetectionAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(),
					new Integer[] { param, mCurrentChannel, value });
		}
	}

	/**
	 * All four arguments are ignored, and only an empty task is queued.
	 */
	public void setRevAlarmStatus(int mainStatus, int mainType, int subStatus, int subType) {
		BaseBiz.executeSingle(new Runnable() {

			@Override
			public void run() {
			}
		});
	}

	/**
	 * Makes one round of device calls per execution on BaseBiz's multi executor. The params are
	 * {function, channel, optional value}, and the result is {function, channel, status of the
	 * last call}.
	 */
	private class MotionDetectionAsyncTask extends AsyncTask<Integer, Void, Integer[]> {

		/**
		 * mIsLoading shows the page loading dialog while the task runs. mUpdateParams is the
		 * region string, used only by SET_MOTIONDETECTION.
		 */
		private boolean mIsLoading;
		private String mUpdateParams;

		public MotionDetectionAsyncTask(boolean isLoading, String param) {
			mIsLoading = isLoading;
			mUpdateParams = param;
		}

		// Number of trailing zero bits of value.
		public int log2(int value) {
			int count = 0;
			while (value != 0 && value % 2 == 0) {
				value /= 2;
				count++;
			}
			return count;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides any dialog already showing, then shows it again only for loading tasks. All of
			// this is skipped once the fragment is destroyed.
			if (!isDestroy) {
				hideLoadingView();
				if (mIsLoading) {
					showLoadingView();
				}
			}
		}

		@Override
		protected Integer[] doInBackground(Integer... params) {
			if (DEBUG) LogManager.d(TAG, "doInBackground(" + Arrays.asList(params) + ")");
			int function = params[0];
			int channel = params[1];
			Integer[] result = new Integer[3];
			result[0] = function;
			result[1] = channel;
			if (function == GET_MOTIONDETECTION) {
				String[] motionDetectionParams = new String[1];
				// Only the first GET after creation sleeps 2 s on the worker thread before
				// querying.
				if (isFirst) {
					isFirst = false;

					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				result[2] = mMotionDetectParamsBiz.queryMotionDetection(channel, motionDetectionParams);
				// 0 means success. On failure the fields keep their previous values, and
				// onPostExecute still shows them. A reply for a channel no longer selected leaves
				// them too, so they keep the selected channel's values.
				if (result[2] == 0 && channel == mCurrentChannel) {
					try {
						final JSONObject json = new JSONObject(motionDetectionParams[0]);

						mMotionDetedtParams = json.getString("R");

						Integer en = Integer.valueOf(json.getInt("EN"));
						isAlarm = (en != 0);

						mSensitivity = Integer.valueOf(json.getInt("S"));
						// Reverses the spinner mapping. An S value outside 0, 1, 3, 5 and 7 keeps
						// the previous selection.
						switch (mSensitivity){
							case 0:
								mSensitivitySelect = 4;
								break;
							case 1:
								mSensitivitySelect = 3;
								break;
							case 3:
								mSensitivitySelect = 2;
								break;
							case 5:
								mSensitivitySelect = 1;
								break;
							case 7:
								mSensitivitySelect = 0;
								break;
						}

						mMinArea = Integer.valueOf(json.getInt("MAN"));

						mTriggerBit = Integer.valueOf(json.getInt("TM"));
						if (DEBUG)
							LogManager.d(TAG, mMotionDetedtParams + "," + mDectectEnable + "," + mSensitivity + ","
									+ mMinArea + "," + mTriggerBit);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Runs even when the channel query failed. On success mDetectChannel is replaced
				// by CH, and result[2] becomes this call's status either way.
				String[] alarmChannelBit = new String[1];
				result[2] = mMotionDetectParamsBiz.getMotionAlarmEnable(alarmChannelBit);
				if (result[2] == 0) {
					try {
						final JSONObject json = new JSONObject(alarmChannelBit[0]);
						mDetectChannel = Integer.valueOf(json.getInt("CH"));
						if (DEBUG) LogManager.d(TAG, "mAlarmChannel=" + mDetectChannel);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else if (function == SET_MOTIONDETECTION) {
				result[2] = mMotionDetectParamsBiz.setMotionDetection(channel, mUpdateParams);
			} else if (function == SET_ALARM_ENABLE) {
				result[2] = mMotionDetectParamsBiz.setMotionDetectionEnable(channel, params[2]);
			} else if (function == SET_DETECT_ENABLE) {
				// Enabling ORs in the channel's bit; for example, channel 2 ORs in 4. Disabling
				// subtracts the same power of two, and in both cases the whole mask is sent, not
				// just this channel.
				if (params[2] == 1) {
                    mDetectChannel = mDetectChannel | (int) (Math.pow(2, channel));
				} else {
                    mDetectChannel = mDetectChannel - (int) (Math.pow(2, channel));
				}
				if (DEBUG) LogManager.d(TAG, "mAlarmChannel=" + mDetectChannel);
				result[2] = mMotionDetectParamsBiz.setMotionAlarmChannelBit(mDetectChannel);
			} else if (function == SET_SENSITIVITY) {
				result[2] = mMotionDetectParamsBiz.setMotionSensitivity(channel, params[2]);
			} else if (function == SET_MINAREA) {
				result[2] = mMotionDetectParamsBiz.setMotionMinArea(channel, params[2]);
			} else if (function == SET_TRIGGER) {
				result[2] = mMotionDetectParamsBiz.setMotionTrigger(channel, params[2]);
			} else if (function == COPY_CHANNEL_PARAM) {
                // Reads every channel's entry as a JSON array of objects with EN, MAN, R, S and TM
                // keys. A failed read or parse ends the task without writing anything.
                final String[] resultArrayList = new String[1];
                result[2] = mMotionDetectParamsBiz.getMdvrMDSettings(resultArrayList);
                if (result[2] != 0) {
                    return result;
                }
                List<MotionSettings> niList = new ArrayList<MotionSettings>();
                try {
                    JSONArray jsonArray = new JSONArray(resultArrayList[0]);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MotionSettings niParams = new MotionSettings();
                        niParams.setEN(jsonObject.getInt("EN"));
                        niParams.setMAN(jsonObject.getInt("MAN"));
                        niParams.setR(jsonObject.getString("R"));
                        niParams.setS(jsonObject.getInt("S"));
                        niParams.setTM(jsonObject.getInt("TM"));
                        niList.add(niParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return result;
                }

                // Copy-to lists start with group entries, and the entries from coincide onward
                // hold single 1-based channel numbers. With 3 channels there are two leading
                // entries; with any other count there are three.
                int coincide;
                if (myApp.getChannel() == 3){
                    coincide = 2;
                } else {
                    coincide = 3;
                }
                // For a single entry, its text minus 1 is the niList index, so entry "5"
                // overwrites index 4. The bound check compares the offset params[2]-coincide
                // against the list size.
                if (params[2] >= coincide) {
                    if (params[2] - coincide < niList.size()) {
                        // 选了具体 ipc
                        setNewMotionSettings(niList.get(Integer.valueOf(mChannelParamCopys[params[2]]) - 1), Integer.valueOf(mChannelParamCopys[params[2]]) - 1);
                    }
                } else if (params[2] == 0) {
                    // 选了所有 ipc
                    for (int i = coincide; i < mChannelParamCopys.length; i++) {
                        // For the all entry, the entry at offset mCurrentChannel past coincide is
                        // skipped; the other entries are written at their number minus 1.
                        if (i - coincide != mCurrentChannel){
                            if (i - coincide < niList.size()) {
                                setNewMotionSettings(niList.get(Integer.valueOf(mChannelParamCopys[i]) - 1), Integer.valueOf(mChannelParamCopys[i]) - 1);
                            }
                        }
                    }
                } else {
                    // 业务逻辑选了具体模拟 simulation
                    int number = 0;
                    int channel1 = 0;
					if (DEBUG) LogManager.d(TAG, "Select channel " + mChannelParamCopys[params[2]]);
                    // Group entries are identified by matching their label against
                    // mChannelCpoyEqual, which gives the half-open range [channel1, number). For
                    // example, label 3 yields channels 4 and 5, and a label that matches none
                    // leaves the range empty.
                    if (mChannelCpoyEqual[0].equals(mChannelParamCopys[params[2]])) {
                        // 同多少路
                        number = 8;
						if (DEBUG) LogManager.d(TAG, "Selected channel " + mChannelParamCopys[params[2]]);
                    } else if (mChannelCpoyEqual[1].equals(mChannelParamCopys[params[2]])) {
                        number = 12;
                        channel1 = 8;
                    } else if (mChannelCpoyEqual[2].equals(mChannelParamCopys[params[2]])) {
                        number = 4;
                    } else if (mChannelCpoyEqual[3].equals(mChannelParamCopys[params[2]])) {
                        number = 6;
                        channel1 = 4;
                    } else if (mChannelCpoyEqual[4].equals(mChannelParamCopys[params[2]])) {
                        number = 12;
                    } else if (mChannelCpoyEqual[5].equals(mChannelParamCopys[params[2]])) {
                        number = 24;
                        channel1 = 12;
                    } else if (mChannelCpoyEqual[6].equals(mChannelParamCopys[params[2]])){
                        number = 2;
                    }
                    // Indices beyond the device's array are skipped. If the range includes the
                    // current channel, that channel is overwritten with its own values.
                    for (int i = channel1; i < number; i++) {
                        if (i < niList.size()) {
                            setNewMotionSettings(niList.get(i), i);
                        }
                    }
                }
                // Re-serializes the whole list, including untouched entries, using the same five
                // keys.
                JSONArray ja = new JSONArray();
                for (MotionSettings p : niList){
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("EN", p.getEN());
                        jo.put("MAN", p.getMAN());
                        jo.put("R", p.getR());
                        jo.put("S", p.getS());
                        jo.put("TM", p.getTM());
                        ja.put(jo);
                    } catch (JSONException e){
                        e.printStackTrace();
                    }
                }
                // Writes only if every entry serialized. The detect bitmask, possibly changed by
                // setNewMotionSettings, is sent first, and result[2] holds the status of the
                // settings write.
                if (ja.length() == niList.size()) {
                    String lastJa = ja.toString();
                    mMotionDetectParamsBiz.setMotionAlarmChannelBit(mDetectChannel);
                    result[2] = mMotionDetectParamsBiz.setMdvrMDSettings(lastJa);
                }
            }
			return result;
		}

        /**
         * Copies the current channel's cached values into niParams. For any other channel it also
         * sets or clears that channel's bit in mDetectChannel to match mDectectEnable; for
         * example, channel 3 uses mask 8.
         */
        private void setNewMotionSettings(MotionSettings niParams, int channel) {
            if (channel != mCurrentChannel) {
                if (mDectectEnable == 1) {
                    mDetectChannel = mDetectChannel |  (int) (Math.pow(2, channel));
                } else {
                    mDetectChannel = mDetectChannel & ~(int) (Math.pow(2, channel));
                }
            }

            niParams.setEN(isAlarm ? 1 : 0);
            niParams.setMAN(mMinArea);
            niParams.setR(mMotionDetedtParams);
            niParams.setS(mSensitivity);
            niParams.setTM(mTriggerBit);

        }

        @Override
		protected void onPostExecute(Integer[] result) {
			if (DEBUG) LogManager.d(TAG, "onPostExecute(" + Arrays.asList(result) + ")");
			super.onPostExecute(result);

			// Skips all UI work after onDestroy, so the loading dialog shown for this task is not
			// hidden here.
			if (isDestroy)
				return;
			if (mIsLoading) {
				hideLoadingView();
			}

			if (result == null)
				return;

			// Only a GET for the channel that is still selected updates the controls. A GET for an
			// earlier channel still re-arms isInit below.
			if (result[0] == GET_MOTIONDETECTION) {
				if (result[1] == mCurrentChannel) {
					if (DEBUG) LogManager.v(TAG, "mCurrentChannel = " + mCurrentChannel);
					if (mFragmentVideoMotion != null) {
						mFragmentVideoMotion.setParseMotionParams(mMotionDetedtParams);
					}
					if (isAlarm) {
						mAlarmCheckBox.setChecked(true);
					} else {
						mAlarmCheckBox.setChecked(false);
					}

					// The detect state comes from the channel's bit in the device mask. For
					// example, channel 1 with mask 5 (binary 101) shows as off.
					if (((mDetectChannel >> mCurrentChannel) & 1) == 1) {
						mDectectCheckBox.setChecked(true);
						mDectectEnable = 1;
					} else {
						mDectectCheckBox.setChecked(false);
						mDectectEnable = 0;
					}

					// An out-of-range value selects position 0 and resets the cached value, so a
					// later copy uses the reset value.
					if (mSensitivitySelect >= 0 && mSensitivitySelect < mSensitivitySpinner.getCount()) {
						mSensitivitySpinner.setSelection(mSensitivitySelect);
					} else {
						mSensitivitySpinner.setSelection(0);
						mSensitivitySelect = 0;
					}

					if (mMinArea >= 0 && mMinArea < mMinAreaSpinner.getCount()) {
						mMinAreaSpinner.setSelection(mMinArea);
					} else {
						mMinAreaSpinner.setSelection(0);
						mMinArea = 0;
					}

					// Only the lowest set bit among bits 0-7 is shown; for example, TM 6 (binary
					// 110) selects position 2. If no bit in that range is set, position 0 is
					// selected and mTriggerBit is zeroed.
					boolean isCheck = false;
					for (int i = 0; i < 8; i++) {
						if (((mTriggerBit >> i) & 1) == 1) {
							mTriggerSpinner.setSelection(i + 1);
							isCheck = true;
							break;
						}
					}
					if (!isCheck) {
						mTriggerSpinner.setSelection(0);
						mTriggerBit = 0;
					}
				}
				// Writes stay off until 100 ms after the controls are set, so the callbacks fired
				// by these programmatic changes do not send values back.
				mTriggerSpinner.postDelayed(new Runnable() {

					@Override
					public void run() {
						isInit = true;
					}
				}, 100);

			} else if (result[0] == SET_MOTIONDETECTION) {
				// Re-reads the settings after a region write. The results of the other SET
				// functions are not shown to the user.
				getMotionParams(true);
			}
		}

	}

	/**
	 * These IOTC callbacks ignore their data and return 0; receiveVehicleInfo is the only one that
	 * changes any state.
	 */
	@Override
	public int receiveParameter(String paramKey, String paramsValue) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int n) {
		return 0;
	}

	@Override
	public int receiveTransData(byte[] data, int len) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sensorInfo) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accelInfo) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo obdInfo) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo gpsInfo) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo stateInfo) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int major, int minor, int status) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] iOInfo, AccInfo accInfo,PluseInfo pluseInfo) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String paramKey, int total, String contentJson) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo info) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int channel, int major, String userName) {
        if((major == 82||major==28)&&channel>=0&&channel<mChannels)
        {

        }
        return 0;
    }

	@Override
	public int receivePunchCardInfo(PunchCardInfo info) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int channel, String[] chnConfigs) {
		return 0;
	}

	@Override
	public int receiveVehicleInfo(VehicleInfo info) {

		// Stores the company name and vehicle number from the info in the app-wide MyApp object.
		MyApp.newInstance().setCompanyName(info.CN);
		MyApp.newInstance().setVehicleNumber(info.VN);
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int length, BlackBoxStateFrame[] btStateFrames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int length, BlackBoxAlarmFrame[] btAlarmFrames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int length, BlackBoxAccelFrame[] btAccelFrames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int length, BlackBoxGpsFrame[] btGpsFrames) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6Info) {
		return 0;
	}

	@Override
	public void openVideoVoice() {
		// Indexes the preview array by channel number, which matches the array position because
		// every channel is active. Both voice methods also set the shared static isMute flag.
		IPreviewBiz previewBiz = previewBizImplArray[mCurrentChannel];
		isMute = false;
		previewBiz.setMute(isMute);
	}

	@Override
	public void closeVideoVoice() {
		IPreviewBiz previewBiz = previewBizImplArray[mCurrentChannel];
		isMute = true;
		previewBiz.setMute(isMute);
	}


    /**
     * Holds one channel's entry from the device's settings array: EN is alarm enable, MAN the
     * minimum area, R the region string, S the sensitivity value and TM the trigger bits. These
     * keys mean the same as in the single-channel reply.
     */
    private class MotionSettings {
        int EN;
        int MAN;
        String R;
        int S;
        int TM;

        public int getEN() {
            return EN;
        }

        public void setEN(int EN) {
            this.EN = EN;
        }

        public int getMAN() {
            return MAN;
        }

        public void setMAN(int MAN) {
            this.MAN = MAN;
        }

        public String getR() {
            return R;
        }

        public void setR(String r) {
            R = r;
        }

        public int getS() {
            return S;
        }

        public void setS(int s) {
            S = s;
        }

        public int getTM() {
            return TM;
        }

        public void setTM(int TM) {
            this.TM = TM;
        }
    }
}
