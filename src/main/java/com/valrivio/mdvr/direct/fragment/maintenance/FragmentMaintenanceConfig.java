/*
 * Runs four maintenance actions on the recorder: export and import of the parameter configuration
 * file, restore of default settings behind a password dialog, and a reboot. For export, import and
 * restore, an ExportCallable is wrapped in a FutureTask and queued on BaseBiz.executeMulti. Next
 * to it, a MockSecheduleRunnable waits on that future and posts progress and the final error code
 * to MainActivity through mHandler. A receiver registered in onCreate and unregistered in
 * onDestroy reports results broadcast under the "taskManager" action the same way. Reboot runs in
 * its own AsyncTask, and a second confirm is ignored while one is pending.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.FragmentHeartbeatLinkDialog;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentMaintenanceConfig extends Fragment implements View.OnClickListener {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String TAG = "FragmentDeviceOtherInfo";
	private static final boolean DEBUG = true;
	/**
	 * PARAMS_CONFIG and RESTORE_DEFAULT_SETTING pick the branch in ExportCallable's outer switch,
	 * while EXPORT_PARAMS_CONFIG and IMPORT_PARAMS_CONFIG pick the inner branch under
	 * PARAMS_CONFIG; values are only compared within their own switch, so the shared value 1 does
	 * not clash.
	 */
	private static final int PARAMS_CONFIG = 0;
	private static final int RESTORE_DEFAULT_SETTING = 1;
	private static final int REBOOT_DVR = 2;
	private static final int EXPORT_PARAMS_CONFIG = 1;
	private static final int IMPORT_PARAMS_CONFIG = 2;
	/**
	 * Static, so one instance is shared by every fragment instance and is called from executor
	 * threads and from the reboot AsyncTask.
	 */
	private static final IProfilebiz profileBiz = new ProfileImpl();
	/**
	 * Static and set in onAttach, cleared in onDetach, so the most recent attach or detach of any
	 * instance decides its value.
	 */
	private static Context mContext;
	/**
	 * Bound to the Looper of the thread that constructs the fragment; worker threads post all UI
	 * updates through it.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * Static views reassigned on each onCreateView, so they point at the most recently inflated
	 * layout.
	 */
	private static ImageView mExportPrefefenceFileImageView;
	private static ImageView mImportPrefefenceFileImageView;
	private static ImageView mRestoredefaultSetImageView;
	private static ImageView mRebootDVRImageView;
	/**
	 * Non-null from a confirmed reboot until its onPostExecute runs.
	 */
	private RebootDvrAsyncTask mRebootDvrAsyncTask = null;

	private static final int COMPLETE_PROGRESS = 100;
	
	private String mParam1;
	private String mParam2;
	
	public FragmentMaintenanceConfig() {

	}

	/**
	 * Parameters travel in the arguments bundle so they survive fragment recreation; onCreate
	 * reads them back.
	 */
	public static FragmentMaintenanceConfig newInstance(String param1,
			String param2) {
		FragmentMaintenanceConfig fragment = new FragmentMaintenanceConfig();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		// Only broadcasts from senders holding TaskManager.PERMISSION reach the receiver;
		// onDestroy must unregister the same mProgerssReceiver instance.
		getActivity().registerReceiver(mProgerssReceiver,
				new IntentFilter("taskManager"), TaskManager.PERMISSION, null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.device_maintenance_config,
				container, false);

		mExportPrefefenceFileImageView = (ImageView) view.findViewById(R.id.config_export_configuration_file_imageview);
		mExportPrefefenceFileImageView.setOnClickListener(this);
		
		mImportPrefefenceFileImageView= (ImageView) view.findViewById(R.id.config_import_configuration_file_imageview);
		mImportPrefefenceFileImageView.setOnClickListener(this);
		
		mRestoredefaultSetImageView = (ImageView) view.findViewById(R.id.config_restore_default_set_imageview);
		mRestoredefaultSetImageView.setOnClickListener(this);
		
		mRebootDVRImageView = (ImageView) view.findViewById(R.id.config_reboot_dvr_imageview);
		mRebootDVRImageView.setOnClickListener(this);
		
		// In installer mode the restore action stays disabled.
		if (MyApp.newInstance().isInstallerMode()) {
			mRestoredefaultSetImageView.setEnabled(false);
		}
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/**
	 * Every action first shows a confirmation dialog; no work starts until its OK listener runs.
	 */
	@Override
	public void onClick(final View paramView) {
		final FragmentCommonDialog dialog;
		switch (paramView.getId()) {
		case R.id.config_export_configuration_file_imageview:
			dialog = new FragmentCommonDialog();
			dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
				@Override
				public void okListener() {
					// Both the task and its watcher are queued; the watcher waits on this future
					// and cancels it on timeout, failure or user cancel.
					FutureTask<Integer> futureTask = new FutureTask<Integer>(new ExportCallable(
							PARAMS_CONFIG, EXPORT_PARAMS_CONFIG));
					BaseBiz.executeMulti(futureTask);
					BaseBiz.executeMulti(new MockSecheduleRunnable(PARAMS_CONFIG, futureTask));
				}
			});
			dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
				@Override
				public void cancelListener() {
					dialog.dismiss();
				}
			});
			dialog.setTitle(getResources().getString(
					R.string.export_configuration_file));
			dialog.setContent(getResources().getString(
					R.string.export_preference_file_message));
			dialog.show(getChildFragmentManager(),
					FragmentMaintenanceConfig.TAG);
			break;
		case R.id.config_import_configuration_file_imageview:
			dialog = new FragmentCommonDialog();
			dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
				@Override
				public void okListener() {
					FutureTask<Integer> futureTask = new FutureTask<Integer>(new ExportCallable(
							PARAMS_CONFIG, IMPORT_PARAMS_CONFIG));
					BaseBiz.executeMulti(futureTask);
					BaseBiz.executeMulti(new MockSecheduleRunnable(PARAMS_CONFIG, futureTask));
				}
			});
			dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
				@Override
				public void cancelListener() {
					dialog.dismiss();
				}
			});
			dialog.setTitle(getResources().getString(
					R.string.import_configuration_file));
			dialog.setContent(getResources().getString(
					R.string.import_preference_file_message));
			dialog.show(getChildFragmentManager(),
					FragmentMaintenanceConfig.TAG);
			break;
		case R.id.config_reboot_dvr_imageview:
			dialog = new FragmentCommonDialog();
			dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
				@Override
				public void okListener() {
					// Ignores further confirms while a reboot is in flight.
					if(mRebootDvrAsyncTask != null){
					    return;
					}
					mRebootDvrAsyncTask = new RebootDvrAsyncTask();
					mRebootDvrAsyncTask.execute();
				}
			});
			dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
				@Override
				public void cancelListener() {
					dialog.dismiss();
				}
			});
			dialog.setTitle(getResources().getString(
					R.string.reboot_dvr_title));
			dialog.setContent(getResources().getString(
					R.string.reboot_dvr_message));
			dialog.show(getChildFragmentManager(),
					FragmentMaintenanceConfig.TAG);
			break;
		case R.id.config_restore_default_set_imageview:
			// Restore asks for a password first; paramType 0 is passed because ExportCallable
			// ignores it for RESTORE_DEFAULT_SETTING.
			final FragmentConfirmPasswordDialog pwdDialog = new FragmentConfirmPasswordDialog();
			pwdDialog.setOnOKListener(new FragmentConfirmPasswordDialog.onOkListener() {
				@Override
				public void okListener() {
					FutureTask<Integer> futureTask = new FutureTask<Integer>(new ExportCallable(
							RESTORE_DEFAULT_SETTING, 0));
					BaseBiz.executeMulti(futureTask);
					BaseBiz.executeMulti(new MockSecheduleRunnable(RESTORE_DEFAULT_SETTING, futureTask));
				}
			});
			pwdDialog.setOnCancelListener(new FragmentConfirmPasswordDialog.onCancelListener() {
				@Override
				public void cancelListener() {
					pwdDialog.dismiss();
				}
			});
			pwdDialog.show(getChildFragmentManager(), FragmentMaintenanceConfig.TAG);
			break;
		default:
			break;
		}
	}

	public static void restoreInitState() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		LogManager.v(TAG, "onSaveInstanceState(" + outState + ")");
		super.onSaveInstanceState(outState);
		LogManager.v(TAG, "onSaveInstanceState(void)");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was not
		// registered throws.
		getActivity().unregisterReceiver(mProgerssReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the static context so the detached activity is not referenced.
		mContext = null;
	}

	/**
	 * Shows a cancellable loading dialog, then waits on the future in timed rounds, reporting
	 * progress, success or an error code to MainActivity.
	 */
	private class MockSecheduleRunnable implements Runnable {
		private int mType;
		/**
		 * Volatile because the dialog's cancel listener reads it on the UI thread while run()
		 * clears it on the worker thread.
		 */
		private volatile FutureTask<Integer> mFutureTask;
		/**
		 * Cleared by the dialog's cancel listener; the loop checks it once per round.
		 */
		volatile boolean isRun = true;
		
		public MockSecheduleRunnable(int type, FutureTask<Integer> futureTask) {
			mType = type;
			mFutureTask = futureTask;
		}
		
		@Override
		public void run() {
			// Counts finished wait rounds; after 15 timeouts the posted progress is 100 * 15 / 30
			// = 50.
			int progress = 0;
			boolean isFutureComplete = false;
			int errorCode = 0;
			
			// Without an attached activity no dialog is shown, but the wait loop still runs.
			if (getActivity() != null) {
				((MainActivity) getActivity())
						.notShowCancelUpgradeLoadingDialog(getResources()
								.getString(R.string.EXECUTING),
								2,
								getResources().getColor(R.color.execute_success),
								new FragmentUpgradeLoadingDialog.onCancelListener() {
									
									@Override
									public void cancelListener(FragmentUpgradeLoadingDialog.onWaitCancelListener listener) {
										isRun = false;
										FutureTask<Integer> task = mFutureTask;
										if (task != null) {
											// cancel(true) interrupts the callable's thread and
											// makes the blocked get throw CancellationException,
											// which ends run() without posting a code.
											task.cancel(true);
										}
										listener.waitCancelListener();
									}
								});
			}
				
			// Waits for the task result in 10 second rounds, giving up after 30 rounds
			while (isRun) {
				// Round 30 posts no progress: 100% would report success just before UNKNOW.
				if (progress != 30) {
					mHandler.post(new ShowScheduleRunnable(RESTORE_DEFAULT_SETTING, COMPLETE_PROGRESS
							* progress / 30));
				}

				// Reached after 30 rounds, about 300 seconds of waiting, and reported as UNKNOW.
				if (progress == 30 && mFutureTask != null) {
					mFutureTask.cancel(true);
					mFutureTask = null;
					errorCode = ErrorCode.UNKNOW.getCode();
					mHandler.post(new ShowUpgradeErrorCodeRunnable(errorCode));
					return;
				}
				
				try {
					if (!isFutureComplete) {
						// Blocks for at most 10 seconds; TASK_COMPLETE is mapped to SUCCESS, and
						// only a resulting 0 counts as success below.
						errorCode = mFutureTask.get(10, TimeUnit.SECONDS);
						if (errorCode == ErrorCode.TASK_COMPLETE.getCode()) {
							errorCode = ErrorCode.SUCCESS.getCode();
						}
					} else {
						TimeUnit.MILLISECONDS.sleep(100);
						errorCode = 0;
					}
					if (0 == errorCode) {
						isFutureComplete = true;
						mHandler.post(new ShowScheduleRunnable(RESTORE_DEFAULT_SETTING, COMPLETE_PROGRESS));
						mHandler.post(new ShowUpgradeErrorCodeRunnable(errorCode));
						return;
					} else {
						mHandler.post(new ShowUpgradeErrorCodeRunnable(errorCode));
						if (mFutureTask!=null) {
							mFutureTask.cancel(true);
							mFutureTask = null;
						}
						return;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (CancellationException e) {
					return;
				}
				
				progress++;
			}
		}
	}

	/**
	 * Runs on mHandler's thread and pushes a percentage into MainActivity; type is only logged.
	 */
	private class ShowScheduleRunnable implements Runnable {
		private int type;
		private int progress;

		private ShowScheduleRunnable(int type, int progress) {
			if (DEBUG) {
				LogManager.d(TAG, "MockScheduleThead(" + type + "," + progress
						+ ")");
			}
			this.type = type;
			this.progress = progress;
		}

		@Override
		public void run() {
			if (DEBUG) {
				LogManager.d(TAG, "MockScheduleThead.run(" + type + ","
						+ progress + ")");
			}
			// The fragment may have been detached by the time the posted runnable runs.
			if (getActivity() != null) {
				((MainActivity) getActivity()).setUpgradeProgress(progress);
				// Full progress also reports error code 0.
				if (progress >= COMPLETE_PROGRESS) {
					((MainActivity) getActivity())
							.setUpgradeErrorCode(0);
				}
			}
		}
	}

	/**
	 * Runs the blocking profile call chosen by mType and mParamType and returns its code, or -1
	 * when no branch matches.
	 */
	private class ExportCallable implements Callable<Integer> {
		private int mType;
		private int mParamType;
		
		public ExportCallable(int type, int paramType) {
			mType = type;
			mParamType = paramType;
		}
		@Override
		public Integer call() throws Exception{
			int result = -1;
			switch (mType) {
			case RESTORE_DEFAULT_SETTING:
				result = profileBiz.restoreSetting();
				LogManager.d(TAG, "restore default setting done... result=" + result);
				break;
			case PARAMS_CONFIG:
				// One-element array used as an out parameter that the export or import call fills
				// with a task id, which is only logged here.
				int[] taskId = new int[1];
				switch (mParamType) {
				case EXPORT_PARAMS_CONFIG:
					result = profileBiz.exportParamsConfigFile(taskId);
					LogManager.d(TAG, "export param config file,taskId:"+taskId[0] + ",being export");
					break;
				case IMPORT_PARAMS_CONFIG:
					result = profileBiz.importParamsConfigFile(taskId);
					LogManager.d(TAG, "import param config file,taskId:"+taskId[0] + ",being import");
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return result;
		}
	}
	
	/**
	 * Delivers one result code to MainActivity on the handler's thread, skipping it when the
	 * fragment is detached.
	 */
	private class ShowUpgradeErrorCodeRunnable implements Runnable {
		private int mResult;
		public ShowUpgradeErrorCodeRunnable(int result){
			mResult = result;
		}
		@Override
		public void run() {
			if (getActivity() != null) {
				((MainActivity) getActivity()).setUpgradeErrorCode(mResult);
			}
		}
	}

	/**
	 * Created once per fragment so the same instance is registered and unregistered.
	 */
	ProgerssReceiver mProgerssReceiver = new ProgerssReceiver();

	private class ProgerssReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("taskManager")) {
				TaskEntity taskEntity = (TaskEntity) intent
						.getSerializableExtra("intentTask");
				// A 0 error code first fills the progress bar, then the code is reported; any
				// other code is reported alone.
				int errorCode = taskEntity.getErrorCode();
				if (errorCode == 0) {
					mHandler.post(new ShowScheduleRunnable(RESTORE_DEFAULT_SETTING, COMPLETE_PROGRESS));
				}
				mHandler.post(new ShowUpgradeErrorCodeRunnable(errorCode));
			}
		}

	}
	
	/**
	 * onPreExecute caches the activity and shows a loading dialog on the UI thread, doInBackground
	 * calls rebootDvr, and onPostExecute hides the dialog and shows a success or failure dialog.
	 */
	public class RebootDvrAsyncTask extends AsyncTask<Void, Void, Integer> {

		private MainActivity mActivity;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cached so the loading dialog can still be hidden if the fragment is detached before
			// the reboot returns.
			mActivity = (MainActivity)getActivity();
			mActivity.showPageLoadingDialog();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			return profileBiz.rebootDvr();
		}

		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Cleared before the detach check so a later confirm can start a new reboot even when
			// this one returns early.
			mRebootDvrAsyncTask = null;
			mActivity.hidePageLoadingDialog();
			if (getActivity() == null) {
				return;
			}
			// A 0 result shows the heartbeat link dialog; any other value shows the failure
			// dialog, which has only an OK button.
			if (result == 0) {
				final FragmentHeartbeatLinkDialog linkDialog = new FragmentHeartbeatLinkDialog();
				linkDialog.setOnOKListener(new FragmentHeartbeatLinkDialog.onOkListener() {
					@Override
					public void okListener() {
						linkDialog.dismiss();
					}
				});
				linkDialog.setTitle(getResources().getString(
						R.string.reboot_dvr_title));
				linkDialog.setContent(getResources().getString(
						R.string.reboot_dvr_success_message));
				linkDialog.show(getChildFragmentManager(),
						FragmentMaintenanceConfig.TAG);
			} else {
				final FragmentCommonDialog failedDialog;
				failedDialog = new FragmentCommonDialog();
				failedDialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
					@Override
					public void okListener() {
						failedDialog.dismiss();
					}
				});
				failedDialog.setTitle(getResources().getString(
						R.string.reboot_dvr_title));
				failedDialog.setContent(getResources().getString(
						R.string.reboot_dvr_failed_message));
				failedDialog.show(getChildFragmentManager(),
						FragmentMaintenanceConfig.TAG);
			}
		}
	}
}
