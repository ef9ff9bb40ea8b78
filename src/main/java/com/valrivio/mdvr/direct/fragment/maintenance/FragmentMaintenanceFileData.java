/*
 * Lets the user export four kinds of device data (alarm log, user log, black box file, debug log),
 * either in full or limited to a chosen start and end time. Tapping an export icon starts an
 * ExportAsyncTask, which shows a loading dialog through the host MainActivity. It then asks
 * profileBiz to start the export and, on success, records the returned task id for that type in
 * the static mCurrentTaskId and registers it with TaskManager. Progress comes back later through
 * the static updateLabelStatus, which matches the task id to its type and passes progress or
 * errors to the activity held in the static mContext. That static state outlives any one fragment
 * instance until restoreInitState resets it.
 */
package com.valrivio.mdvr.direct.fragment.maintenance;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.biz.IProfilebiz;
import com.valrivio.mdvr.direct.biz.ProfileImpl;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds the range pickers, the whole-range switch and the four export buttons; it is its own click
 * listener for the buttons and all four time fields.
 */
public class FragmentMaintenanceFileData extends Fragment implements View.OnClickListener{
    private static final String TAG = "FragmentMaintenanceFileData";
    private static final boolean DEBUG = true;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Spinner labels loaded from resources in onCreateView; their positions must line up with
     * EXPORT_ALL and EXPORT_BYTIME.
     */
    private String[] exportType ;
    /**
     * EXPORT_ALL and EXPORT_BYTIME are spinner positions, while the EXPORT_*_LOG and
     * EXPORT_BLACK_BOX codes below are export types and index mCurrentTaskId. Both groups reuse 0
     * and 1, so they must not be mixed up.
     */
    private static final int EXPORT_ALL = 0;
    private static final int EXPORT_BYTIME = 1;
    private static final int EXPORT_ALARM_LOG = 0;
    private static final int EXPORT_USER_LOG = 1;
    private static final int EXPORT_BLACK_BOX = 2;
    private static final int EXPORT_DEBUG_LOG = 3;
    /**
     * Static so the static progress and error callbacks can reach the host activity; it is set in
     * onAttach and cleared in onDetach and restoreInitState.
     */
    private static Context mContext;
    private EditText mStartTimeEditText;
    private EditText mStartDateEditText;
    private EditText mEndTimeEditText;
    private EditText mEndDateEditText;
    private Spinner mExportTimeTypeSpinner;
    /**
     * Passed unchanged as the last argument of the black box export.
     */
    boolean isOptionsExport = false;
    private ImageView mDebugSetup;

