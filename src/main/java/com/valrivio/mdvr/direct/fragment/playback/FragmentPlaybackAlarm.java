/*
 * Lists the alarm recordings of one day on a remote recorder, for either HDD or SD storage, and
 * lets the user play one back or back it up. onCreateView builds storage, year, month and day
 * spinners and calls initCalender, which copies the parent playback fragment's days whose
 * videoType is 3 into mVideoInfoEntity. refreshCalender fills the spinners from that tree, and
 * queryAlarmCalender runs AlarmCalendarAsyncTask to query and sort the day's files into the static
 * mAlarmFileList behind the list. The isInit flag gates the spinner listeners so a new query
 * starts only after the previous one finished. Backup goes through FragmentBackupOptionDialog and
 * onBackup, with the task id in the static mTaskId and progress reaching the static progress
 * dialog through updateLabelStatus and setInfo.
 */
package com.valrivio.mdvr.direct.fragment.playback;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixnovia.common.RemoteFileManager;
import com.ixnovia.net.AccInfo;
import com.ixnovia.net.AccelInfo;
import com.ixnovia.net.IOInfo;
import com.ixnovia.net.IRegisterIOTCListener;
import com.ixnovia.net.OBDInfo;
import com.ixnovia.net.PBInfo;
import com.ixnovia.net.PluseInfo;
import com.ixnovia.net.PunchCardInfo;
import com.ixnovia.net.RemoteFileInfo;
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
import com.valrivio.mdvr.direct.PlaybackAlarmPreviewActivity;
import com.valrivio.mdvr.direct.PlaybackPreviewActivity;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.adapter.PlaybackAlarmAdapter;
import com.valrivio.mdvr.direct.biz.IPlaybackVideoBiz;
import com.valrivio.mdvr.direct.biz.PlaybackVideoImpl;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoDayEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoMonthEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoYearEntity;
import com.valrivio.mdvr.direct.timeline.DownloadType;
import com.valrivio.mdvr.direct.timeline.ExportDataType;
import com.valrivio.mdvr.direct.timeline.FragmentBackupOptionDialog;
import com.valrivio.mdvr.direct.timeline.FragmentExportProgressDialog;
import com.valrivio.mdvr.direct.timeline.NotifyManager;
import com.valrivio.mdvr.direct.timeline.ShowPanel;
import com.valrivio.mdvr.direct.timeline.TimelineImpl;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StorageType;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class FragmentPlaybackAlarm extends Fragment implements View.OnClickListener,
		IRegisterIOTCListener, NotifyManager.NotifyExportBlackbox {

	private static final String TAG = "FragmentPlaybackAlarm";
	private static final boolean DEBUG = true;
	/**
	 * Bundle keys written by newInstance and read by onCreate; the storage type travels under a
	 * literal key in both places instead.
	 */
	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";
	private static final String ARG_DAY = "day";

	/**
	 * Marks "no backup task" in mTaskId[0] after restoreInitState, and is also the initial channel
	 * mask before onClick builds one.
	 */
	private static final int NO_TASK = -1;
	/**
	 * Progress at or above this value makes updateLabelStatus reset the task state.
	 */
	private static final int COMPLETE_PROGRESS = 100;
	/**
	 * One-element array handed to the backup and export calls, with the task id read back from
	 * slot 0 afterwards; static so the static updateLabelStatus and restoreInitState see the same
	 * id.
	 */
	private static final int[] mTaskId = new int[] { NO_TASK };

	/**
	 * Intent extra key for the selected row, sent to the alarm preview; setActivityResult reads
	 * the same text back.
	 */
	public static final String RESULT_SELECTPOSITION = "selectposition";

	private int mYear;
	/**
	 * Zero-based: it indexes mMonths and is passed straight to Calendar.set, while the month keys
	 * of the video-info maps are one-based.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Month names shown in the month spinner; listeners map a selected name back to its index by
	 * searching this array.
	 */
	private String[] mMonths;
	/**
	 * Bitmask with one bit per channel, rebuilt on each backup click.
	 */
	private int mBitChannel = NO_TASK;
	/**
	 * Compared against StorageType HDD and SD values to choose which map and which stream types to
	 * query.
	 */
	private int mStorageType;

	
	private Spinner mStorageTypeSpinner;
	// 1 when the first storage entry is left out of the spinner, else 0
	private int mStorageOffset;
	private Spinner mYearSpinner;
	private Spinner mMonthSpinner;
	private Spinner mDaysSpinner;
	private ListView mAlarmListView;
	private PlaybackAlarmAdapter mPlaybackAlarmAdapter;

	private ArrayAdapter<String> mYearAdapter;
	private ArrayAdapter<String> mMonthAdapter;
	private ArrayAdapter<String> mDaysAdapter;

	/**
	 * Holds only the days whose videoType is 3, per storage. It stays null when initCalender finds
	 * no such day, and refreshCalender then leaves the spinners alone.
	 */
	private VideoInfoEntity mVideoInfoEntity;

	private MainActivity mMainActivity;

	/**
	 * Static and shared with the adapter built in onCreateView. Each query's result fills it on the
	 * UI thread, so it is cleared before each query and re-read through notifyDataSetChanged.
	 */
	public static List<RemoteFileManager.REIAlarmInfo> mAlarmFileList = new ArrayList<RemoteFileManager.REIAlarmInfo>();

	private ImageView mSaveImageView;
	private ImageView mPlayImageView;
	private View mLoadingView;
	/**
	 * Index into mAlarmFileList; -1 means nothing is selected, and both buttons refuse to act on
	 * it.
	 */
	private int mSelectPosition = -1;
	private IPlaybackVideoBiz backupPlaybackVideoBiz = new PlaybackVideoImpl();
	/**
	 * Channel count used to build mBitChannel and passed to the backup dialog.
	 */
	private int mChannels;
	/**
	 * Set through setParentFragment; it must be set before onCreateView, because initCalender
	 * reads its calendar data there.
	 */
	public FragmentPlayback mFragmentPlayback;
	/**
	 * Date that the alarm query covers; each spinner listener and refreshCalender keeps it equal
	 * to mYear, mMonth and mDay.
	 */
	private Calendar mCalendar;
	/**
	 * Start and end of the selected alarm. Set on backup click and reused by the export callbacks
	 * and onBackup's timestamps.
	 */
	private Date mStartDate = new Date();
	private Date mEndDate = new Date();
	private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat mDatestampFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * True only after a query finished or refreshCalender found no data. Listeners clear it before
	 * querying, so further selection events are ignored until onPostExecute sets it again.
	 */
	private boolean isInit = false;
	private AlarmCalendarAsyncTask mAlarmCalendarAsyncTask;
	/**
	 * Set in onDestroy; task callbacks then skip the loading dialog and list updates.
	 */
	private boolean isDestroy = false;
	/**
	 * Export settings from the last backup dialog, static so the static setInfo can pass them to
	 * the progress dialog.
	 */
	private static ExportDataType mExportDataType = ExportDataType.VIDEO_AVI;
	private static int mStreamTypeBit;
	private static long mVideoFileSize;
	private static long mBlackboxFileSize;
	private static int mExportChannels;
	private static int mCurrentBackupProgress ;
	private static int mCurrentBackupState;
	/**
	 * Static so the static setInfo can reach the dialog; null whenever no progress dialog is
	 * showing.
	 */
	private static FragmentExportProgressDialog mFragmentExportProgressDialog;

	/**
	 * Keeps the date and storage type in the arguments, so onCreate restores them even when the
	 * system recreates the fragment. Month is zero-based, as mMonths and Calendar expect.
	 */
	public static FragmentPlaybackAlarm newInstance(int year, int month, int day , int storgeType) {
		FragmentPlaybackAlarm fragment = new FragmentPlaybackAlarm();
		Bundle args = new Bundle();
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, month);
		args.putInt(ARG_DAY, day);
		args.putInt("storageType", storgeType);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mYear = getArguments().getInt(ARG_YEAR);
			mMonth = getArguments().getInt(ARG_MONTH);
			mDay = getArguments().getInt(ARG_DAY);
			mStorageType = getArguments().getInt("storageType");
		}
		// mMonth indexes this array in onCreateView, so it must be a valid index into it.
		mMonths = getResources().getStringArray(R.array.logs_month);
		mCalendar = Calendar.getInstance();
		// Calendar months are zero-based, matching mMonth.
		mCalendar.set(mYear, mMonth, mDay);
		mChannels = MyApp.newInstance().getChannel();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.device_playback_alarm,
				container, false);
		mStorageTypeSpinner = (Spinner)view.findViewById(R.id.playback_alarm_video_storage_type_spinner);
		// mMainActivity is set in onAttach, which runs before onCreateView, so it is usable as the
		// context here.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mMainActivity,
				R.layout.spinner_item);
		String[] strs = getResources().getStringArray(R.array.storge_type);
		mStorageOffset = new MyApp().getChannel() == 3 ? 1 : 0;
			for(int i = 0; i < strs.length; i++){
			// When the channel count is 3 the first storage entry is left out, so spinner
			// positions are the string array's shifted by mStorageOffset.
			if(i == 0 && mStorageOffset == 1){
				//不添加安全区
			}else{
				adapter.add(strs[i]);
			}
		}

		// Entries are the storage names from the string array, shifted by mStorageOffset.
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mStorageTypeSpinner.setAdapter(adapter);
		// Entry 0 is HDD and any other storage selects entry 1. The listener below maps the
		// positions back the same way.
		if(mStorageType == StorageType.HDD_TYPE.get() && mStorageOffset == 0){
			mStorageTypeSpinner.setSelection(0,true);
		}else{
			mStorageTypeSpinner.setSelection(1 - mStorageOffset,true);
		}
		// Maps the picked position back to a storage type, tells the parent, rebuilds the date
		// spinners for that storage and queries again.
		mStorageTypeSpinner
		.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0,
					View arg1, int position, long arg3) {
				// Position plus offset restores the string-array index: with offset 1, position 0
				// gives 1 and selects SD; with offset 0, position 0 gives 0 and selects HDD.
				if(position + mStorageOffset == 0){
					mStorageType = StorageType.HDD_TYPE.get();
				}else if(position + mStorageOffset == 1){
					mStorageType = StorageType.SD_TYPE.get();
				}
				if(mFragmentPlayback != null){
					mFragmentPlayback.setStorageType(mStorageType);
				}
				// The calendar is rebuilt first so mCalendar holds a date that exists for the new
				// storage before the query reads it.
				refreshCalender();
				// Because the flag is set just before the check, a storage change always queries;
				// queryAlarmCalender cancels any task still running.
				isInit = true;
				if (isInit) {
					isInit = false;
					queryAlarmCalender();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
		mYearSpinner = (Spinner) view
				.findViewById(R.id.playback_alarm_year_spinner);
		mYearAdapter = new ArrayAdapter<String>(mMainActivity,
				R.layout.spinner_item);
		// Seeded with the requested year so getSelectedItem has a value before refreshCalender
		// replaces the entries.
		mYearAdapter.add(String.valueOf(mYear));
		mYearAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mYearSpinner.setAdapter(mYearAdapter);
		mYearSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Entries are plain year numbers, so the selected text parses directly.
						mYear = Integer.valueOf((String) mYearSpinner
								.getSelectedItem());
						mCalendar.set(mYear, mMonth, mDay);
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setYear(mYear);
						}
						// Year and month changes rebuild the spinners as well, because the months
						// and days on offer depend on them.
						if (isInit) {
							isInit = false;
							refreshCalender();
							queryAlarmCalender();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
		mMonthSpinner = (Spinner) view
				.findViewById(R.id.playback_alarm_month_spinner);
		mMonthAdapter = new ArrayAdapter<String>(mMainActivity,
				R.layout.spinner_item);
		// Shows the month name for the zero-based mMonth until refreshCalender fills the real
		// months.
		mMonthAdapter.add(mMonths[mMonth]);
		mMonthAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mMonthSpinner.setAdapter(mMonthAdapter);
		mMonthSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						String month = (String) mMonthSpinner
								.getSelectedItem();
						LogManager.d(TAG, "onItemSelected month is "
								+ month);
						// Linear search for the name; if nothing matches, such as a null
						// selection, mMonth keeps its previous value.
						for (int i = 0; i < mMonths.length; i++) {
							if (mMonths[i].equals(month)) {
								mMonth = i;
							}
						}
						mCalendar.set(mYear, mMonth, mDay);
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setMonth(mMonth);
						}
						if (isInit) {
							isInit = false;
							refreshCalender();
							queryAlarmCalender();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});
		mDaysSpinner = (Spinner) view
				.findViewById(R.id.playback_alarm_day_spinner);
		mDaysAdapter = new ArrayAdapter<String>(mMainActivity,
				R.layout.spinner_item);
		// Seeded with the requested day until refreshCalender fills the days that have alarms.
		mDaysAdapter.add(String.valueOf(mDay));
		mDaysAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mDaysSpinner.setAdapter(mDaysAdapter);
		mDaysSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						mDay = Integer.valueOf((String) mDaysSpinner
								.getSelectedItem());
						LogManager.d(TAG, "onItemSelected mDay is" + mDay);
						mCalendar.set(mYear, mMonth, mDay);
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setDay(mDay);
						}
						// Only a query is needed here, since the year and month spinners do not
						// depend on the day.
						if (isInit) {
							isInit = false;
							queryAlarmCalender();
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}

				});

		mAlarmListView = (ListView) view
				.findViewById(R.id.playback_alarm_listview);
		// The list is static and shared, so it is emptied before a new adapter wraps it, and a new
		// view never shows the previous view's rows.
		mAlarmFileList.clear();
		mPlaybackAlarmAdapter = new PlaybackAlarmAdapter(getActivity(),mAlarmFileList);
		mAlarmListView.setAdapter(mPlaybackAlarmAdapter);
		// A tap stores the row index used by the play and backup buttons; the adapter is redrawn
		// only when the selection changes.
		mAlarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				LogManager.d(TAG, "onItemClick("+position+")");
				if(mSelectPosition != position){
					mPlaybackAlarmAdapter.setSelection(position);
					mPlaybackAlarmAdapter.notifyDataSetChanged();
				}
				mSelectPosition = position;
				
			}
			
		});
		setFastScrollBar();
		
		mSaveImageView = (ImageView) view
				.findViewById(R.id.playback_alarm_backup_imageview);
		mSaveImageView.setOnClickListener(this);
		mPlayImageView = (ImageView) view
				.findViewById(R.id.playback_alarm_play_imageview);
		mPlayImageView.setOnClickListener(this);
		
		mLoadingView = (View) view.findViewById(R.id.playback_alarm_progressBar);
		// Runs last because it fills the adapters and spinners created above.
		initCalender();
		
		return view;
	}

	// Enlarges the list's fast-scroll thumb via reflection; the internal field names differ between Android versions.
	private void setFastScrollBar(){
		try{
			LogManager.d(TAG, "VERSION=" + Build.VERSION.RELEASE);

			Field f = null;
			// Android 5 releases name the list's fast-scroll field differently from other
			// releases, so the release string picks the name.
			if (Build.VERSION.RELEASE.startsWith("5.")) {
				f = AbsListView.class.getDeclaredField("mFastScroll");
			} else {
				f = AbsListView.class.getDeclaredField("mFastScroller");
			}
			f.setAccessible(true);

			// Every field of the scroller class is made accessible before any is read or written.
			Field[] fields = f.getType().getDeclaredFields();
			for (Field ff : fields) {
				ff.setAccessible(true);
			}
			// Reads the list's scroller object. If it is null, the field reads below throw and the
			// catch block logs it.
			Object obj = f.get(mAlarmListView);
			// Stops at the first matching name. It sets either the thumb image's minimum size, the
			// thumb width and height ints, or the minimum width and height ints, depending on
			// which layout the class has.
			for(int a = 0; a < fields.length; a++){
				if(fields[a].getName().equals("mThumbImage")){
					Field field = f.getType().getDeclaredField("mThumbImage");
					field.setAccessible(true);
					ImageView image = (ImageView) field.get(obj);
					image.setMinimumWidth((int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_width));
					image.setMinimumHeight((int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_height));
					field.set(obj, image);
					break;
				}

				// Either name matching means both fields exist, so both are set together.
				if(fields[a].getName().equals("mThumbW") || fields[a].getName().equals("mThumbH")){
					Field field1 = f.getType().getDeclaredField("mThumbW");
					field1.setAccessible(true);
					field1.setInt(obj,(int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_width));
					Field field2 = f.getType().getDeclaredField("mThumbH");
					field2.setAccessible(true);
					field2.setInt(obj,(int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_height));
					break;
				}
				
				if(fields[a].getName().equals("mThumbMinWidth") || fields[a].getName().equals("mThumbMinHeight")){
					Field field1 = f.getType().getDeclaredField("mThumbMinWidth");
					field1.setAccessible(true);
					field1.setInt(obj,(int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_width));
					Field field2 = f.getType().getDeclaredField("mThumbMinHeight");
					field2.setAccessible(true);
					field2.setInt(obj,(int) getActivity().getResources().getDimension(R.dimen.playback_alarm_fastscrollbar_height));
					break;
				}
			}
		}catch(Exception e){
			LogManager.d(TAG, "setFastScrollBarForListView(Exception)");
			e.printStackTrace();
		}
	}

	/**
	 * Copies days with videoType 3 from the parent's HDD and SD trees into mVideoInfoEntity,
	 * creating each level as needed, then rebuilds the spinners and queries. For a month whose
	 * days are 5 with type 1 and 6 with type 3, only day 6 is copied.
	 */
	private void initCalender() {
		if(mFragmentPlayback != null){
			VideoInfoEntity videoInfoEntity = mFragmentPlayback.getmVideoInfoEntity();
			if(videoInfoEntity != null){
				Map<Integer,VideoInfoYearEntity> hddVideoInfoYearsMap = videoInfoEntity.getHddVideoInfoYearsMap();
				if(hddVideoInfoYearsMap != null){
					Iterator<Map.Entry<Integer, VideoInfoYearEntity>> hddYearsIterator = hddVideoInfoYearsMap.entrySet().iterator();  
					while (hddYearsIterator.hasNext()) {  
						Entry<Integer, VideoInfoYearEntity> hddYearsEntry =   (Entry<Integer, VideoInfoYearEntity>) hddYearsIterator.next();  
						int year = hddYearsEntry.getKey();  
						VideoInfoYearEntity hddVideoInfoYearEntity = hddYearsEntry.getValue();  
						if(hddVideoInfoYearEntity != null){
							Map<Integer,VideoInfoMonthEntity> hddVideoInfoMonthsMap = hddVideoInfoYearEntity.getVideoInfoMonthsMap();
							if(hddVideoInfoMonthsMap != null){
								Iterator<Map.Entry<Integer, VideoInfoMonthEntity>> hddMonthsIterator = hddVideoInfoMonthsMap.entrySet().iterator();  
								while (hddMonthsIterator.hasNext()) {  
									Entry<Integer, VideoInfoMonthEntity> hddMonthsEntry =   (Entry<Integer, VideoInfoMonthEntity>) hddMonthsIterator.next();  
									int month = hddMonthsEntry.getKey();  
									VideoInfoMonthEntity hddVideoInfoMonthEntity = hddMonthsEntry.getValue();  
									if(hddVideoInfoMonthEntity != null){
										Map<Integer,VideoInfoDayEntity> hddVideoInfoDaysMap = hddVideoInfoMonthEntity.getVideoInfoDaysMap();
										if(hddVideoInfoDaysMap != null){
											Iterator<Map.Entry<Integer, VideoInfoDayEntity>> hddDaysIterator = hddVideoInfoDaysMap.entrySet().iterator();  
											while (hddDaysIterator.hasNext()) {  
												Entry<Integer, VideoInfoDayEntity> hddDaysEntry =   (Entry<Integer, VideoInfoDayEntity>) hddDaysIterator.next();  
												int day = hddDaysEntry.getKey();  
												VideoInfoDayEntity hddVideoInfoDayEntity = hddDaysEntry.getValue();
												if(hddVideoInfoDayEntity != null){
													if(hddVideoInfoDayEntity.videoType == 3){
														// Created lazily, so mVideoInfoEntity stays null
														// when no day qualifies.
														if(mVideoInfoEntity == null){
															mVideoInfoEntity = new VideoInfoEntity();
														}
														Map<Integer,VideoInfoYearEntity> selectedHddVideoInfoYearsMap = mVideoInfoEntity.getHddVideoInfoYearsMap();
														if(selectedHddVideoInfoYearsMap == null){
															// Maps created here are TreeMaps, so refreshCalender
															// iterates their keys in ascending order.
															selectedHddVideoInfoYearsMap = new TreeMap<Integer, VideoInfoYearEntity>();
														}
														VideoInfoYearEntity selectedHddVideoInfoYearEntity = selectedHddVideoInfoYearsMap.get(year);
														if(selectedHddVideoInfoYearEntity == null){
															selectedHddVideoInfoYearEntity = new VideoInfoYearEntity();
															selectedHddVideoInfoYearEntity.setYear(year);
														}
														
														Map<Integer,VideoInfoMonthEntity> selectedHddVideoInfoMonthsMap = selectedHddVideoInfoYearEntity.getVideoInfoMonthsMap();
														if(selectedHddVideoInfoMonthsMap == null){
															selectedHddVideoInfoMonthsMap = new TreeMap<Integer, VideoInfoMonthEntity>();
														}
														VideoInfoMonthEntity selectedHddVideoInfoMonthEntity = selectedHddVideoInfoMonthsMap.get(month);
														if(selectedHddVideoInfoMonthEntity == null){
															selectedHddVideoInfoMonthEntity = new VideoInfoMonthEntity();
															selectedHddVideoInfoMonthEntity.setMonth(month);
														}
														
														Map<Integer,VideoInfoDayEntity> selectedHddVideoInfoDaysMap = selectedHddVideoInfoMonthEntity.getVideoInfoDaysMap();
														if(selectedHddVideoInfoDaysMap == null){
															selectedHddVideoInfoDaysMap = new TreeMap<Integer, VideoInfoDayEntity>();
														}
														VideoInfoDayEntity selectedHddVideoInfoDayEntity = selectedHddVideoInfoDaysMap.get(day);
														if(selectedHddVideoInfoDayEntity == null){
															selectedHddVideoInfoDayEntity = new VideoInfoDayEntity();
															selectedHddVideoInfoDayEntity.day = day;
														}
														// The copied day is always marked with videoType 3,
														// whether it is new or already present.
														selectedHddVideoInfoDayEntity.videoType = 3;
														// Each level is written back to its parent, so newly
														// created maps and entities get linked into the
														// tree; puts on existing ones just overwrite the
														// same keys.
														selectedHddVideoInfoDaysMap.put(day, selectedHddVideoInfoDayEntity);
														selectedHddVideoInfoMonthEntity.setVideoInfoDaysMap(selectedHddVideoInfoDaysMap);
														selectedHddVideoInfoMonthsMap.put(month, selectedHddVideoInfoMonthEntity);
														selectedHddVideoInfoYearEntity.setVideoInfoMonthsMap(selectedHddVideoInfoMonthsMap);
														selectedHddVideoInfoYearsMap.put(year, selectedHddVideoInfoYearEntity);
														mVideoInfoEntity.setHddVideoInfoYearsMap(selectedHddVideoInfoYearsMap);
														LogManager.d(TAG, "hdd add day "+day);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}

				// The same copy for the SD tree, which fills mVideoInfoEntity's SD maps separately
				// from the HDD ones.
				Map<Integer,VideoInfoYearEntity> sdVideoInfoYearsMap = videoInfoEntity.getSdVideoInfoYearsMap();
				if(sdVideoInfoYearsMap != null){
					Iterator<Map.Entry<Integer, VideoInfoYearEntity>> sdYearsIterator = sdVideoInfoYearsMap.entrySet().iterator();  
					while (sdYearsIterator.hasNext()) {  
						Entry<Integer, VideoInfoYearEntity> sdYearsEntry =   (Entry<Integer, VideoInfoYearEntity>) sdYearsIterator.next();  
						int year = sdYearsEntry.getKey();  
						VideoInfoYearEntity sdVideoInfoYearEntity = sdYearsEntry.getValue();  
						if(sdVideoInfoYearEntity != null){
							Map<Integer,VideoInfoMonthEntity> sdVideoInfoMonthsMap = sdVideoInfoYearEntity.getVideoInfoMonthsMap();
							if(sdVideoInfoMonthsMap != null){
								Iterator<Map.Entry<Integer, VideoInfoMonthEntity>> sdMonthsIterator = sdVideoInfoMonthsMap.entrySet().iterator();  
								while (sdMonthsIterator.hasNext()) {  
									Entry<Integer, VideoInfoMonthEntity> sdMonthsEntry =   (Entry<Integer, VideoInfoMonthEntity>) sdMonthsIterator.next();  
									int month = sdMonthsEntry.getKey();  
									VideoInfoMonthEntity sdVideoInfoMonthEntity = sdMonthsEntry.getValue();  
									if(sdVideoInfoMonthEntity != null){
										Map<Integer,VideoInfoDayEntity> sdVideoInfoDaysMap = sdVideoInfoMonthEntity.getVideoInfoDaysMap();
										if(sdVideoInfoDaysMap != null){
											Iterator<Map.Entry<Integer, VideoInfoDayEntity>> sdDaysIterator = sdVideoInfoDaysMap.entrySet().iterator();  
											while (sdDaysIterator.hasNext()) {  
												Entry<Integer, VideoInfoDayEntity> sdDaysEntry =   (Entry<Integer, VideoInfoDayEntity>) sdDaysIterator.next();  
												int day = sdDaysEntry.getKey();  
												VideoInfoDayEntity sdVideoInfoDayEntity = sdDaysEntry.getValue();
												if(sdVideoInfoDayEntity != null){
													if(sdVideoInfoDayEntity.videoType == 3){
														if(mVideoInfoEntity == null){
															mVideoInfoEntity = new VideoInfoEntity();
														}
														Map<Integer,VideoInfoYearEntity> selectedSdVideoInfoYearsMap = mVideoInfoEntity.getSdVideoInfoYearsMap();
														if(selectedSdVideoInfoYearsMap == null){
															selectedSdVideoInfoYearsMap = new TreeMap<Integer, VideoInfoYearEntity>();
														}
														VideoInfoYearEntity selectedSdVideoInfoYearEntity = selectedSdVideoInfoYearsMap.get(year);
														if(selectedSdVideoInfoYearEntity == null){
															selectedSdVideoInfoYearEntity = new VideoInfoYearEntity();
															selectedSdVideoInfoYearEntity.setYear(year);
														}
														
														Map<Integer,VideoInfoMonthEntity> selectedSdVideoInfoMonthsMap = selectedSdVideoInfoYearEntity.getVideoInfoMonthsMap();
														if(selectedSdVideoInfoMonthsMap == null){
															selectedSdVideoInfoMonthsMap = new TreeMap<Integer, VideoInfoMonthEntity>();
														}
														VideoInfoMonthEntity selectedSdVideoInfoMonthEntity = selectedSdVideoInfoMonthsMap.get(month);
														if(selectedSdVideoInfoMonthEntity == null){
															selectedSdVideoInfoMonthEntity = new VideoInfoMonthEntity();
															selectedSdVideoInfoMonthEntity.setMonth(month);
														}
														
														Map<Integer,VideoInfoDayEntity> selectedSdVideoInfoDaysMap = selectedSdVideoInfoMonthEntity.getVideoInfoDaysMap();
														if(selectedSdVideoInfoDaysMap == null){
															selectedSdVideoInfoDaysMap = new TreeMap<Integer, VideoInfoDayEntity>();
														}
														VideoInfoDayEntity selectedSdVideoInfoDayEntity = selectedSdVideoInfoDaysMap.get(day);
														if(selectedSdVideoInfoDayEntity == null){
															selectedSdVideoInfoDayEntity = new VideoInfoDayEntity();
															selectedSdVideoInfoDayEntity.day = day;
														}
														selectedSdVideoInfoDayEntity.videoType = 3;
														selectedSdVideoInfoDaysMap.put(day, selectedSdVideoInfoDayEntity);
														selectedSdVideoInfoMonthEntity.setVideoInfoDaysMap(selectedSdVideoInfoDaysMap);
														selectedSdVideoInfoMonthsMap.put(month, selectedSdVideoInfoMonthEntity);
														selectedSdVideoInfoYearEntity.setVideoInfoMonthsMap(selectedSdVideoInfoMonthsMap);
														selectedSdVideoInfoYearsMap.put(year, selectedSdVideoInfoYearEntity);
														mVideoInfoEntity.setSdVideoInfoYearsMap(selectedSdVideoInfoYearsMap);
														LogManager.d(TAG, "sd add day "+day);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		// Refreshing first syncs mYear, mMonth, mDay and mCalendar to the spinners, so the query
		// below covers a displayed date.
		refreshCalender();
		queryAlarmCalender();
	}

	/**
	 * Rebuilds the year, month and day spinners from the chosen storage's tree and then copies the
	 * spinner selections back into mYear, mMonth, mDay and mCalendar. When mVideoInfoEntity is
	 * null, only that final copy runs.
	 */
	public void refreshCalender() {
		if (mVideoInfoEntity != null) {
			Map<Integer, VideoInfoYearEntity> videoInfoYearsMap  = null;
			if(mStorageType == StorageType.HDD_TYPE.get()){
				LogManager.d(TAG,"mStorageType is hdd");
				videoInfoYearsMap =	 mVideoInfoEntity.getHddVideoInfoYearsMap();
			}
			if(mStorageType == StorageType.SD_TYPE.get()){
				LogManager.d(TAG,"mStorageType is sd");
				videoInfoYearsMap = mVideoInfoEntity.getSdVideoInfoYearsMap();
			}
			// No data for this storage: every spinner and the alarm list are emptied, isInit is
			// re-enabled, and the method returns before the final sync.
			if(videoInfoYearsMap == null){
				Log.d("debugww", "为空，不查询，直接清空");
				mYearAdapter.clear();
				mYearAdapter.notifyDataSetChanged();
				mMonthAdapter.clear();
				mMonthAdapter.notifyDataSetChanged();
				mDaysAdapter.clear();
				mDaysAdapter.notifyDataSetChanged();
				mAlarmFileList.clear();
				mSelectPosition = -1;
				mPlaybackAlarmAdapter.setSelection(-1);
				mPlaybackAlarmAdapter.notifyDataSetChanged();
				isInit = true;
				return;
			}
			
			mYearAdapter.clear();
			int	yearInt = -1;
			int yearPosition = 0;
			Iterator<Map.Entry<Integer, VideoInfoYearEntity>> yearIterator = videoInfoYearsMap.entrySet().iterator();  
			while (yearIterator.hasNext()) {  
				Entry<Integer, VideoInfoYearEntity> entry =   (Entry<Integer, VideoInfoYearEntity>) yearIterator.next();  
				int year = entry.getKey();  
				mYearAdapter.add(String.valueOf(year));
				mYearAdapter.notifyDataSetChanged();
				yearPosition ++ ;
				// The first key is always selected, and a later key replaces it only if it equals
				// mYear, so a missing mYear leaves the first year selected.
				if(yearInt != -1 && year != mYear ){
					continue;
				}
				mYearSpinner.setSelection(yearPosition-1,true);
				yearInt = year;
			}
			
			// Stays -1 only when the years map is empty.
			if(yearInt != -1){
				
				VideoInfoYearEntity videoInfoYearEntity = videoInfoYearsMap.get(yearInt);
				if(videoInfoYearEntity != null){
					Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity.getVideoInfoMonthsMap();
					mMonthAdapter.clear();
					int monthInt = -1;
					int monthPosition = 0;
					Iterator<Map.Entry<Integer, VideoInfoMonthEntity>> monthIterator = videoInfoMonthsMap.entrySet().iterator();  
					while (monthIterator.hasNext()) {  
						Entry<Integer, VideoInfoMonthEntity> entry =   (Entry<Integer, VideoInfoMonthEntity>) monthIterator.next();  
						int month = entry.getKey();  
						// Month keys are one-based, so key 5 shows mMonths[4].
						mMonthAdapter.add(mMonths[month-1]);
						mMonthAdapter.notifyDataSetChanged();
						monthPosition ++;
						// Month keys 3, 5, 7 with mMonth 4: key 3 is selected first, then key 5
						// matches because 5 minus 1 is 4, selecting position 1, and key 7 is
						// skipped; monthInt ends as 5.
						if(monthInt != -1 && month-1 != mMonth){
							continue;
						}
						mMonthSpinner.setSelection(monthPosition-1,true);
						monthInt = month;
					}
					
					if(monthInt != -1){
						VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap.get(monthInt);
						if(videoInfoMonthEntity != null){
							Map<Integer, VideoInfoDayEntity> videoInfoDaysMap = videoInfoMonthEntity.getVideoInfoDaysMap();
							mDaysAdapter.clear();
							int dayPosition = 0;
							int dayInt = -1;
							Iterator<Map.Entry<Integer, VideoInfoDayEntity>> dayIterator = videoInfoDaysMap.entrySet().iterator();  
							while (dayIterator.hasNext()) {  
								Entry<Integer, VideoInfoDayEntity> entry =   (Entry<Integer, VideoInfoDayEntity>) dayIterator.next();  
								int day = entry.getKey();  
								mDaysAdapter.add(String.valueOf(day));
								LogManager.d(TAG,"day is "+day);
								dayPosition ++;
								mDaysAdapter.notifyDataSetChanged();
								// The same rule for days: first day always, then only a day equal
								// to mDay.
								if(dayInt != -1 && day != mDay){
									continue;
								}
								LogManager.d(TAG,"setSelection day "+day+" fillDayCount="+dayPosition);
								mDaysSpinner.setSelection(dayPosition-1);
								dayInt = day;
							}
						}
					}
				}
			}
		}
		// The spinners now decide the date. For mDay 10 with days 3 and 12 on offer, day 3 stays
		// selected and mDay becomes 3.
		mYear = Integer.valueOf((String) mYearSpinner.getSelectedItem());
		String month = (String) mMonthSpinner.getSelectedItem();
		LogManager.d(TAG,"onItemSelected month is "+month);
		for (int i = 0; i < mMonths.length; i++) {
			if (mMonths[i].equals(month)) {
				mMonth = i;
			}
		}
		mDay = Integer.valueOf((String) mDaysSpinner.getSelectedItem());
		mCalendar.set(mYear, mMonth, mDay);
	}

	/**
	 * Cancels the running task with interruption; an AsyncTask cancelled this way does not reach
	 * onPostExecute, so only the newest query fills the list.
	 */
	public void queryAlarmCalender() {
		if(mAlarmCalendarAsyncTask != null){
			mAlarmCalendarAsyncTask.cancel(true);
			mAlarmCalendarAsyncTask = null;
		}
		mAlarmCalendarAsyncTask = new AlarmCalendarAsyncTask();
		// Runs on the executor from BaseBiz.getMultiExe instead of the default serial executor.
		mAlarmCalendarAsyncTask.executeOnExecutor(BaseBiz.getMultiExe(),
				new Integer[] {});
	}

	/**
	 * Inner class that reads the fragment's calendar, storage type and spinner directly and writes
	 * the shared alarm list.
	 */
	private class AlarmCalendarAsyncTask extends
			AsyncTask<Integer, Void, RemoteFileInfo[]> {

		/**
		 * Stays null when the day has no files; onPostExecute then leaves the list empty from
		 * onPreExecute.
		 */
		private RemoteFileManager.REIAlarmInfo[] mAlarmResult;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the activity's loading dialog unless the fragment is destroyed; onPostExecute
			// hides it.
			if(!isDestroy){
				((MainActivity)getActivity()).showPageLoadingDialog();
			}
			// Clearing on the UI thread before onPostExecute fills it means an empty result leaves an
			// empty list, not the previous day's alarms.
			mAlarmFileList.clear();
			mSelectPosition = -1;
			mPlaybackAlarmAdapter.setSelection(-1);
			mPlaybackAlarmAdapter.notifyDataSetChanged();
		}

		@Override
		protected RemoteFileInfo[] doInBackground(Integer... params) {
			LogManager.d(TAG,"doInBackground()");
			// Only the date part is used, and the query spans the whole day: yyyyMMdd plus
			// "000000" up to yyyyMMdd plus "235959".
			mStartDate = mCalendar.getTime();
			LogManager.d(TAG, "mStorageType="+mStorageType+" startTime="+mDatestampFormat.format(mStartDate) + "000000"
					+" endTime="+mDatestampFormat.format(mStartDate) + "235959");
			List<RemoteFileInfo> calendarFileList = new ArrayList<RemoteFileInfo>();  
			// HDD queries the sub stream and then the main stream and concatenates both. SD
			// queries the phone stream. The last argument is the storage index, spinner position
			// plus offset, as in the spinner listener.
			if(mStorageType == StorageType.HDD_TYPE.get()){
				RemoteFileInfo[] subRemoteFileInfos = new TimelineImpl().queryFileList(
						StreamType.SUB_STREAM_TYPE.get(), -1,
						2, mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate) + "235959",mStorageTypeSpinner.getSelectedItemPosition() + mStorageOffset);
				for(RemoteFileInfo temp : subRemoteFileInfos){
					calendarFileList.add(temp);
				}
				RemoteFileInfo[] mainRemoteFileInfos = new TimelineImpl().queryFileList(
						StreamType.MAIN_STREAM_TYPE.get(), -1,
						2, mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate) + "235959",mStorageTypeSpinner.getSelectedItemPosition() + mStorageOffset);
				for(RemoteFileInfo temp : mainRemoteFileInfos){
					calendarFileList.add(temp);
				}
			}else if(mStorageType == StorageType.SD_TYPE.get()){
				RemoteFileInfo[] sdRemoteFileInfos = new TimelineImpl().queryFileList(
						StreamType.PHONE_STREAM_TYPE.get(), 
						-1,
						2, mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate) + "235959",mStorageTypeSpinner.getSelectedItemPosition() + mStorageOffset);
				for(RemoteFileInfo temp : sdRemoteFileInfos){
					calendarFileList.add(temp);
				}
			}
			
			// RemoteFileManager receives the merged files and sort returns the alarm entries;
			// nothing is built when no file came back.
			if(calendarFileList.size() > 0){
				RemoteFileManager  mRemoteFileManager = new RemoteFileManager();
				mRemoteFileManager.addRemoteFileInfo(calendarFileList.toArray(new RemoteFileInfo[]{}));
				RemoteFileManager.REIAlarmInfo alarmFileInfos[] = mRemoteFileManager.sort();
				mAlarmResult = alarmFileInfos;
			}
			// The result is kept in the task, not the return value, and onPostExecute copies it
			// into mAlarmFileList on the UI thread before refreshing the adapter.
			return null;
		}
		
		@Override
		protected void onPostExecute(RemoteFileInfo[] callendarAlarmFileInfos) {
			super.onPostExecute(callendarAlarmFileInfos);
			LogManager.d(TAG, "onPostExecute()");
			// mMainActivity is null after onDetach, so a detached or destroyed fragment skips the
			// dialog and list update.
			if(mMainActivity != null){
				if(!isDestroy){
					((MainActivity)getActivity()).hidePageLoadingDialog();
					if(mAlarmResult != null){
						mAlarmFileList.clear();
						for(int i = 0; i < mAlarmResult.length; i++){
							mAlarmFileList.add(mAlarmResult[i]);
						}
					}
					mPlaybackAlarmAdapter.notifyDataSetChanged();
					// Re-enables the spinner listeners now that the query has finished.
					isInit = true;
					LogManager.d(TAG, "onPostExecute(void)");
				}
			}
			
		}
	}

	/**
	 * Starts the alarm preview for the current date, storage and row with request code 3. The
	 * activity receives the result, and setActivityResult handles result code 2.
	 */
	public void showPlaybackAlarmPreview(){
		LogManager.d(TAG, "showPlaybackAlarmPreview()");
		Intent intent = new Intent();
		intent.setClass(getActivity(), PlaybackAlarmPreviewActivity.class);
		intent.putExtra("year", mYear);
		intent.putExtra("month", mMonth);
		intent.putExtra("day", mDay);
		intent.putExtra("storageType", mStorageType);
		intent.putExtra(RESULT_SELECTPOSITION, mSelectPosition);
		getActivity().startActivityForResult(intent, 3);
	}
	
	/**
	 * Plays the selected alarm on all-zero channel bits. Start and end join the date with the
	 * row's time minus colons: "08:15:30" becomes "081530" after yyyyMMdd. The caller must make
	 * sure a row is selected.
	 */
	public void showPlaybackPreview(){
		Calendar playBackCalendar = Calendar.getInstance();
		playBackCalendar.set(mYear, mMonth, mDay);
		String startTime  = mDatestampFormat.format(playBackCalendar.getTime())+mAlarmFileList.get(mSelectPosition).starttime.replace(":", "");
		String endTime  = mDatestampFormat.format(playBackCalendar.getTime())+mAlarmFileList.get(mSelectPosition).endtime.replace(":", "");
		LogManager.d(TAG,"mYear="+mYear+" mMonth="+mMonth+" mDay="+mDay+" startTime="+startTime+" endTime="+endTime+" mStorageType="+mStorageType);
		Intent playbackPreviewIntent = new Intent(getActivity(),PlaybackPreviewActivity.class);
			playbackPreviewIntent.putExtra("channelBit", 0);
			playbackPreviewIntent.putExtra("storageType",mStorageType);
			playbackPreviewIntent.putExtra("startTime", startTime);
			playbackPreviewIntent.putExtra("endTime", endTime);
		getActivity().startActivity(playbackPreviewIntent);
	}
	/**
	 * Only result code 2 is handled; without data, row 0 is selected.
	 */
	public void setActivityResult(int requestCode, int resultCode, Intent data){
		LogManager.d(TAG, "onActivityResult() resultCode="+resultCode);
		if(resultCode == 2){
			if(data != null){
				mSelectPosition = data.getIntExtra("selectposition",0);
			}else{
				mSelectPosition = 0;
			}
			mPlaybackAlarmAdapter.setSelection(mSelectPosition);
			mPlaybackAlarmAdapter.notifyDataSetChanged();
			// Scrolls so the selected row sits up to two rows below the top: position 5 puts row 3
			// at the top, position 1 puts row 0 there, and position 0 leaves the list where it is.
			if(mSelectPosition >= 2){
				mAlarmListView.setSelection(mSelectPosition-2);
			}else{
				if(mSelectPosition >= 1){
					mAlarmListView.setSelection(mSelectPosition-1);
				}
			}
			LogManager.d(TAG, "mSelectPosition="+mSelectPosition);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Backup needs a selected row and no backup already flagged in MyApp.
		case R.id.playback_alarm_backup_imageview:
		{
			if (mSelectPosition == -1) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.playback_alarm_toast_selected_save),
						Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(MyApp.newInstance().isHasBackupTask()){
					Toast.makeText(getActivity(),getResources().getString(R.string.backup_task_has),Toast.LENGTH_SHORT).show();
					return;
				}
				mBitChannel = 0;
				// Sets one bit per channel: with 4 channels the mask is 1|2|4|8, which is 15.
				for(int i  = 0; i < mChannels; i++){
					mBitChannel |= (int)Math.pow(2.0,i);
				}
				try {
					// The row's HH:mm:ss times are joined to the calendar date and parsed; on a
					// parse failure the previous mStartDate and mEndDate stay.
					mStartDate = mDateTimestampFormat.parse(mDatestampFormat
							.format(mCalendar.getTime())
							+ mAlarmFileList.get(mSelectPosition).starttime.replace(":",""));
					mEndDate = mDateTimestampFormat.parse(mDatestampFormat.format(mCalendar.getTime())
					+mAlarmFileList.get(mSelectPosition).endtime.replace(":", ""));
					LogManager.d(TAG, "mStorageType="+mStorageType+" startTime="+mDateTimestampFormat.format(mStartDate)+" endTime="+mDateTimestampFormat.format(mEndDate));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The dialog gets the channel count, the mask as both the available and the
				// preselected channels, the date, the two times and the storage type.
				FragmentBackupOptionDialog backupOptionDialog = FragmentBackupOptionDialog
						.newInstance(mChannels, mBitChannel,mBitChannel,
								mDatestampFormat.format(mEndDate),
								mTimestampFormat.format(mStartDate),
								mTimestampFormat.format(mEndDate),mStorageType);
				backupOptionDialog
						.setOnOKListener(new FragmentBackupOptionDialog.onOkListener() {

							@Override
							public void okListener(
									ExportDataType exportDataType,
									int streamTypeBit, long videoFileSize,
									long blackboxFileSize, int exportChannels) {
								// The choices are kept in static fields for onBackup, setInfo and
								// the export callbacks, then onBackup starts the task for the
								// stored range.
								mExportDataType = exportDataType;
								mStreamTypeBit = streamTypeBit;
								mVideoFileSize = videoFileSize;
								mBlackboxFileSize = blackboxFileSize;
								mExportChannels = exportChannels;
								SimpleDateFormat format = new SimpleDateFormat(
										"yyyyMMddHHmmss");
								String startTime = format
										.format(mStartDate);
								String endTime = format.format(mEndDate);
								onBackup(exportChannels, startTime,
										endTime, exportDataType);
							}

						});
				backupOptionDialog
						.setOnCancelListener(new FragmentBackupOptionDialog.onCancelListener() {

							@Override
							public void cancelListener() {
							}

						});
				backupOptionDialog.show(getChildFragmentManager(), TAG);
			}
		}
			break;
		case R.id.playback_alarm_play_imageview:
		{	
			// Playback also needs a selected row; showPlaybackPreview indexes the list with
			// mSelectPosition.
			if (mSelectPosition == -1) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.playback_alarm_toast_selected_play),
						Toast.LENGTH_SHORT).show();
				return;
			}else{
				showPlaybackPreview();
			}
		}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlocks through the video biz: 0 reports success, -1 a generic failure, and any other code
	 * the text that ErrorCode gives for it.
	 */
	public void onUnlock(int channelNo, int lockLevelNo,
			String lockPasswrod, String unlockPassword){
		PlaybackVideoImpl playbackVideoBiz = new PlaybackVideoImpl();
		int result = playbackVideoBiz.unlock(channelNo, lockLevelNo,
				lockPasswrod, unlockPassword);
		LogManager.d(TAG, "result = " + result);
		if (result == 0) {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.unlock_success),
					Toast.LENGTH_SHORT).show();
		} else {
				if(result == -1){
					Toast.makeText(getActivity(),
							getResources().getString(R.string.unlock_failed),
							Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(getActivity(),
							ErrorCode.parseCode(result),
							Toast.LENGTH_SHORT).show();
				}
		}
	}
	
	/**
	 * Exports video when the dialog reported a video size above zero and the black box otherwise.
	 * On success it registers the task and shows the progress dialog.
	 */
	public void onBackup(int channelNo,String startTime,String endTime,ExportDataType exportDataType){
		int downloadType = DownloadType.VIDEO.getType();
		int result = 0;
		int fileType = 0;
		int resolution = 3;

		if (mVideoFileSize > 0) {
			// POOL maps to 0, AVI to 1 and MP4 to 2; any other type keeps 0.
			if (exportDataType == ExportDataType.VIDEO_POOL) {
				fileType = 0;
			} else if (exportDataType == ExportDataType.VIDEO_AVI) {
				fileType = 1;
			} else if (exportDataType == ExportDataType.VIDEO_MP4) {
				fileType = 2;
			}
			int streamType;
			// Stream type 2 is used only for SD storage, and 1 for HDD or any other value.
			if(mStorageType == StorageType.HDD_TYPE.get()){
				streamType = 1;
			}else if(mStorageType != StorageType.SD_TYPE.get()){
				streamType = 1;
			}else {
				streamType = 2;
			}
			// The new task id is read from mTaskId[0] after this call.
			result = backupPlaybackVideoBiz.backupEx(channelNo, mStreamTypeBit, resolution, fileType, startTime, endTime, 1, streamType,mTaskId);
		} else {
			downloadType = DownloadType.BLACKBOX.getType();
			result = backupPlaybackVideoBiz.exportBlackBoxFile(mTaskId,startTime, endTime);
		}

		if (result == 0) {
			TaskEntity task = new TaskEntity();
			task.setTaskId(mTaskId[0]);
			TaskManager.addTask(task);
			showExportProgressDialog(mTaskId[0], downloadType);
		} else {
			// parseCode yields a string resource id, since setInfo hands it to getString, so the
			// resource-id overload of makeText shows it.
			if (result == -1) {
				Toast.makeText(getActivity(), getResources().getString(R.string.back_up_failed),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), ErrorCode.parseCode(result),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Starts a black box export and registers its task even when it fails. On failure the task
	 * carries the error code and is broadcast with the "taskManager" action. Returns the id in
	 * mTaskId[0], which exportBlackbox checks against -1.
	 */
	public int onExportBlackbox(String startTime, String endTime,
			ExportDataType exportDataType) {
		LogManager.d(TAG, "onExportBlackboxListener(" + startTime + ","
				+ endTime + "," + exportDataType + ")");
		int result = backupPlaybackVideoBiz.exportBlackBoxFile(mTaskId,startTime,
				endTime);
		TaskEntity task = new TaskEntity();
		task.setTaskId(mTaskId[0]);
		TaskManager.addTask(task);
		if (result != 0) {
			LogManager.d(TAG, "export blackbox failed,taskId;"
					+ mTaskId[0] + ",result=" + result);
			task.setErrorCode(result);
			Intent intent = new Intent();
			intent.setAction("taskManager");
			intent.putExtra("intentTask", task);
			getActivity().sendBroadcast(intent);
		}

		return mTaskId[0];
	}

	/**
	 * Shows the progress dialog for a task. OK moves progress into a notification, and cancel
	 * stops the task and, on success, clears the backup flag and task state.
	 */
	public void showExportProgressDialog(final int taskId, int downloadType) {
		mFragmentExportProgressDialog = FragmentExportProgressDialog.newInstance(
				downloadType);
		mFragmentExportProgressDialog.setOnOKListener(new FragmentExportProgressDialog.onOkListener() {

					@Override
					public void okListener(DownloadType downloadType) {
						showNotification(taskId, downloadType);
					}

				});
		mFragmentExportProgressDialog.setOnCancelListener(new FragmentExportProgressDialog.onCancelListener() {

					@Override
					public void cancelListener(FragmentExportProgressDialog.onWaitCancelListener onWaitCancelListener) {
						if (cancelBackupTask(taskId) == 0) {
							setHasBackupTask(false);
							restoreInitState();
						}
						// Cleared whether or not the cancel succeeded, so later setInfo calls do
						// nothing; the wait listener then tells the dialog that the cancel
						// handling is done.
						mFragmentExportProgressDialog = null;
						onWaitCancelListener.waitListener();
					}

				});
		// Hands this fragment to the dialog as its NotifyExportBlackbox callback.
		mFragmentExportProgressDialog.setmNotifyExportBlackbox(this);
		mFragmentExportProgressDialog.show(getChildFragmentManager(), TAG);
	}

	public void hideExportProgressDialog() {
		if (mFragmentExportProgressDialog != null) {
			mFragmentExportProgressDialog.dismiss();
			mFragmentExportProgressDialog = null;
		}
	}

	/**
	 * Pushes progress into the dialog, resolving the error code to text through the dialog's own
	 * resources; does nothing while no dialog is showing.
	 */
	public static void setInfo(int progress, int errorCode,boolean isStart) {
		if (mFragmentExportProgressDialog != null) {
			mFragmentExportProgressDialog.setInfo(
					progress,
					mFragmentExportProgressDialog.getActivity().getResources().getString ( ErrorCode.parseCode(errorCode)),
					isStart, mExportDataType, mVideoFileSize, mBlackboxFileSize);
		}
	}

	/**
	 * Dismisses the dialog and creates a notification that uses the task id as both notification
	 * id and task id, with this fragment as its callback.
	 */
	public void showNotification(int notificationId, DownloadType downloadType) {
		hideExportProgressDialog();
		NotificationManager notificationManager = (NotificationManager) getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotifyManager.createNofity(notificationManager, notificationId,
				notificationId, getActivity().getApplicationContext(), this,
				mExportDataType, mVideoFileSize, mBlackboxFileSize, downloadType);
	}

	/**
	 * Requests a main-stream backup for the stored range and export channels. Only for the
	 * NOTIFIACTION panel, and only when a task id came back, is the notification recreated for it.
	 */
	@Override
	public void exportSubStreamVideo(ShowPanel showPanel, int notificationId) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String startTime = format.format(mStartDate);
		String endTime = format.format(mEndDate);
		backupPlaybackVideoBiz.backup(mExportChannels,
				StreamType.MAIN_STREAM_TYPE.get(), startTime, endTime,
				mTaskId, mExportDataType);
		if (showPanel == ShowPanel.NOTIFIACTION && mTaskId[0] != -1) {
			NotifyManager.createNofity(null, notificationId, mTaskId[0],null, null, null, 0, 0, DownloadType.BLACKBOX);
		}
	}

	/**
	 * Exports the black box for the stored range; the notification is updated only for the
	 * NOTIFIACTION panel and a valid task id.
	 */
	@Override
	public void exportBlackbox(ShowPanel showPanel, int notificationId) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		String startTime = format.format(mStartDate);
		String endTime = format.format(mEndDate);
		int taskId = onExportBlackbox(startTime, endTime, mExportDataType);
		if (showPanel == ShowPanel.NOTIFIACTION && taskId != -1) {
			NotifyManager.createNofity(null, notificationId, taskId,
					null, null, null, 0, 0, DownloadType.BLACKBOX);
		}
	}

	@Override
	public int cancelBackupTask(int taskId) {
		return backupPlaybackVideoBiz.cancelBackup(taskId);
	}

	/**
	 * The backup flag lives in MyApp, so it is shared beyond this fragment.
	 */
	@Override
	public boolean getHasBackupTask() {
		return MyApp.newInstance().isHasBackupTask();
	}

	@Override
	public void setHasBackupTask(boolean hasBackupTask) {
		MyApp.newInstance().setHasBackupTask(hasBackupTask);
	}

	/**
	 * Updates for any task other than the current one are ignored; after restoreInitState the id
	 * is -1, so later updates for a finished task are dropped too.
	 */
	public static void updateLabelStatus(TaskEntity intentTask) {
		if (intentTask.getTaskId() == mTaskId[0]) {
			updateLabelStatus(intentTask.getProgress(),
					intentTask.getErrorCode());
		}
	}

	public static void updateLabelStatus(int progress, int errorCode) {
		LogManager.d(TAG, "updateLabelStatus("+progress+","+errorCode+")");
		// Codes other than 0 and 88 end the task as failed. Otherwise progress is shown, and the
		// state is reset once it reaches 100: progress 100 with code 0 resets first and then
		// reports 100 as running.
		if ((errorCode != 0)&&(errorCode != 88)) {
			FragmentPlaybackAlarm.setInfo(progress, errorCode, false);
			restoreInitState();
		} else {
			if (progress >= COMPLETE_PROGRESS) {
				restoreInitState();
			}
			FragmentPlaybackAlarm.setInfo(progress, errorCode, true);
		}
		LogManager.d(TAG, "updateLabelStatus(void)");
	}

	/**
	 * Drops the task from TaskManager and returns the static id and progress to their idle values.
	 */
	public static void restoreInitState() {
		TaskManager.removeTask(mTaskId[0]);
		FragmentPlaybackAlarm.mTaskId[0] = FragmentPlaybackAlarm.NO_TASK;
		mCurrentBackupProgress = 0;
	}
	@Override
	public void onDestroy() {
		LogManager.d(TAG, "onDestroy()");
		super.onDestroy();
			// Later task callbacks check this flag before touching the activity.
			isDestroy = true;
		}

	@Override
	public void onDestroyView() {
		LogManager.d(TAG, "onDestroyView()");
		super.onDestroyView();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
			// The cast throws ClassCastException if the host activity is not a MainActivity.
			mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
			// Cleared so a task finishing after detach skips its UI work.
			mMainActivity = null;
	}
	
	public void setParentFragment(FragmentPlayback fragmentPlayback) {
		mFragmentPlayback = fragmentPlayback;
	}

	/**
	 * Copies the vehicle's company name and vehicle number into MyApp.
	 */
	@Override
	public int receiveVehicleInfo(VehicleInfo vehicleInfo) {
		MyApp.newInstance().setCompanyName(vehicleInfo.CN);
		MyApp.newInstance().setVehicleNumber(vehicleInfo.VN);
		return 0;
	}

	/**
	 * This and each remaining listener callback ignore their data and return 0.
	 */
	@Override
	public int receiveSessionInfo(int sessionState, int connectionID,
			String customID) {
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo info) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int result) {
		return 0;
	}

	@Override
	public int receiveBlackBoxGpsFrame(int result,
			BlackBoxGpsFrame[] blackBoxGpsFrames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int result,
			BlackBoxAccelFrame[] blackBoxAccelFrames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int result,
			BlackBoxStateFrame[] blackBoxStateFrames) {
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo g) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int result,
			BlackBoxAlarmFrame[] blackBoxAlarmFrames) {
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo accelInfo) {
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int chnId, String[] ConfigInfo) {
		return 0;
	}

	@Override
	public int receiveParameter(String ConfigInfo, String UrlKey) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] ioinfos, AccInfo AccInfo,
			PluseInfo PluseInfo) {
		return 0;
	}

	/**
	 * Frame data is ignored; the memory value is not read.
	 */
	@Override
	public int receiveFrameData(int type, int channel, int left, int length,
			int time, long mem) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo PunchCardInfo) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String URL, int seed, String capture) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int status,int event,int chn) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info info) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo info) {
		return 0;
	}

	/**
	 * The byte buffer and its length are not read.
	 */
	@Override
	public int receiveTransData(byte[] data, int len) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo info) {
		return 0;
	}
	
	@Override
	public int receiveSensorInfo(SensorInfo info) {
		return 0;
	}

}
