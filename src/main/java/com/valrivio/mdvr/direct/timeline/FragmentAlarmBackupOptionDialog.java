/*
 * Shows one alarm recording's file name, date, start and end time, 1-based channel and stream type
 * in a full-screen dialog, and lets the user pick an export format (pool, AVI or MP4). The
 * arguments are packed by newInstance and read back in onCreate. onCreateDialog builds the views
 * and starts a background size query for the chosen format, and each radio change cancels that
 * query and starts a new one. The OK button stays disabled while a query runs; its results are
 * copied into mVideoFileSize and mBlackboxFileSize, which the OK click hands to the listener.
 * Separately, a Timer polls storage every 2000 ms to show USB presence and size, and onDestroy
 * stops both the query and the polling.
 */
package com.valrivio.mdvr.direct.timeline;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 报警录像备份选项对话框
 */
public class FragmentAlarmBackupOptionDialog extends DialogFragment implements View.OnClickListener,
        RadioGroup.OnCheckedChangeListener {

    /**
     * Log tag passed to every LogManager call in this class.
     */
    private static final String TAG = "FragmentAlarmBackupOptionDialog";

    /**
     * NO_EXIST and EXIST are the two boolean values written to mUsbStatus and compared against it
     * and against the USB text view's tag.
     */
    private static final boolean NO_EXIST = false;

    private static final boolean EXIST = true;

    /**
     * Gates the extra log lines in the radio handler and the size query; the lifecycle logs print
     * regardless.
     */
    private static final boolean DEBUG = true;

	/**
	 * Bundle keys shared by newInstance (writer) and onCreate (reader); both sides must use the
	 * same constant.
	 */
	private static final String FILE_NAME = "filename";

	private static final String STREAM_TYPE = "streamType";

	private static final String CHANNEL = "channel";

	private static final String DATE = "date";

	private static final String START_TIME = "starttime";

	private static final String END_TIME = "endtime";

    /**
     * 显示文件名
     */
    private TextView mFileTextView;

	/**
	 * 显示开始时间
	 */
	private TextView mStartTimeTextView;

	/**
	 * 显示结束时间
	 */
	private TextView mEndTimeTextView;

	/**
	 * 显示日期
	 */
	private TextView mDateTextView;

	/**
	 * 显示码流类型
	 */
	private TextView mStreamTypeTextView;

    /**
     * 按钮容器
     */
    private RadioGroup mDataGroup;

    /**
     * 确定按钮
     */
    private Button mOkBtn;

    /**
     * 取消按钮
     */
    private Button mCancelBtn;

    /**
     * 抽象确认事件
     */
    public interface onOkListener {
        /**
         * activeChannel arrives as a bitmask (2 to the power of the zero-based channel), not as
         * the index. blackboxFileSize is 0 unless the pool format was queried.
         */
        void okListener(ExportDataType type,long videoFileSize,long blackboxFileSize,int activeChannel,int streamType);
    }

    /**
     * 抽象取消事件
     */
    public interface onCancelListener {
        /**
         * Called only from the cancel button, and only when a listener is set.
         */
        void cancelListener();
    }

    /**
     * pool data button
     */
    private RadioButton mPoolDataBtn;

    /**
     * avi data button
     */
    private RadioButton mAviDataBtn;

    /**
     * mp4 data button
     */
    private RadioButton mMP4DataBtn;

    /**
     * 显示文件大小的文本控件
     */
    private TextView mFileSizeTextView;

	/**
	 * 显示通道的文本控件
	 */
	private TextView mChannelTextView;

    /**
     * 显示查询文件大小进度条
     */
    private ProgressBar mQueryFileSizeProgressBar;

    /**
     * 查询文件大小异步任务
     */
    private QueryFileSzieAsyncTask mQueryFileSzieAsyncTask;

    /**
     * 那个数据类型
     */
    private ExportDataType mDataType = ExportDataType.VIDEO_POOL;

	/**
	 * Zero-based channel index; shown as index + 1 and turned into the bitmask 2^index for queries
	 * and the OK callback.
	 */
	private int mChannel;

	/**
	 * Compared against the StreamType values to pick the label, and passed unchanged to the size
	 * queries.
	 */
	private int mStreamType;

    /**
     * 时间轴业务接口
     */
    private ITimelineBiz mITimelineBiz = new TimelineImpl();

    /**
     * 确定事件
     */
    private onOkListener mOnOKListener;

    /**
     * 取消事件
     */
    private onCancelListener mOnCancelListener;

    /**
     * 视频文件的大小
     */
    private long mVideoFileSize;

    /**
     * 黑匣子文件的大小
     */
    private long mBlackboxFileSize;

	/**
	 * mDate and the time strings are joined to build the query range keys, with colons removed
	 * from the times, e.g. "12:30:05" becomes "123005".
	 */
	private String mStartTime;

	private String mEndTime;

	private String mDate;

	/**
	 * 文件名称
	 */
	private String mFileName;

    /**
     * Loading overlay; shown in the size task's onPreExecute and hidden in its onPostExecute.
     */
    private View mLoadingView;

    /**
     * Written on a worker thread by QueryUSBStateAsyncTask.doInBackground and read in its
     * onPostExecute.
     */
    private StorageInfoEntity mStorageInfoEntity;

    /**
     * Its tag holds the last USB state drawn (a Boolean), so a poll redraws only when the state
     * changes.
     */
    private TextView mUSBStateTextView;

    private boolean mUsbStatus = false;

	/**
	 * Created in onCreate by startTimer and cancelled by stopTimer in onDestroy.
	 */
	private Timer mTimer;

	/**
	 * Latest USB poll; each timer tick cancels the previous one before starting a new task.
	 */
	private QueryUSBStateAsyncTask mQueryUsbStateAsyncTask;


    /**
     * 创建对话框实例
     */
	public static FragmentAlarmBackupOptionDialog newInstance(String fileName, int streamType, int activeChannel, String date, String startTime, String endTime) {
		// Arguments go through setArguments so the fragment can read them in onCreate, including
		// when it is recreated.
		FragmentAlarmBackupOptionDialog fragment = new FragmentAlarmBackupOptionDialog();
        Bundle args = new Bundle();
		args.putString(FILE_NAME, fileName);
		args.putInt(STREAM_TYPE, streamType);
		args.putInt(CHANNEL, activeChannel);
		args.putString(DATE, date);
		args.putString(START_TIME, startTime);
		args.putString(END_TIME, endTime);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreate()");

        // If no arguments were set, the strings stay null and the ints stay 0. The size query
        // calls replace on mStartTime and mEndTime, so those must be non-null.
        super.onCreate(savedInstanceState);

		// 获得设置的参数
        if (getArguments() != null) {
			mFileName = getArguments().getString(FILE_NAME);
			mStreamType = getArguments().getInt(STREAM_TYPE);
			mChannel = getArguments().getInt(CHANNEL);
			mDate = getArguments().getString(DATE);
			mStartTime = getArguments().getString(START_TIME);
			mEndTime = getArguments().getString(END_TIME);
        }
		LogManager.d(TAG, "mStreamType=" + mStreamType + " mChannel=" + mChannel + " mDate=" + mDate + " mStartTime=" + mStartTime + " mEndTime=" + mEndTime);

		// Polling starts here, before any view exists; the USB task returns early while
		// mUSBStateTextView is still null.
		startTimer();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateView()");

        // Returns the default view; the dialog's content comes from onCreateDialog instead.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		LogManager.d(TAG, "onCreateDialog()");

        android.app.Dialog dialog = new android.app.Dialog(getActivity(),
                R.style.DialogStyle);
        View view = getActivity().getLayoutInflater().inflate(
                R.layout.alarm_backup_option_dialog, null);

        // 显示文件名
        this.mFileTextView = (TextView) view.findViewById(R.id.alarm_backup_dialog_file_textview);
		this.mFileTextView.setText(this.mFileName);

		// 显示开始时间
		this.mStartTimeTextView = (TextView) view.findViewById(R.id.start_time_textview);
		this.mStartTimeTextView.setText(this.mStartTime);

		// 显示结束时间
		this.mEndTimeTextView = (TextView) view.findViewById(R.id.end_time_textview);
		this.mEndTimeTextView.setText(this.mEndTime);

		// 显示日期
		this.mDateTextView = (TextView) view.findViewById(R.id.date_textview);
		this.mDateTextView.setText(this.mDate);

        // 显示文件大小
        this.mFileSizeTextView = (TextView) view.findViewById(R.id.file_size_textview);
        this.mQueryFileSizeProgressBar = (ProgressBar) view
                .findViewById(R.id.query_file_size_progressbar);

        // usb state
        this.mUSBStateTextView = (TextView) view.findViewById(R.id.usb_state);
        // The tag starts as false (mUsbStatus's initial value). A first poll that finds no USB
        // returns early and keeps the layout's default text. A first poll that finds USB draws the
        // sizes.
        this.mUSBStateTextView.setTag(this.mUsbStatus);

		// stream type
		this.mStreamTypeTextView = (TextView) view.findViewById(R.id.stream_type);
		// If the stream type matches none of the three values, the text view keeps whatever the
		// layout sets.
		if (this.mStreamType == StreamType.MAIN_STREAM_TYPE.get()) {
			this.mStreamTypeTextView.setText(getResources().getString(R.string.stream_main_type));
		} else if (this.mStreamType == StreamType.SUB_STREAM_TYPE.get()) {
			this.mStreamTypeTextView.setText(getResources().getString(R.string.stream_sub_type));
		} else if (this.mStreamType == StreamType.PHONE_STREAM_TYPE.get()) {
			this.mStreamTypeTextView.setText(getResources().getString(R.string.stream_mirror_type));
		}

        // 选择pool data
        this.mPoolDataBtn = (RadioButton) view.findViewById(R.id.pool_data_btn);
        // The initial format follows the layout's checked state, checked in order pool, AVI, then
        // MP4, so a later checked button wins. If none is checked, the field default VIDEO_POOL
        // stays.
        if (this.mPoolDataBtn.isChecked()) {
            this.mDataType = ExportDataType.VIDEO_POOL;
        }

        // 选择the avi data
        this.mAviDataBtn = (RadioButton) view.findViewById(R.id.avi_data_btn);
        if (this.mAviDataBtn.isChecked()) {
            this.mDataType = ExportDataType.VIDEO_AVI;
        }

        // 选择the mp4 data
        this.mMP4DataBtn = (RadioButton) view.findViewById(R.id.mp4_data_btn);
        if (this.mMP4DataBtn.isChecked()) {
            this.mDataType = ExportDataType.VIDEO_MP4;
        }

        // 按钮事件容器
        this.mDataGroup = (RadioGroup) view.findViewById(R.id.data_group);
        // Only user changes after this point re-query the size; the initial format was read
        // directly above.
        this.mDataGroup.setOnCheckedChangeListener(this);

		// 显示通道
		this.mChannelTextView = (TextView) view.findViewById(R.id.alarm_backup_dialog_channel_textview);
		// Shown 1-based: channel index 0 displays as "1".
		this.mChannelTextView.setText(String.valueOf(this.mChannel + 1));

        // 确认按钮
        this.mOkBtn = (Button) view.findViewById(R.id.timestamp_btn_ok);
        this.mOkBtn.setOnClickListener(this);

        // 取消按钮
        this.mCancelBtn = (Button) view.findViewById(R.id.timestamp_btn_cancel);
        this.mCancelBtn.setOnClickListener(this);

        // 显示正在加载中的View
        this.mLoadingView = (View) view.findViewById(R.id.loading_layout);

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);

		// The window is sized to the display's full width and height, so the dialog covers the
		// screen.
		int width = dialogWindow.getWindowManager().getDefaultDisplay().getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay().getHeight();

        lp.width = width;
        lp.height = height;
        dialogWindow.setAttributes(lp);

        // 启动查询文件大小的异步任务
        this.mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        // The first size query uses the format chosen above and runs on the shared executor from
        // BaseBiz.getMultiExe.
        this.mQueryFileSzieAsyncTask.executeOnExecutor(
                BaseBiz.getMultiExe(), this.mDataType);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.timestamp_btn_ok) {
            if (this.mOnOKListener != null) {
                // The channel is converted to a bitmask, e.g. index 3 gives 2^3 = 8. The sizes are
                // those from the last finished query, which holds because OK is disabled while a
                // query runs.
                this.mOnOKListener.okListener(this.mDataType, this.mVideoFileSize, this.mBlackboxFileSize, (int)Math.pow(2,this.mChannel), this.mStreamType);
                // The dialog closes only when a listener is set; with no listener the button does
                // nothing and the dialog stays open.
                this.dismiss();
            }
        } else if (viewId == R.id.timestamp_btn_cancel) {
            if (this.mOnCancelListener != null) {
                this.mOnCancelListener.cancelListener();
                this.dismiss();
            }
        }
    }

    @Override
    public void dismiss() {
		LogManager.d(TAG, "dismiss()");
        super.dismiss();
    }

    @Override
    public void onAttach(Activity activity) {
		LogManager.d(TAG, "onAttach()");
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
		LogManager.d(TAG, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onStart() {
		LogManager.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
		LogManager.d(TAG, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
		LogManager.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
		LogManager.d(TAG, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
		LogManager.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause() {
		LogManager.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
        super.onDestroy();

        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a pending result
        // never touches the views after destruction.
        if (this.mQueryFileSzieAsyncTask != null) {
            this.mQueryFileSzieAsyncTask.cancel(true);
            this.mQueryFileSzieAsyncTask = null;
        }

        // Stops the 2000 ms USB polling and any poll in flight.
        this.stopTimer();
    }

	public void setOnOKListener(onOkListener okListener) {
		this.mOnOKListener = okListener;
	}

	public void setOnCancelListener(onCancelListener cancelListener) {
		this.mOnCancelListener = cancelListener;
	}

    /**
     * 切换导出数据类型后重新查询文件大小
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
		LogManager.d(TAG, "onCheckedChanged()");
        // Sets the new format first, so the query started below receives it as its parameter.
        if (checkedId == R.id.avi_data_btn) {
            if (DEBUG)
				LogManager.d(TAG, "avi data");

            mDataType = ExportDataType.VIDEO_AVI;
        } else if (checkedId == R.id.mp4_data_btn) {
            if (DEBUG)
				LogManager.d(TAG, "mp4 data");

            this.mDataType = ExportDataType.VIDEO_MP4;
        } else if (checkedId == R.id.pool_data_btn) {
            if (DEBUG)
				LogManager.d(TAG, "pool data");

            this.mDataType = ExportDataType.VIDEO_POOL;
        }

        // Cancels the previous size query so its result is not delivered for the old type.
        if (this.mQueryFileSzieAsyncTask != null) {
            this.mQueryFileSzieAsyncTask.cancel(true);
            this.mQueryFileSzieAsyncTask = null;
        }

        // 启动查询文件大小的异步任务
        this.mQueryFileSzieAsyncTask = new QueryFileSzieAsyncTask();
        // A fresh task is required because an AsyncTask instance can execute only once.
        this.mQueryFileSzieAsyncTask.executeOnExecutor(
                BaseBiz.getMultiExe(), this.mDataType);
    }

    /**
	 * 异步查询文件大小任务
     */
    private class QueryFileSzieAsyncTask extends AsyncTask<ExportDataType, Void, Long> {

        /**
         * The task keeps its own sizes and copies them to the fragment only in onPostExecute, so a
         * cancelled query never overwrites the values the OK button sends.
         */
        private long mTaskVideoSize;

        private long mTaskBlackboxSize;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mFileSizeTextView.setVisibility(View.GONE);
            mQueryFileSizeProgressBar.setVisibility(View.VISIBLE);
            // Blocks OK until this query finishes, so the callback never gets sizes from an older
            // format.
            mOkBtn.setEnabled(false);

            //显示进度对话框
            showLoadingView();
        }

        @Override
        protected Long doInBackground(ExportDataType... searchParams) {
			// With no parameter the result is 0, which converToG shows as "0.0B".
			if (searchParams.length == 0) {
				if (DEBUG)
					LogManager.d(TAG, "query record file size,params = 0");

				return 0L;
			}

            ExportDataType dataType = (ExportDataType) searchParams[0];

            if (DEBUG)
				LogManager.d(TAG, "mStreamType=" + mStreamType
						+ " mDate=" + mDate
						+ " mStartTime=" + mStartTime
						+ " mEndTime=" + mEndTime
						+ " mActiveChannel=" + (int)Math.pow(2,mChannel));

            // The pool format needs both video and blackbox data. The sum is returned for display,
            // while each part is kept separately for the OK callback.
            if (dataType == ExportDataType.VIDEO_POOL) {
                //查询视频的大小
                mTaskVideoSize = mITimelineBiz.queryVideoFileSize(mStreamType,
                        mDate + mStartTime.replace(":",""), mDate + mEndTime.replace(":",""), (int)Math.pow(2,mChannel));

                mTaskBlackboxSize = mITimelineBiz.queryBlackBoxFileSize(mStreamType,
                        mDate + mStartTime.replace(":",""), mDate + mEndTime.replace(":",""), (int)Math.pow(2,mChannel));

				if (DEBUG)
					LogManager.d(TAG, "videoFileSize=" + mTaskVideoSize
							+ ",blackboxFileSize=" + mTaskBlackboxSize);

                return  mTaskVideoSize + mTaskBlackboxSize;
            }else if (dataType == ExportDataType.VIDEO_AVI) {
                //查询视频的大小
                mTaskVideoSize = mITimelineBiz.queryVideoFileSize(mStreamType,
                        mDate + mStartTime.replace(":",""), mDate + mEndTime.replace(":",""), (int)Math.pow(2,mChannel));

                // AVI and MP4 exports carry no blackbox data, so that size is reset to 0 instead
                // of keeping a value from an earlier run.
                mTaskBlackboxSize = 0;

				if (DEBUG)
					LogManager.d(TAG, "videoFileSize=" + mTaskVideoSize);

                return mTaskVideoSize;
            } else if (dataType == ExportDataType.VIDEO_MP4) {
                //查询视频的大小
                mTaskVideoSize = mITimelineBiz.queryVideoFileSize(mStreamType,
                        mDate + mStartTime.replace(":",""), mDate + mEndTime.replace(":",""), (int)Math.pow(2,mChannel));

                mTaskBlackboxSize = 0;

				if (DEBUG)
					LogManager.d(TAG, "videoFileSize=" + mTaskVideoSize);

                return mTaskVideoSize;
            } else {
                // Any other format reports 0, and both task sizes keep their initial 0.
                return 0L;
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);

            mFileSizeTextView.setVisibility(View.VISIBLE);
            mQueryFileSizeProgressBar.setVisibility(View.GONE);
            // Runs on the UI thread, so the fragment fields change only after the whole query
            // completes.
            mVideoFileSize = mTaskVideoSize;
            mBlackboxFileSize = mTaskBlackboxSize;
            mOkBtn.setEnabled(true);

            //将返回的文件大小转成人性化大小
            mFileSizeTextView.setText(converToG(result.longValue()));

            // 隐藏正在加载view
            hideLoadingView();
        }
    }

    /**
     * Delay 0 and period 2000 ms: the first poll starts immediately on the Timer's thread. The
     * timer runs until stopTimer is called.
     */
    public void startTimer() {
		this.mTimer = new Timer();

		this.mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Cancelling an unfinished poll keeps only the newest one able to update the view.
				if (mQueryUsbStateAsyncTask != null) {
					mQueryUsbStateAsyncTask.cancel(true);
					mQueryUsbStateAsyncTask = null;
				}

				mQueryUsbStateAsyncTask = new QueryUSBStateAsyncTask();
				mQueryUsbStateAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
			}
		}, 0, 2000);
	}

    /**
     * 异步查询存储设备状态任务
     */
    private class QueryUSBStateAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {
            // A null result is allowed; onPostExecute then treats the USB as absent.
            mStorageInfoEntity = mITimelineBiz.queryStorageInfo();
            return null;
        }

        //获取usb是否存在状态
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Reset before the scan, so a null entity or no USB entry leaves the status NO_EXIST.
            mUsbStatus = NO_EXIST;

            int storageCount = 0;
            int[] storageType = null;
            int[] storageStatus = null;
            double[] storageTotalSize = null;
            double[] storageLastSize = null;
            int[] storageUnit = null;

            double totalSize = 0;
            double lastSize = 0;
            int unit = 0;

            //获取usb是否存在以及剩余空间大小
            if (mStorageInfoEntity != null) {
                storageCount = mStorageInfoEntity.getStrorageCount();
                storageType = mStorageInfoEntity.getStorageType();
                storageStatus = mStorageInfoEntity.getStorageStatus();
                storageTotalSize = mStorageInfoEntity.getStorageTotalSize();
                storageLastSize = mStorageInfoEntity.getStorageLastSize();
                storageUnit = mStorageInfoEntity.getStorageUnit();

                // Only the first entry whose type is 1 is used. All five arrays are indexed up to
                // storageCount, so each must be at least that long.
                for (int i = 0; i < storageCount; i++) {
                    // usb存储设备
                    if (storageType[i] == 1) {
                        int status = storageStatus[i];
                        totalSize = storageTotalSize[i];
                        lastSize = storageLastSize[i];
                        unit = storageUnit[i];

                        // Status 0 means absent; any other value counts as present.
                        if (status == 0) {
                            mUsbStatus = NO_EXIST;
                        } else {
                            mUsbStatus = EXIST;
                        }
                        break;
                    }
                }
            }

            // Returns without drawing when the fragment is detached or the dialog views are not
            // built yet.
            if (getActivity() == null) {
                return;
            }
            if(mUSBStateTextView == null){
                return;
            }


            if (mUsbStatus == EXIST) {
                // Returns when the tag already says present. The size text is therefore drawn once
                // per appearance and not refreshed while the USB stays in.
                if((Boolean) mUSBStateTextView.getTag()){
                    return;
                }
                mUSBStateTextView.setTextColor(getActivity().getResources().getColor(
                        R.color.text_half_transparent));
                // Shown as "total/free", both formatted with the entry's unit code, e.g. total
                // 64000 and free 32000 with unit 2 give "64.0GB/32.0GB".
                mUSBStateTextView.setText(converToG(totalSize, unit) + "/"
                        + converToG(lastSize, unit));
                mUSBStateTextView.setTag(true);
            } else if (mUsbStatus == NO_EXIST) {
                // Mirrors the present case: the "no exist" text is drawn only when switching from
                // present to absent.
                if(!(Boolean) mUSBStateTextView.getTag()){
                    return;
                }
                mUSBStateTextView.setTextColor(getActivity().getResources().getColor(
                        R.color.usb_no_exist_color));
                mUSBStateTextView.setText(getActivity().getText(R.string.no_exist));
                mUSBStateTextView.setTag(false);
            }


        }
    }

    /**
     * Safe to call when nothing is running; both fields are nulled so a later check sees nothing
     * pending.
     */
    public void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mQueryUsbStateAsyncTask != null) {
            mQueryUsbStateAsyncTask.cancel(true);
            mQueryUsbStateAsyncTask = null;
        }
    }

    /**
     * 将具体大小转成以G，MB等为单位并保留小数点后一位
     */
    private String converToG(double value) {
        // Uses decimal steps of 1000 and rounds half-up to one place, e.g. 1500000 gives 1.5 and
        // returns "1.5MB". The double-to-string form keeps ".0", as in "512.0B".
        if (value < 1000) {
            BigDecimal bigDecimal = new BigDecimal(value);
            double bytes = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return bytes + "B";
        } else if (value < 1000 * 1000) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0);
            double kg = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return kg + "KB";
        } else if (value < 1000 * 1000 * 1000) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0 / 1000.0);
            double mb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return mb + "MB";
        } else if (value < 1000.0 * 1000 * 1000 * 1000) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0 / 1000.0 / 1000.0);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "GB";
        } else if (value < 1000.0 * 1000 * 1000 * 1000 * 1000) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0 / 1000.0 / 1000.0 / 1000.0);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "TB";
        } else {
            return value + "B";
        }
    }

    /**
     * 按单位将具体大小转成以GB，TB为单位并保留小数点后一位
     */
    private String converToG(double value, int unit) {
        // The unit code sets how many times the value is divided by 1000 to reach GB: three times
        // for 0, twice for 1, once for 2, none for 3. Code 4 is taken as already TB, and any other
        // code returns the raw value with "B".
        if (unit == 0) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0 / 1000.0 / 1000.0);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "GB";
        } else if (unit == 1) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0 / 1000.0);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "GB";
        } else if (unit == 2) {
            BigDecimal bigDecimal = new BigDecimal(value / 1000.0);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "GB";
        } else if (unit == 3) {
            BigDecimal bigDecimal = new BigDecimal(value);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "GB";
        } else if (unit == 4) {
            BigDecimal bigDecimal = new BigDecimal(value);
            double tb = bigDecimal.setScale(1, RoundingMode.HALF_UP).doubleValue();

            return tb + "TB";
        } else {
            return value + "B";
        }
    }

    /**
     * 显示内部正在加载视图
     */
    public void showLoadingView() {
        // The null check makes this a no-op if called before onCreateDialog has looked up the
        // view.
        if(this.mLoadingView != null){
            this.mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏内部正在加载视图
     */
    public void hideLoadingView() {
        // Same guard as showLoadingView; called from the size task's onPostExecute.
        if(this.mLoadingView != null){
            this.mLoadingView.setVisibility(View.GONE);
        }
    }
}
