/*
 * Shows one month as a grid of 42 day buttons, marks the days that have recorded video, and lets
 * the user pick storage type, year and month with spinners. At the end of onCreateView a
 * CalendarAsyncTask queries the timeline for main, sub and phone streams on a background executor.
 * It builds ascending year, month and day TreeMaps: an HDD map (sub and main merged) and an SD map
 * (phone). onPostExecute stores the result, passes it to the parent FragmentPlayback and calls
 * refreshCalender(REFRESH_TYPE_HDD), which refills the spinners from the map keys, picks the day
 * map and calls fillCalendar to draw the grid. Spinner changes and day taps update mYear, mMonth,
 * mDay and mStorageType and forward them to the parent, which is set through setParentFragment and
 * may be null.
 */
package com.valrivio.mdvr.direct.fragment.playback;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.ixnovia.net.CalendarData;
import com.valrivio.mdvr.direct.MainActivity;
import com.valrivio.mdvr.direct.MyApp;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.VideoInfoDayEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoMonthEntity;
import com.valrivio.mdvr.direct.entity.VideoInfoYearEntity;
import com.valrivio.mdvr.direct.timeline.ITimelineBiz;
import com.valrivio.mdvr.direct.timeline.TimelineImpl;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StorageType;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.view.ButtonOfDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;

