/*
 * Shows an export dialog for a recorded time range. The user picks a data type (pool, AVI or MP4),
 * streams and channels; the dialog shows the estimated export size and the free space of the
 * storage found by QueryUSBStateAsyncTask, then passes the choice to an OK listener. onCreate
 * unpacks the newInstance arguments and starts a two-second timer that keeps rerunning the storage
 * query. onCreateDialog builds the views and launches QueryFileSzieAsyncTask, and each change of
 * type, stream or channel launches a fresh one. The size and storage results land in shared fields
 * (mFileSize, mUSBSize, mUsbStatus) that the OK handler checks before it calls back.
 */
package com.valrivio.mdvr.direct.timeline;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.ScreenUtil;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StorageType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click and radio-group listener. onClick dispatches on view ids for the OK
 * button, the cancel button and the two stream check boxes, and onCheckedChanged handles the
 * data-type radio group.
 */
public class FragmentBackupOptionDialog extends DialogFragment implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
	private static final String TAG= "FragmentBackupOptionDialog";
	private static final String CHANNELS = "channels";
	private static final String CHANNEL_BIT = "channelBit";
	private static final String ACTIVE_CHANNEL = "activeChannel";
	private static final String DATE = "date";
	private static final String START_TIME = "starttime";
	private static final String END_TIME = "endtime";
	private static final String PARAMS_STORAGETYPE = "storagetype";
	/**
	 * Values for mUsbStatus and for the tag stored on mUSBStateTextView, so a tag of false means
	 * the absent state is what is currently drawn.
	 */
	private static final boolean NO_EXIST = false;
	private static final boolean EXIST = true;
	private static final boolean DEBUG = true;
	
	private Button mOkBtn;
	private Button mCancelBtn;
	private RelativeLayout mStreamRelativeLayout;
	private LinearLayout mChannelsLinearLayout;
	private TextView mStartTimeTextView;
	private TextView mEndTimeTextView;
	private TextView mFileSizeTextView;
	private TextView mDateTextView;
	private CheckBox mMainStreamBtn;
	private CheckBox mSubStreamBtn;
	private RadioButton mPoolDataBtn; 
	private RadioButton mAviDataBtn;
	private RadioButton mMP4DataBtn;
	private RadioGroup mDataGroup;
	private View mLoadingView;
	
	
	/**
	 * Number of channel check boxes created in onCreateDialog.
	 */
	private int mChannels;
	/**
	 * Channel mask from the caller: bit i set means channel i+1 is enabled and starts checked.
	 */
	private int mChannelBit;
	/**
	 * Mask edited by the channel check boxes; it is the mask used for AVI and MP4 queries and
	 * callbacks.
	 */
	private int mActiveChannel;
	private String mDate;
	private String mStartTime;
	private String mEndTime;
	/**
	 * Replaced in onCreateDialog by whichever type button the layout checks by default.
	 */
	private ExportDataType mDataType = ExportDataType.VIDEO_POOL;
	/**
	 * Written on the background thread by QueryFileSzieAsyncTask and read by the OK handler.
	 */
	private long mBlackboxFileSize;
	private long mVideoFileSize;
	private ITimelineBiz mITimelineBiz = new TimelineImpl();
	private int mStorageType  = StorageType.HDD_TYPE.get();
	private ProgressBar mQueryFileSizeProgressBar;
	private QueryFileSzieAsyncTask mQueryFileSzieAsyncTask;
	private QueryUSBStateAsyncTask mQueryUsbStateAsyncTask;
	private boolean mUsbStatus = NO_EXIST;
	private StorageInfoEntity mStorageInfoEntity;
	/**
	 * Last total returned by the size task, compared against mUSBSize on OK.
	 */
	private long mFileSize =0;
	/**
	 * Free space of the detected storage in bytes; 0 until the storage is first seen present.
	 */
	private double mUSBSize = 0;
	private TextView mUSBStateTextView;
	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;
	private Timer mTimer;
	/**
	 * 3 for both streams, 2 for main only, 1 for sub only (HDD), and 4 for SD; set by the size
	 * task.
	 */
	private int mStreamTypeBit;


	
	
	/**
	 * Packs every value into the arguments Bundle so onCreate can read them back, including after
	 * the fragment is recreated.
	 */
	public static FragmentBackupOptionDialog newInstance(int channels,int channelBit,int activeChannel,String date,String startTime,String endTime,int storageType){
		FragmentBackupOptionDialog fragmentBackupDialog = new FragmentBackupOptionDialog();
		Bundle args = new Bundle();
		args.putInt(CHANNELS, channels);
		args.putInt(CHANNEL_BIT, channelBit);
		args.putInt(ACTIVE_CHANNEL, activeChannel);
		args.putString(DATE, date);
		args.putString(START_TIME, startTime);
		args.putString(END_TIME, endTime);
		args.putInt(PARAMS_STORAGETYPE, storageType);
		fragmentBackupDialog.setArguments(args);
		return fragmentBackupDialog;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogManager.v(TAG,  "onCreate()");	
		super.onCreate(savedInstanceState);
		
		// Without arguments the defaults stay: zero channels, empty strings as null, and HDD
		// storage.
		if (getArguments()!=null) {
			mChannels = getArguments().getInt(CHANNELS);
			mChannelBit = getArguments().getInt(CHANNEL_BIT);
			mActiveChannel = getArguments().getInt(CHANNEL_BIT);
			mDate = getArguments().getString(DATE);
			mStartTime = getArguments().getString(START_TIME);
			mEndTime = getArguments().getString(END_TIME);
			mStorageType = getArguments().getInt(PARAMS_STORAGETYPE);
		}
		
		LogManager.d(TAG,"mChannels="+mChannels+" mChannelBit="+mChannelBit+" mActiveChannel="+mActiveChannel+" mDate="+mDate+" mStartTime="+mStartTime+" mEndTime="+mEndTime);
		
		// Polling starts before any view exists; QueryUSBStateAsyncTask checks mUSBStateTextView
		// for null before it draws.
		startTimer();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogManager.v(TAG,  "onCreateView()");	
		// The density is adjusted before super runs, so any view inflated afterwards uses it.
		ScreenUtil.setCustomDensityByLongEdge(getActivity(), getActivity().getApplication());
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogManager.v(TAG,  "onCreateDialog()");
		Dialog dialog=new Dialog(getActivity(),R.style.DialogStyle);
		
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.backup_option_dialog, null);
        TextView backup_title = (TextView) dialogView.findViewById(R.id.backup_title);
		// Any other storage type keeps the title text from the layout.
		if(mStorageType == StorageType.HDD_TYPE.get()){
			backup_title.setText("HDD");
		}else if(mStorageType == StorageType.SD_TYPE.get()){
			backup_title.setText("SD");
		}
		
		
		mOkBtn = (Button) dialogView.findViewById(R.id.timestamp_btn_ok);
		mOkBtn.setOnClickListener(this);
		mCancelBtn = (Button) dialogView.findViewById(R.id.timestamp_btn_cancel);
		mCancelBtn.setOnClickListener(this);
		
		mStreamRelativeLayout = (RelativeLayout) dialogView.findViewById(R.id.stream_relativelayout);
		mChannelsLinearLayout = (LinearLayout) dialogView.findViewById(R.id.channels_linearlayout);
		
		
		mStartTimeTextView = (TextView) dialogView.findViewById(R.id.start_time_textview);
		mStartTimeTextView.setText(mStartTime);
		mEndTimeTextView = (TextView) dialogView.findViewById(R.id.end_time_textview);
		mEndTimeTextView.setText(mEndTime);
		mFileSizeTextView = (TextView) dialogView.findViewById(R.id.file_size_textview);
		mDateTextView = (TextView) dialogView.findViewById(R.id.date_textview);
		mDateTextView.setText(mDate);
		mQueryFileSizeProgressBar = (ProgressBar) dialogView.findViewById(R.id.query_file_size_progressbar);
		
		mUSBStateTextView = (TextView) dialogView.findViewById(R.id.usb_state);  
		// Seeds the drawn-state tag with false, so a first poll that finds no storage skips
		// redrawing the absent state.
		mUSBStateTextView.setTag(mUsbStatus);
		
		mMainStreamBtn = (CheckBox) dialogView.findViewById(R.id.main_stream_btn);
		mMainStreamBtn.setOnClickListener(this);
		// Both streams start checked, so the first HDD AVI or MP4 query uses stream bit 3.
		mMainStreamBtn.setChecked(true);
		mSubStreamBtn = (CheckBox) dialogView.findViewById(R.id.sub_stream_btn);
		mSubStreamBtn.setOnClickListener(this);
		mSubStreamBtn.setChecked(true);
		
		
		mPoolDataBtn = (RadioButton) dialogView.findViewById(R.id.pool_data_btn);
		// The layout's default selection is read before the group listener is attached, so no
		// onCheckedChanged query fires here. changeTypeData relies on the two layouts found above.
		if(mPoolDataBtn.isChecked()){
			mDataType = ExportDataType.VIDEO_POOL;
			changeTypeData(true);
		}
		mAviDataBtn = (RadioButton) dialogView.findViewById(R.id.avi_data_btn);
		if(mAviDataBtn.isChecked()){
			mDataType = ExportDataType.VIDEO_AVI;
			changeTypeData(false);
		}
		mMP4DataBtn = (RadioButton) dialogView.findViewById(R.id.mp4_data_btn);
		if(mMP4DataBtn.isChecked()){
			mDataType = ExportDataType.VIDEO_MP4;
			changeTypeData(false);
		}
		
		mDataGroup = (RadioGroup) dialogView.findViewById(R.id.data_group);
		mDataGroup.setOnCheckedChangeListener(this);
		
		mLoadingView = dialogView.findViewById(R.id.loading_layout);
		
		ChannelGridLayout channel_container = (ChannelGridLayout) dialogView.findViewById(R.id.backup_channel_container);
		channel_container.setmCellWidth((int) getResources().getDimension(R.dimen.backup_dialog_channel_checkbox_width));
		channel_container.setmCellHeight((int) getResources().getDimension(R.dimen.backup_dialog_channel_checkbox_height));
		channel_container.setmCellPadding(
				(int) getResources().getDimension(R.dimen.backup_dialog_channel_checkbox_padding),(int) getResources().getDimension(R.dimen.backup_dialog_channel_checkbox_text_padding));
		 
		// Example: mChannels 4 and mChannelBit 5 (binary 0101) give boxes 1 and 3 checked and
		// enabled, and boxes 2 and 4 unchecked, disabled and dimmed to 0.4 alpha.
		for (int i = 0; i < mChannels; i++) {
			CheckBox checkBox = new CheckBox(getActivity());
			checkBox.setButtonDrawable(R.drawable.checkbox_selector);
			checkBox.setText(""+(i+1));
			// The tag holds the zero-based index that ChannelOnCheckedChangeListener turns into a
			// mask bit.
			checkBox.setTag(i);
			checkBox.setPadding((int) getResources().getDimension(R.dimen.backup_dialog_channel_checkbox_padding_left), 0, 0, 0);
			checkBox.setTextColor(getResources().getColor(R.color.text_default_color));
			checkBox.setTextSize(getResources().getDimension(R.dimen.backup_dialog_channel_text_size)); 
			if(((mChannelBit>>i) & 1) ==1){
				checkBox.setChecked(true);
				checkBox.setEnabled(true);
			}else{
				checkBox.setChecked(false);
				checkBox.setEnabled(false);
				checkBox.setAlpha(0.4f);
			}
			checkBox.setOnClickListener(new ChannelOnCheckedChangeListener());
			
			channel_container.addView(checkBox);
			LogManager.d(TAG,"addView("+(i+1)+")");
		}
		
		dialog.setContentView(dialogView);
		
        Window dialogWindow = dialog.getWindow();  
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();  
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
        // Stretches the window to the full display width and height.
        int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
        int height =dialogWindow.getWindowManager().getDefaultDisplay().getHeight();
        lp.width = width ;
        lp.height = height;
        dialogWindow.setAttributes(lp);
        
        // First size query; its onPreExecute disables OK until onPostExecute re-enables it.
        mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        mQueryFileSzieAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mDataType);
		
		return dialog;
	}
	
	/**
	 * Pool export hides the stream and channel sections. AVI and MP4 show the channels, and show
	 * the stream choice only for HDD; for other storage this method leaves that section's
	 * visibility unchanged.
	 */
	private void changeTypeData(boolean isChecked) {
		if(isChecked){
			mStreamRelativeLayout.setVisibility(View.GONE);
			mChannelsLinearLayout.setVisibility(View.GONE);
		}else{
			if(mStorageType == StorageType.HDD_TYPE.get()){
				mStreamRelativeLayout.setVisibility(View.VISIBLE);
			}
			mChannelsLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.timestamp_btn_ok:
			if(mOnOKListener != null){
				// OK goes through only when a listener is set, some size is non-zero, storage is
				// present and the size fits; each failed check shows its own toast and keeps the
				// dialog open.
				if(mVideoFileSize != 0 || mBlackboxFileSize != 0){
					if(mUsbStatus){
						// Compares bytes with bytes, e.g. mFileSize 400000000 against mUSBSize
						// 500000000 passes.
						if(mFileSize <= mUSBSize){
							// Pool queries cover every channel, so the caller's full mask is
							// passed; the other types pass the user-edited mask.
							if(mDataType == ExportDataType.VIDEO_POOL){
								mOnOKListener.okListener(mDataType,mStreamTypeBit,mVideoFileSize,mBlackboxFileSize,mChannelBit);
							}else{
								mOnOKListener.okListener(mDataType,mStreamTypeBit,mVideoFileSize,mBlackboxFileSize,mActiveChannel);
							}
							dismiss();
						}else{
							Toast.makeText(getActivity(),R.string.NO_ENOUGH_HDD, Toast.LENGTH_SHORT).show();
						}
					}else{
						Toast.makeText(getActivity(), "Storage media does not exist!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(getActivity(), "The size of the export file is 0!", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.timestamp_btn_cancel:
			// Without a cancel listener, the cancel button does nothing.
			if(mOnCancelListener != null){
				mOnCancelListener.cancelListener();
				dismiss();
			}
			break;
			
		case R.id.main_stream_btn:
			LogManager.d(TAG,  "main stream");
			
			// A stream toggle stops the current storage poll and requeries the size; the timer
			// starts a new poll on its next tick.
			if(mQueryUsbStateAsyncTask != null){
				mQueryUsbStateAsyncTask.cancel(true);
				mQueryUsbStateAsyncTask = null;
			}
			mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
	        mQueryFileSzieAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mDataType);
			break;
		case R.id.sub_stream_btn:
			LogManager.d(TAG,  "sub stream");
			
			if(mQueryUsbStateAsyncTask != null){
				mQueryUsbStateAsyncTask.cancel(true);
				mQueryUsbStateAsyncTask = null;
			}
			mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
	        mQueryFileSzieAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mDataType);
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogManager.d(TAG,  "onCheckedChanged()");	
		if(checkedId == R.id.avi_data_btn){
			LogManager.d(TAG,  "avi data");
			mDataType = ExportDataType.VIDEO_AVI;
			changeTypeData(false);
		}else if(checkedId == R.id.mp4_data_btn){
			LogManager.d(TAG,  "mp4 data");
			mDataType = ExportDataType.VIDEO_MP4;
			changeTypeData(false);
		}else if(checkedId == R.id.pool_data_btn){
			LogManager.d(TAG,  "pool data");
			mDataType = ExportDataType.VIDEO_POOL;
			changeTypeData(true);
		}	
		
		// Switching type also drops the running storage poll before the new size query starts.
		if(mQueryUsbStateAsyncTask != null){
			mQueryUsbStateAsyncTask.cancel(true);
			mQueryUsbStateAsyncTask = null;
		}
		// The previous type's size query is cancelled too, so its result is not delivered.
		if(mQueryFileSzieAsyncTask != null){
			mQueryFileSzieAsyncTask.cancel(true);
		}
		mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        mQueryFileSzieAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mDataType);
	}

	@Override
	public void onAttach(Context context) {
		LogManager.v(TAG,  "onAttach()");	
		super.onAttach(context);
	}

	@Override
	public void onStart() {
		LogManager.v(TAG,  "onStart()");
		
		super.onStart();
	}

	@Override
	public void onResume() {
		LogManager.v(TAG,  "onResume()");	
		super.onResume();
	}

	@Override
	public void onPause() {
		LogManager.v(TAG,  "onPause()");	
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		LogManager.v(TAG,  "onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {
		LogManager.v(TAG,  "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		LogManager.v(TAG,  "onDestroyView()");
		super.onDestroyView();

	}

	@Override
	public void onDestroy() {
		LogManager.v(TAG,  "onDestroy()");
		
		super.onDestroy();
		// Cancels the pending size query so no result is applied after destruction, then stops the
		// polling.
		if(mQueryFileSzieAsyncTask != null){
			mQueryFileSzieAsyncTask.cancel(true);
			mQueryFileSzieAsyncTask = null;
		}
		
		stopTimer();
		
	}

	@Override
	public void dismiss() {
		LogManager.v(TAG,  "dismiss()");
		super.dismiss();
	}
	

	@Override
	public void onDetach() {
		LogManager.v(TAG,  "onDetach()");
		super.onDetach();
	}

	
	public void setOnOKListener(onOkListener onOkListener) {
		this.mOnOKListener = onOkListener;
	}

	public void setOnCancelListener(onCancelListener onCancelListener) {
		this.mOnCancelListener = onCancelListener;
	}
	
	/**
	 * bitChannel receives mChannelBit for pool exports and mActiveChannel otherwise.
	 */
	public interface onOkListener{
		void okListener(ExportDataType dataType,int streamType,long videoSize,long blackboxSize,int bitChannel);
	}
	
	public interface onCancelListener{
		void cancelListener();
	}
	
	/**
	 * Estimates the export size in bytes for the data type passed to execute. It writes
	 * mVideoFileSize, mBlackboxFileSize and mStreamTypeBit from the worker thread and returns the
	 * total that onPostExecute shows.
	 */
	private class QueryFileSzieAsyncTask extends AsyncTask<ExportDataType, Void, Long>{
		
		/**
		 * Stream choices copied from the check boxes in onPreExecute, on the UI thread, so the
		 * background work uses a fixed snapshot.
		 */
		private boolean isMainStream = false;
		private boolean isSubStream = false;
		
		@Override
		protected Long doInBackground(ExportDataType... params) {
			
			try{
				// Waits six seconds before querying. cancel(true) during the wait interrupts the
				// sleep, and the check below then returns 0 without querying.
				Thread.sleep(6*1000);
			}catch(Exception e){
				e.printStackTrace();
			}
			if(isCancelled()){
				return 0l;
			}
			
			// Execution without a type returns 0.
			if(params.length == 0){
				LogManager.d(TAG,"query record file size,"+"params = " + 0);
				return 0l;
			}
			
			ExportDataType dataType = params[0];
			// Only the pool query measures the black box; an AVI or MP4 size is the video alone.
			mBlackboxFileSize = 0;
			
			LogManager.d(TAG,"mDate="+mDate+" mStartTime="+mStartTime+" mEndTime="+mEndTime+" mActiveChannel="+mActiveChannel);
			
			if(dataType == ExportDataType.VIDEO_POOL ){
				
				// Pool size ignores the stream check boxes: HDD always uses 3 and SD uses 4.
				if(mStorageType == StorageType.HDD_TYPE.get()){
					mStreamTypeBit = 3;
				}else if(mStorageType == StorageType.SD_TYPE.get()){
					mStreamTypeBit = 4;
				}
				
				
				long[] results = new long[1];
				// The range strings join the date with the time minus colons, so a start of
				// 08:30:00 contributes 083000. 0xFFFFFF sets the low 24 bits, and the first
				// argument (0 here, 1 below) selects which size fills the result array.
				mITimelineBiz.queryVideoFileSizeEx(0, mStreamTypeBit, 3, mStorageType, mDate+mStartTime.replace(":", ""), mDate+mEndTime.replace(":", ""), 0xFFFFFF, results);
				mVideoFileSize = results[0];
				
				long[] results2 = new long[1];
				mITimelineBiz.queryVideoFileSizeEx(1, mStreamTypeBit, 3, mStorageType, mDate+mStartTime.replace(":", ""), mDate+mEndTime.replace(":", ""), 0xFFFFFF, results2);
				mBlackboxFileSize = results2[0];
				
				LogManager.d(TAG,"mStreamTypeBit="+mStreamTypeBit+" mVideoFileSize="+mVideoFileSize+" mBlackboxFileSize="+mBlackboxFileSize);
				
				// Example: a video size of 300 and a black box size of 20 give 320.
				return mVideoFileSize +mBlackboxFileSize;
			}else if(dataType == ExportDataType.VIDEO_AVI ){
				
				if(mStorageType == StorageType.HDD_TYPE.get()){
					
					// Example: main only gives 2 and sub only gives 1; both give 3, the OR of the
					// two.
					if(isMainStream && isSubStream){
						mStreamTypeBit = 3;
					}else if(isMainStream){
						mStreamTypeBit = 2;
					}else if(isSubStream){
						mStreamTypeBit = 1;
					}else{
						// With no stream checked, the size is 0 and no query is made, so OK will
						// report a zero size.
						mVideoFileSize = 0;
						return mVideoFileSize;
					}
					
				}else if(mStorageType == StorageType.SD_TYPE.get()){
					mStreamTypeBit = 4;
				}
				
				long[] results = new long[1];
				// Only the channels set in mActiveChannel are measured.
				mITimelineBiz.queryVideoFileSizeEx(0, mStreamTypeBit, 3, mStorageType, mDate+mStartTime.replace(":", ""), mDate+mEndTime.replace(":", ""), mActiveChannel, results);
				mVideoFileSize = results[0];
				
				// add a 10% margin to the reported size
				mVideoFileSize *=1.10;
				LogManager.d(TAG,"mStreamTypeBit="+mStreamTypeBit+" mVideoFileSize="+mVideoFileSize);
				return mVideoFileSize;
			}else if(dataType == ExportDataType.VIDEO_MP4 ){
				
				if(mStorageType == StorageType.HDD_TYPE.get()){
					
					if(isMainStream && isSubStream){
						mStreamTypeBit = 3;
					}else if(isMainStream){
						mStreamTypeBit = 2;
					}else if(isSubStream){
						mStreamTypeBit = 1;
					}else{
						mVideoFileSize = 0;
						return mVideoFileSize;
					}
				}else if(mStorageType == StorageType.SD_TYPE.get()){
					mStreamTypeBit = 4;
				}
				
				long[] results = new long[1];
				mITimelineBiz.queryVideoFileSizeEx(0, mStreamTypeBit, 3, mStorageType, mDate+mStartTime.replace(":", ""), mDate+mEndTime.replace(":", ""), mActiveChannel, results);
				mVideoFileSize = results[0];
				
				// add a 10% margin to the reported size
				mVideoFileSize *=1.10;
				LogManager.d(TAG,"mStreamTypeBit="+mStreamTypeBit+" mVideoFileSize="+mVideoFileSize);
				return mVideoFileSize;
			}
			// An unrecognised type yields 0.
			return 0l;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Long result) {
			super.onPostExecute(result);
			mFileSizeTextView.setVisibility(View.VISIBLE);
			mQueryFileSizeProgressBar.setVisibility(View.GONE);
			mOkBtn.setEnabled(true);
			
			// Example: 1234567 bytes is shown as 1.2MB.
			mFileSizeTextView.setText(converToG(result));
			mFileSize = result;
			
			hideLoadingView();
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPreExecute()
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			if(mMainStreamBtn.isChecked()){
				isMainStream = true;
			}
			if(mSubStreamBtn.isChecked()){
				isSubStream = true;
			}
			
			mFileSizeTextView.setVisibility(View.GONE);
			mQueryFileSizeProgressBar.setVisibility(View.VISIBLE);
			mOkBtn.setEnabled(false);
			
			showLoadingView();
		}
		
		
	}
	
	
	/**
	 * Keeps mActiveChannel in step with each enabled channel box and requeries the size.
	 */
	private class ChannelOnCheckedChangeListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			CheckBox checkBox = (CheckBox) v;
			int channelIndex = (int) v.getTag();
			if(checkBox.isChecked()){
				// Example: checking the box tagged 2 ORs in 4, so a mask of 3 becomes 7.
				mActiveChannel = mActiveChannel |  (int) Math.pow(2, channelIndex);
			}else{
				// Subtracts the bit. A mask of 7 with box 2 cleared becomes 3.
				mActiveChannel = mActiveChannel - (int) Math.pow(2, channelIndex);
			}
			
			// Each click starts another query; the one that completes last sets the shown size.
			mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
	         mQueryFileSzieAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(), mDataType);
			
		}

	}
	
	/**
	 * Refreshes storage presence and free space. The worker thread only fetches the info; parsing
	 * and drawing run in onPostExecute on the UI thread.
	 */
	private class QueryUSBStateAsyncTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) { 
			mStorageInfoEntity = mITimelineBiz.queryStorageInfo();
			return null;
		}

		/* (non-Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// Starts from absent, so a missing entity or no matching entry reports no storage.
			mUsbStatus = NO_EXIST;
			double totalSize = 0;
			double lastSize = 0;
			int sizeUnit = 0;
			if(mStorageInfoEntity != null){
				int count = mStorageInfoEntity.getStrorageCount();
				int[] strorageType = mStorageInfoEntity.getStorageType();
				int[] strorageStatus = mStorageInfoEntity.getStorageStatus();
				double[] storageTotalSize = mStorageInfoEntity.getStorageTotalSize();
				double[] storageLastSize = mStorageInfoEntity.getStorageLastSize();
				int[] storageUnit = mStorageInfoEntity.getStorageUnit();
				// Takes the first type-1 entry with non-zero status. A type-1 entry with status 0
				// does not stop the loop, so a later present entry still wins.
				for(int i=0;i<count;i++){
					if(strorageType[i] == 1){
						if(strorageStatus[i] == 0){
							mUsbStatus = NO_EXIST;
						}else{
							mUsbStatus = EXIST;
							
							totalSize = storageTotalSize[i];
							lastSize = storageLastSize[i];
							sizeUnit = storageUnit[i];
							break;
						}
					}
				}
				
			}
			if(getActivity()!=null){
				if(mUSBStateTextView != null){
					if(mUsbStatus ==EXIST){
						// If present is already drawn, nothing is redrawn; mUSBSize is therefore
						// set only when the state changes from absent to present.
						if((boolean) mUSBStateTextView.getTag()){
							return;
						}
						mUSBStateTextView.setTextColor(getActivity().getResources().getColor(R.color.text_default_color));
						// Example: free 500 and total 1000 in unit 2 show as 0.5GB/1.0GB.
						mUSBStateTextView.setText(converToG(lastSize,sizeUnit)+"/"+converToG(totalSize,sizeUnit) );
						
						//change validity tag
						mUSBStateTextView.setTag(true);
						// mUSBSize keeps the free size in bytes, converted from that entry's unit.
						mUSBSize = (sizeUnit >= 0 && sizeUnit <= 4) ? lastSize * Math.pow(1000, sizeUnit) : lastSize;
					}else if(mUsbStatus == NO_EXIST){
						// Skips redrawing when absent is already drawn.
						if((boolean) mUSBStateTextView.getTag() ==NO_EXIST){
							return;
						}
						mUSBStateTextView.setTextColor(getActivity().getResources().getColor(R.color.usb_no_exist_color));
						mUSBStateTextView.setText(getActivity().getText(R.string.no_exist));
						
						//change validity tag
						mUSBStateTextView.setTag(false);
					}
				}
			}
		}
		
		
		
	}
	
	/**
	 * Formats a byte count with decimal steps of 1000 and one decimal place, rounded half up.
	 */
	private String converToG(double total) {
		if (total < 1000) {
			BigDecimal bigDecimal = new BigDecimal(total);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "B";
		
		}else if(total < 1000*1000){
			BigDecimal bigDecimal = new BigDecimal(total/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "KB";
		}else if(total < 1000*1000*1000){
			BigDecimal bigDecimal = new BigDecimal(total/1000/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "MB";
		}else if(total < 1000.0*1000*1000*1000){
			BigDecimal bigDecimal = new BigDecimal(total/1000/1000/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "GB";
		}else if(total < 1000.0*1000*1000*1000*1000){
			BigDecimal bigDecimal = new BigDecimal(total/1000/1000/1000/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "TB";
		}
		// Values of 10^15 or more are printed raw with a B suffix.
		return total+"B";
	}
	
	
	/**
	 * Runs on a timer thread immediately and then every 2000 ms. Each tick cancels the previous
	 * storage task before starting a new one.
	 */
	public void startTimer(){
		mTimer = new Timer();
		mTimer.schedule(new TimerTask(){
			@Override
			public void run() {
				if(mQueryUsbStateAsyncTask != null){
					mQueryUsbStateAsyncTask.cancel(true);
					mQueryUsbStateAsyncTask = null;
				}
				mQueryUsbStateAsyncTask = new QueryUSBStateAsyncTask();
				mQueryUsbStateAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
				
			}
			
		},0, 2000);
	}
	
	/**
	 * Safe to call repeatedly; it ends the timer and any running storage poll, and onDestroy
	 * depends on it.
	 */
	public void stopTimer(){
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		
		if(mQueryUsbStateAsyncTask != null){
			mQueryUsbStateAsyncTask.cancel(true);
			mQueryUsbStateAsyncTask = null;
		}
	}
	
	
	/**
	 * Converts a size given in the storage's unit to GB, where unit 0 to 3 step from bytes up to
	 * GB by factors of 1000, and unit 4 is already TB. Example: 500 in unit 2 is 0.5GB. Any other
	 * unit prints the raw value with B.
	 */
	private String converToG(double total,int unit) {
		if(unit == 0 ){
			BigDecimal bigDecimal = new BigDecimal(total/1000/1000/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "GB";
		}else if(unit == 1){
			BigDecimal bigDecimal = new BigDecimal(total/1000/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "GB";
		}else if(unit == 2){
			BigDecimal bigDecimal = new BigDecimal(total/1000);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "GB";
		}else if(unit == 3){
			BigDecimal bigDecimal = new BigDecimal(total);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "GB";
		}else if(unit == 4){
			BigDecimal bigDecimal = new BigDecimal(total);
			bigDecimal = bigDecimal.setScale(1, RoundingMode.HALF_UP);
			return bigDecimal.doubleValue() + "TB";
		}
		return total+"B";
	}
	
	
	
	/**
	 * The loading view exists only after onCreateDialog, so calls made before that do nothing.
	 */
	public void showLoadingView() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	public void hideLoadingView() {

		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
		}
	}
}