    /**
     * Builds the fragment with its two string arguments in a Bundle, so they are kept if the
     * system recreates the fragment.
     */
    public static FragmentMaintenanceFileData newInstance(String param1, String param2) {
        FragmentMaintenanceFileData fragment = new FragmentMaintenanceFileData();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private String mParam1;
    private String mParam2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment was built without newInstance, so the two fields
        // stay null in that case.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Static, so every instance and the static callbacks go through the same profile object.
     */
    private static final IProfilebiz profileBiz =  new ProfileImpl();
    private final Handler mHandler = new Handler();
    private static final int NO_TASK = -1;
    private static final int COMPLETE_PROGRESS = 100;
    /**
     * One slot per export type, indexed by EXPORT_ALARM_LOG through EXPORT_DEBUG_LOG, holding the
     * id of that type's latest export or NO_TASK (-1). It is volatile because export threads, the
     * cancel thread and the UI thread all read it, and restoreInitState swaps in a new array.
     */
    private static volatile int[] mCurrentTaskId = new int[]{NO_TASK,NO_TASK,NO_TASK,NO_TASK};
    /**
     * The list of types updateLabelStatus scans; each entry equals its own index, so it also
     * serves as the index into mCurrentTaskId.
     */
    private static volatile int[] mCurrentOptionTypes = new int[]{EXPORT_ALARM_LOG,EXPORT_USER_LOG,EXPORT_BLACK_BOX,EXPORT_DEBUG_LOG};
    private ImageView mExportAlarmLogImageView;
    private static ImageView mExportBlackBoxFileImageView;
    private static ImageView mExportUserLogImageView;
    private Date mExportStartTime = new Date();
    private Date mExportEndTime = new Date();
    private int mExportEventType = 0;
    /**
     * Static, so the "export all" choice survives the view being rebuilt; onCreateView reads it
     * back, the click handler reads it to block the pickers, and every export call receives it.
     */
    private static boolean isExportAll = false;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout, wires the click targets, fills the time fields with the default
        // range and sets up the spinner. The spinner is then set to the mode stored in
        // isExportAll.
        View view = inflater.inflate(R.layout.device_maintenance_filedata, container, false);
        mExportAlarmLogImageView = (ImageView)view.findViewById(R.id.export_alarm_log_imageview);
        mExportAlarmLogImageView.setOnClickListener(this);
        mDebugSetup = (ImageView)view.findViewById(R.id.export_alarm_log_debug);
        mDebugSetup.setOnClickListener(this);
        mExportUserLogImageView = (ImageView)view.findViewById(R.id.export_user_log_imageview);
        mExportUserLogImageView.setOnClickListener(this);
        mExportBlackBoxFileImageView = (ImageView)view.findViewById(R.id.export_black_box_file_imageview);
        mExportBlackBoxFileImageView.setOnClickListener(this);


        // The time fields open pickers instead of the soft keyboard
        mStartTimeEditText = (EditText)view.findViewById(R.id.maintenance_start_time_et);
		mStartTimeEditText.setOnClickListener(this);
        mStartTimeEditText.setInputType(InputType.TYPE_NULL);
        mStartDateEditText = (EditText)view.findViewById(R.id.maintenance_start_date_et);
        mStartDateEditText.setOnClickListener(this);
        mStartDateEditText.setInputType(InputType.TYPE_NULL);
		mEndTimeEditText = (EditText)view.findViewById(R.id.maintenance_end_time_et);
		mEndTimeEditText.setOnClickListener(this);
        mEndTimeEditText.setInputType(InputType.TYPE_NULL);
        mEndDateEditText = (EditText)view.findViewById(R.id.maintenance_end_date_et);
        mEndDateEditText.setOnClickListener(this);
        mEndDateEditText.setInputType(InputType.TYPE_NULL);
		// The default range is the whole current day: both Dates start as "now", start is moved to
		// 00:00:00 and end to 23:59:59, so the fields show 00:00:00 and 23:59:59 with today's date
		// in both date fields.
		mExportStartTime.setHours(0);
		mExportStartTime.setMinutes(0);
		mExportStartTime.setSeconds(0);
		mExportEndTime.setHours(23);
		mExportEndTime.setMinutes(59);
		mExportEndTime.setSeconds(59);
        // One formatter serves both field styles, so its pattern is switched before each format
        // call; the pattern left behind after this block is MM/dd/yyyy.
        mSimpleDateFormat.applyPattern("HH:mm:ss");
		mStartTimeEditText.setText(mSimpleDateFormat.format(mExportStartTime));
		mEndTimeEditText.setText(mSimpleDateFormat.format(mExportEndTime));
        mSimpleDateFormat.applyPattern("MM/dd/yyyy");
        mStartDateEditText.setText(mSimpleDateFormat.format(mExportStartTime));
        mEndDateEditText.setText(mSimpleDateFormat.format(mExportEndTime));

		mExportTimeTypeSpinner = (Spinner)view.findViewById(R.id.maintenance_filedata_export_time_spinner);
		// Uses the context saved in onAttach, which runs before onCreateView, so it is set at this
		// point.
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (mContext,R.layout.spinner_item);
		exportType = getResources().getStringArray(R.array.export_time);
		for (int i =0;i<exportType.length;i++){
			adapter.add(exportType[i]);
		}
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mExportTimeTypeSpinner.setAdapter(adapter);
		// Position 0 turns on whole-range export and greys the four time fields; position 1 turns
		// it off and restores their normal color. The click handler ignores the time fields while
		// isExportAll is true.
		mExportTimeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(position == EXPORT_ALL){
					isExportAll = true;
					mStartTimeEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
					mStartDateEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
					mEndTimeEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
					mEndDateEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
				}else if(position == EXPORT_BYTIME){
					isExportAll = false;
					mStartTimeEditText.setTextColor(getResources().getColor(R.color.text_default_color));
					mStartDateEditText.setTextColor(getResources().getColor(R.color.text_default_color));
					mEndTimeEditText.setTextColor(getResources().getColor(R.color.text_default_color));
					mEndDateEditText.setTextColor(getResources().getColor(R.color.text_default_color));
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
        // Restores the spinner and field colors from the static flag, so a rebuilt view shows the
        // same mode as before.
        if(isExportAll){
			mExportTimeTypeSpinner.setSelection(EXPORT_ALL,true);
			mStartTimeEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
			mStartDateEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
			mEndTimeEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
			mEndDateEditText.setTextColor(getResources().getColor(R.color.text_half_transparent));
		}else {
			mExportTimeTypeSpinner.setSelection(EXPORT_BYTIME,true);
			mStartTimeEditText.setTextColor(getResources().getColor(R.color.text_default_color));
			mStartDateEditText.setTextColor(getResources().getColor(R.color.text_default_color));
			mEndTimeEditText.setTextColor(getResources().getColor(R.color.text_default_color));
			mEndDateEditText.setTextColor(getResources().getColor(R.color.text_default_color));
		}
        return view;
    }

    /**
     * Declared below onCreateView but an instance field, so it is built when the fragment is
     * constructed, before any lifecycle method uses it.
     */
    private final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }


