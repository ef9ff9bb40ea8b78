/*
 * Shows a storage screen with three rows (hard disk, SD card and flash card) and starts formatting
 * of one of them. A Timer fires every two seconds and starts a QueryStorageInfoAsyncTask. Its
 * onPostExecute resets every row, then fills the rows from the StorageInfoEntity arrays. It also
 * writes each row's position and storage bitmask into the static Holder map. A format button opens
 * a confirm dialog. On OK, a FutureTask wrapping FormattingCallable and a MockScheduleRunnable
 * that polls it are both submitted to BaseBiz. The monitor reports progress and the result code to
 * MainActivity through mHandler.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.timeline.ITimelineBiz;
import com.valrivio.mdvr.direct.timeline.TimelineImpl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class FragmentMaintenanceStorage extends Fragment implements View.OnClickListener{
    
	private final static String TAG = "FragmentDeviceStorageInfo";
	private static final boolean DEBUG = true;

    /**
     * Type codes compared against the entity's storageType values and, for hard disk and flash,
     * also against storagePosition values; they are also the mHolderMap keys and the value stored
     * in formattingType.
     */
    private static final int HARD_DISK = 0;
    private static final int FLASH_CARD = 1;
    private static final int SD_CARD = 2;

    /**
     * Per-row formatting target. mStorageBitIndex is a mask with one bit per device storage index,
     * for example indexes 0 and 2 give 1 + 4 = 5. position is -1 until a poll result fills it in.
     */
    public class Holder {
       public int mType;
       public int mStorageBitIndex;
       public int position;

       public Holder(int _position, int _type, int _storageIndex) {
          this.position = _position;
           this.mType = _type;
           this.mStorageBitIndex = _storageIndex;
       }

       @Override
       public String toString() {
           return "Holder [mType=" + mType + ", mStorageIndex=" + mStorageBitIndex + "]";
       }
    }

    /**
     * Static, so the holders outlive this fragment instance and are shared with any other
     * instance. initViews creates an entry only when its key is missing, so a row keeps its last
     * position and mask until restoreInitState clears the map.
     */
    private static Map<Integer, Holder> mHolderMap = new HashMap<Integer, Holder>();

    /**
     * Static reference set in onAttach and cleared in onDetach and restoreInitState.
     */
    private static Context mContext;      
    
    private final IProfilebiz profilebiz = new ProfileImpl();
    
    /**
     * Static, so a new fragment instance sees and replaces the task started by a previous one; the
     * timer tick and onDestroyView both cancel it through this field.
     */
    private static QueryStorageInfoAsyncTask mQueryStorageInfoAsyncTask;
    private StorageInfoEntity mStorageInfoEntity;
    
    private String mParam1;
    private String mParam2;

    private String[] storageStatusArray;
    private String[] storageUnitArray;
    private String[] storageTypeArray;

    private Timer mTimer;
    private boolean mUsbStatus = false;

    private ITimelineBiz mITimelineBiz = new TimelineImpl();
    /**
     * Bound to the looper of the thread that creates the fragment; MockScheduleRunnable posts its
     * MainActivity updates through it from a worker thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Set in onClick as soon as a format button is pressed, before the user confirms, and read by
     * FormattingCallable only when call runs after its delay.
     */
    private int formattingType = HARD_DISK;

    private static final boolean EXIST = true;
    private static final boolean NO_EXIST = false;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final int COMPLETE_PROGRESS = 100;

    /**
     * Hands a formatting result code to MainActivity. It does nothing once the fragment is
     * detached, because getActivity is then null.
     */
    private class ShowUpgradeErrorCodeRunnable implements Runnable {

        private int mResult;

        public ShowUpgradeErrorCodeRunnable(int result) {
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
     * Pushes a progress percentage to MainActivity. A value of 100 or more also reports result
     * code 0, so a completed progress bar always comes with a success code.
     */
    private class ShowScheduleRunnable implements Runnable {
        
        private int mProgress;
        private Holder mHolder;

        public ShowScheduleRunnable(Holder holder ,int progress) {
            LogManager.d(TAG, "ShowScheduleRunnable("+holder+","+progress+")");
            mHolder = holder;
            mProgress = progress;
        }

        @Override
        public void run() {
            LogManager.d(TAG, "ShowScheduleRunnable.run()");
        	if (getActivity() != null) {
        		((MainActivity) getActivity()).setUpgradeProgress(mProgress);
        		if (mProgress >= COMPLETE_PROGRESS) {
        			((MainActivity) getActivity()).setUpgradeErrorCode(0);
        		}
        	}
        }
        
    }

    /**
     * Watches one formatting FutureTask on a worker thread. It shows a loading dialog whose cancel
     * action stops the watch, then polls the future once per step and posts progress and the final
     * code.
     */
    private class MockScheduleRunnable implements Runnable {

        /**
         * Cleared by the dialog's cancel listener so the loop ends at its next check.
         */
        private boolean isRun = true;
        private FutureTask<Integer> mFutureTask;
        private Holder mHolder;

        public MockScheduleRunnable(Holder holder ,FutureTask<Integer> task) {
            mHolder = holder;
            mFutureTask = task;
        }

        @Override
        public void run() {
        	int progress = 0;
        	// The dialog's cancel listener sets isRun to false, cancels the future with
        	// interruption, drops the reference and only then lets the dialog finish its own
        	// cancel handling.
        	if (getActivity() != null) {
        		((MainActivity) getActivity())
        		.notShowCancelUpgradeLoadingDialog(
        				getResources().getString(R.string.EXECUTING),
        				2,
        				(getResources().getColor(R.color.execute_success)),
        				new FragmentUpgradeLoadingDialog.onCancelListener() {

        					@Override
        					public void cancelListener(
        							FragmentUpgradeLoadingDialog.onWaitCancelListener listener) {
        						isRun = false;
        						if (mFutureTask != null) {
        							mFutureTask.cancel(true);
        							mFutureTask = null;
        						}
        						listener.waitCancelListener();
        					}
        				});
        	}

            // Waits up to 90 seconds for the formatting result, one second per progress step
            while (isRun) {
                // Progress is scaled to a 0..100 percentage over 90 steps. For example, step 45
                // gives 45 * 100 / 90 = 50. It is posted before each wait, so step 0 shows 0%, and
                // step 90, which has no wait, posts nothing.
                // Each step waits at most one second on the future. After 90 unanswered steps the
                // future is cancelled and UNKNOW is reported as the result code.
                if (progress != 90) {
                    mHandler.post(new ShowScheduleRunnable(mHolder , (progress * COMPLETE_PROGRESS) / 90));
                    try {
                        // Blocks at most one second. A TimeoutException means the callable has not
                        // returned yet, so this step counts as one second of progress.
                        int result = mFutureTask.get(1, TimeUnit.SECONDS);
                        Log.d("debugww", "result=" + result + ",type=" + mHolder.mType);
                        LogManager.d(TAG, "result=" + result + ",type=" + mHolder.mType);
                        // On a zero result, 100% is posted first, which itself reports code 0, and
                        // the raw result is then reported as well. A non-zero result is reported
                        // only as the code.
                        if (result == 0) {
                            mHandler.post(new ShowScheduleRunnable(mHolder , 100));
                        }
                        mHandler.post(new ShowUpgradeErrorCodeRunnable(result));
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        break;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (TimeoutException e) {
                        e.printStackTrace();
                    } catch (CancellationException e) {
                        e.printStackTrace();
                    }
                    // Reached after any caught exception. A future that failed inside call throws
                    // ExecutionException again at once on each get, so the remaining steps run
                    // without waiting and end in the UNKNOW branch.
                    progress += 1;
                } else {
                        if (mFutureTask != null) {
                            mFutureTask.cancel(true);
                            mFutureTask = null;
                        }
                        mHandler.post(new ShowUpgradeErrorCodeRunnable(ErrorCode.UNKNOW.getCode()));
                        break;
                }
            }

        }
    }

    /**
     * Runs the formatting request on a BaseBiz worker thread and returns the device result code,
     * which MockScheduleRunnable treats as success only when it is 0.
     */
    private class FormattingCallable implements Callable<Integer> 
    {

       private Holder mHolder;

        public FormattingCallable(Holder holder) {
            mHolder = holder;
            LogManager.d(TAG, "FormattingCallable("+holder+")");
        }
        
        @Override
        public Integer call() throws Exception {
            // Delay before sending the formatting request
            Thread.sleep(20 * 1000);
            // Reads the holder's mask and formattingType after the delay, not when the task was
            // built. A poll that runs during the 20 seconds can rewrite this shared holder, and
            // its new mask is the one sent.
            return profilebiz.formatting(mHolder.mStorageBitIndex,formattingType);
        }

    }

	/**
	 * Standard fragment factory: the two strings go into the arguments bundle so they survive
	 * recreation, and onCreate reads them back.
	 */
	public static FragmentMaintenanceStorage newInstance(String param1, String param2) {
		FragmentMaintenanceStorage fragment = new FragmentMaintenanceStorage();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public FragmentMaintenanceStorage() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		
        storageStatusArray = getResources().getStringArray(R.array.storage_status);
        storageUnitArray = getResources().getStringArray(R.array.storage_unit);
        storageTypeArray = getResources().getStringArray(R.array.storage_type);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.device_maintenance_storage, container, false);
		MyApp myApp = new MyApp();
		int channelCount = myApp.getChannel();
        if (3 == channelCount) {
            rootView.findViewById(R.id.hdd_layout).setVisibility(View.GONE);
        }
        mHddSizeTextView = (TextView)rootView.findViewById(R.id.storage_hdd_size_textview);
        mHddFormattingButton = (Button)rootView.findViewById(R.id.storage_hdd_formatting_button);
		
        mSdSizeTextView = (TextView)rootView.findViewById(R.id.storage_sd_size_textview);
        mSdFormattingButton = (Button)rootView.findViewById(R.id.storage_sd_formatting_button);
		
        mUsbSizeTextView = (TextView)rootView.findViewById(R.id.storage_usb_size_textview);
        mUsbFormattingButton = (Button)rootView.findViewById(R.id.storage_usb_formatting_button);

        // The view fields must be assigned before initViews uses them. startTimer then issues its
        // first query without delay.
        initViews();
        startTimer();
        
        // Disables the SD button at once in installer mode. Later polls reset it in initViews and
        // disable it again whenever an entry with non-zero status is processed.
        if (MyApp.newInstance().isInstallerMode()) {
            mSdFormattingButton.setEnabled(false);
        }
		return rootView;
	}
	
    private Button mHddFormattingButton;
    private TextView mHddSizeTextView;
    private Button mSdFormattingButton;
    private TextView mSdSizeTextView;
    private Button mUsbFormattingButton;
    private TextView mUsbSizeTextView;

	/**
	 * Resets all three rows to disabled, half transparent and "not exist", so any row the next
	 * result does not mention stays in that state. Missing holders are created with position -1
	 * and mask 0. Existing holders are kept unchanged.
	 */
	private void initViews() {
        mHddFormattingButton.setOnClickListener(this);
        mHddFormattingButton.setEnabled(false);
        mHddFormattingButton.setAlpha(0.5f);
        mHddSizeTextView.setText(R.string.not_exist);
        Holder holder = mHolderMap.get(HARD_DISK);
        if(null == holder) {
            holder = new Holder(-1,HARD_DISK,0);
            mHolderMap.put(HARD_DISK,holder);
        }

        mSdFormattingButton.setOnClickListener(this);
        mSdFormattingButton.setEnabled(false);
        mSdFormattingButton.setAlpha(0.5f);
        mSdSizeTextView.setText(R.string.not_exist);
        holder = mHolderMap.get(SD_CARD);
        if(null == holder) {
            holder = new Holder(-1,SD_CARD,0);
            mHolderMap.put(SD_CARD,holder);
        }

        mUsbFormattingButton.setOnClickListener(this);
        mUsbFormattingButton.setEnabled(false);
        mUsbFormattingButton.setAlpha(0.5f);
        mUsbSizeTextView.setText(R.string.not_exist);
        holder = mHolderMap.get(FLASH_CARD);
        if (null == holder) {
            holder = new Holder(-1,FLASH_CARD,0);
            mHolderMap.put(FLASH_CARD,holder);
        }
		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	@Override
	public void onClick(View view) {
        final FragmentCommonDialog dialog = FragmentCommonDialog.newInstance(
                this.getResources().getString(R.string.ok), this.getResources()
                        .getString(R.string.cancel));
		switch (view.getId()) {
		case R.id.storage_hdd_formatting_button:
            dialog.setTitle(getResources().getString(R.string.hard_disk));
            formattingType = HARD_DISK;
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                @Override
                public void okListener() {
                    FutureTask<Integer> formattingFutureTask = new FutureTask<Integer>(
                            new FormattingCallable(mHolderMap.get(HARD_DISK)));
                    BaseBiz.executeMulti(formattingFutureTask);
                    BaseBiz.executeMulti(new MockScheduleRunnable(
                            mHolderMap.get(HARD_DISK), formattingFutureTask));
                }
            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }
            });
            dialog.setContent(getResources().getString(
                        R.string.formatting_message));
            dialog.show(getChildFragmentManager(),
                        TAG);
		    break;
		case R.id.storage_sd_formatting_button:
            dialog.setTitle(getResources().getString(R.string.sd_card));
            formattingType = SD_CARD;
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                @Override
                public void okListener() {
                    FutureTask<Integer> formattingFutureTask = new FutureTask<Integer>(
                            new FormattingCallable(mHolderMap.get(SD_CARD)));
                    BaseBiz.executeMulti(formattingFutureTask);
                    BaseBiz.executeMulti(new MockScheduleRunnable(mHolderMap
                            .get(SD_CARD), formattingFutureTask));
                }
            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }
            });
            dialog.setContent(getResources().getString(
                    R.string.formatting_message));
            dialog.show(getChildFragmentManager(), TAG);
		    break;
		case R.id.storage_usb_formatting_button:
            dialog.setTitle(getResources().getString(R.string.flash_card));
            formattingType = FLASH_CARD;
            dialog.setOnOKListener(new FragmentCommonDialog.onOkListener() {
                @Override
                public void okListener() {
                    FutureTask<Integer> formattingFutureTask = new FutureTask<Integer>(
                            new FormattingCallable(mHolderMap.get(FLASH_CARD)));
                    BaseBiz.executeMulti(formattingFutureTask);
                    BaseBiz.executeMulti(new MockScheduleRunnable(mHolderMap
                            .get(FLASH_CARD), formattingFutureTask));
                }
            });
            dialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener() {
                @Override
                public void cancelListener() {
                    dialog.dismiss();
                }
            });
            dialog.setContent(getResources()
                    .getString(R.string.formatting_message));
            dialog.show(getChildFragmentManager(), TAG);
		    break;
		}
		
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mQueryStorageInfoAsyncTask != null) {
			mQueryStorageInfoAsyncTask.cancel(true);
			mQueryStorageInfoAsyncTask = null;
		}
		stopTimer();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		storageStatusArray = null;
		storageUnitArray = null;
		storageTypeArray = null;
		mStorageInfoEntity = null;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		mContext = null;
	}

	/**
	 * One storage query. doInBackground stores the result in the fragment field, and onPostExecute
	 * reads it on the main thread to rebuild all rows. A cancelled task never reaches
	 * onPostExecute.
	 */
	private class QueryStorageInfoAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			mStorageInfoEntity = profilebiz.queryStorageInfo();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Reset first, so a null result, a missing device or an early return leaves the rows
			// showing "not exist".
			initViews();
			if (mStorageInfoEntity == null) {
				return;
			}
			// Parallel arrays indexed by device entry; strorageCount may be smaller or larger than
			// their lengths.
			int[] storageType = mStorageInfoEntity.getStorageType();
            int[] strorageIndex = mStorageInfoEntity.getStrorageIndex();
			int[] storageStatus = mStorageInfoEntity.getStorageStatus();
            int[] storagePosition = mStorageInfoEntity.getStoragePosition();
			double[] storageLastSize = mStorageInfoEntity.getStorageLastSize();
			double[] storageTotalSize = mStorageInfoEntity.getStorageTotalSize();
			int[] storageUnit = mStorageInfoEntity.getStorageUnit();
			int strorageCount = mStorageInfoEntity.getStrorageCount();
            
            double hddTotalSize = 0;
            double hddLastSize = 0;
            double usbTotalSize = 0;
            double usbLastSize = 0;
            boolean hasAbnormal = false;

            int hddFormatStorageIndex = 0;
            int usbFormatStorageIndex = 0;
            
            int hddExistCount = 0;
            int usbExistCount = 0;

            // First pass aggregates before any row is drawn. It rewrites SD entries in the array
            // from getStorageType, and every later loop reads that same local array.
            for (int position = 0; position < storageType.length; position++) {
                // An SD card at position 1 is handled as a flash card
                if (storageType[position] == SD_CARD && storagePosition[position] == FLASH_CARD) {
                    storageType[position] = FLASH_CARD;
                }

                // Hard disk entries at position 1 with non-zero status are summed, and each one
                // adds its bit. For example, storage indexes 0 and 1 give a mask of 3.
                if (storageType[position] == HARD_DISK && storagePosition[position] == FLASH_CARD
                        && storageStatus[position] != 0) {
                    hddExistCount++;
                    hddTotalSize += storageTotalSize[position];
                    hddLastSize += storageLastSize[position];
                    hddFormatStorageIndex += (1 << strorageIndex[position]);
                }

                // Every flash entry is counted, including status 0, so usbExistCount can exceed
                // the number that add size and mask bits. Status 5 or 6 marks the group as
                // abnormal.
                if (storageType[position] == FLASH_CARD) {
                    usbExistCount++;
                    if (storageStatus[position] == 5 || storageStatus[position] == 6) {
                        hasAbnormal = true;
                    }
                    if (storageStatus[position] != 0) {
                        usbTotalSize += storageTotalSize[position];
                        usbLastSize += storageLastSize[position];
                        usbFormatStorageIndex += (1 << strorageIndex[position]);
                    }
                }
            }

            // Used only when no position-1 hard disk was found: hard disks at position 0 are
            // summed instead. For example, two of them with indexes 0 and 1 give
            // fallbackExistCount 2 and mask 3.
            int fallbackExistCount = 0;
            if (hddExistCount == 0) {
                for (int position = 0; position < storageType.length; position++) {
                    if (storageType[position] == HARD_DISK && storagePosition[position] == HARD_DISK
                            && storageStatus[position] != 0) {
                        fallbackExistCount++;
                        hddTotalSize += storageTotalSize[position];
                        hddLastSize += storageLastSize[position];
                        hddFormatStorageIndex += (1 << strorageIndex[position]);
                    }
                }
            }

            LogManager.d(TAG, "storageCount=" + strorageCount);
            // The catch relies on array access throwing ArrayIndexOutOfBoundsException, a
            // subclass. On a short array the method returns, leaving rows drawn so far and the
            // rest as initViews left them.
            for (int index = 0; index < strorageCount; index++) {
                int type;
                int pos;
                int status;
                double totalSize;
                int unit;
                double lastSize;
                int storageIndex;
                try {
                    type = storageType[index];
                    pos = storagePosition[index];
                    status = storageStatus[index];
                    totalSize = storageTotalSize[index];
                    unit = storageUnit[index];
                    lastSize = storageLastSize[index];
                    storageIndex = strorageIndex[index];
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                    LogManager.d(TAG, "Exception break");
                    return;
                }

                // Status 0 entries are skipped. A flash entry with status 0 still clears the flash
                // row unless an abnormal or present flash entry was seen.
                if (status == 0) {
                    if (type == FLASH_CARD && hasAbnormal == false && usbFormatStorageIndex == 0) {
                        mUsbFormattingButton.setEnabled(false);
                        mUsbFormattingButton.setAlpha(0.5f);
                        mUsbSizeTextView.setText(R.string.not_exist);
                    }
                    continue;
                }

                LogManager.d(TAG, "status=" + status + " type=" + type + "index="+ storageIndex);
                // With more than one counted hard disk, the row shows the summed sizes and
                // combined mask, formatted with this entry's unit. Otherwise each non-zero hard
                // disk entry overwrites the row with its own sizes and bit, so the last one in
                // order wins.
                if (type == HARD_DISK) {
                    if (hddExistCount > 1 || fallbackExistCount > 1) {
                        Holder holder = mHolderMap.get(HARD_DISK);
                        mHddSizeTextView.setText(converToG(hddLastSize, unit) + "/" + converToG(hddTotalSize, unit));
                        mHddFormattingButton.setEnabled(true);
                        mHddFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = hddFormatStorageIndex;
                    } else {
                        Holder holder = mHolderMap.get(HARD_DISK);
                        mHddSizeTextView.setText(converToG(lastSize, unit) + "/" + converToG(totalSize, unit));
                        mHddFormattingButton.setEnabled(true);
                        mHddFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = 1 << storageIndex;
                    }
                } else if (type == FLASH_CARD) {
                    // The same rule applies to the flash row, using usbExistCount, which also
                    // counts status 0 entries.
                    if (usbExistCount > 1) {
                        Holder holder = mHolderMap.get(FLASH_CARD);
                        mUsbSizeTextView.setText(converToG(usbLastSize, unit) + "/" + converToG(usbTotalSize, unit));
                        mUsbFormattingButton.setEnabled(true);
                        mUsbFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = usbFormatStorageIndex;
                    } else {
                        Holder holder = mHolderMap.get(FLASH_CARD);
                        mUsbSizeTextView.setText(converToG(lastSize, unit) + "/" + converToG(totalSize, unit));
                        mUsbFormattingButton.setEnabled(true);
                        mUsbFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = 1 << storageIndex;
                    }
                } else if (type == SD_CARD) {
                    if (pos == FLASH_CARD) {
                        Holder holder = mHolderMap.get(FLASH_CARD);
                        mUsbSizeTextView.setText(converToG(lastSize, unit) + "/" + converToG(totalSize, unit));
                        mUsbFormattingButton.setEnabled(true);
                        mUsbFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = 1 << storageIndex;
                    } else {
                        // The SD row always shows a single entry; a later SD entry overwrites an
                        // earlier one.
                        Holder holder = mHolderMap.get(SD_CARD);
                        mSdSizeTextView.setText(converToG(lastSize, unit) + "/"
                                + converToG(totalSize, unit));
                        mSdFormattingButton.setEnabled(true);
                        mSdFormattingButton.setAlpha(1.0f);
                         holder.position = pos;
                        holder.mStorageBitIndex = 1 << storageIndex;
                    }
                }

                // Applied after every non-zero entry, so in installer mode no SD or flash button
                // stays enabled after a poll.
                if (MyApp.newInstance().isInstallerMode()) {
                    mSdFormattingButton.setEnabled(false);
                    mSdFormattingButton.setAlpha(0.5f);
                    mUsbFormattingButton.setEnabled(false);
                    mUsbFormattingButton.setAlpha(0.5f);
                }
            }
            
		}
	}
	
	/**
	 * Scales a size to one decimal with a GB/MB label (TB/GB for unit 4). Units 0, 1 and 2 divide
	 * by 1e9, 1e6 and 1000, and units 3 and 4 use the value as is. The result is first rounded
	 * half up to four places. Values under 1 are multiplied by 1000 and given the smaller label.
	 * For example, unit 0 with 1,500,000,000 gives "1.5GB" and with 500,000,000 gives "500.0MB".
	 * Unit 4 with 0.25 gives "250.0GB".
	 */
	private String converToG(double totalSize, int unit) {
		if (unit == 0) {
			BigDecimal bd = new BigDecimal(totalSize / 1000.0 / 1000.0 / 1000.0);
			bd = bd.setScale(4, RoundingMode.HALF_UP);
			if (bd.doubleValue() < 1.0) {
				return  "" + (new BigDecimal(bd.doubleValue() * 1000.0).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "MB";
			}
			return "" + (new BigDecimal(bd.doubleValue()).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "GB";
		} else if(unit == 1) {
			BigDecimal bd = new BigDecimal(totalSize / 1000.0 / 1000.0);
			bd = bd.setScale(4, RoundingMode.HALF_UP);
			if (bd.doubleValue() < 1.0) {
				return "" + (new BigDecimal(bd.doubleValue() * 1000.0).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "MB";
			}
			return "" + (new BigDecimal(bd.doubleValue()).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "GB";
		} else if(unit == 2) {
			BigDecimal bd = new BigDecimal(totalSize / 1000);
			bd = bd.setScale(4, RoundingMode.HALF_UP);
			if (bd.doubleValue() < 1.0) {
				return "" + (new BigDecimal(bd.doubleValue() * 1000.0).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "MB";
			}
			return "" + (new BigDecimal(bd.doubleValue()).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "GB";
		} else if(unit == 3) {
			BigDecimal bd = new BigDecimal(totalSize);
			bd = bd.setScale(4, RoundingMode.HALF_UP);
			if (bd.doubleValue() < 1.0) {
				return "" + (new BigDecimal(bd.doubleValue() * 1000.0).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "MB";
			}
			return "" + (new BigDecimal(bd.doubleValue()).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "GB";
		} else if(unit == 4) {
			BigDecimal bd = new BigDecimal(totalSize);
			bd = bd.setScale(4, RoundingMode.HALF_UP);
			if (bd.doubleValue() < 1.0) {
				return "" + (new BigDecimal(bd.doubleValue() * 1000.0).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "GB";
			}
			return "" + (new BigDecimal(bd.doubleValue()).setScale(1, RoundingMode.HALF_UP)).doubleValue() + "TB";
		}
		// Any other code appends the raw number to the label at that index of storageUnitArray. A
		// negative code or one past the array's end throws.
		return totalSize + storageUnitArray[unit];
	}

	/**
	 * Clears the shared holders so the next initViews recreates them with position -1 and mask 0.
	 */
	public static void restoreInitState() {
		mHolderMap.clear();
		mContext = null;
	}
	
	/**
	 * Fires at once and then every 2000 ms on the Timer's own thread. Each tick cancels the
	 * previous query before starting a new one on BaseBiz's executor. A query that takes longer
	 * than two seconds therefore never updates the screen.
	 */
	public void startTimer() {
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				if (mQueryStorageInfoAsyncTask != null) {
					mQueryStorageInfoAsyncTask.cancel(true);
					mQueryStorageInfoAsyncTask = null;
				}
				mQueryStorageInfoAsyncTask = new QueryStorageInfoAsyncTask();
				mQueryStorageInfoAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());
			}
		}, 0, 2 * 1000);
	}

	/**
	 * Cancelling the Timer stops future ticks, and cancelling the in-flight query keeps its result
	 * from being applied.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mQueryStorageInfoAsyncTask != null) {
			mQueryStorageInfoAsyncTask.cancel(true);
			mQueryStorageInfoAsyncTask = null;
		}
	}
	
}
