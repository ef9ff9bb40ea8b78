/*
 * Edits four per-channel video image parameters (brightness, contrast, colour, saturation) on a
 * live preview and writes each change to the device. A channel spinner and a child
 * FragmentVideoView share mCurrentChannel and keep each other in step. Picking a channel clears
 * the controls and, after a short delay, a background MyAsyncTask reads that channel's values into
 * the seek bars and edit texts. Edits from either control go through the Handler, which waits a
 * short delay before starting a task that writes only the changed value. The isInit flag blocks
 * writes while the values are being loaded, so loading never writes them back.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IVideoParamsBiz;
import com.valrivio.mdvr.direct.biz.VideoParamsImpl;
import com.valrivio.mdvr.direct.config.AppConfig;
import com.valrivio.mdvr.direct.interfaces.IVideoVoiceWatcher;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.Account;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.fragment.FragmentVideoView;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

public class FragmentVideoAdjustPreview extends Fragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener,        OnVideoFrameChangedListener,
        OnVideoPageChangeListener, IVideoVoiceWatcher {
	private static final String TAG = "FragmentVideoAdjustPreview";
	private static final boolean DEBUG = true;
	private Spinner mChannelSpinner;
	private FragmentVideoView mFragmentVideoView;

	// 当前选中的通道
	private int mCurrentChannel,mVideoFrameType = VideoFrameType.SINGLE.get();
	/**
	 * Does the device reads and writes on the task's background thread, always for the channel
	 * held in mCurrentChannel when the task runs, not when it was scheduled.
	 */
	private final IVideoParamsBiz videoParamsBiz = new VideoParamsImpl();
	/**
	 * False from a channel change until 100 ms after that channel's values are shown. While false,
	 * edit text and seek bar changes (saturation seek bar aside) do not schedule a write.
	 */
	private boolean isInit = false;
	/**
	 * Makes only the first read of this fragment's life wait two seconds before asking the device.
	 */
	private boolean isFirst = true;
	
	/**
	 * Parameter ids carried in Message.arg1 of a SET_VIDEO_PARAM message, so the handler knows
	 * which slot of the write call gets the new value.
	 */
	private final static int PARAM_BRIGHTNESS = 0;
	private final static int PARAM_CONTRAST = 1;
	private final static int PARAM_COLOR = 2;
	private final static int PARAM_SATURATION = 3;
	
	/**
	 * 取值范围
	 */
	private static final int MIN_MARK = 0;
	/**
	 * Both the seek bar maximum and the clamp for typed values, so every value sent lies in 0..63.
	 */
	private static final int MAX_MARK = 63;
	
	/**请求异步的标识*/
	private static final int GET_VIDEO_PARAM = 0;
	/**
	 * Used both as Handler message codes and as the first argument of MyAsyncTask, which picks the
	 * read or the write branch.
	 */
	private static final int SET_VIDEO_PARAM = 1;
	
	private TextView mChannelTextView;

	private View mLoadingView;
	private SeekBar mBrightnessSeekBar,mContrastSeekBar,mColorSeekBar,mSaturationSeekbar;
	private EditText mBrightnessEditText,mContrastEditText,mColorEditText,mSaturationEditText;
	private Button mResetButton;


	/**
	 * Holds only the most recently started task; earlier tasks keep running on the executor
	 * without a reference here.
	 */
	private MyAsyncTask myAsyncTask;
	// 控制视频语音的变量
	private static volatile boolean isMute = true;

	/**
	 * Set in onDestroy; task callbacks check it so they do not touch views or the host activity
	 * after destruction.
	 */
	private boolean isDestroy = false;

	/**
	 * Returns a fragment that starts on channel 0 with the single-frame layout; the two arguments
	 * are not stored.
	 */
	public static FragmentVideoAdjustPreview newInstance(String id, String title) {
		FragmentVideoAdjustPreview fragment = new FragmentVideoAdjustPreview();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.device_preference_videoadjust,
				container, false);
		mChannelSpinner = (Spinner) v.findViewById(R.id.preferences_adjust_channel_spinner);
		mChannelTextView = (TextView) v.findViewById(R.id.preferences_adjust_channel_textview);
		// Spinner entries are "1".."n" for n channels, so a spinner position equals the zero-based
		// channel index used everywhere else.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item);
		int channelSize = MyApp.newInstance().getChannel();
		for (int i = 0; i < channelSize; i++) {
			adapter.add(String.valueOf(i + 1));
		}
		// Matches the default channel 0, before any spinner selection arrives.
		mChannelTextView.setText("CAM1");
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mChannelSpinner.setAdapter(adapter);
		mChannelSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Runs for every selection, including one made in code by
						// onVideoPageChangeListener, so the preview and the values always follow
						// the spinner.
						mCurrentChannel = position;
						if (mFragmentVideoView != null) {
							mFragmentVideoView.setPageSelection(mCurrentChannel);
						}
						mChannelTextView.setText("CAM" + (mCurrentChannel + 1));
						// Cleared before clearSeekBarValue below, so the zeros it writes into the
						// edit texts do not schedule writes to the newly selected channel.
						isInit = false;
						LogManager.d(TAG, "setOnItemSelectedListener()");
						// Removing any pending read first means quick channel changes start only
						// one read, for the last channel picked, 500 ms after it.
						handler.removeMessages(GET_VIDEO_PARAM);
						handler.sendEmptyMessageDelayed(GET_VIDEO_PARAM, 500);
						clearSeekBarValue();
					}
					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		mBrightnessSeekBar = (SeekBar)v.findViewById(R.id.brightness_seekbar);
		mBrightnessSeekBar.setOnSeekBarChangeListener(this);
		// The range is 0..MAX_MARK; the seek bar minimum stays at its default of 0, which equals
		// MIN_MARK.
		mBrightnessSeekBar.setMax(MAX_MARK);
		mBrightnessEditText = (EditText)v.findViewById(R.id.brightness_edittext);
		mBrightnessEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text is replaced at once by "0", so the field is never left blank and
				// afterTextChanged sees a number.
				if(s == null || "".equals(s.toString().replace(" ", ")")))
				{
					// 为空设置0
					String value = String.valueOf(MIN_MARK);
					mBrightnessEditText.setText(value);
					mBrightnessEditText.setSelection(value.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Editable allStoreInfo=s;
				if (allStoreInfo == null || "".equals(allStoreInfo.toString().replace(" ", ")")))
				{
					return;
				}
				// Strips one leading zero and returns; setText calls this watcher again with the
				// shorter text. Example: "07" becomes "7" with the cursor at 1, and the second
				// pass schedules 7.
				if (allStoreInfo.length() > 1
						&& allStoreInfo.subSequence(0, 1).toString().equals("0")) {
					mBrightnessEditText.setText(allStoreInfo
							.subSequence(1, allStoreInfo.length()));
					mBrightnessEditText
							.setSelection(allStoreInfo.length() - 1);
					return;
				}
				boolean returnFlag = false;
				Integer editInteger = 0;
				// Text that is not an integer, such as an overlong digit string, is reset to
				// MIN_MARK instead of being sent.
				try {
					editInteger = Integer.parseInt(allStoreInfo.toString());
				} catch (NumberFormatException nfe) {
					String value = String.valueOf(MIN_MARK);
					mBrightnessEditText.setText(value);

					mBrightnessEditText.setSelection(value.length());
					return;
				}
				// An out-of-range value is replaced and not sent on this pass; the setText calls
				// the watcher again with the clamped value. Example: "70" becomes "63", and the
				// second pass schedules a write of 63.
				if (editInteger > MAX_MARK) {
					returnFlag = true;
					Integer value = MAX_MARK;
					mBrightnessEditText.setText(String.valueOf(value));
					mBrightnessEditText.setSelection(String
							.valueOf(value).length());
				} else if (editInteger < MIN_MARK) {
					returnFlag = true;
					String value = String.valueOf(MIN_MARK);
					mBrightnessEditText.setText(value);
					mBrightnessEditText.setSelection(value.length());
				}
				if (returnFlag) {
				}else
				{
					// Replaces any pending write, of any parameter, with this one and waits 2000
					// ms, so typing several digits sends only the final number.
					if (isInit) {
						Message msg = new Message();
						handler.removeMessages(SET_VIDEO_PARAM);
						msg.what = SET_VIDEO_PARAM;
						msg.arg1 = PARAM_BRIGHTNESS;
						msg.arg2 = editInteger;
						handler.sendMessageDelayed(msg, 2000);
					}
					
				}
			}
					
		});
			
		// Contrast uses the same seek bar and edit text rules as brightness, differing only in the
		// views and PARAM_CONTRAST.
		mContrastSeekBar = (SeekBar)v.findViewById(R.id.contrast_seekbar);
		mContrastSeekBar.setOnSeekBarChangeListener(this);
		mContrastSeekBar.setMax(MAX_MARK);
		mContrastEditText= (EditText)v.findViewById(R.id.contrast_edittext);
		mContrastEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || "".equals(s.toString().replace(" ", ")")))
				{
					// 为空设置0
					String value = String.valueOf(MIN_MARK);
					mContrastEditText.setText(value);
					mContrastEditText.setSelection(value.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Editable allStoreInfo=s;
				if (allStoreInfo == null || "".equals(allStoreInfo.toString().replace(" ", ")")))
				{
					return;
				}
				if (allStoreInfo.length() > 1
						&& allStoreInfo.subSequence(0, 1).toString().equals("0")) {
					mContrastEditText.setText(allStoreInfo
							.subSequence(1, allStoreInfo.length()));
					mContrastEditText
							.setSelection(allStoreInfo.length() - 1);
					return;
				}
				boolean returnFlag = false;
				Integer editInteger = 0;
				try {
					editInteger = Integer.parseInt(allStoreInfo.toString());
				} catch (NumberFormatException nfe) {
					String value = String.valueOf(MIN_MARK);
					mContrastEditText.setText(value);

					mContrastEditText.setSelection(value.length());
					return;
				}
				if (editInteger > MAX_MARK) {
					returnFlag = true;
					Integer value = MAX_MARK;
					mContrastEditText.setText(String.valueOf(value));
					mContrastEditText.setSelection(String
							.valueOf(value).length());
				} else if (editInteger < MIN_MARK) {
					returnFlag = true;
					String value = String.valueOf(MIN_MARK);
					mContrastEditText.setText(value);
					mContrastEditText.setSelection(value.length());
				}
				if (returnFlag) {
				}else
				{
					if (isInit) {
						Message msg = new Message();
						handler.removeMessages(SET_VIDEO_PARAM);
						msg.what = SET_VIDEO_PARAM;
						msg.arg1 = PARAM_CONTRAST;
						msg.arg2 = editInteger;
						handler.sendMessageDelayed(msg, 2000);
					}
					
				}
			}
					
		});
		// Colour follows the same rules and sends PARAM_COLOR, which the handler places in the
		// chroma slot of the write.
		mColorSeekBar = (SeekBar)v.findViewById(R.id.color_seekbar);
		mColorSeekBar.setOnSeekBarChangeListener(this);
		mColorSeekBar.setMax(MAX_MARK);
		mColorEditText = (EditText)v.findViewById(R.id.color_edittext);
		mColorEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || "".equals(s.toString().replace(" ", ")")))
				{
					// 为空设置0
					String value = String.valueOf(MIN_MARK);
					mColorEditText.setText(value);
					mColorEditText.setSelection(value.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Editable allStoreInfo=s;
				if (allStoreInfo == null || "".equals(allStoreInfo.toString().replace(" ", ")")))
				{
					return;
				}
				if (allStoreInfo.length() > 1
						&& allStoreInfo.subSequence(0, 1).toString().equals("0")) {
					mColorEditText.setText(allStoreInfo
							.subSequence(1, allStoreInfo.length()));
					mColorEditText
							.setSelection(allStoreInfo.length() - 1);
					return;
				}
				boolean returnFlag = false;
				Integer editInteger = 0;
				try {
					editInteger = Integer.parseInt(allStoreInfo.toString());
				} catch (NumberFormatException nfe) {
					String value = String.valueOf(MIN_MARK);
					mColorEditText.setText(value);

					mColorEditText.setSelection(value.length());
					return;
				}
				if (editInteger > MAX_MARK) {
					returnFlag = true;
					Integer value = MAX_MARK;
					mColorEditText.setText(String.valueOf(value));
					mColorEditText.setSelection(String
							.valueOf(value).length());
				} else if (editInteger < MIN_MARK) {
					returnFlag = true;
					String value = String.valueOf(MIN_MARK);
					mColorEditText.setText(value);
					mColorEditText.setSelection(value.length());
				}
				if (returnFlag) {
				}else
				{
					if (isInit) {
						Message msg = new Message();
						handler.removeMessages(SET_VIDEO_PARAM);
						msg.what = SET_VIDEO_PARAM;
						msg.arg1 = PARAM_COLOR;
						msg.arg2 = editInteger;
						handler.sendMessageDelayed(msg, 2000);
					}
					
				}
			}
					
		});
		// Saturation follows the same rules and sends PARAM_SATURATION.
		mSaturationSeekbar = (SeekBar)v.findViewById(R.id.saturation_seekbar);
		mSaturationSeekbar.setOnSeekBarChangeListener(this);
		mSaturationSeekbar.setMax(MAX_MARK);
		mSaturationEditText= (EditText)v.findViewById(R.id.saturation_edittext);
		mSaturationEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s == null || "".equals(s.toString().replace(" ", ")")))
				{
					// 为空设置0
					String value = String.valueOf(MIN_MARK);
					mSaturationEditText.setText(value);
					mSaturationEditText.setSelection(value.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
	
			@Override
			public void afterTextChanged(Editable s) {
				Editable allStoreInfo=s;
				if (allStoreInfo == null || "".equals(allStoreInfo.toString().replace(" ", ")")))
				{
					return;
				}
				if (allStoreInfo.length() > 1
						&& allStoreInfo.subSequence(0, 1).toString().equals("0")) {
					mSaturationEditText.setText(allStoreInfo
							.subSequence(1, allStoreInfo.length()));
					mSaturationEditText
							.setSelection(allStoreInfo.length() - 1);
					return;
				}
				boolean returnFlag = false;
				Integer editInteger = 0;
				try {
					editInteger = Integer.parseInt(allStoreInfo.toString());
				} catch (NumberFormatException nfe) {
					String value = String.valueOf(MIN_MARK);
					mSaturationEditText.setText(value);
	
					mSaturationEditText.setSelection(value.length());
					return;
				}
				if (editInteger > MAX_MARK) {
					returnFlag = true;
					Integer value = MAX_MARK;
					mSaturationEditText.setText(String.valueOf(value));
					mSaturationEditText.setSelection(String
							.valueOf(value).length());
				} else if (editInteger < MIN_MARK) {
					returnFlag = true;
					String value = String.valueOf(MIN_MARK);
					mSaturationEditText.setText(value);
					mSaturationEditText.setSelection(value.length());
				}
				if (returnFlag) {
				}else
				{
					if (isInit) {
						Message msg = new Message();
						handler.removeMessages(SET_VIDEO_PARAM);
						msg.what = SET_VIDEO_PARAM;
						msg.arg1 = PARAM_SATURATION;
						msg.arg2 = editInteger;
						handler.sendMessageDelayed(msg, 2000);
					}
					
				}
			}
					
		});
		
		mResetButton = (Button)v.findViewById(R.id.reset_video_params);
		mResetButton.setOnClickListener(this);
	
		mLoadingView = v.findViewById(R.id.preview_progressBar);

		// Builds the preview login from app-wide state; without a record status entity, its four
		// fields are passed as 0.
		MyApp myapp = MyApp.newInstance();
		Account account = null;
		if (myapp.getRecordStatusEntity() != null) {
			account = new Account(myapp.getUserName(), myapp.getPassword(),
					myapp.getIp(), myapp.getPort(), myapp.getChannel(), "",
					myapp.getRecordStatusEntity().getRev(), myapp
							.getRecordStatusEntity().getRes(), myapp
							.getRecordStatusEntity().getMt(), myapp
							.getRecordStatusEntity().getSt());
		} else {
			// default
			account = new Account(myapp.getUserName(), myapp.getPassword(),
					myapp.getIp(), myapp.getPort(), myapp.getChannel(), "", 0,
					0, 0, 0);
		}
		
		LogManager.d(TAG, "mVideoFrameType = " + mVideoFrameType + "  mCurrentChannel = " + mCurrentChannel);
		// The preview opens on the current channel; this fragment then hears of its frame and page
		// changes through the listeners set next.
		mFragmentVideoView = FragmentVideoView.newInstance(account,
				mVideoFrameType, mCurrentChannel, false);
		mFragmentVideoView.setOnVideoFrameChangedListener(this);
		mFragmentVideoView.setOnVideoPageChangeListener(this);
		getChildFragmentManager().beginTransaction()
				.add(R.id.preview_container, mFragmentVideoView).commit();
		// Registers for app-wide voice on/off calls; onDestroy removes this entry again.
		AppConfig.mVideoVoiceWatcherList.add(this);
		return v;
	}

	@Override
	public void onStart() {
		LogManager.v(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		LogManager.v(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		LogManager.v(TAG, "onPause()");
	}

	@Override
	public void onResume() {
		super.onResume();
		LogManager.v(TAG, "onResume()");

		// 不能滑动的预览
		mFragmentVideoView.setGesture(false);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		LogManager.d(TAG, "onProgressChanged(" + progress + "," + fromUser + ")");
		Message msg = new Message();
		// Progress set in code, such as by the loaded results, the reset or the handler, arrives
		// with fromUser false and stops here, so it never loops back into a write.
		if(!fromUser) return;
		switch (seekBar.getId()) {
		case R.id.brightness_seekbar:
			LogManager.d(TAG, "onProgressChanged() 亮度改变");
			if (isInit) {
				// Copies the value into the edit text first; its watcher may schedule a 2000 ms
				// write, and the 200 ms message sent next replaces it, because both use
				// SET_VIDEO_PARAM.
				mBrightnessEditText.setText(String.valueOf(progress));
				handler.removeMessages(SET_VIDEO_PARAM);
				msg.what = SET_VIDEO_PARAM;
				msg.arg1 = PARAM_BRIGHTNESS;
				msg.arg2 = progress;
				handler.sendMessageDelayed(msg, 200);
			}
			break;
		case R.id.contrast_seekbar:
			LogManager.d(TAG, "onProgressChanged() 对比度改变");
			if (isInit) {
				mContrastEditText.setText(String.valueOf(progress));
				handler.removeMessages(SET_VIDEO_PARAM);
				msg.what = SET_VIDEO_PARAM;
				msg.arg1 = PARAM_CONTRAST;
				msg.arg2 = progress;
				handler.sendMessageDelayed(msg, 200);
			}
			
			break;
		case R.id.color_seekbar:
			LogManager.d(TAG, "onProgressChanged() 色度改变");
			if (isInit) {
				mColorEditText.setText(String.valueOf(progress));
				handler.removeMessages(SET_VIDEO_PARAM);
				msg.what = SET_VIDEO_PARAM;
				msg.arg1 = PARAM_COLOR;
				msg.arg2 = progress;
				handler.sendMessageDelayed(msg, 200);
			}
			break;
		case R.id.saturation_seekbar:
			LogManager.d(TAG, "onProgressChanged() 饱和度改变");
			mSaturationEditText.setText(String.valueOf(progress));
			handler.removeMessages(SET_VIDEO_PARAM);
			msg.what = SET_VIDEO_PARAM;
			msg.arg1 = PARAM_SATURATION;
			msg.arg2 = progress;
			handler.sendMessageDelayed(msg, 200);
			break;

		default:
			break;
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Touch start and end only log; all writes are driven from onProgressChanged.
		LogManager.d(TAG, "onStartTrackingTouch()");
		switch (seekBar.getId()) {
		case R.id.brightness_seekbar:
			break;
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		LogManager.d(TAG, "onStopTrackingTouch()");
		switch (seekBar.getId()) {
		case R.id.brightness_seekbar:
			// 滑动条滑动结束
			break;
		case R.id.contrast_seekbar:
			break;
		case R.id.color_seekbar:
			break;
		case R.id.saturation_seekbar:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_video_params:
			// 恢复出厂设置
			myAsyncTask = new MyAsyncTask(false);
			// Arguments follow the order doInBackground reads: chroma 31, luminance 31, contrast
			// 27, saturation 31, acutance -1. The controls below show the same numbers under their
			// own labels.
			myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SET_VIDEO_PARAM,31,31,27,31,-1);
			// These setProgress calls come from code and send nothing. Each setText below fires
			// its watcher, though, and if isInit is true each one replaces the last pending write,
			// leaving a single saturation-31 write that runs two seconds later.
			mBrightnessSeekBar.setProgress(31);
			mContrastSeekBar.setProgress(27);
			mColorSeekBar.setProgress(31);
			mSaturationSeekbar.setProgress(31);
			
			mBrightnessEditText.setText(String.valueOf(31));
			mContrastEditText.setText(String.valueOf(27));
			mColorEditText.setText(String.valueOf(31));
			mSaturationEditText.setText(String.valueOf(31));
			break;
		
		}
	}
	/**
	 * One device call per instance. Arguments are a method code, then for writes five values in
	 * the order chroma, luminance, contrast, saturation, acutance. Reads return a 7-element array
	 * tagged 0, writes a 2-element array tagged 1.
	 */
	private class MyAsyncTask extends AsyncTask<Integer, Void, Integer[]> {

		private boolean mIsLoading;

		public MyAsyncTask(boolean isLoading) {
			this.mIsLoading = isLoading;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// After destruction it neither shows nor hides the loading dialog, since the host
			// activity may be gone.
			if (isDestroy)
				return;

			// Hides any dialog left by an earlier task before a reading task shows its own, so
			// overlapping tasks do not stack dialogs.
			hideLoadingView();
			if (mIsLoading) {
				showLoadingView();
			}

		}

		@Override
		protected void onPostExecute(Integer[] result) {
			LogManager.d(TAG, "onPostExecute("+String.valueOf(Arrays.asList(result))+")");
			super.onPostExecute(result);
			if (isDestroy) {
				return;
			}
			if (mIsLoading) {
				hideLoadingView();
			}
			
			
			// A null result comes only from an unknown method code.
			if(result==null)return ;
			
			// Only read results (tag 0) touch the controls; a write result's status is ignored
			// here.
			if (result[0] == 0) {
				
				// get param result
				int chroma = result[1];
				int luminance = result[2];
				int contrast = result[3];
				int saturation = result[4];
				int acutance = result[5];
				
				// The seek bar changes come from code, so they send nothing, and the setText calls
				// send nothing while isInit is still false.
				mBrightnessSeekBar.setProgress(luminance);
				mBrightnessEditText.setText(String.valueOf(luminance));
				mContrastSeekBar.setProgress(contrast);
				mContrastEditText.setText(String.valueOf(contrast));
				mColorSeekBar.setProgress(chroma);
				mColorEditText.setText(String.valueOf(chroma));
				// isInit turns true 100 ms after the values are set, so the watcher calls that the
				// setText calls above started cannot schedule writes.
				mColorEditText.postDelayed(new Runnable(){

					@Override
					public void run() {
						isInit = true;
					}
					
				}, 100);
				
				mSaturationSeekbar.setProgress(saturation);
				mSaturationEditText.setText(String.valueOf(saturation));
				
				
			} 
		}

		@Override
		protected Integer[]  doInBackground(Integer... params) {
			LogManager.d(TAG, "doInBackground("+String.valueOf(Arrays.asList(params))+")");
			// Element 0 is GET_VIDEO_PARAM or SET_VIDEO_PARAM; for a write, elements 1..5 must
			// also be present.
			int method = params[0];

			if (method == GET_VIDEO_PARAM) {
				
				// get param
				// 首次请求前等待两秒钟
				if(isFirst)
				{
					isFirst = false;
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Layout read by onPostExecute: [0]=tag 0, [1]=chroma, [2]=luminance,
				// [3]=contrast, [4]=saturation, [5]=acutance, [6]=the map's "result" entry.
				Integer[] methodAndParams = new Integer[7];
				// Reads mCurrentChannel now, on the background thread, so a channel change made
				// after the read was scheduled is what gets read.
				Map<String, Integer> resultMap = videoParamsBiz.getParams(mCurrentChannel);
				methodAndParams[0] = 0;
				methodAndParams[1] = resultMap.get("chroma");
				methodAndParams[2] = resultMap.get("luminance'");
				methodAndParams[3] = resultMap.get("contrast");
				methodAndParams[4] = resultMap.get("saturation");
				methodAndParams[5] = resultMap.get("acutance");
				methodAndParams[6] = resultMap.get("result");
				
				return methodAndParams;
			} else if(method == SET_VIDEO_PARAM){
				// ajust param
				int chroma = params[1];
				int luminance = params[2];
				int contrast = params[3];
				int saturation = params[4];
				int acutance = params[5];
				
				// The whole slot set goes in one call; the handler puts -1 in every slot but the
				// changed one.
				int setResult = videoParamsBiz.setParams(mCurrentChannel, chroma, luminance, contrast, saturation, acutance);
				Integer[] paramsAndMethod = new Integer[2];
				// Tag 1 marks a write result, [1] holds setParams's return value; onPostExecute
				// does not apply it.
				paramsAndMethod[0] = 1;
				paramsAndMethod[1] = setResult;
				return paramsAndMethod;
			}
			return null;
		}

	}
	
	/**
	 * Created in a field initializer, so it uses the looper of the thread that builds the
	 * fragment; its messages run the debounced reads and writes.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Reads show the loading dialog; writes run without it.
			if(msg.what == GET_VIDEO_PARAM)
			{
				// 获取参数
				myAsyncTask = new MyAsyncTask(true);
				myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), GET_VIDEO_PARAM);
			}else if(msg.what == SET_VIDEO_PARAM)
			{
				// 设置参数
				myAsyncTask = new MyAsyncTask(false);
				LogManager.d(TAG, "set param " + msg.arg1 + " progress=" + msg.arg2);
				// Maps the parameter id to its slot. Example: PARAM_CONTRAST with arg2 40 starts a
				// task with (1, -1, -1, 40, -1, -1), so setParams gets contrast 40 and -1
				// elsewhere.
				if(msg.arg1 == PARAM_BRIGHTNESS)
				{
					myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SET_VIDEO_PARAM,-1,msg.arg2,-1,-1,-1);
					// Moves the seek bar to a typed value; it is a change from code, so
					// onProgressChanged does not send it again.
					mBrightnessSeekBar.setProgress(msg.arg2);
				}else if(msg.arg1 == PARAM_CONTRAST)
				{
					myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SET_VIDEO_PARAM,-1,-1,msg.arg2,-1,-1);
					mContrastSeekBar.setProgress(msg.arg2);
				}else if(msg.arg1 == PARAM_COLOR)
				{
					myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SET_VIDEO_PARAM,msg.arg2,-1,-1,-1,-1);
					mColorSeekBar.setProgress(msg.arg2);
				}else if(msg.arg1 == PARAM_SATURATION)
				{
					myAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), SET_VIDEO_PARAM,-1,-1,-1,msg.arg2,-1);
					mSaturationSeekbar.setProgress(msg.arg2);
				}
				
			}
			
		}
	};


	/**
	 * The host activity must be a MainActivity, or this cast throws.
	 */
	public void showLoadingView() {
		((MainActivity) getActivity()).showPageLoadingDialog();
	}

	public void hideLoadingView() {
		((MainActivity) getActivity()).hidePageLoadingDialog();
	}




	/**
	 * Changes only the channel used for later reads, writes and muting; the spinner and label are
	 * left as they are.
	 */
	@Override
	public void onVideoFrameChangedListener(int position,VideoFrameType frameMode) {
		mCurrentChannel = position;
	}

	@Override
	public void onVideoPageChangeListener(VideoFrameType frameMode, int position) {
		LogManager.d(TAG, "onVideoPageChangeListener("+frameMode+","+position+")");
		// Pages past the last channel are ignored, so mCurrentChannel stays a valid spinner
		// position.
		if (position >= MyApp.newInstance().getChannel()) {
			return;
		}
		this.mCurrentChannel = position;
		// In group mode the channel is recorded but the spinner is not moved, so no reload starts.
		if(frameMode == VideoFrameType.GROUP)
		{
			return;
		}
		// Selecting a different spinner position fires onItemSelected, which clears the controls
		// and schedules a read for the new channel.
		mChannelSpinner.setSelection(mCurrentChannel);
		mChannelTextView.setText("CAM" + (mCurrentChannel + 1));
	}
	
	/**
	 * Resets all four seek bars and edit texts to MIN_MARK. Callers clear isInit first so the edit
	 * text watchers do not turn these zeros into writes.
	 */
	public void clearSeekBarValue()
	{
		mBrightnessSeekBar.setProgress(MIN_MARK);
		mBrightnessEditText.setText(String.valueOf(MIN_MARK));
		mContrastSeekBar.setProgress(MIN_MARK);
		mContrastEditText.setText(String.valueOf(MIN_MARK));
		mColorSeekBar.setProgress(MIN_MARK);
		mColorEditText.setText(String.valueOf(MIN_MARK));
		mSaturationSeekbar.setProgress(MIN_MARK);
		mSaturationEditText.setText(String.valueOf(MIN_MARK));

	}

	@Override
	public void onAttach(Activity activity) {
		LogManager.v(TAG, "onAttach()");
		super.onAttach(activity);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogManager.v(TAG, "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroyView() {
		LogManager.v(TAG, "onDestroyView()");
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the add in onCreateView, so the app-wide voice list keeps no reference to a
		// destroyed fragment.
		AppConfig.mVideoVoiceWatcherList.remove(this);
		LogManager.v(TAG, "onDestroy()");
		// Set last, after unregistering; task callbacks that run later see it and skip all view
		// and activity work.
		isDestroy = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Clear the child fragment manager after detaching
		try {
			// Uses reflection to null the support Fragment's private child manager field after
			// detach. If the library has no field of that name, detaching throws a
			// RuntimeException.
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * Writes a static flag, so it applies to every instance of this class at once.
	 */
	public static void restoreInitState()
	{
		isMute = false;
	}
	/**
	 * Unmutes only the current channel's audio; this is a no-op until onCreateView has created the
	 * preview.
	 */
	@Override
	public void openVideoVoice() {
		if(mFragmentVideoView != null)
		{
			mFragmentVideoView.setVideoMute(mCurrentChannel, false);
		}
	}
	/**
	 * Mutes only the current channel's audio, as a voice watcher registered in AppConfig.
	 */
	@Override
	public void closeVideoVoice() {
		if(mFragmentVideoView != null)
		{
			mFragmentVideoView.setVideoMute(mCurrentChannel, true);
		}
	}
	
}