public class FragmentPlaybackCalendar extends Fragment implements
		View.OnClickListener {

	/**
	 * Argument keys written by newInstance and read back in onCreate; the storage type uses the
	 * literal key "storageType" instead of a constant.
	 */
	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";
	private static final String ARG_DAY = "day";

	/***************** DEBUG ********************/
	private static final String TAG = "FragmentPlaybackCalendar";
	/**
	 * Gates the verbose lifecycle and query logging; some LogManager.d calls log whatever its
	 * value.
	 */
	private static boolean DEBUG = true;

	/**
	 * Used only to find the length of the month before the shown one, which numbers the leading
	 * grey cells.
	 */
	private Calendar mPreMonthCalendar;
	/**
	 * After setCalendar, positioned on day 1 of the month being shown; fillCalendar logs its date.
	 */
	private Calendar mCalendar;

	private ArrayAdapter<String> mYearAdapter;
	private ArrayAdapter<String> mMonthAdapter;

	/**
	 * Month names from R.array.logs_month, indexed by the 0-based month; the data maps use 1-based
	 * keys, so refreshCalender reads mMonths[_month - 1].
	 */
	private String[] mMonths;

	private Spinner mYearSpinner;
	private Spinner mMonthSpinner;

	/**
	 * Parent that receives every date and storage change; every use is guarded by a null check.
	 */
	public FragmentPlayback mFragmentPlayback;
	
	/**
	 * Used only as a Handler source for posting the delayed isInit change in onPostExecute.
	 */
	private View mLoadingView;

	/***************** DATA ********************/
	private int mStorageType;

	/***************** VIEW ********************/
	private Spinner mStorageTypeSpinner;

	/***************** ASYNCTASK ********************/
	private CalendarAsyncTask mCalendarAsyncTask;

	/**
	 * Refresh modes for refreshCalender: HDD rebuilds both spinners from the chosen storage map,
	 * YEAR rebuilds the months for mYear, MONTH only swaps the day map, and DAY matches no branch,
	 * so it just redraws the grid with the current day map.
	 */
	private static final int REFRESH_TYPE_HDD = 1;
	private static final int REFRESH_TYPE_YEAR = 2;
	private static final int REFRESH_TYPE_MONTH = 3;
	private static final int REFRESH_TYPE_DAY = 4;

	/***************** DATAS ********************/
	private int mYear;
	/**
	 * 0-based month as in Calendar.MONTH; the map lookups add 1 to it, for example mMonth 2
	 * (March) reads key 3.
	 */
	private int mMonth;
	private int mDay;
	/**
	 * Calendar.DAY_OF_WEEK of day 1, from 1 (Sunday) to 7; day d is drawn in button d + mWeek - 2,
	 * so the 1st falls in button 3 when it is a Wednesday (4).
	 */
	private int mWeek;
	/**
	 * Number of days in the shown month; with mWeek this decides where the trailing next-month
	 * cells begin.
	 */
	private int mLastDay;
	private int mPreMonthLastDay;

	/**
	 * Six rows of seven cells; the largest offset needed is mWeek 7 plus 31 days, which fills
	 * cells 0 to 36.
	 */
	private final int DEFAULT_DAYS = 42;

	/**
	 * Index i must match the view id calendar_no{i}; fillCalendar addresses cells only by index.
	 */
	private ButtonOfDate[] mDateButton = new ButtonOfDate[DEFAULT_DAYS];

	/**
	 * Formats dates for logging and for the "yyyy-MM-dd" string that onClick passes to the parent.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private ITimelineBiz mTimelineImpl = new TimelineImpl();

	private MainActivity mMainActivity;

	/**
	 * Stays false until 200 ms after the first onPostExecute; until then the spinner listeners
	 * update fields and the month layout but do not call refreshCalender.
	 */
	private boolean isInit = false;

	/**
	 * Latest query result; refreshCalender(REFRESH_TYPE_HDD) reads its HDD or SD years map.
	 */
	private VideoInfoEntity mVideoInfoEntity;

	/**
	 * Years map for the selected storage; the YEAR and MONTH refreshes look up mYear in it.
	 */
	private Map<Integer, VideoInfoYearEntity> mVideoInfoYearsMap = null;
	/**
	 * Day map for the shown month, handed to fillCalendar; null draws a month without marks.
	 */
	private Map<Integer, VideoInfoDayEntity> mVideoInfoDaysMap = null;

	/**
	 * Set in onDestroy; CalendarAsyncTask checks it before showing the loading dialog and before
	 * using a result.
	 */
	private boolean isDestroy = false;

	/**
	 * month is 0-based because onCreate passes it to Calendar.set and uses it to index mMonths.
	 */
	public static FragmentPlaybackCalendar newInstance(int year, int month,
			int day, int storageType) {
		FragmentPlaybackCalendar fragmentPlaybackCalendar = new FragmentPlaybackCalendar();

		Bundle data = new Bundle();
		data.putInt(ARG_YEAR, year);
		data.putInt(ARG_MONTH, month);
		data.putInt(ARG_DAY, day);
		data.putInt("storageType", storageType);

		fragmentPlaybackCalendar.setArguments(data);

		return fragmentPlaybackCalendar;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (DEBUG) {
			LogManager.v(TAG, "onCreate()");
		}
		super.onCreate(savedInstanceState);

		// Without arguments the fields stay 0; the lenient Calendar.set(0, 0, 0) then rolls day 0
		// back to the last day of the previous month.
		if (getArguments() != null) {
			mYear = getArguments().getInt(ARG_YEAR);
			mMonth = getArguments().getInt(ARG_MONTH);
			mDay = getArguments().getInt(ARG_DAY);

			mStorageType = getArguments().getInt("storageType");
		}
		mMonths = getResources().getStringArray(R.array.logs_month);
		mCalendar = Calendar.getInstance();

		// Starts at the current time; onCreateView steps it back one month from today, and
		// setCalendar later re-bases it on the shown month.
		mPreMonthCalendar = Calendar.getInstance();

		// Keeps the current time of day; only year, month and day are replaced.
		mCalendar.set(mYear, mMonth, mDay);

		LogManager.d(TAG, mDateFormat.format(mCalendar.getTime()));

		LogManager.d(TAG, "mStorageType=" + mStorageType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (DEBUG) {
			LogManager.v(TAG, "onCreateView()");
		}
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated without a parent, so the layout root's own layout params are not applied.
		View view = inflater.inflate(R.layout.device_playback_calendar, null);

		/** 初始化视频类型资源管理 */
		mStorageTypeSpinner = (Spinner) view
				.findViewById(R.id.playback_calendar_video_storage_type_spinner);

		// mMainActivity is set in onAttach, which the framework calls before onCreateView.
		ArrayAdapter<String> storgeTypeAdapter = new ArrayAdapter<String>(
				mMainActivity, R.layout.spinner_item);

		String[] storgeTypes = getResources().getStringArray(R.array.storge_type);

		// 渠道 3 不显示第一个存储类型
		final int storageOffset = new MyApp().getChannel() == 3 ? 1 : 0;
		// Label 0 is added only when storageOffset is 0; all other labels are always added in
		// order.
		for (int i = 0; i < storgeTypes.length; i++) {
			if(i==0){
				if(storageOffset == 0){
					storgeTypeAdapter.add(storgeTypes[i]);
				}
			}else
				storgeTypeAdapter.add(storgeTypes[i]);
		}

		storgeTypeAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mStorageTypeSpinner.setAdapter(storgeTypeAdapter);

		// Label 0 is HDD and any other storage selects label 1; spinner positions are the labels
		// shifted by storageOffset, and the listener below maps the positions back the same way.
		if (mStorageType == StorageType.HDD_TYPE.get() && storageOffset == 0) {
			mStorageTypeSpinner.setSelection(0, true);
		} else {
			// With offset 1 the first position holds label 1, so 1 - 1 = 0 selects it; with offset
			// 0 it selects position 1.
			mStorageTypeSpinner.setSelection(1 - storageOffset, true);
		}

		// The listener may also run for the initial selection; queryCalendar then cancels the task
		// started at the end of onCreateView and starts a new one.
		mStorageTypeSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Labels above 1 leave mStorageType unchanged but still start a new query.
						if (position + storageOffset == 0) {
							mStorageType = StorageType.HDD_TYPE.get();
						} else if (position + storageOffset == 1) {
							mStorageType = StorageType.SD_TYPE.get();
						}
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setStorageType(mStorageType);
						}

						// A new query always runs; when isInit is true the grid is also redrawn at
						// once from the previous mVideoInfoEntity, and onPostExecute redraws it
						// again when the new result arrives.
						queryCalendar();
						if(isInit){
							refreshCalender(REFRESH_TYPE_HDD);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}

				});

		/** 初始化年份列表 */
		mYearSpinner = (Spinner) view
				.findViewById(R.id.playback_calendar_year_spinner);

		mYearAdapter = new ArrayAdapter<String>(this.mMainActivity,
				R.layout.spinner_item);
		// Holds only the argument year until refreshCalender replaces the entries with the years
		// that have video.
		mYearAdapter.add(String.valueOf(mYear));
		mYearAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mYearSpinner.setAdapter(mYearAdapter);
		mYearSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The entries are decimal year strings written by this class, so Integer.valueOf
				// can parse them.
				String yearStr = (String) mYearSpinner.getSelectedItem();

				mYear = Integer.valueOf(yearStr);

				if (mFragmentPlayback != null) {
					mFragmentPlayback.setYear(mYear);
				}

				LogManager.d(TAG, "mYear=" + mYear);
				// Recomputes mWeek and mLastDay for the new year; the grid itself is redrawn only
				// by refreshCalender.
				setCalendar();
				if(isInit){
					refreshCalender(REFRESH_TYPE_YEAR);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		/** 初始化月份列表 */
		mMonthSpinner = (Spinner) view
				.findViewById(R.id.playback_calendar_month_spinner);

		mMonthAdapter = new ArrayAdapter<String>(this.mMainActivity,
				R.layout.spinner_item);
		// mMonth must be within 0 to the array length minus 1, or this index throws.
		mMonthAdapter.add(mMonths[mMonth]);
		mMonthAdapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mMonthSpinner.setAdapter(mMonthAdapter);
		mMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String monthStr = (String) mMonthSpinner.getSelectedItem();

				// Finds the index by comparing names, so the month names must be distinct; with no
				// match mMonth keeps its old value.
				for (int i = 0; i < mMonths.length; i++) {
					if (mMonths[i].equals(monthStr)) {
						mMonth = i;
						break;
					}
				}

				if (mFragmentPlayback != null) {
					mFragmentPlayback.setMonth(mMonth);
				}
				LogManager.d(TAG, "monthStr=" + monthStr + " mMonth=" + mMonth);
				setCalendar();
				if(isInit){
					refreshCalender(REFRESH_TYPE_MONTH);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
		
		mLoadingView = view.findViewById(R.id.calendar_progressBar);

		/** 初始化日期列表 */

		// Bind View--click buttons
		mDateButton[0] = (ButtonOfDate) view.findViewById(R.id.calendar_no0);
		// The 42 buttons must exist in device_playback_calendar, or a cast or a later
		// setOnClickListener call fails.
		mDateButton[1] = (ButtonOfDate) view.findViewById(R.id.calendar_no1);
		mDateButton[2] = (ButtonOfDate) view.findViewById(R.id.calendar_no2);
		mDateButton[3] = (ButtonOfDate) view.findViewById(R.id.calendar_no3);
		mDateButton[4] = (ButtonOfDate) view.findViewById(R.id.calendar_no4);
		mDateButton[5] = (ButtonOfDate) view.findViewById(R.id.calendar_no5);
		mDateButton[6] = (ButtonOfDate) view.findViewById(R.id.calendar_no6);
		mDateButton[7] = (ButtonOfDate) view.findViewById(R.id.calendar_no7);
		mDateButton[8] = (ButtonOfDate) view.findViewById(R.id.calendar_no8);
		mDateButton[9] = (ButtonOfDate) view.findViewById(R.id.calendar_no9);
		mDateButton[10] = (ButtonOfDate) view.findViewById(R.id.calendar_no10);
		mDateButton[11] = (ButtonOfDate) view.findViewById(R.id.calendar_no11);
		mDateButton[12] = (ButtonOfDate) view.findViewById(R.id.calendar_no12);
		mDateButton[13] = (ButtonOfDate) view.findViewById(R.id.calendar_no13);
		mDateButton[14] = (ButtonOfDate) view.findViewById(R.id.calendar_no14);
		mDateButton[15] = (ButtonOfDate) view.findViewById(R.id.calendar_no15);
		mDateButton[16] = (ButtonOfDate) view.findViewById(R.id.calendar_no16);
		mDateButton[17] = (ButtonOfDate) view.findViewById(R.id.calendar_no17);
		mDateButton[18] = (ButtonOfDate) view.findViewById(R.id.calendar_no18);
		mDateButton[19] = (ButtonOfDate) view.findViewById(R.id.calendar_no19);
		mDateButton[20] = (ButtonOfDate) view.findViewById(R.id.calendar_no20);
		mDateButton[21] = (ButtonOfDate) view.findViewById(R.id.calendar_no21);
		mDateButton[22] = (ButtonOfDate) view.findViewById(R.id.calendar_no22);
		mDateButton[23] = (ButtonOfDate) view.findViewById(R.id.calendar_no23);
		mDateButton[24] = (ButtonOfDate) view.findViewById(R.id.calendar_no24);
		mDateButton[25] = (ButtonOfDate) view.findViewById(R.id.calendar_no25);
		mDateButton[26] = (ButtonOfDate) view.findViewById(R.id.calendar_no26);
		mDateButton[27] = (ButtonOfDate) view.findViewById(R.id.calendar_no27);
		mDateButton[28] = (ButtonOfDate) view.findViewById(R.id.calendar_no28);
		mDateButton[29] = (ButtonOfDate) view.findViewById(R.id.calendar_no29);
		mDateButton[30] = (ButtonOfDate) view.findViewById(R.id.calendar_no30);
		mDateButton[31] = (ButtonOfDate) view.findViewById(R.id.calendar_no31);
		mDateButton[32] = (ButtonOfDate) view.findViewById(R.id.calendar_no32);
		mDateButton[33] = (ButtonOfDate) view.findViewById(R.id.calendar_no33);
		mDateButton[34] = (ButtonOfDate) view.findViewById(R.id.calendar_no34);
		mDateButton[35] = (ButtonOfDate) view.findViewById(R.id.calendar_no35);
		mDateButton[36] = (ButtonOfDate) view.findViewById(R.id.calendar_no36);
		mDateButton[37] = (ButtonOfDate) view.findViewById(R.id.calendar_no37);
		mDateButton[38] = (ButtonOfDate) view.findViewById(R.id.calendar_no38);
		mDateButton[39] = (ButtonOfDate) view.findViewById(R.id.calendar_no39);
		mDateButton[40] = (ButtonOfDate) view.findViewById(R.id.calendar_no40);
		mDateButton[41] = (ButtonOfDate) view.findViewById(R.id.calendar_no41);

		// 设置本月最后一天
		mCalendar.add(Calendar.MONTH, 1);
		// Moves to day 1 of the next month and steps back one day to reach the last day; for
		// example February 2024 gives March 1, then February 29, so mLastDay is 29.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);
		mLastDay = mCalendar.get(Calendar.DATE);
		// Returns to day 1 of the shown month so that DAY_OF_WEEK gives the weekday of the 1st.
		mCalendar.set(Calendar.DAY_OF_MONTH, 1);
		// 设置本月的第一天是星期几
		mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

		// Based on the current date, not the argument month; setCalendar re-bases it before later
		// redraws.
		mPreMonthCalendar.add(Calendar.MONTH, -1);
		mPreMonthLastDay = mPreMonthCalendar.getActualMaximum(Calendar.DATE);

		// 设置日期点击事件
		for (int i = 0; i < DEFAULT_DAYS; i++) {
			// Every cell routes to onClick, which acts only on cells tagged true by fillCalendar.
			mDateButton[i].setOnClickListener(this);
		}

		// The grid is drawn blank here, and days are marked only after the task's onPostExecute.
		queryCalendar();

		return view;
	}

	/**
	 * Recomputes the month layout for mYear and mMonth, built from its day 1 (a later day, such as
	 * the 31st, would roll into the next month). mWeek is the weekday of the 1st. The previous-month
	 * calendar is set separately and supplies the dates for the leading grey cells.
	 */
	public void setCalendar() {
		LogManager.d(TAG, "mYear=" + mYear + ",mMonth=" + mMonth + ",mDay"
				+ mDay);
		mCalendar.set(mYear, mMonth, 1);

		// The month is already on day 1, so getActualMaximum reports that month's own length.
		mLastDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		mCalendar.set(Calendar.DAY_OF_MONTH, 1);

		// 设置本月的第一天是星期几
		mWeek = mCalendar.get(Calendar.DAY_OF_WEEK);

		// 前一个月
		mPreMonthCalendar.set(mYear, mMonth, 1);
		mPreMonthCalendar.add(Calendar.MONTH, -1);

		// For example a shown March 2024 makes this February 2024, so mPreMonthLastDay is 29.
		mPreMonthLastDay = mPreMonthCalendar
				.getActualMaximum(Calendar.DAY_OF_MONTH);

		if (DEBUG) {
			LogManager.d(TAG, "date=" + mDateFormat.format(mCalendar.getTime()));
			LogManager.d(TAG, "mPreMonthCalendar="
					+ mDateFormat.format(mPreMonthCalendar.getTime()));
			LogManager.d(TAG, "mPreMonthLastDay=" + mPreMonthLastDay + " day");

		}
	}

	/**
	 * Blanks the grid, cancels any running query with interruption allowed, and starts a new one
	 * for mYear on BaseBiz's shared executor; a cancelled AsyncTask does not call onPostExecute,
	 * so a replaced result never reaches refreshCalender.
	 */
	public void queryCalendar() {
		LogManager.d(TAG, "queryCalendar()");
		fillCalendar(null);
		if (mCalendarAsyncTask != null) {
			mCalendarAsyncTask.cancel(true);
			mCalendarAsyncTask = null;
		}

		mCalendarAsyncTask = new CalendarAsyncTask();
		// 异步任务查询日历
		mCalendarAsyncTask.executeOnExecutor(
				BaseBiz.getMultiExe(),
				new Integer[] { mYear });
	}

	/**
	 * Rebuilds the spinner contents and the day map from mVideoInfoEntity for the given mode, then
	 * always ends with fillCalendar(mVideoInfoDaysMap), so each mode finishes with a drawn grid.
	 */
	public void refreshCalender(int refreshType) {
		if (refreshType == REFRESH_TYPE_HDD) {
			// Both adapters are cleared before refilling; with an unknown storage type or a null
			// map they stay empty and the grid shows no marks.
			mYearAdapter.clear();
			mMonthAdapter.clear();
			fillCalendar(null);

			mVideoInfoYearsMap = null;
			mVideoInfoDaysMap = null;

			if (mStorageType == StorageType.HDD_TYPE.get()) {
				// Requires mVideoInfoEntity to be set, which onPostExecute does before its first
				// call with this mode.
				mVideoInfoYearsMap = mVideoInfoEntity.getHddVideoInfoYearsMap();
			} else if (mStorageType == StorageType.SD_TYPE.get()) {
				mVideoInfoYearsMap = mVideoInfoEntity.getSdVideoInfoYearsMap();
			}
			// Keys come in ascending TreeMap order; the first key is always selected, and a later
			// key is selected only if it equals mYear. With keys 2022, 2023, 2024 and mYear 2023
			// the result is 2023; with mYear 2020 it stays on 2022.
			int year = -1;
			if (mVideoInfoYearsMap != null) {
				int i = 0;
				for (Map.Entry<Integer, VideoInfoYearEntity> entry : mVideoInfoYearsMap
						.entrySet()) {
					int _year = entry.getKey();

					mYearAdapter.add(String.valueOf(_year));
					i++;

					if (year != -1) {
						if (_year != mYear) {
							continue;
						}
					}
					// The position is i - 1 because i was already incremented for the key just
					// added.
					mYearSpinner.setSelection(i - 1, true);
					year = _year;

				}
				if (year != -1) {
					// Moves to the chosen year and re-lays out the grid only when the data lacks
					// the current year.
					if (year != mYear) {
						mYear = year;
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setYear(mYear);
						}
						setCalendar();
					}

					VideoInfoYearEntity videoInfoYearEntity = mVideoInfoYearsMap
							.get(year);
					if (videoInfoYearEntity != null) {
						Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
								.getVideoInfoMonthsMap();
						// Same rule for months: keys are 1-based and compared with mMonth + 1, so
						// the current month is kept when present, otherwise the earliest month
						// with video. Keys must be 1 to 12 to index mMonths.
						int month = -1;
						int j = 0;
						for (Map.Entry<Integer, VideoInfoMonthEntity> entry : videoInfoMonthsMap
								.entrySet()) {
							int _month = entry.getKey();
							LogManager.d(TAG, "mMonth=" + mMonth + " month="
									+ _month);
							mMonthAdapter.add(mMonths[_month - 1]);

							j++;
							if (month != -1) {
								if (_month != mMonth + 1) {
									continue;
								}
							}
							mMonthSpinner.setSelection(j - 1, true);
							month = _month;
						}
						if (month != -1) {
							// Converts the 1-based key back to 0-based and always re-lays out the
							// grid for it.
							mMonth = month - 1;
							if (mFragmentPlayback != null) {
								mFragmentPlayback.setMonth(mMonth);
							}
							setCalendar();

							VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
									.get(month);

							mVideoInfoDaysMap = videoInfoMonthEntity
									.getVideoInfoDaysMap();
						}
					}
				}

			}
			// The adapters were changed directly, so the spinners are told to redraw.
			mYearAdapter.notifyDataSetChanged();
			mMonthAdapter.notifyDataSetChanged();
		} else if (refreshType == REFRESH_TYPE_YEAR) {
			// Keeps the year list and rebuilds only the months of the newly chosen mYear, using
			// the map loaded by the last HDD refresh.
			mMonthAdapter.clear();

			fillCalendar(null);
			mVideoInfoDaysMap = null;
			VideoInfoYearEntity videoInfoYearEntity = mVideoInfoYearsMap
					.get(mYear);
			if (videoInfoYearEntity != null) {
				Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
						.getVideoInfoMonthsMap();
				int month = -1;
				int j = 0;
				for (Map.Entry<Integer, VideoInfoMonthEntity> entry : videoInfoMonthsMap
						.entrySet()) {
					int _month = entry.getKey();
					LogManager.d(TAG, "mMonth=" + mMonth + " month=" + _month);
					mMonthAdapter.add(mMonths[_month - 1]);
					j++;
					if (month != -1) {
						if (_month != mMonth + 1) {
							continue;
						}
					}
					mMonthSpinner.setSelection(j - 1, true);
					month = _month;
				}
				// month is the chosen 1-based key; the day map is then taken from that key.
				if (month != -1) {
					if (month != mMonth) {
						mMonth = month - 1;
						if (mFragmentPlayback != null) {
							mFragmentPlayback.setMonth(mMonth);
						}
						setCalendar();
					}

					VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
							.get(month);
					mVideoInfoDaysMap = videoInfoMonthEntity
							.getVideoInfoDaysMap();
				}
			}
			mMonthAdapter.notifyDataSetChanged();
		} else if (refreshType == REFRESH_TYPE_MONTH) {
			// Looks up mYear and mMonth + 1 directly and needs both to be present; the month
			// spinner lists only month keys from this map.
			fillCalendar(null);
			mVideoInfoDaysMap = null;

			VideoInfoYearEntity videoInfoYearEntity = mVideoInfoYearsMap
					.get(mYear);
			Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
					.getVideoInfoMonthsMap();

			VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
					.get(mMonth + 1);

			mVideoInfoDaysMap = videoInfoMonthEntity.getVideoInfoDaysMap();
		}

		// For REFRESH_TYPE_DAY no branch above runs, so this only redraws the current month, which
		// clears cell selection and re-marks today.
		fillCalendar(mVideoInfoDaysMap);
	}

	/**
	 * Resets all 42 cells to blank, faded and unclickable, then writes day numbers from offset
	 * mWeek - 1. Days found in the map get a background by videoType and a true tag. Leading cells
	 * take grey numbers from the previous month and trailing cells count from 1. A null map draws
	 * plain numbers only.
	 */
	public void fillCalendar(Map<Integer, VideoInfoDayEntity> videoInfoDaysMap) {
		if (DEBUG) {
			LogManager.d(TAG,
					"fillCalendar()" + mDateFormat.format(mCalendar.getTime()));
		}

		for (int i = 0; i < DEFAULT_DAYS; i++) {
			mDateButton[i].setText("");
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_half_transparent));
			mDateButton[i].setTag(false);
			mDateButton[i].setBackgroundResource(R.color.transparent);
			mDateButton[i].setVideoType(0);
			mDateButton[i].setSelected(false);
		}

		// i is the 0-based day, so map keys are i + 1 and the cell is i + mWeek - 1.
		for (int i = 0; i < mLastDay; i += 1) {
			if (videoInfoDaysMap != null) {
				VideoInfoDayEntity videoInfoDayEntity = videoInfoDaysMap
						.get(i + 1);
				if (videoInfoDayEntity != null) {

					// Types 2, 3 and 1 each get their own background selector; any other value
					// keeps the transparent background but still makes the cell clickable.
					if (videoInfoDayEntity.videoType == 2) {
						mDateButton[i + mWeek - 1]
								.setBackgroundResource(R.drawable.shape_calendar_main_selector);
					} else if (videoInfoDayEntity.videoType == 3) {
						mDateButton[i + mWeek - 1]
								.setBackgroundResource(R.drawable.shape_calendar_alarm_selector);
					} else if (videoInfoDayEntity.videoType == 1) {
						mDateButton[i + mWeek - 1]
								.setBackgroundResource(R.drawable.shape_calendar_subonly_selector);
					}

					// Time.month is 0-based like mMonth, so today's cell is highlighted only when
					// today has video.
					Time timeNow = new Time();
					timeNow.setToNow();

					int year_now = timeNow.year;
					int month_now = timeNow.month;
					int day_now = timeNow.monthDay;

					if (year_now == mYear && month_now == mMonth
							&& i + 1 == day_now) {
						mDateButton[i + mWeek - 1].setSelected(true);
					}

					// The tag marks the cell as clickable; onClick casts it to Boolean and checks
					// it.
					mDateButton[i + mWeek - 1].setTag(true);
				}
			}
			// Every day of the month gets its number, whether or not it has video.
			mDateButton[i + mWeek - 1].setText(String.valueOf((i) + 1));
		}
		// Counts back from mPreMonthLastDay; with mWeek 4 and a 29-day previous month, cells 2, 1
		// and 0 show 29, 28 and 27.
		for (int i = mWeek - 2; i > -1; i -= 1) {
			mDateButton[i].setText(String.valueOf((mPreMonthLastDay + i)
					- (mWeek - 2)));
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_calendar_disable_color));
		}
		// With mWeek 4 and mLastDay 31 the trailing cells start at index 34 and show 1 to 8.
		for (int i = mWeek - 1 + mLastDay; i < DEFAULT_DAYS; i += 1) {
			mDateButton[i].setText(String.valueOf(i
					- (mWeek - 1 + mLastDay) + 1));
			mDateButton[i].setTextColor(getResources().getColor(
					R.color.text_calendar_disable_color));
		}

		if (DEBUG) {
			LogManager.d(TAG, "fillCalendar(void)");
		}
	}

	@Override
	public void onClick(View v) {
		// Only cells whose tag is true act, which fillCalendar sets only for days of the shown
		// month that have video, so the button text is always a day of mMonth.
		switch (v.getId()) {
			case R.id.calendar_no0:
			case R.id.calendar_no1:
			case R.id.calendar_no2:
			case R.id.calendar_no3:
			case R.id.calendar_no4:
			case R.id.calendar_no5:
			case R.id.calendar_no6:
			case R.id.calendar_no7:
			case R.id.calendar_no8:
			case R.id.calendar_no9:
			case R.id.calendar_no10:
			case R.id.calendar_no11:
			case R.id.calendar_no12:
			case R.id.calendar_no13:
			case R.id.calendar_no14:
			case R.id.calendar_no15:
			case R.id.calendar_no16:
			case R.id.calendar_no17:
			case R.id.calendar_no18:
			case R.id.calendar_no19:
			case R.id.calendar_no20:
			case R.id.calendar_no21:
			case R.id.calendar_no22:
			case R.id.calendar_no23:
			case R.id.calendar_no24:
			case R.id.calendar_no25:
			case R.id.calendar_no26:
			case R.id.calendar_no27:
			case R.id.calendar_no28:
			case R.id.calendar_no29:
			case R.id.calendar_no30:
			case R.id.calendar_no31:
			case R.id.calendar_no32:
			case R.id.calendar_no33:
			case R.id.calendar_no34:
			case R.id.calendar_no35:
			case R.id.calendar_no36:
			case R.id.calendar_no37:
			case R.id.calendar_no38:
			case R.id.calendar_no39:
			case R.id.calendar_no40:
			case R.id.calendar_no41:
				Button button = (Button) v;

				boolean isSelectable = (Boolean) v.getTag();

				if (isSelectable) {
					mDay = Integer.valueOf(button.getText().toString());

					Calendar cal = Calendar.getInstance();
					// Calendar.set keeps the current time of day; only the formatted date is used.
					cal.set(mYear, mMonth, mDay);

					String date = mDateFormat.format(cal.getTime());
					LogManager.d(TAG, "date=" + date);

					refreshCalender(REFRESH_TYPE_DAY);

					// The parent receives the date string and its parts before showPlaybackPreview
					// is called.
					if (mFragmentPlayback != null) {
						mFragmentPlayback.setDate(date);
						mFragmentPlayback.setYear(mYear);
						mFragmentPlayback.setMonth(mMonth);
						mFragmentPlayback.setDay(mDay);
						mFragmentPlayback.showPlaybackPreview();
					}
				}
				break;
		}
	}

	@Override
	public void onAttach(Activity activity) {
		if (DEBUG) {
			LogManager.v(TAG, "onAttach()");
		}
		super.onAttach(activity);
		// Assumes the host is a MainActivity; any other host causes a ClassCastException here.
		mMainActivity = (MainActivity) activity;
	}

	@Override
	public void onResume() {
		if (DEBUG) {
			LogManager.v(TAG, "onResume()");
		}

		super.onResume();
	}

	@Override
	public void onStart() {
		if (DEBUG) {
			LogManager.v(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	public void onPause() {
		if (DEBUG) {
			LogManager.v(TAG, "onPause()");
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		if (DEBUG) {
			LogManager.v(TAG, "onStop()");
		}
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			LogManager.v(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		if (DEBUG) {
			LogManager.v(TAG, "onDestroy()");
		}
		super.onDestroy();
		// Checked by CalendarAsyncTask, which can finish after the fragment is gone.
		isDestroy = true;
	}

	@Override
	public void onDestroyView() {
		if (DEBUG) {
			LogManager.v(TAG, "onDestroyView()");
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		if (DEBUG) {
			LogManager.v(TAG, "onDetach()");
		}
		// Cleared so that onPostExecute can detect a detached fragment together with isDestroy.
		mMainActivity = null;
		super.onDetach();
	}

	public void setParentFragment(FragmentPlayback fragmentPlayback) {
		this.mFragmentPlayback = fragmentPlayback;
	}
	
	/**
	 * Runs the three timeline queries off the UI thread and builds the nested maps; the results
	 * reach the fragment only through onPostExecute.
	 */
	private class CalendarAsyncTask
		extends
			AsyncTask<Integer, Void, VideoInfoEntity> {

		@Override
		protected VideoInfoEntity doInBackground(Integer... params) {

			if (DEBUG) {
				LogManager.d(
						TAG,
						"GETCALENDAR   start doInBackground("
								+ mYear + ")");
			}

			// The main and sub stream queries pass 0 as the last argument and the phone query
			// passes 1; each may return null, which leaves its map empty.
			VideoInfoEntity videoInfoEntity = new VideoInfoEntity();

			// 查询主码流
			CalendarData[] mainStreamArray = mTimelineImpl.searchYear(
					params[0], -1,
					StreamType.MAIN_STREAM_TYPE.get(), 65535, 0);

			LogManager.d(TAG,
					"GETCALENDAR   start doInBackground finish main");

			// 查询子码流
			CalendarData[] subStreamArray = mTimelineImpl.searchYear(
					params[0], -1,
					StreamType.SUB_STREAM_TYPE.get(), 65535, 0);

			LogManager.d(TAG,
					"GETCALENDAR   start doInBackground finish sub");

			// TreeMap keeps years, and the months and days below them, in ascending order, which
			// refreshCalender needs when it selects the earliest entries.
			Map<Integer, VideoInfoYearEntity> hddVideoInfoYearsMap = new TreeMap<Integer, VideoInfoYearEntity>();

			// Each record looks up its year, month and day nodes, creating any that are missing,
			// then puts every level back so that new nodes are linked into their parents.
			if (subStreamArray != null) {
				if (DEBUG) {
					LogManager.d(TAG,
							"GETCALENDAR  subStreamArray.length="
									+ subStreamArray.length);
				}
				CalendarData calendarData;
				for (int i = 0; i < subStreamArray.length; i++) {
					calendarData = subStreamArray[i];
					if (DEBUG) {
						LogManager.d(
								TAG,
								calendarData.nYear + "-"
										+ calendarData.nMonth + "-"
										+ calendarData.nDay + ",property:"
										+ calendarData.Property);
					}
					VideoInfoYearEntity videoInfoYearEntity = hddVideoInfoYearsMap
							.get(calendarData.nYear);
					if (videoInfoYearEntity == null) {
						videoInfoYearEntity = new VideoInfoYearEntity();
						videoInfoYearEntity.setYear(calendarData.nYear);
					}

					Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
							.getVideoInfoMonthsMap();
					if (videoInfoMonthsMap == null) {
						videoInfoMonthsMap = new TreeMap<Integer, VideoInfoMonthEntity>();
					}
					VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
							.get(calendarData.nMonth);
					if (videoInfoMonthEntity == null) {
						videoInfoMonthEntity = new VideoInfoMonthEntity();
						videoInfoMonthEntity.setMonth(calendarData.nMonth);
					}

					Map<Integer, VideoInfoDayEntity> videoInfoDaysMap = videoInfoMonthEntity
							.getVideoInfoDaysMap();
					if (videoInfoDaysMap == null) {
						videoInfoDaysMap = new TreeMap<Integer, VideoInfoDayEntity>();
					}

					VideoInfoDayEntity videoInfoDayEntity;
					videoInfoDayEntity = videoInfoDaysMap.get(calendarData.nDay);
					if (videoInfoDayEntity == null) {
						videoInfoDayEntity = new VideoInfoDayEntity();
						videoInfoDayEntity.day = calendarData.nDay;
					}

					// 3 = 报警录像, 1 = 仅子码流
					if (calendarData.Property == 2
							|| calendarData.Property == 3) {
						videoInfoDayEntity.videoType = 3;
					} else {
						videoInfoDayEntity.videoType = 1;
					}
					videoInfoDaysMap.put(calendarData.nDay,
							videoInfoDayEntity);
					videoInfoMonthEntity
							.setVideoInfoDaysMap(videoInfoDaysMap);
					videoInfoMonthsMap.put(calendarData.nMonth,
							videoInfoMonthEntity);
					videoInfoYearEntity
							.setVideoInfoMonthsMap(videoInfoMonthsMap);

					hddVideoInfoYearsMap.put(calendarData.nYear,
							videoInfoYearEntity);
				}
			}

			// Runs after the sub loop so main records can upgrade its marks: alarm properties set
			// 3, and other main records set 2 unless the day is already 3. A sub-only day (1) with
			// a plain main record becomes 2.
			if (mainStreamArray != null) {
				if (DEBUG) {
					LogManager.d(TAG,
							"GETCALENDAR mainStreamArray.length="
									+ mainStreamArray.length);
				}
				for (int i = 0; i < mainStreamArray.length; i++) {
					CalendarData timeLineDayLogEntity = mainStreamArray[i];
					if (DEBUG) {
						LogManager.d(
								TAG,
								timeLineDayLogEntity.nYear
										+ "-"
										+ timeLineDayLogEntity.nMonth
										+ "-"
										+ timeLineDayLogEntity.nDay
										+ ",property:"
										+ timeLineDayLogEntity.Property);
					}

					VideoInfoYearEntity videoInfoYearEntity = hddVideoInfoYearsMap
							.get(timeLineDayLogEntity.nYear);
					if (videoInfoYearEntity == null) {
						videoInfoYearEntity = new VideoInfoYearEntity();
						videoInfoYearEntity
								.setYear(timeLineDayLogEntity.nYear);
					}

					Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
							.getVideoInfoMonthsMap();
					if (videoInfoMonthsMap == null) {
						videoInfoMonthsMap = new TreeMap<Integer, VideoInfoMonthEntity>();
					}

					VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
							.get(timeLineDayLogEntity.nMonth);
					if (videoInfoMonthEntity == null) {
						videoInfoMonthEntity = new VideoInfoMonthEntity();
						videoInfoMonthEntity
								.setMonth(timeLineDayLogEntity.nMonth);
					}

					Map<Integer, VideoInfoDayEntity> videoInfoDaysMap = videoInfoMonthEntity
							.getVideoInfoDaysMap();
					if (videoInfoDaysMap == null) {
						videoInfoDaysMap = new TreeMap<Integer, VideoInfoDayEntity>();
					}

					VideoInfoDayEntity videoInfoDayEntity = videoInfoDaysMap
							.get(timeLineDayLogEntity.nDay);
					if (videoInfoDayEntity == null) {
						videoInfoDayEntity = new VideoInfoDayEntity();
						videoInfoDayEntity.day = timeLineDayLogEntity.nDay;
					}

					// 报警录像优先于主码流
					if (timeLineDayLogEntity.Property == 2
							|| timeLineDayLogEntity.Property == 3) {
						videoInfoDayEntity.videoType = 3;
					} else {
						if (videoInfoDayEntity.videoType != 3) {
							videoInfoDayEntity.videoType = 2;
						}
					}
					videoInfoDaysMap.put(timeLineDayLogEntity.nDay,
							videoInfoDayEntity);
					videoInfoMonthEntity
							.setVideoInfoDaysMap(videoInfoDaysMap);
					videoInfoMonthsMap.put(timeLineDayLogEntity.nMonth,
							videoInfoMonthEntity);
					videoInfoYearEntity
							.setVideoInfoMonthsMap(videoInfoMonthsMap);

					hddVideoInfoYearsMap.put(timeLineDayLogEntity.nYear,
							videoInfoYearEntity);

				}
			}

			// HDD marks combine sub and main results; the SD map below is built only from the
			// phone stream.
			videoInfoEntity.setHddVideoInfoYearsMap(hddVideoInfoYearsMap);

			// 查询SD卡录像
			CalendarData[] phoneStreamArray = mTimelineImpl.searchYear(
					params[0], -1,
					StreamType.PHONE_STREAM_TYPE.get(), 65535, 1);

			// SD days get only types 3 and 2, and each record overwrites the day's type, so the
			// last record for a day decides its mark.
			Map<Integer, VideoInfoYearEntity> sdVideoInfoYearsMap = new TreeMap<Integer, VideoInfoYearEntity>();
			CalendarData timeLineDayLogEntity;

			if (phoneStreamArray != null) {
				if (DEBUG) {
					LogManager.d(TAG,
							"GETCALENDAR phoneStreamArray.length="
									+ phoneStreamArray.length);
				}
				for (int i = 0; i < phoneStreamArray.length; i++) {
					timeLineDayLogEntity = phoneStreamArray[i];
					if (DEBUG) {
						LogManager.d(
								TAG,
								timeLineDayLogEntity.nYear
										+ "-"
										+ timeLineDayLogEntity.nMonth
										+ "-"
										+ timeLineDayLogEntity.nDay
										+ ",property:"
										+ timeLineDayLogEntity.Property);
					}

					VideoInfoYearEntity videoInfoYearEntity = sdVideoInfoYearsMap
							.get(timeLineDayLogEntity.nYear);
					if (videoInfoYearEntity == null) {
						videoInfoYearEntity = new VideoInfoYearEntity();
						videoInfoYearEntity
								.setYear(timeLineDayLogEntity.nYear);
					}

					Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap = videoInfoYearEntity
							.getVideoInfoMonthsMap();
					if (videoInfoMonthsMap == null) {
						videoInfoMonthsMap = new TreeMap<Integer, VideoInfoMonthEntity>();
					}

					VideoInfoMonthEntity videoInfoMonthEntity = videoInfoMonthsMap
							.get(timeLineDayLogEntity.nMonth);
					if (videoInfoMonthEntity == null) {
						videoInfoMonthEntity = new VideoInfoMonthEntity();
						videoInfoMonthEntity
								.setMonth(timeLineDayLogEntity.nMonth);
					}

					Map<Integer, VideoInfoDayEntity> videoInfoDaysMap = videoInfoMonthEntity
							.getVideoInfoDaysMap();
					if (videoInfoDaysMap == null) {
						videoInfoDaysMap = new TreeMap<Integer, VideoInfoDayEntity>();
					}

					VideoInfoDayEntity videoInfoDayEntity = videoInfoDaysMap
							.get(timeLineDayLogEntity.nDay);
					if (videoInfoDayEntity == null) {
						videoInfoDayEntity = new VideoInfoDayEntity();
						videoInfoDayEntity.day = timeLineDayLogEntity.nDay;
					}

					if (timeLineDayLogEntity.Property == 2
							|| timeLineDayLogEntity.Property == 3) {
						videoInfoDayEntity.videoType = 3;
					} else {
						videoInfoDayEntity.videoType = 2;
					}
					videoInfoDaysMap.put(timeLineDayLogEntity.nDay,
							videoInfoDayEntity);
					videoInfoMonthEntity
							.setVideoInfoDaysMap(videoInfoDaysMap);
					videoInfoMonthsMap.put(timeLineDayLogEntity.nMonth,
							videoInfoMonthEntity);
					videoInfoYearEntity
							.setVideoInfoMonthsMap(videoInfoMonthsMap);

					sdVideoInfoYearsMap.put(timeLineDayLogEntity.nYear,
							videoInfoYearEntity);

				}
			}

			videoInfoEntity.setSdVideoInfoYearsMap(sdVideoInfoYearsMap);

			if (DEBUG) {
				LogManager.d(TAG,
						"GETCALENDAR   finish doInBackground(void)");
			}
			return videoInfoEntity;
		}

		@Override
		protected void onPostExecute(VideoInfoEntity result) {
			super.onPostExecute(result);
			if (DEBUG) {
				LogManager.d(TAG,
						"GETCALENDAR start onPostExecute() ");
			}
			// Returns early only when the fragment is both detached and destroyed; in all other
			// cases the result is stored and drawn.
			if (mMainActivity == null && isDestroy) {
				LogManager.d(TAG,
						"GETCALENDAR start onPostExecute()  activity not attached");
				return;
			}
			mVideoInfoEntity = result;
			if (mFragmentPlayback != null) {
				mFragmentPlayback.setmVideoInfoEntity(mVideoInfoEntity);
			}
			// Fills both spinners and the grid from the new data for the current storage type.
			refreshCalender(REFRESH_TYPE_HDD);

			LogManager.d(TAG,
					"GETCALENDAR start onPostExecute() 2");

			((MainActivity) getActivity()).hidePageLoadingDialog();
			if (DEBUG) {
				LogManager.d(TAG, "hidePageLoadingDialog()");
			}
			
			// Setting the flag after a delay means selection callbacks that arrive in the
			// meantime, such as those from the setSelection calls in refreshCalender, skip
			// refreshCalender.
			mLoadingView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					isInit = true;
				}
			}, 200);

			if (DEBUG) {
				LogManager
						.d(TAG,
								"GETCALENDAR onPostExecute(void) finished");
			}
		}

		@Override
		protected void onPreExecute() {
			// The loading dialog shown here is hidden in onPostExecute once the result is drawn.
			super.onPreExecute();
			if (!isDestroy) {
				((MainActivity) getActivity()).showPageLoadingDialog();
			}
		}

	}
}
