/*
 * Shows a modal progress dialog for a video export and an optional black box export that follows
 * it. A caller builds it with newInstance, registers the listeners and the black box notifier,
 * then feeds raw per-stage progress to setInfo. setInfo turns that progress into one overall
 * percentage weighted by the two file sizes. When a pool export finishes its video stage and black
 * box data exists, setInfo starts the black box export through the notifier and switches itself
 * into the black box stage. Key presses are swallowed, so only the close button ends the dialog.
 */
package com.valrivio.mdvr.direct.timeline;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * A simple {@link android.support.v4.app.DialogFragment} subclass showing
 * the export progress.
 */
public class FragmentExportProgressDialog extends DialogFragment implements
		View.OnClickListener, DialogInterface.OnKeyListener {

	private static final String TAG = "FragmentExportProgressDialog";
	private static final String CURRENT_DOWNLOADTYPE = "current_downloadtype";
	/**
	 * Turns on the verbose and debug log calls throughout the dialog.
	 */
	private static final boolean DEBUG = true;

	private ProgressBar mWaitProgressBar;
	private ProgressBar mExportProgressBar;
	private TextView mExportDescTextView;
	private TextView mTipInfoTextView;
	private Button mOkBtn;
	private Button mCloseBtn;
	private onOkListener mOnOKListener;
	private onCancelListener mOnCancelListener;
	/* 1.export video , 2.export blackbox */
	private DownloadType mCurrentDownloadType = DownloadType.VIDEO;
	/**
	 * Receives the request to start the black box export once the video stage of a pool export
	 * completes.
	 */
	private NotifyManager.NotifyExportBlackbox mNotifyExportBlackbox;

	public FragmentExportProgressDialog() {
		// Required empty public constructor
	}

	/**
	 * Use this factory method to create a new instance of this fragment using
	 * the provided parameters.
	 *
	 * @return A new instance of fragment FragmentExportProgressDialog.
	 */
	public static FragmentExportProgressDialog newInstance(int downloadType) {
		// The download type travels as its integer code in the arguments, so it survives fragment
		// recreation; onCreate maps it back.
		FragmentExportProgressDialog fragment = new FragmentExportProgressDialog();
		Bundle args = new Bundle();
		args.putInt(CURRENT_DOWNLOADTYPE, downloadType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG)
			LogManager.v(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		if (args != null) {
			// A missing key falls back to the VIDEO code, and an unknown code keeps the VIDEO
			// default.
			int currentDownloadType = args.getInt(CURRENT_DOWNLOADTYPE,
					DownloadType.VIDEO.getType());
			if (currentDownloadType == DownloadType.VIDEO.getType()) {
				mCurrentDownloadType = DownloadType.VIDEO;
			} else if (currentDownloadType == DownloadType.BLACKBOX.getType()) {
				mCurrentDownloadType = DownloadType.BLACKBOX;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		if (DEBUG)
			LogManager.v(TAG, "onCreateDialog()");
		if (savedInstanceState != null) {
			// a restored dialog is closed instead of being shown again
			dismiss();
		}
		Dialog dialog = new Dialog(getActivity(), R.style.DialogStyle);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogRoot = inflater.inflate(
				R.layout.export_progress_dialog, null);
		mOkBtn = (Button) dialogRoot.findViewById(R.id.timestamp_btn_ok);
		mOkBtn.setOnClickListener(this);
		mOkBtn.setText(R.string.close);
		// The OK button starts hidden and setInfo never reveals it, leaving the close button as
		// the visible way out.
		mOkBtn.setVisibility(View.GONE);
		mCloseBtn = (Button) dialogRoot.findViewById(R.id.timestamp_btn_cancel);
		mCloseBtn.setOnClickListener(this);
		mCloseBtn.setText(R.string.close);

		mWaitProgressBar = (ProgressBar) dialogRoot
				.findViewById(R.id.timestamp_wait_progressbar);
		mExportProgressBar = (ProgressBar) dialogRoot
				.findViewById(R.id.export_progressbar);
		mExportDescTextView = (TextView) dialogRoot
				.findViewById(R.id.progress_desc_textview);
		mExportDescTextView.setText("0%");
		mTipInfoTextView = (TextView) dialogRoot
				.findViewById(R.id.export_tip_textview);

		dialog.setContentView(dialogRoot);
		dialog.setOnKeyListener(this);

		// set dialog w&h
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		// set display w&h
		int width = dialogWindow.getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = dialogWindow.getWindowManager().getDefaultDisplay()
				.getHeight();
		lp.width = width;
		// Fills the full display width and the display height less 48 pixels.
		lp.height = height - 48;
		dialogWindow.setAttributes(lp);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.timestamp_btn_ok:
			// Dismisses only when an OK listener is set; otherwise the click does nothing.
			if (mOnOKListener != null) {
				mOnOKListener.okListener(mCurrentDownloadType);
				dismiss();
			}
			break;
		case R.id.timestamp_btn_cancel:
			if (mOnCancelListener != null) {
				// The cancel listener receives an empty wait callback, and the dialog closes
				// whether or not a listener is set.
				mOnCancelListener.cancelListener(new onWaitCancelListener() {
					@Override
					public void waitListener() {
					}
				});
			}
			dismiss();
			break;
		}
	}

	public void setOnOKListener(onOkListener listener) {
		mOnOKListener = listener;
	}

	/**
	 * Receives the download type that is current when OK is pressed.
	 */
	public interface onOkListener {
		void okListener(DownloadType currentDownloadType);
	}

	public void setOnCancelListener(onCancelListener listener) {
		mOnCancelListener = listener;
	}

	public interface onCancelListener {
		void cancelListener(onWaitCancelListener listener);
	}

	public interface onWaitCancelListener {
		void waitListener();
	}

	/**
	 * progress is the raw 0 to 100 percentage of the current stage; the bar shows the share of
	 * videoFileSize + blackboxFileSize done so far.
	 */
	public void setInfo(int progress, String infoText, boolean success,
			ExportDataType type, long videoFileSize, long blackboxFileSize) {
		LogManager.e(TAG, "setInfo(" + progress + "," + infoText + ","
				+ success + "," + type + "," + videoFileSize + ","
				+ blackboxFileSize + "," + mCurrentDownloadType + ")");
		int calProgress = 0;
		long totalFileSize = videoFileSize + blackboxFileSize;
		if (type == ExportDataType.VIDEO_AVI) {
			if (mCurrentDownloadType == DownloadType.VIDEO) {
				// Video stage share of the total: progress 50 with 300 video and 100 black box
				// bytes gives 0.5 * 300 * 100 / 400 = 37.
				calProgress = (int) (progress * 1.0 / 100
						* videoFileSize * 100 / totalFileSize);
				if (progress >= 100) {
					calProgress = 100;
				}
			} else {
				// In black box mode an AVI or MP4 report is shown unchanged.
				calProgress = progress;
			}
		} else if (type == ExportDataType.VIDEO_MP4) {
			if (mCurrentDownloadType == DownloadType.VIDEO) {
				calProgress = (int) (progress * 1.0 / 100
						* videoFileSize * 100 / totalFileSize);
				if (progress >= 100) {
					calProgress = 100;
				}
			} else {
				calProgress = progress;
			}
		} else {
			if (mCurrentDownloadType == DownloadType.VIDEO) {
				calProgress = (int) ((progress * 1.0 / 100
						* videoFileSize * 100) / totalFileSize);
				// Finishing the video stage with black box data pending starts that export and
				// switches mode, so later calls go through the black box branch below.
				if (progress >= 100 && blackboxFileSize > 0) {
					if (mNotifyExportBlackbox != null) {
						mNotifyExportBlackbox.exportBlackbox(
								ShowPanel.POPUP, -1);
					}
					mCurrentDownloadType = DownloadType.BLACKBOX;
				}
			} else if (mCurrentDownloadType == DownloadType.BLACKBOX) {
				// Video bytes count as already done: progress 50 with 300 video and 100 black box
				// bytes gives (300 + 50) * 100 / 400 = 87.
				calProgress = (int) ((videoFileSize + progress * 1.0 / 100
						* blackboxFileSize)
						* 100 / totalFileSize);
				if (progress >= 100) {
					calProgress = 100;
				}
			} else {
				calProgress = progress;
			}
		}
		// Caps the bar at 100 for every path.
		if (calProgress >= 100) {
			calProgress = 100;
		}
		if (DEBUG) {
			LogManager.d(
					TAG,
					"progress=" + progress + " calProgress=" + calProgress);
		}
		mExportProgressBar.setProgress(calProgress);
		mExportDescTextView.setText(calProgress + "%");
		// A failure shows infoText in red and reveals the close button, whatever the percentage.
		if (!success) {
			mTipInfoTextView.setText(infoText);
			mTipInfoTextView.setTextColor(Color.RED);

			mOkBtn.setVisibility(View.GONE);
			mCloseBtn.setVisibility(View.VISIBLE);
		} else if (calProgress == 100) {// success
			mTipInfoTextView.setText(infoText);
			mTipInfoTextView.setTextColor(-16711936);

			mOkBtn.setVisibility(View.GONE);
			mCloseBtn.setVisibility(View.VISIBLE);
		}
		if (DEBUG)
			LogManager.d(TAG, "setInfo(void)");
	}

	public NotifyManager.NotifyExportBlackbox getmNotifyExportBlackbox() {
		return mNotifyExportBlackbox;
	}

	public void setmNotifyExportBlackbox(
			NotifyManager.NotifyExportBlackbox mNotifyExportBlackbox) {
		this.mNotifyExportBlackbox = mNotifyExportBlackbox;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (DEBUG)
			LogManager.v(TAG, "onKey()");
		// Consuming every key, including back, keeps the dialog open until the close button is
		// pressed.
		return true;
	}
}