    @Override
    public void onClick(View v) {
        // The four export icons each start a new ExportAsyncTask for their type. The four time
        // fields open a picker seeded from the current start or end Date, but only when a range is
        // in use.
        switch (v.getId()){
            case R.id.export_alarm_log_imageview:
                final ExportAsyncTask mExportAlarmLogTask = new ExportAsyncTask(EXPORT_ALARM_LOG);
                // The task runs on the executor from BaseBiz rather than the default AsyncTask
                // executor.
                mExportAlarmLogTask.executeOnExecutor(BaseBiz.getMultiExe());
                break;
            case R.id.export_user_log_imageview:
                final ExportAsyncTask mExportUserLogTask = new ExportAsyncTask(EXPORT_USER_LOG);
                mExportUserLogTask.executeOnExecutor(BaseBiz.getMultiExe());
                break;
            case R.id.export_black_box_file_imageview:
                final ExportAsyncTask mExportBlackBoxTask = new ExportAsyncTask(EXPORT_BLACK_BOX);
                mExportBlackBoxTask.executeOnExecutor(BaseBiz.getMultiExe());
                break;
            case R.id.export_alarm_log_debug:
                final ExportAsyncTask mDebugLogTask = new ExportAsyncTask(EXPORT_DEBUG_LOG);
                mDebugLogTask.executeOnExecutor(BaseBiz.getMultiExe());
                break;
			case R.id.maintenance_start_time_et:
				if(!isExportAll){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mExportStartTime);
					// Calendar months count from 0, so one is added before they are handed to the
					// picker; a March value of 2 is passed as 3.
					FragmentDatePickerDialog fragmentMaintainTimeDialogFragment = FragmentDatePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
						calendar.get(Calendar.DAY_OF_MONTH),
						calendar.get(Calendar.HOUR_OF_DAY),
						calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
					// style 1: time picker
					fragmentMaintainTimeDialogFragment.setDatePickerDialogStyle(1);
					fragmentMaintainTimeDialogFragment.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
						@Override
						public void onOkListener(Date date) {
                            // Only hours, minutes and seconds are copied, so the date part chosen
                            // in the date picker is kept.
                            mExportStartTime.setHours(date.getHours());
                            mExportStartTime.setMinutes(date.getMinutes());
                            mExportStartTime.setSeconds(date.getSeconds());
							mSimpleDateFormat.applyPattern("HH:mm:ss");
							mStartTimeEditText.setText(mSimpleDateFormat.format(date));
                            // Resets the shared formatter to its constructor pattern after the
                            // time text is written.
                            mSimpleDateFormat.applyPattern("yyyy-MM-dd HH:mm:ss");
						}
					});
					fragmentMaintainTimeDialogFragment.show(getActivity().getSupportFragmentManager(),TAG);
				}
                break;
			case R.id.maintenance_start_date_et:
                if(!isExportAll){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mExportStartTime);
                    FragmentDatePickerDialog fragmentMaintainTimeDialogFragment = FragmentDatePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1,
                        calendar.get(Calendar.DAY_OF_MONTH),
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
                    // style 2: date picker
                    fragmentMaintainTimeDialogFragment.setDatePickerDialogStyle(2);
                    fragmentMaintainTimeDialogFragment.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
                        @Override
                        public void onOkListener(Date date) {
                            LogManager.d(TAG,"date.getYear()="+date.getYear());
                            LogManager.d(TAG,"date.getMonth()="+date.getMonth());
                            LogManager.d(TAG,"date.getDate()="+date.getDate());
                            // Date.getYear and setYear both count years from 1900, so copying the
                            // value across keeps the year unchanged.
                            mExportStartTime.setYear(date.getYear());
                            mExportStartTime.setMonth(date.getMonth());
                            mExportStartTime.setDate(date.getDate());
                            mSimpleDateFormat.applyPattern("MM/dd/yyyy");
                            mStartDateEditText.setText(mSimpleDateFormat.format(date));
                        }
                    });
                    fragmentMaintainTimeDialogFragment.show(getActivity().getSupportFragmentManager(),TAG);
                }
				break;
			case R.id.maintenance_end_time_et:
                if(!isExportAll){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mExportEndTime);
                    FragmentDatePickerDialog fragmentMaintainTimeDialogFragment = FragmentDatePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
                    // Style 1 again, so only the end time of day changes and the end date is left
                    // alone.
                    fragmentMaintainTimeDialogFragment.setDatePickerDialogStyle(1);
                    fragmentMaintainTimeDialogFragment.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
                        @Override
                        public void onOkListener(Date date) {
                            mExportEndTime.setHours(date.getHours());
                            mExportEndTime.setMinutes(date.getMinutes());
                            mExportEndTime.setSeconds(date.getSeconds());
                            mSimpleDateFormat.applyPattern("HH:mm:ss");
                            mEndTimeEditText.setText(mSimpleDateFormat.format(date));
                        }
                    });
                    fragmentMaintainTimeDialogFragment.show(getActivity().getSupportFragmentManager(),TAG);
                }
				break;
			case R.id.maintenance_end_date_et:
                if(!isExportAll){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mExportEndTime);
                    FragmentDatePickerDialog fragmentMaintainTimeDialogFragment = FragmentDatePickerDialog.newInstance(calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH) + 1,
                            calendar.get(Calendar.DAY_OF_MONTH),
                            calendar.get(Calendar.HOUR_OF_DAY),
                            calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
                    fragmentMaintainTimeDialogFragment.setDatePickerDialogStyle(2);
                    fragmentMaintainTimeDialogFragment.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
                        @Override
                        public void onOkListener(Date date) {
                            // Copies year, month and day of the picked date into the end Date; its
                            // time of day stays as set by the time picker or the 23:59:59 default.
                            mExportEndTime.setYear(date.getYear());
                            mExportEndTime.setMonth(date.getMonth());
                            mExportEndTime.setDate(date.getDate());

                            mSimpleDateFormat.applyPattern("MM/dd/yyyy");
                            mEndDateEditText.setText(mSimpleDateFormat.format(date));
                        }
                    });
                    fragmentMaintainTimeDialogFragment.show(getActivity().getSupportFragmentManager(),TAG);
                }
				break;
            default:
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if(DEBUG){
            LogManager.v(TAG,"onSaveInstanceState("+outState+")");
        }
        super.onSaveInstanceState(outState);
        if(DEBUG){
            LogManager.v(TAG,"onSaveInstanceState(void)");
        }
    }

    @Override
    public void onDetach() {
        // Clears the static context so the static callbacks stop updating an activity the fragment
        // has left.
        super.onDetach();
        mContext = null;
    }

    /**
     * Runs one export of the given type. The loading dialog is shown on the UI thread, the export
     * is started in the background, and a non-zero start result is reported in onPostExecute.
     */
    private class ExportAsyncTask extends AsyncTask<Integer, Integer, Integer> {

        /**
         * One of the four EXPORT_* type codes; it selects the profileBiz call and the
         * mCurrentTaskId slot.
         */
        private int type;

        public ExportAsyncTask(int type) {
            super();
            this.type = type;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fragment may already be detached when the task starts, and then no dialog is
            // shown.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showUpgradeLoadingDialog(getResources().getString(R.string.EXECUTING), 2, getResources().getColor(R.color.execute_success), new FragmentUpgradeLoadingDialog.onCancelListener() {

                    @Override
                    public void cancelListener(final FragmentUpgradeLoadingDialog.onWaitCancelListener waitListener) {
                        // Cancelling stops the export on a separate thread, so the stop call does
                        // not run on the UI thread. The dialog's wait listener is called only
                        // after stopExportTask returns.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                stopExportTask(type);
                                waitListener.waitCancelListener();
                            }
                        }).start();
                    }
                });
            }
        }

        @Override
        protected Integer  doInBackground(Integer... params) {
            if (DEBUG) {
                LogManager.d(TAG, "doInBackground()");
            }
            int iResult = 0;
            final SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // The earlier of the two times is always passed as the range start
            if(type == EXPORT_ALARM_LOG){

                // One-element array used as an out parameter: the profileBiz call writes the new
                // task id into slot 0.
                final int[] taskId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                // Each export task formats with its own local formatter, so the one used by the
                // UI thread is not touched here.
                if(mExportStartTime.getTime() < mExportEndTime.getTime()){
                    iResult = profileBiz.exportAllAlarmLog(taskId,isExportAll,mSimpleDateFormat.format(mExportStartTime),mSimpleDateFormat.format(mExportEndTime));
                }else {
                    iResult = profileBiz.exportAllAlarmLog(taskId,isExportAll,mSimpleDateFormat.format(mExportEndTime),mSimpleDateFormat.format(mExportStartTime));
                }
                LogManager.d(TAG,"export alarm log,taskId:"+taskId[0]+",being export");
                // Only a started export records its id for this type and is added to TaskManager,
                // which lets updateLabelStatus match later progress reports to it.
                if(iResult == 0){
                    mCurrentTaskId[EXPORT_ALARM_LOG] = taskId[0];
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(taskId[0]);
                    TaskManager.addTask(task);
                }
                return iResult;
            }else if(type == EXPORT_USER_LOG){
                final int[] taskId = new int[1];
                // Logged before the export call, so the id printed here is still the array's
                // initial 0.
                LogManager.d(TAG,"export user log,taskId:"+taskId[0]+",being export");
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                if(mExportStartTime.getTime() < mExportEndTime.getTime()){
                    iResult = profileBiz.exportAllUserLog(taskId,isExportAll,mSimpleDateFormat.format(mExportStartTime),mSimpleDateFormat.format(mExportEndTime));
                }else{
                    iResult = profileBiz.exportAllUserLog(taskId,isExportAll,mSimpleDateFormat.format(mExportEndTime),mSimpleDateFormat.format(mExportStartTime));
                }
                LogManager.d(TAG,"export user log,taskId:"+taskId[0]+",end export");
                if(iResult == 0){
                    mCurrentTaskId[EXPORT_USER_LOG] = taskId[0];
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(taskId[0]);
                    TaskManager.addTask(task);
                }
                return iResult;
            }else if(type == EXPORT_BLACK_BOX){
               final int[] taskId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                if(mExportStartTime.getTime() < mExportEndTime.getTime()){
                    // The black box export also takes the event type, which keeps its initial 0 in
                    // this class, and the options flag.
                    iResult = profileBiz.exportBlackBoxFile(taskId,isExportAll,mExportEventType,mSimpleDateFormat.format(mExportStartTime),mSimpleDateFormat.format(mExportEndTime),isOptionsExport);
                }else{
                    iResult = profileBiz.exportBlackBoxFile(taskId,isExportAll,mExportEventType,mSimpleDateFormat.format(mExportEndTime),mSimpleDateFormat.format(mExportStartTime),isOptionsExport);
                }
                LogManager.d(TAG,"export black box ,taskId:"+taskId[0]+",being export");
               if(iResult == 0){
                   mCurrentTaskId[EXPORT_BLACK_BOX] = taskId[0];
                   final TaskEntity task = new TaskEntity();
                   task.setTaskId(taskId[0]);
                   TaskManager.addTask(task);
               }
                return iResult;
            }else if(type == EXPORT_DEBUG_LOG){
                final int[] taskId = new int[1];
                mSimpleDateFormat.applyPattern("yyyyMMddHHmmss");
                if(mExportStartTime.getTime() < mExportEndTime.getTime()){
                    iResult = profileBiz.exportAllDebugLog(taskId,isExportAll,mSimpleDateFormat.format(mExportStartTime),mSimpleDateFormat.format(mExportEndTime));
                }else{
                    iResult = profileBiz.exportAllDebugLog(taskId,isExportAll,mSimpleDateFormat.format(mExportEndTime),mSimpleDateFormat.format(mExportStartTime));
                }
                LogManager.d(TAG,"exportAllDebugLog ,taskId:"+taskId[0]+",being export");
                // The debug log id is stored before the result check, so this slot changes
                // whatever the call returns.
                mCurrentTaskId[EXPORT_DEBUG_LOG] = taskId[0];
                if(iResult == 0){
                    final TaskEntity task = new TaskEntity();
                    task.setTaskId(taskId[0]);
                    TaskManager.addTask(task);
                }
                return iResult;
            }

            if (DEBUG) {
                LogManager.d(TAG, "doInBackground(void)");
            }
            // Reached only when type is none of the four codes; onPostExecute treats null as
            // nothing to report.
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            if (DEBUG) {
                LogManager.d(TAG, "onPostExecute(" + result + ")");
            }
            super.onPostExecute(result);
            if (result == null) {
                return;
            }
            if (result != 0) {
                setResultErrorInfo(result);
                TaskManager.removeTask(mCurrentTaskId[type]);
            }
            if (DEBUG) {
                LogManager.d(TAG, "onPostExecute(void)");
            }
        }

    }

    /**
     * Static entry point for progress reports on any task. It compares the task id with each
     * type's stored id and forwards progress and error code for every type that matches.
     */
    public static void updateLabelStatus(TaskEntity task){
        if(DEBUG){
            LogManager.d(TAG,"updateLabelStatus("+task+")");
        }

        for(int i=0;i<mCurrentOptionTypes.length;i++){
            final int type = mCurrentOptionTypes[i];
            // A NO_TASK slot (-1) matches only a report whose id is also -1.
            if(task.getTaskId() == mCurrentTaskId[type]){
                updateLabelStatus(type,task.getProgress(),task.getErrorCode());
            }
        }
        if(DEBUG){
            LogManager.d(TAG,"updateLabelStatus(void)");
        }

    }

    /**
     * Turns one progress report into dialog updates. A real error shows its code and stops
     * tracking the task, while progress is shown until it reaches COMPLETE_PROGRESS and tracking
     * then stops.
     */
    private static void updateLabelStatus(int type,int progress,int error){
        if(DEBUG){
            LogManager.d(TAG,"updateLabelStatus("+type+","+progress+","+error+")");
        }

        // error code 88 is not treated as a failure
        if(error != 0 && error != 88){
            // For example error 5 is shown at once and the task is removed, whatever the progress
            // value.
            setResultErrorInfo(error);
            TaskManager.removeTask(mCurrentTaskId[type]);

        }else{
            // For example progress 40 with error 0 only moves the bar, while 100 also removes the
            // task from TaskManager.
            setResultProgress(progress);
            if(progress >= COMPLETE_PROGRESS){
                TaskManager.removeTask(mCurrentTaskId[type]);
            }
        }
        if(DEBUG){
            LogManager.d(TAG,"updateLabelStatus(void)");
        }

    }

    /**
     * Does nothing while no activity is attached. At 100 or more it also sets error code 0, so
     * completion is reported as success.
     */
    public static void setResultProgress(int progress){
        if (mContext != null) {
            ((MainActivity) mContext).setUpgradeProgress(progress);
            if (progress >= COMPLETE_PROGRESS) {
                ((MainActivity) mContext).setUpgradeErrorCode(0);
            }
        }
    }

    /**
     * Passes the code to the activity's dialog; it is dropped when no activity is attached.
     */
    public static void setResultErrorInfo(int result) {
        if (mContext != null) {
            ((MainActivity) mContext).setUpgradeErrorCode(result);
        }
    }

    /**
     * Called from the cancel thread; it stops and unregisters whichever task id is stored for this
     * type, including NO_TASK if none was recorded.
     */
    private void stopExportTask(int type){
        if(DEBUG){
            LogManager.d(TAG,"stopExportTask("+type+")");
        }
        profileBiz.stopOperationTask(mCurrentTaskId[type]);
        TaskManager.removeTask(mCurrentTaskId[type]);
        if (DEBUG) {
            LogManager.d(TAG, "stopExportTask(void)");
        }
    }

    /**
     * Resets the static tracking state by putting in fresh arrays instead of changing the old
     * ones, and drops the context. isExportAll keeps its value.
     */
    public static void restoreInitState(){
        mCurrentTaskId = new int[]{NO_TASK,NO_TASK,NO_TASK,NO_TASK};
        mCurrentOptionTypes = new int[]{EXPORT_ALARM_LOG,EXPORT_USER_LOG,EXPORT_BLACK_BOX,EXPORT_DEBUG_LOG};
        mContext = null;
    }

}
