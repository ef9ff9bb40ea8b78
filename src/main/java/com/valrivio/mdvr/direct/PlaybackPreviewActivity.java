/*
 * Plays back recorded video for one day from a connected device, and lets the user pick channels,
 * change speed, seek on a timeline and export video or black box data. onCreate reads the storage
 * type and the start and end timestamps, builds one button per channel, hosts
 * FragmentPlaybackPreview and starts TimeStampAsyncTask. That task queries the day's file list,
 * fills timestampMap and the mBitChannel mask, builds the timeline and then starts playback
 * through playbackVideoBiz. The selected channels are kept in the bitmask mActiveChannel, and
 * mCurrentChannel names the channel whose audio plays; the stream type follows from how many
 * channels are selected and whether the view is single or group. Frames arrive in
 * MultiplayCallback, which moves mCurrentSeconds and the timeline, while the receiveBlackBox
 * callbacks merge sensor data into a per-second map that is shown as OSD.
 */
package com.valrivio.mdvr.direct;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.InputType;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.net.AccInfo;
import com.ixnovia.net.AccelInfo;
import com.ixnovia.net.IOInfo;
import com.ixnovia.net.IRegisterIOTCListener;
import com.ixnovia.net.MultiplaybackInterface;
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
import com.seldetor.BlackBox.LongInfo;
import com.valrivio.mdvr.direct.biz.BlackBoxImpl;
import com.valrivio.mdvr.direct.biz.IBlackBoxBiz;
import com.valrivio.mdvr.direct.biz.IPlaybackVideoBiz;
import com.valrivio.mdvr.direct.biz.PlaybackVideoImpl;
import com.valrivio.mdvr.direct.common.Constant;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.BlackBoxInfoEntity;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.FragmentCommonDialog;
import com.valrivio.mdvr.direct.fragment.FragmentHeartbeatLinkDialog;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentDatePickerDialog;
import com.valrivio.mdvr.direct.fragment.playback.FragmentPlaybackPreview;
import com.valrivio.mdvr.direct.timeline.DownloadType;
import com.valrivio.mdvr.direct.timeline.ExportDataType;
import com.valrivio.mdvr.direct.timeline.FragmentBackupOptionDialog;
import com.valrivio.mdvr.direct.timeline.FragmentExportProgressDialog;
import com.valrivio.mdvr.direct.timeline.ITimelineBiz;
import com.valrivio.mdvr.direct.timeline.NotifyManager;
import com.valrivio.mdvr.direct.timeline.ShowPanel;
import com.valrivio.mdvr.direct.timeline.TimelineImpl;
import com.valrivio.mdvr.direct.timeline.Timestamp;
import com.valrivio.mdvr.direct.timeline.VideoTimestampManager;
import com.valrivio.mdvr.direct.util.FormatAndTransitUtil;
import com.valrivio.mdvr.direct.util.LogcatFileManager;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.util.VideoTimeRangeManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StorageType;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoFrameChangedListener;
import com.valrivio.mdvr.direct.video.preview.listener.OnVideoPageChangeListener;
import com.valrivio.mdvr.direct.video.preview.utils.BitmapCache;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.ControlSlider;
import com.valrivio.mdvr.direct.view.ControllerLinearLayout;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PlaybackPreviewActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener, OnVideoFrameChangedListener,
		OnVideoPageChangeListener, VideoView.OnVideoFrameFocusListener, MultiplaybackInterface, AudioTrackInterface,
		NotifyManager.NotifyExportBlackbox, ControlSlider.ISliderListener, HeartbeatLinkState.OnHeartbeatLinkStateListener
{
	private static final String TAG = "PlaybackPreviewActivity";

	/**
	 * Static, so the static updateLabelStatus can read it too; it gates the lifecycle and
	 * call-trace logs in both instance and static code.
	 */
	private static boolean DEBUG = true;

	/**
	 * 手指移动容下过滤值
	 */
	private static final int MSG_HIDETIMER = 1;
	/**
	 * Posted 3 s after a seek that jumps more than 3 seconds. Handling it sets isTimeRefresh back
	 * to true, so MultiplayCallback again accepts large time jumps in the stream.
	 */
	private static final int MSG_TIME_REFRESH = 2;
	/**
	 * Posted by onHeartbeatLinkStateNotify, so the overlay and dialog changes in handleMessage
	 * happen on the handler's thread and not on the notifier's thread.
	 */
	private static final int MSG_HEARTBEAT_LINKED = 3;
	private static final int MSG_HEARTBEAT_RELINKING = 4;
	/**
	 * Fling limits in pixels that decide whether a vertical swipe shows or hides the controller.
	 * onCreate overwrites these defaults from dimension resources, so the defaults only matter
	 * before that point.
	 */
	private int mMaxDistanceX = 50;
	private int mMinVelocitX = 100;
	private int mMaxDistanceY = 70;
	private int mMinVelocitY = 200;

	/**
	 * 自定义手势识别器
	 */
	private GestureDetector mGestureDetector;

	/**
	 * 存储类型，当前后端设置时选择类型
	 */
	private int mStorageType;

	/**
	 * 视频照片列表，弹出框确定始结束时间是否有数据
	 */
	private int mBitChannel = 0;

	/**
	 * Channel count read from MyApp. It sizes mChannelImageView and bounds the per-channel loops
	 * here, while several other loops read MyApp's count again directly.
	 */
	private int mChannels;

	/**
	 * 控制器动画
	 */
	private Animation mControlInAnimation;
	private Animation mControlOutAnimation;

	/**
	 * 菊花是否转动(视频文件)
	 */
	private RelativeLayout mFileListSearchingRelativeLayout;

	/**
	 * 控制微件
	 */
	private ImageView mPlayImageView;
	/**
	 * mFrameImageView acts as fast-forward while playing and as a single-frame step while paused.
	 * onClick picks the action from isPause, and the play button swaps the icon to match.
	 */
	private ImageView mFrameImageView;
	private ImageView mSlowImageView;
	private ImageView mVoiceImageView;
	private ImageView mSwitchImageView;
	private ImageView mReturnImageView;
	private ImageView mSaveControlImageView;
	private ImageView mOSDImageView;
	/**
	 * One button per channel, added in onCreate. Each tag holds a map with "channel" (the index)
	 * and "active" (a Boolean), which mChannelOnClickListener reads and flips.
	 */
	private ImageView[] mChannelImageView;

	/**
	 * 视频备份
	 */
	private EditText mStartTimeEditText;
	private EditText mEndTimeEditText;

	/**
	 * 时间
	 */
	private TextView mTimeTextView;

	/**
	 * 日期
	 */
	private TextView mDateTextView;

	/**
	 * 源数据时间(注意:Date和timestamp的区别)
	 */
	private String mStartTime;
	/**
	 * mStartTime and mEndTime are yyyyMMddHHmmss strings from the intent or the saved state. The
	 * Date copies are changed by the backup time pickers, the slider clip callback and
	 * setTimeRange, and their date part supplies the day for every seek string.
	 */
	private String mEndTime;
	private Date mStartDate;
	private Date mEndDate;

	/**
	 * 播放速度
	 */
	private TextView mPlaySpeedTextView;

	/**
	 * 播放控制器
	 */
	private ControllerLinearLayout mPlaybackController;

	/**
	 * 时间轴(播放器)
	 */
	private ControlSlider mTimeLineControlSlider;

	/**
	 * 视频支持的通道
	 */
	private int[] mChannelId =
	{ R.drawable.controller_one_selector, R.drawable.controller_two_selector, R.drawable.controller_three_selector, R.drawable.controller_four_selector,
			R.drawable.controller_five_selector, R.drawable.controller_six_selector, R.drawable.controller_seven_selector, R.drawable.controller_eight_selector,
			R.drawable.controller_nine_selector, R.drawable.controller_ten_selector, R.drawable.controller_eleven_selector, R.drawable.controller_twelve_selector,
			R.drawable.controller_13_selector, R.drawable.controller_14_selector, R.drawable.controller_15_selector, R.drawable.controller_16_selector,
			R.drawable.controller_17_selector, R.drawable.controller_18_selector, R.drawable.controller_19_selector, R.drawable.controller_20_selector,
			R.drawable.controller_21_selector, R.drawable.controller_22_selector, R.drawable.controller_23_selector, R.drawable.controller_24_selector };

	/**
	 * 通道父容器,备份父容器
	 */
	private LinearLayout mChannelContainer;
	private RelativeLayout mChannelsRelativeLayout;
	private RelativeLayout mBackupRelativeLayout;
	private RelativeLayout mExitRelativeLayout;
	private TextView mExitTv;

	/**
	 * 点击了备份控制器
	 */
	private ImageView mBackUpImageView;

	/**
	 * isSave shows the backup panel in place of the channel buttons, and isPause mirrors the play
	 * button's tag. playStatueIsPause records the play state before a backup dialog opens, so the
	 * cancel and close paths resume playback only if it was running.
	 */
	private boolean isSave = false;
	private boolean isMute = false;
	private boolean isPause = false;
	private boolean isShowOSD = false;
	private boolean playStatueIsPause = false;

	/**
	 * 当前播放秒数
	 */
	private volatile int mCurrentSeconds;

	/**
	 * isVisiable tracks whether the controller is shown or sliding in. isTimeRefresh is false for
	 * 3 s after a large seek; during that time MultiplayCallback ignores backward and large
	 * forward jumps.
	 */
	private boolean isVisiable = true;
	private boolean isTimeRefresh = true;

	/**
	 * mActiveChannel:已选择的通道
	 * 
	 * mCurrentChannel:当前操作的通道
	 * 
	 * mStreamType:码流类型
	 */
	private int mActiveChannel = 0;
	/**
	 * mActiveChannel has bit i set when channel i is selected, so channels 0 and 2 give 5.
	 * mCurrentChannel is the focused channel index whose audio is played, or -1 when no channel is
	 * selected.
	 */
	private int mCurrentChannel = -1;
	private int mStreamType = StreamType.SUB_STREAM_TYPE.get();
	/**
	 * Holds VideoFrameType.GROUP.get() or SINGLE.get(). Channel clicks switch the stream type only
	 * while this is the group value.
	 */
	private int mVideoFrameType = VideoFrameType.GROUP.get();

	/**
	 * 视频播放时的速度
	 */
	private int mSpeed = 1;
	/**
	 * Speeds that get a label. refreshPlaySpeed writes X and the value for positive speeds, and
	 * X1/ and the magnitude for negative ones, so 4 shows X4 and -4 shows X1/4; mSpeed keeps the
	 * last speed read from the player.
	 */
	private final int[] mPlaySpeedArr =
	{ -8, -4, -2, 1, 2, 4, 8 };

	/**
	 * Activity Fragment
	 */
	private FragmentPlaybackPreview mFragmentPlaybackPreview;

	/**
	 * 监听微件全屏化
	 */
	private int moveableHeight;
	/**
	 * Milliseconds the controller stays up before MSG_HIDETIMER hides it.
	 */
	private final static int SHOW_TIME_SPAN = 10000;
	/**
	 * mDateTimestampFormat parses the 14-digit intent and file strings. mDatestampFormat gives the
	 * yyyyMMdd prefix that is joined with an HHmmss second count to build seek and stream-switch
	 * times.
	 */
	private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat mDatestampFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy");
	/**
	 * mTimestampMap:网络端存储所有点选日期的视频时间段
	 */
	private Map<Integer, List<Timestamp>> timestampMap;

	/**
	 * 到达视频流结束位置
	 */
	private volatile boolean isPlaybackEnd = false;

	/**
	 * playback biz
	 */
	private IPlaybackVideoBiz playbackVideoBiz;
	/**
	 * The task that runs the file-list query; onCreate cancels any earlier one before starting a
	 * new task.
	 */
	private TimeStampAsyncTask mTimeStampAsyncTask;
	/**
	 * A separate player instance handles backup, export and cancel calls, so those keep working
	 * after stop() has set playbackVideoBiz to null.
	 */
	private IPlaybackVideoBiz backupPlaybackVideoBiz = new PlaybackVideoImpl();
	private final ITimelineBiz timelineBiz = new TimelineImpl();
	/**
	 * isTouchSeekBar makes MultiplayCallback drop frames, and seekDone clears it. direction is
	 * true after a forward seek; it lets MultiplayCallback accept one backward second, then turns
	 * false.
	 */
	private volatile boolean isTouchSeekBar = false;
	private volatile boolean direction = true;
	/**
	 * The latest seek task and speed-reset task; only the newest reference of each is kept.
	 */
	private FutureTask<Integer> seekTask;
	private FutureTask<Integer> adjustSpeedTask;

	/**
	 * Static so that the static setInfo, updateLabelStatus and restoreInitState can use them. The
	 * backup dialog's OK handler sets them, and they keep the last export's choices.
	 */
	private static int mExportChannels;
	private static int mStreamTypeBit;
	private static ExportDataType mExportDataType = ExportDataType.VIDEO_POOL;
	private static long mVideoFileSize;
	private static long mBlackboxFileSize;
	/**
	 * Starts the black box downloads; the resulting frames come back through the receiveBlackBox
	 * callbacks.
	 */
	private IBlackBoxBiz blackBoxBiz = new BlackBoxImpl();

	/**
	 * Keys are seconds of the day (hour*3600 + minute*60 + second). Each receiveBlackBox callback
	 * fills its own fields of the entry for that second, creating the entry if absent, and
	 * MultiplayCallback reads the entry for each frame's second.
	 */
	private Map<Integer, BlackBoxInfoEntity> mBlackBoxInfoEntityMap = new HashMap<Integer, BlackBoxInfoEntity>();

	private static final int NO_TASK = -1;
	/**
	 * A one-element array passed to the backup calls, so they can write the new task id into it.
	 * NO_TASK means no export is being tracked.
	 */
	private static final int[] mTaskId =
	{ NO_TASK };
	/**
	 * Static so that setInfo can update the dialog from the static progress path.
	 */
	private static FragmentExportProgressDialog mFragmentExportProgressDialog;
	private static final int COMPLETE_PROGRESS = 100;
	private BroadcastReceiver wifiReceiver = new WifiReceiver();
	private boolean isSearching = false;
	/**
	 * isDestory is set at the end of onDestroy and makes onPostExecute and MultiplayCallback stop.
	 * isExiting is true from eixtActivity until the delayed finish, and while it is true back
	 * presses and frames are ignored.
	 */
	private boolean isDestory = false;
	private boolean isExiting = false;
	/**
	 * When enters single view, it will record what was the current active channel, when back to group view
	 * reset mActiveChannel from mActiveChannelBak
	 */
	private int mActiveChannelBak;

	/**
	 * isClickInSingle = true:只要点击其他视图一次，必须设置为true
	 */
	private boolean isClickInSingle = false;

	/**
	 * Builds the screen from the intent or the saved state, then starts the file query that
	 * decides which channels play. Playback itself starts only in
	 * TimeStampAsyncTask.onPostExecute.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 防止锁屏
		setContentView(R.layout.activity_playback_preview);
		// eixtActivity removes this listener; until then onHeartbeatLinkStateNotify may fire at
		// any time.
		HeartbeatLinkState.newInstance().registerHeartbeatLinkStateListener(this);

		isOnsaveInstanceState = false;

		Intent intent = getIntent();

		// Intent extras are read first, and saved state, when present, then replaces them, so a
		// recreated screen keeps the user's channels, mode and play state.
		mStorageType = intent.getIntExtra("storageType", mStorageType);
		mStartTime = intent.getStringExtra("startTime");
		mEndTime = intent.getStringExtra("endTime");

		if (savedInstanceState != null) {
			mActiveChannel = savedInstanceState.getInt("activeChannel");
			mCurrentChannel = savedInstanceState.getInt("currentChannel");
			mStorageType = savedInstanceState.getInt("storageType");
			mVideoFrameType = savedInstanceState.getInt("videoFrameType");
			mStartTime = savedInstanceState.getString("startTime");
			mEndTime = savedInstanceState.getString("endTime");
			isSave = savedInstanceState.getBoolean("showBackup");
			isMute = savedInstanceState.getBoolean("voiceStatus");
			isPause = savedInstanceState.getBoolean("playState");
		}

		try {
			// Both strings must be 14-digit yyyyMMddHHmmss values, because the formatting just
			// below uses the parsed dates.
			mStartDate = mDateTimestampFormat.parse(mStartTime);
			mEndDate = mDateTimestampFormat.parse(mEndTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mFileListSearchingRelativeLayout = (RelativeLayout) findViewById(R.id.filelist_searching_progressBar);

		mPlaybackController = (ControllerLinearLayout) findViewById(R.id.playback_controller);

		/**
		 * Time && date
		 */
		mTimeTextView = (TextView) findViewById(R.id.playback_controller_time_textview);
		mTimeTextView.setText(mTimestampFormat.format(mStartDate));
		mDateTextView = (TextView) findViewById(R.id.playback_controller_date_textview);
		mDateTextView.setText(mDateFormat.format(mStartDate));
		mPlaySpeedTextView = (TextView) findViewById(R.id.playback_controller_play_speed_textview);

		/**
		 * 备份控制器
		 */
		mSaveControlImageView = (ImageView) findViewById(R.id.playback_controller_save_imageview);
		mSaveControlImageView.setOnClickListener(this);
		mChannelsRelativeLayout = (RelativeLayout) findViewById(R.id.playback_controller_channels_relativelayout);
		mBackupRelativeLayout = (RelativeLayout) findViewById(R.id.playback_controller_backup_relativelayout);
		// In backup mode the channel buttons are replaced by the start and end time fields and the
		// backup button.
		if (isSave)
		{
			mChannelsRelativeLayout.setVisibility(View.GONE);
			mBackupRelativeLayout.setVisibility(View.VISIBLE);
		} else {
			mChannelsRelativeLayout.setVisibility(View.VISIBLE);
			mBackupRelativeLayout.setVisibility(View.GONE);
		}
		mSaveControlImageView.setSelected(isSave);
		// The tag carries the boolean that onClick reads and inverts, so the tag and isSave must
		// always change together.
		mSaveControlImageView.setTag(isSave);

		/**
		 * 播放/暂停播放
		 */
		mPlayImageView = (ImageView) findViewById(R.id.playback_controller_play_imageview);
		mPlayImageView.setOnClickListener(this);
		mPlayImageView.setTag(isPause);

		/**
		 * 快进/快放
		 */
		mFrameImageView = (ImageView) findViewById(R.id.playback_controller_frame_imageview);
		mFrameImageView.setOnClickListener(this);
		// Icons follow isPause: paused shows play and single-frame, playing shows pause and
		// fast-forward.
		if (isPause)
		{
			mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			mFrameImageView.setBackgroundResource(R.drawable.controller_frame_selector);
		} else {
			mPlayImageView.setBackgroundResource(R.drawable.controller_pause_selector);
			mFrameImageView.setBackgroundResource(R.drawable.controller_fast_selector);
		}

		/**
		 * 慢放
		 */
		mSlowImageView = (ImageView) findViewById(R.id.playback_controller_slow_imageview);
		mSlowImageView.setOnClickListener(this);

		/**
		 * voice开关
		 */
		mVoiceImageView = (ImageView) findViewById(R.id.playback_controller_voice_imageview);
		mVoiceImageView.setOnClickListener(this);
		mVoiceImageView.setTag(isMute);
		mVoiceImageView.setSelected(isMute);

		/**
		 * OSD开关
		 */
		mOSDImageView = (ImageView) findViewById(R.id.playback_controller_osd_imageview);
		mOSDImageView.setOnClickListener(this);
		mOSDImageView.setTag(isShowOSD);
		mOSDImageView.setSelected(isShowOSD);

		/**
		 * 退出
		 */
		mReturnImageView = (ImageView) findViewById(R.id.playback_controller_setting_imageview);
		mReturnImageView.setOnClickListener(this);

		/**
		 * 时间轴缩放
		 */
		mSwitchImageView = (ImageView) findViewById(R.id.playback_controller_switch_imageview);
		mSwitchImageView.setOnClickListener(this);

		/**
		 * 时间轴
		 */
		mTimeLineControlSlider = (ControlSlider) findViewById(R.id.playback_controller_timeline);
		mTimeLineControlSlider.setScale(1);

		/**
		 * 设置当前模式
		 */
		if (isSave) {
			// Mode 1 is the backup timeline and mode 0 the playback timeline, matching the save
			// toggle in onClick.
			mTimeLineControlSlider.setCurMode(1);
		} else {
			mTimeLineControlSlider.setCurMode(0);
		}

		mTimeLineControlSlider.addSliderListener(this);

		// Seconds of the day; for example, 08:30:15 gives 8*3600 + 30*60 + 15 = 30615. The
		// slider's clip span uses this unit everywhere.
		int leftTime = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
		int rightTime = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();
		mTimeLineControlSlider.setClipTimeSpan(leftTime, rightTime);
		mTimeLineControlSlider.setOnClickListener(this);

		/**
		 * 开始/结束时间
		 */
		mStartTimeEditText = (EditText) findViewById(R.id.playback_controller_start_time_et);
		mStartTimeEditText.setOnClickListener(this);
		mStartTimeEditText.setInputType(InputType.TYPE_NULL);
		mEndTimeEditText = (EditText) findViewById(R.id.playback_controller_end_time_et);
		mEndTimeEditText.setOnClickListener(this);
		mEndTimeEditText.setInputType(InputType.TYPE_NULL);

		/**
		 * 备份
		 */
		mBackUpImageView = (ImageView) findViewById(R.id.playback_controller_backup_imageview);
		mBackUpImageView.setOnClickListener(this);

		mStartTimeEditText.setText(mTimestampFormat.format(mStartDate));
		mEndTimeEditText.setText(mTimestampFormat.format(mEndDate));

		/**
		 * video 通道个数
		 */
		mChannels = MyApp.newInstance().getChannel();

		playbackVideoBiz = new PlaybackVideoImpl();
		mChannelContainer = (LinearLayout) findViewById(R.id.playback_controller_channels_contianer);
		mChannelImageView = new ImageView[mChannels];
		// Bounded by both the channel count and the 24 drawables, so channels past 24 get no
		// button and their array slots stay null. Buttons start disabled at 0.4 alpha until
		// onPostExecute enables those that have recordings.
		for (int i = 0; i < mChannels && i <= mChannelId.length - 1; i++)
		{

			mChannelImageView[i] = new ImageView(this);

			int side = (int) getResources().getDimension(R.dimen.fullscreen_preview_button_size);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(side, side);
			params.setMargins(0, 0, (int) getResources().getDimension(R.dimen.fullscreen_preview_margin_legft), 0);
			params.gravity = Gravity.CENTER;
			mChannelImageView[i].setLayoutParams(params);
			mChannelImageView[i].setBackgroundResource(mChannelId[i]);
			mChannelImageView[i].setOnClickListener(mChannelOnClickListener);
			mChannelImageView[i].setEnabled(false);
			mChannelImageView[i].setAlpha(0.4f);

			mChannelContainer.addView(mChannelImageView[i]);
		}

		mExitRelativeLayout = (RelativeLayout) findViewById(R.id.playback_preview_exit_progressBar);
		mExitTv = (TextView) findViewById(R.id.loading_closing_tv);
		mGestureDetector = new GestureDetector(this, new MySimpleOnGestureListener());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int y = (int) getResources().getDimension(R.dimen.fullscreen_preview_bottom_height);
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// Touches with y at or below this line are treated as touches on the controller strip. For
		// example, a 1080 px screen with a 100 px bottom bar gives 1080 - 200 = 880.
		moveableHeight = screenHeight - (y * 2);
		LogManager.d(TAG, "screenHeight = " + screenHeight + "  y = " + y + "  moveableHeight = " + moveableHeight);
		initAnimation();

		mMaxDistanceX = (int) getResources().getDimension(R.dimen.commom_max_distance_X);
		mMinVelocitX = (int) getResources().getDimension(R.dimen.commom_min_velocit_X);
		mMaxDistanceY = (int) getResources().getDimension(R.dimen.commom_max_distance_Y);
		mMinVelocitY = (int) getResources().getDimension(R.dimen.commom_min_velocit_Y);

		// The fragment gets the restored frame type, channels and OSD state, and its frame, page
		// and focus listeners call back into this activity.
		mFragmentPlaybackPreview = FragmentPlaybackPreview.newInstance(mChannels, mVideoFrameType, mCurrentChannel, mActiveChannel, isShowOSD);
		mFragmentPlaybackPreview.setOnVideoFrameChangedListener(this);
		mFragmentPlaybackPreview.setOnVideoPageChangeListener(this);
		mFragmentPlaybackPreview.setOnVideoFrameFocusListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.playback_perview_container, mFragmentPlaybackPreview).commit();

		// Registers this activity for the device callbacks handled by the receive methods;
		// eixtActivity unregisters it.
		BaseBiz.registerIOTCListener(this);

		//查询所有的视频
		if (mTimeStampAsyncTask != null)
		{
			mTimeStampAsyncTask.cancel(true);
			mTimeStampAsyncTask = null;
		}
		mTimeStampAsyncTask = new TimeStampAsyncTask();
		// Runs on BaseBiz's multi executor rather than on AsyncTask's default executor.
		mTimeStampAsyncTask.executeOnExecutor(BaseBiz.getMultiExe());

		// wifipp变化监听
		IntentFilter wifiFilter = new IntentFilter();
		wifiFilter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
		wifiFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		wifiFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, wifiFilter);
	}

	/**
	 * 更新播放速度
	 */
	private void refreshPlaySpeed()
	{
		// Called from worker threads. The speed is read there and kept in mSpeed, which
		// adjustSpeed restores after a seek, while the label is set on the UI thread. Only speeds
		// found in mPlaySpeedArr change the label; any other value leaves the previous text.
		int playspeed = playbackVideoBiz.getPlaySpeed();
		mSpeed = playspeed;
		if (mFragmentPlaybackPreview != null)
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					if (playbackVideoBiz != null)
					{
						for (int i = 0; i < mPlaySpeedArr.length; i++)
						{
							if (playspeed == mPlaySpeedArr[i])
							{
								StringBuffer ps = new StringBuffer();
								ps.append("X");
								if (playspeed > 0)
								{
									ps.append(mPlaySpeedArr[i]);
								} else {
									ps.append("1/");
									ps.append(Math.abs(mPlaySpeedArr[i]));
								}
								mPlaySpeedTextView.setText(ps.toString());
								return;
							}
						}
					}
				}
			});
		}
	}

	/**
	 * Saves the group selection in mActiveChannelBak, then selects only chn and focuses it, so
	 * mActiveChannel becomes 2^chn (chn 3 gives 8). Every button's tag is replaced by a fresh map,
	 * and changeGroupViewChannelView reverses this.
	 */
	public void changeSingleViewChannelView(int chn)
	{
		mActiveChannelBak = mActiveChannel;
		isClickInSingle = true;
		int numberOfChannel = MyApp.newInstance().getChannel();
		for (int i = 0; i < numberOfChannel; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channel", i);
			if (chn == i)
			{
				map.put("active", true);
				mChannelImageView[i].setSelected(true);
				mCurrentChannel = chn;
				mActiveChannel = (int) Math.pow(2, chn);
			} else	{
				map.put("active", false);
				mChannelImageView[i].setSelected(false);
			}

			mChannelImageView[i].setTag(map);
		}
	}

	/**
	 * Restores the saved mask only if a single view was entered since the last call, then marks
	 * each button from the mask bits. Buttons without a tag map are left as they are.
	 */
	public void changeGroupViewChannelView()
	{
		int numberOfChannel = MyApp.newInstance().getChannel();
		if (isClickInSingle)
		{
			mActiveChannel = mActiveChannelBak;
		}
		for (int i = 0; i < numberOfChannel; i++)
		{
			Map<String, Object> map = (Map<String, Object>) mChannelImageView[i].getTag();
			if (map != null && ((mActiveChannel >> i) & 1) == 1)
			{
				mChannelImageView[i].setSelected(true);
				map.put("active", true);
			} else {
				if (map != null)
				{
					mChannelImageView[i].setSelected(false);
					map.put("active", false);
				}
			}
		}
		isClickInSingle = false;
	}

	/**
	 * Makes the same selection as changeSingleViewChannelView but leaves mActiveChannelBak
	 * unchanged, so it sets no group mask to return to.
	 */
	private void setChannelImageViewClicked(int channel)
	{
		int numberOfChannel = MyApp.newInstance().getChannel();
		for (int i = 0; i < numberOfChannel; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("channel", i);
			if (channel == i)
			{
				map.put("active", true);
				mChannelImageView[i].setSelected(true);
				mCurrentChannel = channel;
				mActiveChannel = (int) Math.pow(2, channel);
			} else	{
				map.put("active", false);
				mChannelImageView[i].setSelected(false);
			}

			mChannelImageView[i].setTag(map);
		}
	}

	/**
	 * 检查当前资源：如果当前资源被选择，则返回，否则返回第一个找到有资源的通道
	 */
	private void checkCurrentChannel()
	{
		// Keeps mCurrentChannel if its bit is still set. Otherwise it moves focus to the lowest
		// selected channel, or to -1 when none is selected, and calls sound so the audio follows.
		// For example, mask 0b0110 with current channel 0 moves the current channel to 1.
		int channels = MyApp.newInstance().getChannel();

		int b = 0;
		for (int i = 0; i < channels; i++)
		{
			if ((((mActiveChannel >> i) & 1) == 1) && (mCurrentChannel == i)) {
				b = 1;
			}
		}

		if (b == 0)
		{
			for (int i = 0; i < channels; i++)
			{
				if (((mActiveChannel >> i) & 1) == 1)
				{
					mCurrentChannel = i;
					sound(isMute);
					break;
				}
			}
			if (mActiveChannel == 0)
			{
				mCurrentChannel = -1;
				sound(isMute);
			}
		}
	}

	@Override
	protected void onStart()
	{
		if (DEBUG)
		{
			LogManager.v(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		if (DEBUG)
		{
			LogManager.v(TAG, "onResume()");
		}
		super.onResume();

		// onPause forces a pause without changing isPause, so the saved play or pause intent is
		// applied again here.
		isOnsaveInstanceState = false;
		/**
		 * 恢复之前的播放/暂停状态
		 */
		pausePlay(isPause);
	}

	private boolean isOnsaveInstanceState = false;
	private FragmentCommonDialog dialog = null;
	private FragmentCommonDialog noWifiDialog = null;
	/**
	 * Created on the main thread together with the activity, so handleMessage runs there. It hides
	 * the controller, ends the post-seek refresh lockout, and shows or hides the heartbeat
	 * overlay.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// Starts the out animation; the controller becomes GONE in that animation's end
			// listener.
			if (MSG_HIDETIMER == msg.what) {
				isVisiable = false;
				mPlaybackController.startAnimation(mControlOutAnimation);
			}
			else if (MSG_TIME_REFRESH == msg.what) {
				isTimeRefresh = true;
			}
			else if (MSG_HEARTBEAT_LINKED == msg.what) { // 心跳已连接，隐藏提示
				// On relink the overlay is hidden, its default text restored, and any disconnect
				// dialog dismissed.
				mExitRelativeLayout.setVisibility(View.INVISIBLE);
				mExitTv.setText(R.string.window_closing);
				if(dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
			else if (MSG_HEARTBEAT_RELINKING == msg.what) {
				// The exit overlay is reused with query text; while it is visible eixtActivity
				// returns at once.
				mExitTv.setText(R.string.query_ipc_list);
				mExitRelativeLayout.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * Toggles one channel in mActiveChannel and moves focus and audio if needed. It then picks the
	 * main stream for one selected channel or the sub stream for several (only in group view on
	 * HDD), sends the new channel set to the player, and resets the speed. For example, mask
	 * 0b0101 with current channel 2: tapping channel 2 clears bit 2, leaving 0b0001, and moves the
	 * current channel to 0.
	 */
	private View.OnClickListener mChannelOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) v.getTag();
			int channel = (Integer) map.get("channel");
			boolean active = !((Boolean) map.get("active"));
			if ((Boolean) map.get("active"))
			{
				v.setSelected(false);
				map.put("active", false);
				// Subtraction works here only because this branch knows the bit is set.
				mActiveChannel -= (int) Math.pow(2, channel);
				if (mCurrentChannel == channel)
				{
					int channels = MyApp.newInstance().getChannel();
					for (int i = 0; i < channels; i++)
					{
						if (((mActiveChannel >> i) & 1) == 1)
						{
							mCurrentChannel = i;
							sound(isMute);
							break;
						}
					}
				}

				if (mActiveChannel == 0)
				{
					mCurrentChannel = -1;
					sound(isMute);
				}
				// Runs after the explicit focus move so that every remaining case is covered,
				// including a mask with no bits left.
				checkCurrentChannel();
			} else {
				v.setSelected(true);
				map.put("active", true);

				mActiveChannel |= (int) Math.pow(2, channel);
				mCurrentChannel = channel;
				sound(isMute);
			}
			// setActiveChannel counts selected bits; with none selected, neither branch switches
			// the stream.
			if (setActiveChannel(mActiveChannel) == 1)
			{
				if (mVideoFrameType == VideoFrameType.GROUP.get() && mStorageType == StorageType.HDD_TYPE.get()) {
					// The time joins the start day with mCurrentSeconds as HHmmss, so the new
					// stream resumes at the current position.
					switchStreamType(StreamType.MAIN_STREAM_TYPE.get(), mActiveChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
				}
			} else {
				if (setActiveChannel(mActiveChannel) > 1)
				{
					if (mVideoFrameType == VideoFrameType.GROUP.get() && mStorageType == StorageType.HDD_TYPE.get()) {
						switchStreamType(StreamType.SUB_STREAM_TYPE.get(), mActiveChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
					}
				}
			}

			switchChannelBit(mActiveChannel);
			LogManager.d(TAG, "channel=" + channel + "  mActiveChannel=" + mActiveChannel);
			// active is the tapped channel's new state, computed before the map was changed.
			mFragmentPlaybackPreview.setVideoActiveChannelChange(mActiveChannel, active, channel, mCurrentChannel);
			
			// After a channel change the player's speed is reset and the label refreshed on a
			// worker.
			adjustSpeedTask = new FutureTask<Integer>(new Callable<Integer>() {
				@Override
				public Integer call() throws Exception {
					if (playbackVideoBiz != null) {
						playbackVideoBiz.resetPlaySpeed();		
						refreshPlaySpeed();
					}
					return -1;
				}
			});
			BaseBiz.executeSingle(adjustSpeedTask);
		}

	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		/**
		 * 点击备份按钮
		 */
			case R.id.playback_controller_backup_imageview:

				// MyApp's flag allows one backup at a time across all screens.
				if (MyApp.newInstance().isHasBackupTask())
				{
					Toast.makeText(this, getResources().getString(R.string.backup_task_has), Toast.LENGTH_SHORT).show();
					return;
				}
				int leftTime = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60 + mStartDate.getSeconds();
				int rightTime = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60 + mEndDate.getSeconds();

				// The range is put in order first, because the start and end pickers may leave the
				// start after the end.
				if (!verifyTimeValid(Math.min(leftTime, rightTime), Math.max(leftTime, rightTime)))
				{
					Toast.makeText(this, getResources().getString(R.string.no_video_data), Toast.LENGTH_SHORT).show();
					return;
				}
				// Keeps the controller up while the dialog is open.
				handler.removeMessages(MSG_HIDETIMER);
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
				FragmentBackupOptionDialog newInstance = FragmentBackupOptionDialog.newInstance(mChannels, mBitChannel, mActiveChannel, simpleDateFormat.format(mEndDate),
						mTimestampFormat.format(mStartDate), mTimestampFormat.format(mEndDate), mStorageType);
				newInstance.setOnOKListener(new FragmentBackupOptionDialog.onOkListener()
				{

					@Override
					public void okListener(ExportDataType exportDataType, int progressImageView, long aviFileSize, long exportBlackboxSize, int bitChannel)
					{
						// Stored in statics because onBackup, setInfo and the notifications read
						// them later, partly from static paths.
						mExportDataType = exportDataType;
						mStreamTypeBit = progressImageView;
						mVideoFileSize = aviFileSize;
						mBlackboxFileSize = exportBlackboxSize;
						mExportChannels = bitChannel;
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
						String start = simpleDateFormat.format(mStartDate);
						String end = simpleDateFormat.format(mEndDate);
						// The stored dates are formatted as yyyyMMddHHmmss for the device's backup
						// range.
						onBackup(mExportChannels, start, end, mExportDataType);
					}
				});
				newInstance.setOnCancelListener(new FragmentBackupOptionDialog.onCancelListener()
				{

					@Override
					public void cancelListener()
					{
						// Resumes only if playback was running when the dialog opened.
						if (playStatueIsPause == false)
						{
							onClick(mPlayImageView);
						}
					}
				});
				// The play button's tag is true when paused; if playback is running, a synthetic
				// click pauses it for the dialog.
				playStatueIsPause = (Boolean) mPlayImageView.getTag();
				if (playStatueIsPause == false)
				{
					onClick(mPlayImageView);
				}
				newInstance.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
				break;
			case R.id.playback_controller_timeline:
				LogManager.d(TAG, "time linew controller on click");
				break;

			/**
			 * 返回系统
			 */
			case R.id.playback_controller_setting_imageview:
				// eixtActivity tears the screen down and finishes it after a delay.
				eixtActivity();
				break;

			/**
			 * 快进|单帧播放
			 */
			case R.id.playback_controller_frame_imageview:
				// Paused means a single-frame step; playing means the next faster speed.
				if (isPause)
				{
					frame();
				} else {
					fastForward();
				}
				break;

			/**
			 * 慢播放
			 */
			case R.id.playback_controller_slow_imageview:
				slowPlay();
				break;

			/**
			 * 百分比切换
			 */
			case R.id.playback_controller_switch_imageview:
				mTimeLineControlSlider.zoom();
				break;

			/**
			 * 音频开关
			 */
			case R.id.playback_controller_voice_imageview:
				// The tag holds the current mute state; the new state is its inverse, and sound
				// applies it to the current channel.
				if ((Boolean) v.getTag())
				{
					isMute = false;
				} else {
					isMute = true;
				}

				mVoiceImageView.setTag(isMute);
				mVoiceImageView.setSelected(isMute);

				sound(isMute);
				break;

			/**
			 * OSD视频流开关
			 */
			case R.id.playback_controller_osd_imageview:
				// Turning OSD off with one channel selected goes back to the main stream. Turning
				// it on uses the sub stream in group view on HDD, and downloads black box data
				// once, while the per-second map is still empty.
				if ((Boolean) v.getTag())
				{
					isShowOSD = false;
					int act = setActiveChannel(mActiveChannel);

					if (act == 1)
					{
						if (mVideoFrameType == VideoFrameType.GROUP.get()
								&& mStorageType == StorageType.HDD_TYPE.get()) {
							switchStreamType(StreamType.MAIN_STREAM_TYPE.get(), mActiveChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
						}
					}
				} else {
					isShowOSD = true;
					if (mVideoFrameType == VideoFrameType.GROUP.get()
							&& mStorageType == StorageType.HDD_TYPE.get()) {
						switchStreamType(StreamType.SUB_STREAM_TYPE.get(), mActiveChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
					}
					// 下载黑匣子数据
					if(mBlackBoxInfoEntityMap.size() == 0)
						downLoadBlackBoxData();
				}
				mOSDImageView.setTag(isShowOSD);
				mOSDImageView.setSelected(isShowOSD);

				if (mFragmentPlaybackPreview != null)
				{
					mFragmentPlaybackPreview.setOSDShow(isShowOSD);
				}
				break;

			/**
			 * 停止|播放
			 */
			case R.id.playback_controller_play_imageview:
				// A tag of true means paused, so a tap resumes; the frame button's icon changes to
				// match.
				if ((Boolean) v.getTag())
				{
					isPause = false;
					mPlayImageView.setBackgroundResource(R.drawable.controller_pause_selector);
					mFrameImageView.setBackgroundResource(R.drawable.controller_fast_selector);
				} else {
					isPause = true;
					mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
					mFrameImageView.setBackgroundResource(R.drawable.controller_frame_selector);
				}
				mPlayImageView.setTag(isPause);

				pausePlay(isPause);
				break;

			/**
			 * 备份控制
			 */
			case R.id.playback_controller_save_imageview:
				// 调整视频和备份
				if ((Boolean) v.getTag())
				{
					// 关闭备份
					isSave = false;
					// Closing backup also resumes playback, and opening it pauses playback; the
					// play tag and player state are updated below.
					isPause = false;

					mChannelsRelativeLayout.setVisibility(View.VISIBLE);
					mBackupRelativeLayout.setVisibility(View.GONE);

					mTimeLineControlSlider.setCurMode(0);

				} else {
					// 打开备份
					isSave = true;
					isPause = true;
					mChannelsRelativeLayout.setVisibility(View.GONE);
					mBackupRelativeLayout.setVisibility(View.VISIBLE);

					// 进入备份重置时间轴Bitmap
					mTimeLineControlSlider.setCurMode(1);
				}
				mPlayImageView.setTag(isPause);
				pausePlay(isPause);

				mSaveControlImageView.setSelected(isSave);
				mSaveControlImageView.setTag(isSave);
				
				// The timeline bitmap is rebuilt on a worker after the mode change.
				BaseBiz.executeSingle(new Runnable()
				{
					@Override
					public void run()
					{
						if (mTimeLineControlSlider != null)
						{
							mTimeLineControlSlider.resetTempBitmap();
						}
					}
				});
				break;

			/**
			 * 当前时间
			 */
			case R.id.playback_controller_time_textview:
				// Opens a picker preset to the start day and the current play position.
				Calendar startCalendar = Calendar.getInstance();
				startCalendar.setTime(mStartDate);
				// For example, 3725 seconds gives 1 h, 2 min and 5 s.
				int hour = Math.round(mCurrentSeconds) / 60 / 60;
				int minute = Math.round(mCurrentSeconds) / 60 % 60;
				int second = Math.round(mCurrentSeconds) % 60;
				FragmentDatePickerDialog pickerDialog = FragmentDatePickerDialog.newInstance(startCalendar.get(Calendar.YEAR), (startCalendar.get(Calendar.MONTH) + 1),
						startCalendar.get(Calendar.DAY_OF_MONTH), hour, minute, second);
				pickerDialog.setDatePickerDialogStyle(1);
				pickerDialog.setOnOKListener(new FragmentDatePickerDialog.OnOkListener()
				{
					@Override
					public void onOkListener(Date mDate)
					{
						// Only the picked time of day is used; OnClickTimeChannged seeks to it on
						// the current day.
						int time = mDate.getHours() * 3600 + mDate.getMinutes() * 60 + mDate.getSeconds();
						OnClickTimeChannged(time);
					}
				});
				pickerDialog.setOnCancelListener(new FragmentDatePickerDialog.OnCancelListener()
				{
					@Override
					public void onCancelListener()
					{
						// Restarts the hide timer that opening the dialog stopped.
						handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);
					}
				});
				pickerDialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
				// Stopped while the picker is open so the controller stays up.
				handler.removeMessages(MSG_HIDETIMER);
				break;

			/**
			 * 始点时间
			 */
			case R.id.playback_controller_start_time_et:
				Calendar startCalendar1 = Calendar.getInstance();
				startCalendar1.setTime(mStartDate);

				FragmentDatePickerDialog startPickerDialog = FragmentDatePickerDialog.newInstance(startCalendar1.get(Calendar.YEAR), (startCalendar1.get(Calendar.MONTH) + 1),
						startCalendar1.get(Calendar.DAY_OF_MONTH), startCalendar1.get(Calendar.HOUR_OF_DAY), startCalendar1.get(Calendar.MINUTE), startCalendar1.get(Calendar.SECOND));
				startPickerDialog.setDatePickerDialogStyle(1);
				startPickerDialog.setOnOKListener(new FragmentDatePickerDialog.OnOkListener()
				{
					@Override
					public void onOkListener(Date mDate)
					{
						// Only hours, minutes and seconds are copied, so mStartDate keeps its day.
						mStartDate.setHours(mDate.getHours());
						mStartDate.setMinutes(mDate.getMinutes());
						mStartDate.setSeconds(mDate.getSeconds());
						mStartTimeEditText.setText(mTimestampFormat.format(mDate));
						int leftTime = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60
								+ mStartDate.getSeconds();
						int rightTime = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60
								+ mEndDate.getSeconds();
						// The slider always gets the smaller time first, even when the picked
						// start is after the end.
						if (leftTime > rightTime)
						{
							mTimeLineControlSlider.setClipTimeSpan(rightTime, leftTime);
						} else {
							mTimeLineControlSlider.setClipTimeSpan(leftTime, rightTime);
						}
						BaseBiz.executeSingle(new Runnable()
						{
							@Override
							public void run()
							{
								if (mTimeLineControlSlider != null)
								{
									mTimeLineControlSlider.resetTempBitmap();
								}
							}
						});
					}
				});
				startPickerDialog.setOnCancelListener(new FragmentDatePickerDialog.OnCancelListener()
				{
					@Override
					public void onCancelListener()
					{
						handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);

					}
				});
				startPickerDialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
				handler.removeMessages(MSG_HIDETIMER);
				break;

			/**
			 * 终始点时间
			 */
			case R.id.playback_controller_end_time_et:
				Calendar endCalendar1 = Calendar.getInstance();
				endCalendar1.setTime(mEndDate);

				FragmentDatePickerDialog endPickerDialog = FragmentDatePickerDialog.newInstance(endCalendar1.get(Calendar.YEAR), (1 + endCalendar1.get(Calendar.MONTH)),
						endCalendar1.get(Calendar.DAY_OF_MONTH), endCalendar1.get(Calendar.HOUR_OF_DAY), endCalendar1.get(Calendar.MINUTE), endCalendar1.get(Calendar.SECOND));
				endPickerDialog.setDatePickerDialogStyle(1);
				endPickerDialog.setOnOKListener(new FragmentDatePickerDialog.OnOkListener()
				{
					@Override
					public void onOkListener(Date date)
					{
						// Same steps as for the start time, applied to mEndDate.
						mEndDate.setHours(date.getHours());
						mEndDate.setMinutes(date.getMinutes());
						mEndDate.setSeconds(date.getSeconds());

						mEndTimeEditText.setText(mTimestampFormat.format(date));

						int leftTime = mStartDate.getHours() * 60 * 60 + mStartDate.getMinutes() * 60
								+ mStartDate.getSeconds();
						int rightTime = mEndDate.getHours() * 60 * 60 + mEndDate.getMinutes() * 60
								+ mEndDate.getSeconds();
						if (leftTime > rightTime)
						{
							mTimeLineControlSlider.setClipTimeSpan(rightTime, leftTime);
						} else {
							mTimeLineControlSlider.setClipTimeSpan(leftTime, rightTime);
						}

						BaseBiz.executeSingle(new Runnable()
						{
							@Override
							public void run()
							{
								if (mTimeLineControlSlider != null)
								{
									mTimeLineControlSlider.resetTempBitmap();
								}
							}
						});
					}
				});
				endPickerDialog.setOnCancelListener(new FragmentDatePickerDialog.OnCancelListener()
				{
					@Override
					public void onCancelListener()
					{
						handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);
					}
				});
				endPickerDialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
				handler.removeMessages(MSG_HIDETIMER);
		}
	}
	
	/**
	 * Requests the whole day, 000000 to 235959, for the dates in the first 8 characters of
	 * mStartTime and mEndTime, after a 100 ms pause on the worker. The frames arrive later through
	 * the receiveBlackBox callbacks and fill mBlackBoxInfoEntityMap.
	 */
	private void downLoadBlackBoxData() 
	{
		BaseBiz.executeSingle(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				if(blackBoxBiz != null)
				{
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					blackBoxBiz.downloadBlackBoxData(mStartTime.substring(0, 8).concat("000000"), mEndTime.substring(0, 8).concat("235959"));
				}
			}
		});
	}
	
	/**
	 * Called by eixtActivity during teardown.
	 */
	private void stopDownLoadBlackBoxData() 
	{
		BaseBiz.executeSingle(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				if(blackBoxBiz != null)
				{
					blackBoxBiz.stopDownloadBlackBoxData();
				}
			}
		});
	}

	/**
	 * True if any recorded range of any channel overlaps (leftTime, rightTime) by at least 1
	 * second. Ranges that only touch at one point do not count. A null timestampMap, when the
	 * query has built no map, gives false.
	 */
	private boolean verifyTimeValid(int leftTime, int rightTime)
	{
		if (DEBUG)
		{
			LogManager.d(TAG, "verifyTimeValid(" + mBitChannel + "," + leftTime + "," + rightTime + ")");
		}
		if (timestampMap == null)
		{
			return false;
		}
		for (int i = 0; i < mChannels; i++)
		{
			List<Timestamp> list = timestampMap.get(i);
			if (list != null)
			{
				for (int index = 0; index < list.size(); index++)
				{
					Timestamp timestamp = list.get(index);
					// For example, a recording from 100 to 200 checked against a query from 150 to
					// 300 gives left 150 and right 200, so 50 > 0 and the result is true; a query
					// from 200 to 300 gives 0 and does not count.
					int left = Math.max(timestamp.getStart(), leftTime);
					int right = Math.min(timestamp.getEnd(), rightTime);
					if (right - left > 0)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the view's visible area in screen coordinates.
	 */
	public Rect getLocationRect(View view)
	{
		// 这种方法过去控件相对于屏幕的左上角坐标 x,y 即可知道控件在父容器的位置
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		return rect;
	}

	/**
	 * Every event goes to the gesture detector before normal dispatch. A touch on the controller
	 * strip while the controller is shown restarts the 10 s hide timer, and the event is still
	 * passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// 如果单击的不是隐藏区域时
		mGestureDetector.onTouchEvent(ev);
		if ((int) ev.getY() >= moveableHeight)
		{
			if (isVisiable)
			{
				handler.removeMessages(MSG_HIDETIMER);
				handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);
			}
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Custom slider gesture
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY)
		{
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		/**
		 * An upward fling shows the controller and a downward fling hides it. Both need vertical
		 * travel above mMaxDistanceY, speed above mMinVelocitY and horizontal drift below
		 * mMaxDistanceX; for example, a move from y 900 to 700 with 5 px of drift travels 200
		 * upward and shows the controller.
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
			// 屏蔽掉部分滑动误差
			if (e1.getY() - e2.getY() > mMaxDistanceY && Math.abs(velocityY) > mMinVelocitY && Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX)
			{
				if (isVisiable != true)
				{
					handler.removeMessages(MSG_HIDETIMER);
					handler.sendEmptyMessageDelayed(MSG_HIDETIMER, SHOW_TIME_SPAN);

					isVisiable = true;
					mPlaybackController.startAnimation(mControlInAnimation);
				}
			}

			if (e2.getY() - e1.getY() > mMaxDistanceY && Math.abs(velocityY) > mMinVelocitY && Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX)
			{
				if (isVisiable == true)
				{
					handler.removeMessages(MSG_HIDETIMER);
					isVisiable = false;

					mPlaybackController.startAnimation(mControlOutAnimation);
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		/**
		 * When the touch screen shall be responded to
		 */
		@Override
		public boolean onDown(MotionEvent e)
		{
			return super.onDown(e);
		}
	}

	/**
	 * Visibility changes only in each end listener, so the controller stays drawn while it slides
	 * out.
	 */
	public void initAnimation()
	{
		mControlInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_from_down);
		mControlInAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mPlaybackController.setVisibility(View.VISIBLE);
			}
		});

		mControlOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_from_down);
		mControlOutAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{

			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				mPlaybackController.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * The first back press hides a shown controller, and a back press with the controller hidden
	 * exits. Back presses are swallowed while exiting.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (DEBUG)
			{
				LogManager.d(TAG, "onKeyDown(KEYCODE_BACK)");
			}
			if (isExiting)
			{
				return true;
			}

			if (isVisiable)
			{
				handler.removeMessages(MSG_HIDETIMER);
				isVisiable = false;
				mPlaybackController.startAnimation(mControlOutAnimation);
				return true;
			} else {
				eixtActivity();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		if (DEBUG)
		{
			LogManager.v(TAG, "onPause()");
		}

		// The stream is paused but isPause is left as it is, so onResume can restore the previous
		// state.
		pausePlay(true);

		super.onPause();
	}

	@Override
	protected void onStop()
	{
		if (DEBUG)
		{
			LogManager.v(TAG, "onStop()");
		}
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		if (DEBUG)
		{
			LogManager.v(TAG, "onSaveInstanceState()");
		}

		// The flag set below stops the dialog code from calling show after state has been saved,
		// since a fragment commit at that point throws IllegalStateException.
		super.onSaveInstanceState(outState);
		if (outState == null)
		{
			outState = new Bundle();
		}
		outState.putInt("activeChannel", mActiveChannel);
		outState.putInt("currentChannel", mCurrentChannel);
		outState.putInt("storageType", mStorageType);
		outState.putInt("videoFrameType", mVideoFrameType);
		outState.putString("startTime", mStartTime);
		outState.putString("endTime", mEndTime);

		outState.putBoolean("showBackup", isSave);
		outState.putBoolean("voiceStatus", isMute);
		outState.putBoolean("playState", isPause);
		isOnsaveInstanceState = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		isOnsaveInstanceState = false;
	}

	/**
	 * Returns at once if the overlay is already up, which includes heartbeat relinking, and does
	 * nothing once mTimeLineControlSlider is null. Otherwise it shows the overlay and schedules
	 * finish after 3 s, then unregisters callbacks, stops the black box download and playback, and
	 * recycles the slider; later slider users check for null.
	 */
	public void eixtActivity()
	{
		if (mExitRelativeLayout.getVisibility() == View.VISIBLE)
		{
			return;
		}
		if(isDestory == false && mTimeLineControlSlider != null)
		{
			isMute = false;
			isExiting = true;
			mExitRelativeLayout.setVisibility(View.VISIBLE);
			mExitRelativeLayout.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					isExiting = false;
					PlaybackPreviewActivity.this.finish();
				}
			}, 3 * 1000);
			BaseBiz.unregisterIOTCListener(this);
			stopDownLoadBlackBoxData();
			stop();
			HeartbeatLinkState.newInstance().unregisterHeartbeatLinkStateListener(this);
			mTimeLineControlSlider.removeSliderListener(this);
			mTimeLineControlSlider.recycle();
			mTimeLineControlSlider = null;
		}
		
	}

	/**
	 * eixtActivity is a no-op here if the back key or the exit button already ran it. isDestory is
	 * set last, so pending onPostExecute and frame callbacks stop.
	 */
	@Override
	protected void onDestroy()
	{
		if(DEBUG)
			LogManager.v(TAG, "onDestroy()");
		
		super.onDestroy();
		
		eixtActivity();
		
		if (wifiReceiver != null)
		{
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		// 清空缓存数据
		BitmapCache.removeAllBitmap();
		LogManager.d(TAG, "清空视频预览缓存");
		isDestory = true;
	}

	/**
	 * 播放
	 */
	public void play(final int channelBits, final int streamType, final String startTime, final String endTime, final boolean isFull, final boolean isPause)
	{
		// Creates a player if stop() had cleared it. On a worker it then starts playback over the
		// channel mask and time range and applies the initial pause state; exceptions are only
		// logged.
		if (DEBUG)
		{
			LogManager.d(TAG, "play(" + channelBits + "," + streamType + "," + startTime + "," + endTime + "," + isPause + ")");
		}
		if (playbackVideoBiz == null)
		{
			playbackVideoBiz = new PlaybackVideoImpl();
		}
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					playbackVideoBiz.play(PlaybackPreviewActivity.this, PlaybackPreviewActivity.this, channelBits, streamType, startTime, endTime);
					playbackVideoBiz.pause(isPause);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		if (DEBUG)
		{
			LogManager.d(TAG, "play(void)");
		}

	}

	/**
	 * 切换码流
	 */
	public void switchStreamType(final int streamType, final int channelBits, final String time)
	{
		// Applies isPause again after the switch so the stream matches the play button; the result
		// code is only logged.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					LogManager.d(TAG, "switchStreamType(" + streamType + "," + channelBits + "," + time + ")");
					int result = playbackVideoBiz.switchStreamType(streamType, channelBits, time);
					pausePlay(isPause);
					LogManager.d(TAG, "switchStreamType(result=" + result + ")");
				}
			}
		});
	}

	/**
	 * 统计已选中的通道个数
	 */
	private int setActiveChannel(int channel)
	{
		// Counts the set bits of the mActiveChannel field among the first channel-count bits; for
		// example, 0b1011 gives 3. Every caller passes that same field.
		int channels = MyApp.newInstance().getChannel();
		int count = 0;
		for (int i = 0; i < channels; i++)
		{
			if (((mActiveChannel >> i) & 1) == 1)
			{
				count++;
			}
		}
		return count;
	}

	/**
	 * 切换选择通道
	 */
	public void switchChannelBit(final int channelBit)
	{
		// Sends the new mask to the player, then applies isPause again.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					LogManager.d(TAG, "switchChannelBit(" + channelBit + ")");
					int result = playbackVideoBiz.switchChannel(channelBit);
					pausePlay(isPause);
					LogManager.d(TAG, "switchChannelBit(result=" + result + ")");
				}
			}
		});
	}

	/**
	 * 停止
	 */
	public void stop()
	{
		// Sets playbackVideoBiz to null on the worker, so later tasks find null and do nothing;
		// play() creates a new player.
		if (DEBUG)
		{
			LogManager.d(TAG, "stop()");
		}

		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					playbackVideoBiz.stop();
					playbackVideoBiz = null;
				}
			}
		});
	}

	/**
	 * 快播
	 */
	public void fastForward()
	{
		// Unpauses first so the speed step applies to a running stream; refreshPlaySpeed then
		// records the new speed in mSpeed.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					if (playbackVideoBiz.isPauseVideo())
					{
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.fastForward();
					refreshPlaySpeed();
				}
			}
		});
	}

	/**
	 * 慢播
	 */
	public void slowPlay()
	{
		// Same flow as fastForward, stepping one speed down.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					if (playbackVideoBiz.isPauseVideo())
					{
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.slowPlay();
					refreshPlaySpeed();
				}
			}
		});
	}

	/**
	 * 单帧
	 */
	public void frame()
	{
		// Steps one frame. When called while playing, it also marks the button as paused and
		// pauses the player after the step.
		if (DEBUG)
		{
			LogManager.d(TAG, "frame()");
		}
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					playbackVideoBiz.framePlay();
				}
			}
		});

		if (isPause == false)
		{
			isPause = true;
			mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			mPlayImageView.setTag(isPause);
			BaseBiz.executeSingle(new Runnable()
			{
				@Override
				public void run()
				{
					if (playbackVideoBiz != null)
					{
						playbackVideoBiz.pause(true);
					}
				}
			});
		}
	}

	/**
	 * 静音
	 */
	public void sound(final boolean mute)
	{
		// Mute sends -1; otherwise the current channel is sent, read when the task runs rather
		// than when it is posted.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				LogManager.d(TAG, "sound()");
				if (playbackVideoBiz != null)
				{
					if (mute)
					{
						playbackVideoBiz.setMute(-1);
					} else {
						playbackVideoBiz.setMute(mCurrentChannel);
					}
				}
				LogManager.d(TAG, "sound(void)");
			}
		});
	}
	
	public void reversePlay()
	{
		
	}

	/**
	 * 暂停|继续播放
	 */
	public void pausePlay(final boolean isPause)
	{

		// The parameter shadows the field, so the value passed at call time is used.
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (playbackVideoBiz != null)
				{
					playbackVideoBiz.pause(isPause);
				}
			}
		});
	}

	/**
	 * Group page changes only record the frame type. A single page selects just that channel,
	 * moves the audio to it, and on HDD switches to the main stream for that channel alone;
	 * channel 2 gives mask 1 << 2 = 4.
	 */
	@Override
	public void onVideoPageChangeListener(VideoFrameType videoFrameType, int currentChannel)
	{
		if (DEBUG)
		{
			LogManager.d(TAG, "onVideoPageChangeListener(" + videoFrameType + "," + currentChannel + ")");
		}
		mVideoFrameType = videoFrameType.get();
		if (videoFrameType == VideoFrameType.GROUP)
		{
			return;
		}
		if (videoFrameType == VideoFrameType.SINGLE)
		{
			setChannelImageViewClicked(currentChannel);
			mCurrentChannel = currentChannel;
			sound(isMute);
			if (mStorageType == StorageType.HDD_TYPE.get())
			{
				switchStreamType(StreamType.MAIN_STREAM_TYPE.get(), 1 << mCurrentChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
			}
		}
	}

	/**
	 * Single view plays the main stream for the focused channel, and group view goes back to the
	 * sub stream for the whole mask; both switches happen only on HDD.
	 */
	@Override
	public void onVideoFrameChangedListener(int currentChannel, VideoFrameType videoFrameType)
	{
		if (DEBUG)
		{
			LogManager.d(TAG, "onVideoFrameChangedListener(" + videoFrameType + "," + currentChannel + ")");
		}
		mVideoFrameType = videoFrameType.get();
		mCurrentChannel = currentChannel;
		sound(isMute);

		if (videoFrameType == VideoFrameType.SINGLE)
		{
			if (mStorageType == StorageType.HDD_TYPE.get())
			{
				switchStreamType(StreamType.MAIN_STREAM_TYPE.get(), 1 << mCurrentChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
			}
		} else if (videoFrameType == VideoFrameType.GROUP) {
			if (mStorageType == StorageType.HDD_TYPE.get())
			{
				switchStreamType(StreamType.SUB_STREAM_TYPE.get(), mActiveChannel, mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(mCurrentSeconds, ""));
			}
		}
	}

	/**
	 * Audio follows the focused frame.
	 */
	@Override
	public void onVideoFrameFocusListener(int currentChannel)
	{
		if (DEBUG)
		{
			LogManager.d(TAG, "onVideoFrameFocusListener(" + currentChannel + ")");
		}
		mCurrentChannel = currentChannel;
		sound(isMute);
	}

	/**
	 * Receives each decoded frame from the player. Frames are dropped while seeking, exiting or
	 * destroyed, on a negative offset or length, and at second 86399 or later; all others go to
	 * the fragment. The clock then moves only on a new second that passes the direction and
	 * refresh checks below.
	 */
	@Override
	public void MultiplayCallback(long param, int channel, int mediatype, byte[] data, int offset, int len,
			int second)
	{
		if (isTouchSeekBar)
		{
			return;
		}
		
		if(isExiting || isDestory)
		{
			return;
		}

		if (offset < 0 || len < 0)
		{
			return;
		}

		// 到达23:59:59后不再处理
		if (second >= (3600 * 24 - 1))
		{
			return;
		}

		if (mFragmentPlaybackPreview != null)
		{
			mFragmentPlaybackPreview.MultiplayCallback(param, channel, mediatype, data, offset, len, second);
		}

		if (second != mCurrentSeconds)
		{
			if (second < mCurrentSeconds)
			{
				// A backward second is accepted once after a forward seek, then direction turns
				// false so later ones are ignored. For example, after seeking from 100 to 500,
				// mCurrentSeconds is already 500; a stale frame at 101 is backward and, with
				// isTimeRefresh false, is dropped.
				if (!direction)
				{
					return;
				} else if (!isTimeRefresh) {
					return;
				} else {
					direction = false;
				}
			}
			else if (second - mCurrentSeconds > 3)
			{
				// Forward jumps of more than 3 s are held back during the lockout, such as stale
				// frames near 500 after a seek back to 100.
				if (!isTimeRefresh)
				{
					return;
				}
			}
			setTimestampAndProgress(second, 0);
			// Null when there is no black box data for that second.
			mFragmentPlaybackPreview.setBlackBoxInfoEntity(mBlackBoxInfoEntityMap.get(second));
		}
	}

	/**
	 * 设置时间
	 */
	public void setTimestampAndProgress(final int seconds, int progress)
	{
		// mCurrentSeconds is written at once on the caller's thread, and the label and slider are
		// updated on the UI thread.
		mCurrentSeconds = seconds;
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mTimeTextView != null)
				{
					mTimeTextView.setText(Constant.getSecond2Timestamp(seconds, ":"));
				}

				if (mTimeLineControlSlider != null)
				{
					mTimeLineControlSlider.setCurPlayTime(seconds);
				}
			}
		});
	}

	/**
	 * load and unLoad show and hide the file-search spinner around the query.
	 */
	private void load()
	{
		if (mFileListSearchingRelativeLayout != null)
		{
			mFileListSearchingRelativeLayout.setVisibility(View.VISIBLE);
		}
	}

	private void unLoad()
	{
		if (mFileListSearchingRelativeLayout != null)
		{
			mFileListSearchingRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs the day's file-list query on BaseBiz's executor. doInBackground fills timestampMap,
	 * mBitChannel and the timeline, and onPostExecute, on the UI thread, selects and plays the
	 * channels that have recordings.
	 */
	private class TimeStampAsyncTask extends AsyncTask<Void, Void, RemoteFileInfo[]>
	{
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			load();
		}

		@Override
		protected void onPostExecute(RemoteFileInfo[] result)
		{
			super.onPostExecute(result);
			if (DEBUG)
			{
				LogManager.d(TAG, "onPostExecute()");
			}
			LogManager.d(TAG, "mBitChannel=" + mBitChannel + " mActiveChannel=" + mActiveChannel);
			// Nothing is done once the screen is destroyed.
			if (isDestory)
			{
				return;
			}
			// 有资源执行正常逻辑
			if (mBitChannel > 0)
			{
				// 根据有资源的通道设置选中标记(属于代码干预)
				for (int i = 0; i < mChannels; i++)
				{
					if (((mBitChannel >> i) & 1) == 1)
					{
						// Every channel with data is ORed in, so restored selections are kept and
						// extended, and the first such channel gets focus if none had it. For
						// example, mBitChannel 0b0110 with nothing selected gives mask 0b0110 and
						// current channel 1.
						mActiveChannel = mActiveChannel | (int) Math.pow(2, i);
						if (mCurrentChannel == -1)
						{
							mCurrentChannel = i;
							sound(isMute);
						}
						if (mFragmentPlaybackPreview != null)
						{
							mFragmentPlaybackPreview.setVideoActiveChannelChange(mActiveChannel, true, i,
									mCurrentChannel);
						}
					}
				}

				/**
				 * 播放视频
				 */
				if (mStorageType == StorageType.HDD_TYPE.get())
				{
					// HDD plays the sub stream and SD the phone stream, both starting unpaused.
					play(mActiveChannel, StreamType.SUB_STREAM_TYPE.get(), mStartTime, mEndTime, false, false);
				} else if (mStorageType == StorageType.SD_TYPE.get()) {
					play(mActiveChannel, StreamType.PHONE_STREAM_TYPE.get(), mStartTime, mEndTime, false, false);
				}

				/**
				 * 已选择的通道设置为选中状态
				 */
				for (int i = 0; i < mChannels && i <= mChannelId.length - 1; i++)
				{
					// Only channels with data are enabled, and the tags are rebuilt from the final
					// mask.
					if (((mBitChannel >> i) & 1) == 1)
					{
						mChannelImageView[i].setEnabled(true);
						mChannelImageView[i].setAlpha(1.0f);
					} else {
						mChannelImageView[i].setEnabled(false);
						mChannelImageView[i].setAlpha(0.4f);
					}

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("channel", i);
					if (((mActiveChannel >> i) & 1) == 1)
					{
						map.put("active", true);
						mChannelImageView[i].setSelected(true);
					} else {
						map.put("active", false);
						mChannelImageView[i].setSelected(false);
					}
					mChannelImageView[i].setTag(map);
				}

				/**
				 * 视频播放码流选择
				 */
				int act = setActiveChannel(mActiveChannel);
				// One selected channel switches to the main stream and several to the sub stream,
				// only in group view on HDD, starting at mStartTime.
				if (act == 1)
				{
					if (mVideoFrameType == VideoFrameType.GROUP.get() && mStorageType == StorageType.HDD_TYPE.get())
					{
						switchStreamType(StreamType.MAIN_STREAM_TYPE.get(), mActiveChannel, mStartTime);
					}
				} else {
					if (setActiveChannel(mActiveChannel) > 1)
					{
						if (mVideoFrameType == VideoFrameType.GROUP.get()
								&& mStorageType == StorageType.HDD_TYPE.get())
						{
							switchStreamType(StreamType.SUB_STREAM_TYPE.get(), mActiveChannel, mStartTime);
						}
					}
				}
			}
			if (!isDestory)
			{
				unLoad();
			}

			if (DEBUG)
			{
				LogManager.d(TAG, "onPostExecute(void)");
			}
		}

		@Override
		protected RemoteFileInfo[] doInBackground(Void... params)
		{
			// Queries the whole day of mStartDate for every channel, merges the results and turns
			// them into per-channel ranges. Returning null leaves timestampMap null, so
			// verifyTimeValid returns false and no timeline is built.
			if (DEBUG)
			{
				LogManager.d(TAG, "doInBackground()");
			}
			if (DEBUG)
			{
				LogManager.d(TAG, "starttime=" + mDatestampFormat.format(mStartDate) + "000000" + ",endtime="
						+ mDatestampFormat.format(mStartDate) + "235959");
			}
			RemoteFileInfo[] result = null;
			int channelBit = 0;
			// Sets all channel bits; for example, 4 channels give 15.
			for (int i = 0; i < mChannels; i++)
			{
				channelBit |= (int) Math.pow(2, i);
			}
			if (mStorageType == StorageType.HDD_TYPE.get())
			{
				// On HDD the main and sub stream lists are queried separately and joined, main
				// first.
				RemoteFileInfo[] resultMain = timelineBiz.queryFileList(StreamType.MAIN_STREAM_TYPE.get(), channelBit,
						3, mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate)
								+ "235959", 0);
				if (resultMain != null)
				{
					LogManager.d(TAG, "resultMain.length=" + resultMain.length);
				}

				RemoteFileInfo[] resultSub = timelineBiz.queryFileList(StreamType.SUB_STREAM_TYPE.get(), channelBit,
						3, mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate)
								+ "235959", 0);
				if (resultSub != null)
				{
					LogManager.d(TAG, "resultSub.length=" + resultSub.length);
				}

				if ((resultMain == null || resultMain.length == 0) && ((resultSub == null || resultSub.length == 0)))
				{
					return null;
				} else {

					int length1 = resultMain != null ? resultMain.length : 0;
					int length2 = resultSub != null ? resultSub.length : 0;

					result = new RemoteFileInfo[length1 + length2];

					for (int i = 0; i < length1; i++)
					{
						result[i] = resultMain[i];
					}

					for (int i = 0; i < length2; i++)
					{
						result[length1 + i] = resultSub[i];
						// 子码流文件若不含0x02、0x04、0x10类型，则类型设为0x40
						if ((result[length1 + i].nFileType & 0x02) != 0x02
								&& (result[length1 + i].nFileType & 0x04) != 0x04
								&& (result[length1 + i].nFileType & 0x10) != 0x10)
						{
							result[length1 + i].nFileType = 0x40;
						}
					}
				}
			} else if (mStorageType == StorageType.SD_TYPE.get()) {
				// SD queries the phone stream with a last argument of 1 instead of 0.
				result = timelineBiz.queryFileList(StreamType.PHONE_STREAM_TYPE.get(), channelBit, 3,
						mDatestampFormat.format(mStartDate) + "000000", mDatestampFormat.format(mStartDate)
								+ "235959", 1);
				if (result == null || result.length == 0)
				{
					return null;
				} else {
					LogManager.d(TAG, "result.length=" + result.length);
				}
			}

			// Each FileTime needs two 14-digit parts joined by '-', and anything else is skipped.
			// The times become seconds of the day; for example, a part ending in 013000 gives
			// 5400.
			timestampMap = new HashMap<Integer, List<Timestamp>>();
			int count = 0;
			if (result != null)
			{
				LogManager.d(TAG, "result.length=" + result.length);
				for (int i = 0; i < result.length; i++)
				{
					RemoteFileInfo dataInfo = result[i];
					if (dataInfo != null && dataInfo.FileTime != null)
					{
						String timestamp = dataInfo.FileTime;
						String[] strArr = timestamp.split("-");
						if (strArr.length < 2)
						{
							continue;
						}
						List<Timestamp> list = timestampMap.get(dataInfo.nChannel);
						if (list == null)
						{
							list = new ArrayList<Timestamp>();
							timestampMap.put(dataInfo.nChannel, list);
						}
						// The bit is set before the length and parse checks, so a channel counts
						// as having data even if none of its times parse.
						mBitChannel = mBitChannel | (int) Math.pow(2, dataInfo.nChannel);
						try
						{
							if (strArr[0].length() == 14 && strArr[1].length() == 14)
							{
								Date startDate = mDateTimestampFormat.parse(strArr[0]);
								Date endDate = mDateTimestampFormat.parse(strArr[1]);
								Timestamp ts = new Timestamp(startDate.getHours() * 60 * 60 + startDate.getMinutes()
										* 60 + startDate.getSeconds(), endDate.getHours() * 60 * 60
										+ endDate.getMinutes() * 60 + endDate.getSeconds(), dataInfo.nFileType);

								list.add(ts);
								count++;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}

				}
			}
			LogManager.d(TAG, "timestampMap=" + timestampMap.size() + " count=" + count);

			// The map is published, turned into ranges, and the slider is built here on the
			// background thread.
			VideoTimestampManager.newInstance().set(timestampMap);
			generateTimeRange();
			setTimeRange();
			if (DEBUG)
			{
				LogManager.d(TAG, "doInBackground(void)");
			}
			return result;
		}
	}

	/**
	 * 第一次进入画面，生成时间线
	 */
	public void generateTimeRange()
	{
		// The ranges in VideoTimeRangeManager are what setTimeRange and getMaxSeconds read.
		Map<Integer, List<Timestamp>> timestamps = VideoTimestampManager.newInstance().get();

		VideoTimeRangeManager.newInstance().set(timestamps);
	}

	public void setTimeRange()
	{
		// Returns if the slider was already recycled. Otherwise it clears the slider, sorts each
		// range of the channels with data into the alarm, lock or normal slice list, and tracks
		// the earliest start and the latest end. On a worker it then redraws, sets the clip span
		// and sets the backup dates to that span, with the text set on the UI thread.
		if (mTimeLineControlSlider == null)
		{
			return;
		}
		mTimeLineControlSlider.reset();

		int max = 0;
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < mChannels; i++)
		{
			if (((mBitChannel >> i) & 1) == 1)
			{
				List<VideoTimeRangeManager.TimeRange> timeRanges = VideoTimeRangeManager.newInstance().get().get(i);
				if (timeRanges != null)
				{
					for (VideoTimeRangeManager.TimeRange tr : timeRanges)
					{
						if (tr.startSecond < min)
						{
							min = tr.startSecond;
						}
						if (tr.endSecond > max)
						{
							max = tr.endSecond;
						}
						ControlSlider.TimeSlice timeSlice = mTimeLineControlSlider.new TimeSlice(tr.startSecond,
								tr.endSecond);
						if (tr.videoType == VideoTimeRangeManager.VideoType.ALARM)
						{
							mTimeLineControlSlider.amList.add(timeSlice);
						} else if (tr.videoType == VideoTimeRangeManager.VideoType.LOCK) {
							mTimeLineControlSlider.ssList.add(timeSlice);
						} else {
							mTimeLineControlSlider.msList.add(timeSlice);
						}
					}
				}
			}
		}

		final int finalLeftTime = min;
		final int finalRightTime = max;
		BaseBiz.executeSingle(new Runnable()
		{
			@Override
			public void run()
			{
				if (mTimeLineControlSlider != null)
				{
					// 时间轴
					mTimeLineControlSlider.resetTempBitmap();
					mTimeLineControlSlider.setClipTimeSpan(finalLeftTime, finalRightTime);

					// 起止时间
					int leftout = finalLeftTime / 3600;
					int leftout1 = leftout * 60 * 60;
					int leftout2 = (finalLeftTime - leftout1) / 60;

					mStartDate.setHours(leftout);
					mStartDate.setMinutes(leftout2);
					mStartDate.setSeconds(finalLeftTime - leftout1 - (leftout2 * 60));

					int rightout = finalRightTime / 3600;
					int rightout1 = rightout * 60 * 60;
					int rightout2 = (finalRightTime - rightout1) / 60;

					mEndDate.setHours(rightout);
					mEndDate.setMinutes(rightout2);
					mEndDate.setSeconds(finalRightTime - rightout1 - (rightout2 * 60));

					PlaybackPreviewActivity.this.runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							mStartTimeEditText.setText(mTimestampFormat.format(mStartDate));
							mEndTimeEditText.setText(mTimestampFormat.format(mEndDate));
						}
					});

				}
			}
		});
	}

	private String getFormateTime(int time)
	{
		// Splits seconds of the day into hours, minutes and seconds and formats them with the
		// 12-hour hh pattern on today's calendar; for example, 3725 gives 01:02:05.
		SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm:ss");
		int temp1, temp2, temp3;
		temp1 = time / 3600;
		temp2 = time - temp1 * 60 * 60;
		temp3 = temp2 / 60;
		int temp4 = temp2 - temp3 * 60;
		Calendar calendar = new GregorianCalendar();
		calendar.set(Calendar.HOUR, temp1);
		calendar.set(Calendar.MINUTE, temp3);
		calendar.set(Calendar.SECOND, temp4);
		return dateFormat.format(calendar.getTime());
	}

	/**
	 * 粗调左边
	 */
	public void setTimeLeftAdjust()
	{
		// seekDone raises a negative result to 0.
		int second = mCurrentSeconds - 15;
		OnClickTimeChannged(second);
	}

	/**
	 * 粗调右边
	 */
	public void setTimeRightAdjust()
	{
		// seekDone caps the result near the last recorded second.
		int second = mCurrentSeconds + 15;
		OnClickTimeChannged(second);
	}

	public void seekDone(final int seconds, int currentSeconds)
	{
		// Does nothing before playback starts. It records the seek direction, starts a 3 s refresh
		// lockout for jumps of more than 3 s, clamps the target, posts the seek, and then resumes
		// the player, or pauses it at the end of the day.
		if (playbackVideoBiz == null)
		{
			/**
			 * 播放未启动时不执行SEEK
			 */
			return;
		}
		if (seconds > currentSeconds)
		{
			direction = true;
		} else {
			direction = false;
		}

		if (Math.abs(seconds - currentSeconds) > 3)
		{
			handler.removeMessages(MSG_TIME_REFRESH);
			isTimeRefresh = false;
			handler.sendEmptyMessageDelayed(MSG_TIME_REFRESH, 3000);
		}
		int second = seconds;
		if (second < 0)
		{
			second = 0;
		}
		// A target under 0 becomes 0; with less than 10 s of recordings the target is 0; at or
		// past the latest end it becomes end - 5, so end 7200 and target 7300 give 7195.
		int end = getMaxSeconds();
		if (end < 10)
		{
			second = 0;
		} else if (second >= end) {
			second = end - 5;
		}
		final int finalSecond = second;
		final String date = mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(second, "");
		LogManager.d(TAG, "seek to " + date + " mCurrentChannel=" + mCurrentChannel);
		
		seekTask = new FutureTask<Integer>(new Callable<Integer>() {
			@Override
			public Integer call() throws Exception {
				// The speed is restored only when the seek returns 0.
				if ((playbackVideoBiz != null) && (playbackVideoBiz.seek(date) == 0)) {
					adjustSpeed();
					refreshPlaySpeed();
				}
				return -1;
			}
		});
		BaseBiz.executeSingle(seekTask);

		// isPauseVideo below is checked on this thread, possibly before the seek task has run.
		isTouchSeekBar = false;
		if (finalSecond >= (3600 * 24 - 1))
		{
			// At second 86399 or later playback is paused by a synthetic click; otherwise a paused
			// player is resumed the same way.
			if (playbackVideoBiz != null && (!playbackVideoBiz.isPauseVideo()))
			{
				mPlayImageView.performClick();
			}
			isPlaybackEnd = true;
		} else {
			if (playbackVideoBiz != null && playbackVideoBiz.isPauseVideo())
			{
				mPlayImageView.performClick();
			}
			isPlaybackEnd = false;
		}
	}
	
	/**
	 * 等比例seek之后，播放器刷新速度
	 */
	private void adjustSpeed() {
		// Steps the player one speed at a time until it reports mSpeed; for example, with mSpeed 4
		// after a reset to 1, fastForward is called until the player reports 4. It returns only
		// when the two values are equal.
		if (playbackVideoBiz != null) {
			int curSpeed = 0;
			while (true) {
				curSpeed = playbackVideoBiz.getPlaySpeed();
				if (curSpeed < mSpeed) {
					playbackVideoBiz.fastForward();
				} else if (curSpeed > mSpeed) {
					playbackVideoBiz.slowPlay();
				} else if (curSpeed == mSpeed){
					return;
				}
			}
			
		}
	}

	private int getMaxSeconds()
	{
		// Returns the latest recorded end among the channels with data, or 0 when there is none;
		// ends of 3600 and 7200 give 7200. Each list is sorted in place by end, latest first, so
		// the stored lists stay in that order.
		int temp = 0;
		for (int j = 0; j < mChannels; j++)
		{
			if (((mBitChannel >> j) & 1) == 1)
			{
				List<VideoTimeRangeManager.TimeRange> timeRanges = VideoTimeRangeManager.newInstance().get().get(j);
				if (timeRanges != null)
				{
					Collections.sort(timeRanges, new Comparator<VideoTimeRangeManager.TimeRange>()
					{
						@Override
						public int compare(VideoTimeRangeManager.TimeRange tr1, VideoTimeRangeManager.TimeRange tr2)
						{
							return tr2.endSecond - tr1.endSecond;
						}
					});
					if (timeRanges.size() > 0 && timeRanges.get(0).endSecond > temp)
					{
						temp = timeRanges.get(0).endSecond;
					}
				}
			}
		}
		return temp;
	}

	@Override
	public void OnClipTimeSpanChannged(int leftTime, int rightTime)
	{
		// Called by the slider with a range in seconds of the day, and sets the time fields of
		// mStartDate and mEndDate. The right edge, 86400, becomes 86399 so it shows 23:59:59 on
		// the same day.
		LogManager.d(TAG, "starttime=" + leftTime + " endtime=" + rightTime);
		int leftout = leftTime / 3600;
		int leftout1 = leftout * 60 * 60;
		int leftout2 = (leftTime - leftout1) / 60;

		mStartDate.setHours(leftout);
		mStartDate.setMinutes(leftout2);
		mStartDate.setSeconds(leftTime - leftout1 - (leftout2 * 60));

		int rightout = rightTime;
		// 一天的最后1秒
		if (rightTime == 3600 * 24)
		{
			rightout = rightout - 1;
		}
		int rightout0 = rightout / 3600;
		int rightout1 = rightout0 * 60 * 60;
		int rightout2 = (rightout - rightout1) / 60;

		mEndDate.setHours(rightout0);
		mEndDate.setMinutes(rightout2);
		mEndDate.setSeconds(rightout - rightout1 - (rightout2 * 60));

		mStartTimeEditText.setText(mTimestampFormat.format(mStartDate));
		mEndTimeEditText.setText(mTimestampFormat.format(mEndDate));
	}

	@Override
	public void OnClickTimeChannged(int ClickTime)
	{
		// The seek uses the old position to set the direction before the display jumps to the new
		// one.
		seekDone(ClickTime, mCurrentSeconds);
		setTimestampAndProgress(ClickTime, 0);
	}

	/**
	 * 解锁
	 */
	public void onUnlock(int channelBits, int type, String startStamp, String endStamp)
	{
		// Uses a fresh PlaybackVideoImpl: 0 shows success, -1 shows failure, and any other code
		// shows a message from ErrorCode.
		PlaybackVideoImpl p = new PlaybackVideoImpl();
		int result = p.unlock(channelBits, type, startStamp, endStamp);
		LogManager.d(TAG, "result = " + result);
		if (result == 0)
		{
			Toast.makeText(PlaybackPreviewActivity.this, getResources().getString(R.string.unlock_success),
					Toast.LENGTH_SHORT).show();
		} else if (result == -1) {
			Toast.makeText(PlaybackPreviewActivity.this, getResources().getString(R.string.unlock_failed),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, ErrorCode.parseCode(result), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 备份
	 */
	public void onBackup(int channelBits, String startTime, String endTime, ExportDataType exportDataType)
	{
		// A video size above 0 exports video, otherwise only black box data. AVI maps to file type
		// 1, MP4 to 2 and anything else to 0; HDD storage maps to 1 and SD to 2. On 0, the task id
		// written into mTaskId is registered and its progress dialog shown.
		int recordType;
		int result;
		if (mVideoFileSize > 0)
		{// 导出视频
			recordType = DownloadType.VIDEO.getType();
			int fileType = 0;
			if (exportDataType == ExportDataType.VIDEO_AVI)
			{
				fileType = 1;
			} else if (exportDataType == ExportDataType.VIDEO_MP4) {
				fileType = 2;
			}
			int storageType = 1;
			if (mStorageType == StorageType.HDD_TYPE.get())
			{
				storageType = 1;
			} else if (mStorageType == StorageType.SD_TYPE.get()) {
				storageType = 2;
			}
			int size = 1;
			int type = 3;
      result = backupPlaybackVideoBiz.backupEx(channelBits, mStreamTypeBit, type, fileType, startTime, endTime, size, storageType, mTaskId);
			LogManager.d(TAG, "backupEx(void");
		} else {// 只导出黑匣子数据
			recordType = DownloadType.BLACKBOX.getType();
			result = backupPlaybackVideoBiz.exportBlackBoxFile(mTaskId, startTime, endTime);
		}
		if (result == 0)
		{

			TaskEntity task = new TaskEntity();
			task.setTaskId(mTaskId[0]);
			TaskManager.addTask(task);
			showExportProgressDialog(mTaskId[0], recordType);
		} else if (result == -1) {
			Toast.makeText(this, getResources().getString(R.string.back_up_failed), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, ErrorCode.parseCode(result), Toast.LENGTH_SHORT).show();
		}
	}

	public int onExportBlackbox(String startTime, String endTime, ExportDataType mExportDataType)
	{
		// The task is registered even on failure; on failure its error code is then set and
		// broadcast with the action "taskManager". Returns the task id, which may still be
		// NO_TASK.
		if (DEBUG)
		{
			LogManager.d(TAG, "onExportBlackboxListener(" + startTime + "," + endTime + "," + mExportDataType + ")");
		}
		int result = backupPlaybackVideoBiz.exportBlackBoxFile(mTaskId, startTime, endTime);

		TaskEntity task = new TaskEntity();
		task.setTaskId(mTaskId[0]);
		TaskManager.addTask(task);
		if (result != 0)
		{
			LogManager.d(TAG, "export blackbox failed,taskId;" + mTaskId[0] + ",result=" + result);
			task.setErrorCode(result);

			Intent taskIntent = new Intent();
			taskIntent.setAction("taskManager");
			taskIntent.putExtra("intentTask", task);
			sendBroadcast(taskIntent);
		}
		return mTaskId[0];
	}

	public void showExportProgressDialog(final int taskId, int exportType)
	{

		// OK moves the progress into a notification. Cancel resumes playback if it was running and
		// cancels the task; only if the cancel succeeds does it clear the backup flag and the
		// task, after which the dialog is told to finish.
		mFragmentExportProgressDialog = FragmentExportProgressDialog.newInstance(exportType);
		mFragmentExportProgressDialog.setOnOKListener(new FragmentExportProgressDialog.onOkListener()
		{
			@Override
			public void okListener(DownloadType downloadType)
			{
				showNotification(taskId, downloadType);
			}
		});
		mFragmentExportProgressDialog.setOnCancelListener(new FragmentExportProgressDialog.onCancelListener()
		{
			@Override
			public void cancelListener(FragmentExportProgressDialog.onWaitCancelListener waitListener)
			{
				if (playStatueIsPause == false)
				{
					onClick(mPlayImageView);
				}
				int result = cancelBackupTask(taskId);
				if (result == 0)
				{
					setHasBackupTask(false);
					TaskManager.removeTask(taskId);
				}
				waitListener.waitListener();
			}
		});
		mFragmentExportProgressDialog.setmNotifyExportBlackbox(this);
		mFragmentExportProgressDialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
	}

	public void hideExportProgressDialog()
	{
		// Resumes playback if it was running before the backup dialog opened.
		if (mFragmentExportProgressDialog != null)
		{
			mFragmentExportProgressDialog.dismiss();
			if (playStatueIsPause == false)
			{
				onClick(mPlayImageView);
			}
			mFragmentExportProgressDialog = null;
		}

	}

	public static void setInfo(int downloadValue, int result, boolean isComplete)
	{

		// Static and without an activity, so the error text comes from the application context;
		// nothing happens when no dialog exists.
		if (mFragmentExportProgressDialog != null)
		{
			Context context = MyApp.newInstance().getContextObject();
			String errorMsg = context.getResources().getString(ErrorCode.parseCode(result));
			mFragmentExportProgressDialog.setInfo(downloadValue, errorMsg, isComplete, mExportDataType, mVideoFileSize, mBlackboxFileSize);
		}
	}

	public void showNotification(int backupType, DownloadType downloadType)
	{

		// Closes the dialog first, then passes the task id as both the notification id and the
		// task id.
		hideExportProgressDialog();
		NotifyManager.createNofity((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE), backupType, backupType, getApplicationContext(), this, mExportDataType,
				mVideoFileSize, mBlackboxFileSize, downloadType);
	}

	@Override
	public void exportSubStreamVideo(ShowPanel showPanel, int progressImageView)
	{
		// Backs up main-stream video of the saved export channels over the current backup range; a
		// notification is created only if a task id was written.
		LogManager.d(TAG, "exportSubStreamVideo()");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String start = simpleDateFormat.format(mStartDate);
		String end = simpleDateFormat.format(mEndDate);
		// 记录普通视频的导出到全局变量中
		backupPlaybackVideoBiz.backup(mExportChannels, StreamType.MAIN_STREAM_TYPE.get(), start, end, mTaskId, mExportDataType);
		if (showPanel == ShowPanel.NOTIFIACTION)
		{
			if (mTaskId[0] != NO_TASK)
			{
				NotifyManager.createNofity(null, progressImageView, mTaskId[0], null, null, null, 0, 0, DownloadType.BLACKBOX);
			}
		}
	}

	@Override
	public void exportBlackbox(ShowPanel panel, int progressImageView)
	{
		// Exports black box data over the backup range; a notification is created unless the
		// returned id is -1.
		LogManager.d(TAG, "exportBlackbox()");
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String start = simpleDateFormat.format(mStartDate);
		String end = simpleDateFormat.format(mEndDate);
		int result = onExportBlackbox(start, end, mExportDataType);
		if (panel == ShowPanel.NOTIFIACTION)
		{
			if (result != -1)
			{
				NotifyManager.createNofity(null, progressImageView, result, null, null, null, 0, 0, DownloadType.BLACKBOX);
			}
		}
	}

	@Override
	public int cancelBackupTask(int taskId)
	{
		int cancelBackup = backupPlaybackVideoBiz.cancelBackup(taskId);
		return cancelBackup;
	}

	@Override
	public boolean getHasBackupTask()
	{
		// The flag lives in MyApp, so it spans all screens.
		return MyApp.newInstance().isHasBackupTask();
	}

	@Override
	public void setHasBackupTask(boolean hasBackupTask)
	{
		MyApp.newInstance().setHasBackupTask(hasBackupTask);
	}

  public static void updateLabelStatus(TaskEntity task)
	{
		// Only the current task updates the dialog; other screens' tasks are left to them.
		if (task.getTaskId() == mTaskId[0])
		{
			// update the UI label
			updateLabelStatus(task.getProgress(), task.getErrorCode());
		}
	}

	public static void updateLabelStatus(int downloadValue, int result)
	{
		// Results other than 0 and 88 count as failures: the task is cleared and the dialog is
		// told it is not complete. Otherwise the progress is passed on, and at 100 or more the
		// task is cleared first.
		if (DEBUG)
		{
			LogManager.d(TAG, "updateLabelStatus(" + downloadValue + "," + result + ")");
		}
		
		if (result != 0 && result != 88)
		{
			// failure
			PlaybackPreviewActivity.restoreInitState();
			setInfo(downloadValue, result, false);
		} else {
			if (downloadValue >= 100)
			{
				PlaybackPreviewActivity.restoreInitState();
			}
			//update the progress bar
			setInfo(downloadValue, result, true);
		}
		if (DEBUG)
		{
			LogManager.d(TAG, "updateLabelStatus(void)");
		}

	}

	/**
	 * 恢复初始状态
	 * 
	 */
	public static void restoreInitState()
	{
		// Removes the task and marks no task as active, so updateLabelStatus ignores any later
		// updates for it.
		TaskManager.removeTask(mTaskId[0]);
		mTaskId[0] = NO_TASK;
	}

	@Override
	public int receivePlaybackInfo(String filename, int lType, String info)
	{
		// Only type 26 is handled: a warning dialog is built on the UI thread and shown unless
		// state has been saved. Every type returns 0.
		switch (lType)
		{
		// 视频任务达到上限
			case 26:
				
				this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						final FragmentHeartbeatLinkDialog dialog = new FragmentHeartbeatLinkDialog(); 
						dialog.setOnOKListener(new FragmentHeartbeatLinkDialog.onOkListener()
						{
							@Override
							public void okListener()
							{
								dialog.dismiss();
							}
						});
						dialog.setOnCancelListener(new FragmentHeartbeatLinkDialog.onCancelListener()
						{
							@Override
							public void cancelListener()
							{
								dialog.dismiss();
							}
						});
						dialog.setTitle(getResources().getString(R.string.dialog_title_warning));
						dialog.setContent(getResources().getString(R.string.playback_task_full));
						if (!isOnsaveInstanceState && getSupportFragmentManager() != null) 
						{
							if(getSupportFragmentManager() instanceof FragmentManager)
							{
								dialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
							}
						}
						
					}
				});
				
				break;
		}
		return 0;
	}

	@Override
	public void InputAudioData(int channel, byte[] data, int len)
	{
	}

	@Override
	public int receiveEventStatusInfo(int nID, int nState, int nErrorCode)
	{
		return 0;
	}

	@Override
	public int receiveFrameData(int id, int type, int n, int w, int h, long param)
	{
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int id)
	{
		return 0;
	}

	@Override
	public int receiveTransData(byte[] data, int len)
	{
    //unused
		return 0;
	}

	@Override
	public int receiveAccelerateInfo(AccelInfo pAccInfo)
	{
    //unused
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo pPbInfo)
	{
    //unused
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] pIOInfo, AccInfo ACCINFO, PluseInfo pPluseInfo)
	{
    //unused
		return 0;
	}

	@Override
	public int receiveParameter(String id, String info)
	{
    //unused
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo iInfo)
	{
    // unused
		return 0;
	}

	@Override
	public int receiveStateInfo(StateInfo pStateInfo)
	{
    //unused
		return 0;
	}

	@Override
	public int receiveChnConfigInfo(int nChn, String[] szConfig)
	{
    //unused
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info pX6Info)
	{
    // unused
		return 0;
	}

	@Override
	public int receiveSessionInfo(int nID, int nState, String session)
	{
    // unused
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo pSensorInfo)
	{
    // unused
		return 0;
	}

	@Override
	public int receiveVehicleInfo(VehicleInfo pVehicleInfo)
	{
		// Stores the company name and vehicle number in MyApp for other screens to use.
		String companyName = pVehicleInfo.CN;
		String vehicleNumer = pVehicleInfo.VN;
		MyApp.newInstance().setCompanyName(companyName);
		MyApp.newInstance().setVehicleNumber(vehicleNumer);
		return 0;
	}

	@Override
	public int receiveGPSInfo(SimpleGPSInfo pGpsInfo)
	{
    // unused
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo pOBDInfo)
	{
    // unused
		return 0;
	}

	//called when Wifi changes
	public void changedWifiState(NetworkInfo.DetailedState state, String ssid)
	{
		// Acts only on DISCONNECTED, only in Wi-Fi mode, and only when no dialog exists yet; OK
		// finishes the screen and cancel dismisses the dialog. The dialog is not shown after state
		// has been saved.
		if (state == NetworkInfo.DetailedState.DISCONNECTED)
		{
			if (!MyApp.newInstance().isWifi())
			{ // 如果不是wifi模式，return
				return;
			}

			if (noWifiDialog != null)
			{ // 如果dialog已经生成了return
				return;
			}
			Log.d("debugww", "PlaybackPreviewActivity断开wifi,changedWifiState");
			LogcatFileManager.getInstance().writeTxtToFile("PlaybackPreviewActivity断开wifi,changedWifiState");
			noWifiDialog = FragmentCommonDialog.newInstance(getString(R.string.ok), getString(R.string.cancel), true);
			noWifiDialog.setOnOKListener(new FragmentCommonDialog.onOkListener()
			{
				@Override
				public void okListener()
				{
					finish();

				}
			});
			noWifiDialog.setOnCancelListener(new FragmentCommonDialog.onCancelListener()
			{
				@Override
				public void cancelListener()
				{
					noWifiDialog.dismiss();
				}
			});

			noWifiDialog.setTitle(getString(R.string.dialog_title_warning));
			noWifiDialog.setContent(getString(R.string.dialog_no_wifi_state));
			if (!isOnsaveInstanceState && getSupportFragmentManager() != null)
			{
				if (getSupportFragmentManager() instanceof FragmentManager)
				{
					noWifiDialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
				}
			}
		}

	}

	private class WifiReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The app's own reconnect action is ignored; network changes pass the detailed state
			// and the SSID on.
			String action = intent.getAction();
			if (!action.equals("com.valrivio.mdvr.direct.reconnect.wifi"))
			{
				if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION))
				{
					intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 4);
				} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo.DetailedState state = ((NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getDetailedState();
					WifiInfo info = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

					if (info != null)
					{
						String valuessid = info.getSSID();
						// Quotes around the SSID are stripped before it is passed on.
						if (valuessid.startsWith("\"") && valuessid.endsWith("\""))
						{
							changedWifiState(state, valuessid.substring(1, info.getSSID().length() - 1));
						} else {
							changedWifiState(state, info.getSSID());
						}
					} else {
						changedWifiState(state, null);
					}
				}
			}
		}
	}

	@Override
	public void onHeartbeatLinkStateNotify(int state)
	{
		// Returns if the overlay was never set up. Linked and relinking states go through the
		// handler. A disconnect shows a dialog that is kept in the dialog field, so a later relink
		// dismisses it; its OK restarts the app in a new task and kills this process.
		if (mExitRelativeLayout == null)
			return;
		switch (state)
		{
			case 2: // 心跳已连接
				handler.sendEmptyMessage(MSG_HEARTBEAT_LINKED);
				break;
			case 4: // 心跳重连中
				handler.sendEmptyMessage(MSG_HEARTBEAT_RELINKING);
				break;

			case 3: // 心跳断开
				LogcatFileManager.getInstance().writeTxtToFile("PlaybackPreviewActivity回放接收到断开连接信号，关闭当前Activity");
				// 提示并重启应用
				dialog = FragmentCommonDialog.newInstance(getString(R.string.ok), getString(R.string.cancel), false);
				dialog.setOnOKListener(new FragmentCommonDialog.onOkListener()
				{
					@Override
					public void okListener()
					{
						
				     Intent intent = getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());   
				     intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);   
				     startActivity(intent);   
				     android.os.Process.killProcess(android.os.Process.myPid());    
					}
				});
				dialog.setTitle(getString(R.string.dialog_title_warning));
				dialog.setContent(getString(R.string.dialog_heartbeat_link_state));
				if (!isOnsaveInstanceState && getSupportFragmentManager() != null) {
					if(getSupportFragmentManager() instanceof FragmentManager)
					{
						dialog.show(getSupportFragmentManager(), "PlaybackPreviewActivity");
					}
				}
				break;
				
		}
	}
	
	public void readFile() throws IOException
	{
		// Reads a UTF-8 text file line by line and prints the first three comma-separated fields
		// of each line; every line needs at least three fields.
		FileInputStream fis = new FileInputStream("E:/phsftp/evdokey/evdokey_201103221556.txt");  
		InputStreamReader isr = new InputStreamReader(fis,"UTF-8");  
		BufferedReader br = new BufferedReader(isr);  
		String mline = null;  
		while((mline = br.readLine()) != null){
			String[] ip = mline.split(","); 
			System.out.println(ip[0] + " : " + ip[1] + " : " + ip[2]);
		}
		br.close(); 
		isr.close(); 
		fis.close(); 
	}

	public void writeFile() throws IOException
	{
		// Writes the black box map as a tab-separated table, sorted by second, to
		// rei_blackbox/blackbox.txt in the app's external files folder, replacing any earlier
		// file. Missing values are printed as "NP".
		String filePath = getExternalFilesDir(null).getAbsolutePath() + "/rei_blackbox";
		File parentFile = new File(filePath);
		if (!parentFile.exists())
		{
			parentFile.mkdir();
		}
		String remoteFilePathString = filePath + "/blackbox.txt";

		File remoteFile = new File(remoteFilePathString);
		if (remoteFile.exists())
		{
			remoteFile.delete();
		}
		try
		{
			remoteFile.createNewFile();
		} catch (IOException e) {
			throw new IllegalStateException("Failed to create file");
		}

		FileOutputStream fos = new FileOutputStream(remoteFile);  
		OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF-8");  
		BufferedWriter  bw = new BufferedWriter(osw); 
		
		List<Map.Entry<Integer, BlackBoxInfoEntity>> infoList = new ArrayList<Map.Entry<Integer,BlackBoxInfoEntity>>(mBlackBoxInfoEntityMap.entrySet());
		Collections.sort(infoList, new Comparator<Map.Entry<Integer, BlackBoxInfoEntity>>() 
		{
			@Override
			public int compare(Map.Entry<Integer, BlackBoxInfoEntity> o1, Map.Entry<Integer, BlackBoxInfoEntity> o2)
			{
				return (o1.getKey()).compareTo(o2.getKey());
			}
		});
		
		StringBuilder contentBuilder = new StringBuilder();
		contentBuilder.append("Time");
		contentBuilder.append("\t\t");
		contentBuilder.append("ACC");
		contentBuilder.append("\t\t");
		contentBuilder.append("IGN");
		contentBuilder.append("\t\t");
		contentBuilder.append("IO");
		contentBuilder.append("\t\t");
		contentBuilder.append("PB");
		contentBuilder.append("\t\t");
		contentBuilder.append("Speed");
		contentBuilder.append("\t\t");
		contentBuilder.append("Temperature");
		contentBuilder.append("\t\t");
		contentBuilder.append("Voltage");
		contentBuilder.append("\t\t");
		contentBuilder.append("GPS");
		contentBuilder.append("\n");
		bw.write(contentBuilder.toString());
		
		int temp = -1;
		synchronized (infoList) 
		{
			for(Map.Entry<Integer, BlackBoxInfoEntity> info : infoList)
			{
				BlackBoxInfoEntity entity = info.getValue();
				
				// A blank gap is written whenever a key does not directly follow the previous one,
				// including before the first row unless that row is second 0; keys 10, 11 and 15
				// get gaps before 10 and 15.
				int elapsed = info.getKey() - temp;
				if(elapsed != 1)
				{
					contentBuilder = new StringBuilder();
					contentBuilder.append("\n\n");
					bw.write(contentBuilder.toString());
				}
				temp = info.getKey();
				
				contentBuilder = new StringBuilder();
				contentBuilder.append(info.getKey());
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.accInfo != null ? entity.accInfo : "NP");
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.ignInfo);
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.ioStateBit);
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.pbState);
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.speedInfo != null ? entity.speedInfo : "NP");
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.temperatureInfo != null ? entity.temperatureInfo : "NP");
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.voltageInfo != null ? entity.voltageInfo : "NP");
				contentBuilder.append("\t\t");
				contentBuilder.append(entity.gpsInfo != null ? entity.gpsInfo : "NP");
				contentBuilder.append("\n");
				
				bw.write(contentBuilder.toString());
			}
		}
		bw.close();
		osw.close();
		fos.close();
	}

	@Override
	public int receiveBlackBoxAccelFrame(int nFrameCount, BlackBoxAccelFrame[] pBlackBoxAccelFrameList) 
	{
		// Keeps frames from sources 0 and 1 only, scales each axis count by that source's factor,
		// takes the sign from the zero flag, and stores the text in the entry for the frame's
		// second. For example, a count of 512 from source 0 gives 512 × 0.00390625 = 2.0.
		if(pBlackBoxAccelFrameList != null)
		{
			for(int idx = 0 ; idx < pBlackBoxAccelFrameList.length ; idx++)
			{
				// 只处理来源为0或1的加速度数据
				if(pBlackBoxAccelFrameList[idx].accelInfo.ucAccSource != 1 && pBlackBoxAccelFrameList[idx].accelInfo.ucAccSource != 0)
					continue;
				
				double scale = 0.00390625;
				if(pBlackBoxAccelFrameList[idx].accelInfo.ucAccSource == 1)
					scale = 0.000244140625;
				
				StringBuilder accInfo = new StringBuilder();
				accInfo.append("X:");
				accInfo.append(pBlackBoxAccelFrameList[idx].accelInfo.usZeroX == 0 ? "+" : "-");
				accInfo.append(FormatAndTransitUtil.retainThreeDecimal(pBlackBoxAccelFrameList[idx].accelInfo.usAccelerateX * scale));
				accInfo.append(" ");
				accInfo.append("Y:");
				accInfo.append(pBlackBoxAccelFrameList[idx].accelInfo.usZeroY == 0 ? "+" : "-");
				accInfo.append(FormatAndTransitUtil.retainThreeDecimal(pBlackBoxAccelFrameList[idx].accelInfo.usAccelerateY * scale));
				accInfo.append(" ");
				accInfo.append("Z:");
				accInfo.append(pBlackBoxAccelFrameList[idx].accelInfo.usZeroZ == 0 ? "+" : "-");
				accInfo.append(FormatAndTransitUtil.retainThreeDecimal(pBlackBoxAccelFrameList[idx].accelInfo.usAccelerateZ * scale));
				
				int key = pBlackBoxAccelFrameList[idx].datetime.cHour * 3600 + pBlackBoxAccelFrameList[idx].datetime.cMinute * 60 + pBlackBoxAccelFrameList[idx].datetime.cSecond;
				BlackBoxInfoEntity entity = mBlackBoxInfoEntityMap.get(key);
				
				if(entity == null)
					entity = new BlackBoxInfoEntity();
				
				entity.accInfo = accInfo.toString();
				mBlackBoxInfoEntityMap.put(key, entity);
			}
		}
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int nFrameCount, BlackBoxAlarmFrame[] pBlackBoxAlarmFrameList) 
	{
		// Alarm type 4 ORs its sub type into ioStateBit, and type 7 sets pbState to 1, for every
		// second from start to end inclusive; 10:00:00 to 10:00:02 marks 36000, 36001 and 36002.
		if(pBlackBoxAlarmFrameList != null)
		{
			for(int idx = 0 ; idx < pBlackBoxAlarmFrameList.length ; idx++)
			{
				if(pBlackBoxAlarmFrameList[idx].alarmInfo.cAlarmType == 4)
				{
					int start = pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cHour * 3600 + pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cMinute * 60 + pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cSecond;
					int end = pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cHour * 3600 + pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cMinute * 60 + pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cSecond;
					for(int i = start ; i <= end ; i++)
					{
						BlackBoxInfoEntity entity = mBlackBoxInfoEntityMap.get(i);
						
						if(entity == null)
							entity = new BlackBoxInfoEntity();
						
						entity.ioStateBit |= pBlackBoxAlarmFrameList[idx].alarmInfo.lSubType;
						mBlackBoxInfoEntityMap.put(i, entity);
					}
				}
				
				if(pBlackBoxAlarmFrameList[idx].alarmInfo.cAlarmType == 7)
				{
					int start = pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cHour * 3600 + pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cMinute * 60 + pBlackBoxAlarmFrameList[idx].alarmInfo.starttime.cSecond;
					int end = pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cHour * 3600 + pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cMinute * 60 + pBlackBoxAlarmFrameList[idx].alarmInfo.endtime.cSecond;
					for(int i = start ; i <= end ; i++)
					{
						BlackBoxInfoEntity entity = mBlackBoxInfoEntityMap.get(i);
						if(entity == null)
							entity = new BlackBoxInfoEntity();
						
						entity.pbState = 1;
						mBlackBoxInfoEntityMap.put(i, entity);
					}
				}
			}
		}
		return 0;
	}
	
	@Override
	public int receiveBlackBoxGpsFrame(int nFrameCount, BlackBoxGpsFrame[] pBlackBoxGpsFrameList) 
	{
		// Skips frames whose status byte differs from the accepted value. For each axis it writes
		// degree, cent and a seconds value divided by 100 and then 60, with the direction byte
		// choosing E/W and N/S. Speed is given in hundredths, so usSpeed 6050 gives 60.5, shown as
		// KM/H for unit 0 and MPH otherwise; both strings are stored for the frame's second.
		LogManager.e(TAG, "DownloadBlackBoxGps  receiveBlackBoxGpsFrame(" + nFrameCount + ") count: " + (pBlackBoxGpsFrameList != null ? pBlackBoxGpsFrameList.length : 0));
		if(pBlackBoxGpsFrameList != null)
		{
			for(int idx = 0 ; idx < pBlackBoxGpsFrameList.length ; idx++)
			{
				pBlackBoxGpsFrameList[idx].print();
				LogManager.e(TAG, "DownloadBlackBoxGps  Frame: " + pBlackBoxGpsFrameList[idx].toString());
				if(pBlackBoxGpsFrameList[idx].gpsInfo.cGpsStatus != 0x41)
					continue;
				
				StringBuilder gpsInfo = new StringBuilder();
				gpsInfo.append("LON:");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cLongitudeDegree);
				gpsInfo.append("°");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cLongitudeCent);
				gpsInfo.append(".");
				gpsInfo.append(Math.round(pBlackBoxGpsFrameList[idx].gpsInfo.lLongitudeSec / 100 / 60));
				gpsInfo.append("′");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cDirectionLongitude == 0x45 ? "E" : "W");
				gpsInfo.append("  ");
				gpsInfo.append("LAT:");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cLatitudeDegree);
				gpsInfo.append("°");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cLatitudeCent);
				gpsInfo.append(".");
				gpsInfo.append(Math.round(pBlackBoxGpsFrameList[idx].gpsInfo.lLatitudeSec / 100 / 60));
				gpsInfo.append("′");
				gpsInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cDirectionLatitude == 0x4E ? "N" : "S");
				gpsInfo.append("  ");
				
				StringBuilder speedInfo = new StringBuilder();
				speedInfo.append(FormatAndTransitUtil.retainTowDecimalInteger(pBlackBoxGpsFrameList[idx].gpsInfo.usSpeed / 100.0));
				speedInfo.append(pBlackBoxGpsFrameList[idx].gpsInfo.cSpeedUnit == 0 ? "KM/H" : "MPH");
				
				int key = pBlackBoxGpsFrameList[idx].datetime.cHour * 3600 + pBlackBoxGpsFrameList[idx].datetime.cMinute * 60 + pBlackBoxGpsFrameList[idx].datetime.cSecond;
				BlackBoxInfoEntity entity = mBlackBoxInfoEntityMap.get(key);
				
				if(entity == null)
					entity = new BlackBoxInfoEntity();
				
				entity.gpsInfo = gpsInfo.toString();
				entity.speedInfo = speedInfo.toString();
				mBlackBoxInfoEntityMap.put(key, entity);
			}
		}
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int nFrameCount, BlackBoxStateFrame[] pBlackBoxStateFrameList) 
	{
		// Walks each frame's value list. Type 1 sets the temperature and type 7 the voltage in
		// hundredths, signed by cNegative (1250 gives +12.50V); type 10 sets ignInfo to 1 only for
		// a value of 1. Other types are ignored, and the entry for the frame's second is created
		// if needed and stored.
		if(pBlackBoxStateFrameList != null)
		{
			for(int idx = 0 ; idx < pBlackBoxStateFrameList.length ; idx++)
			{
				LogManager.e(TAG, "DownloadBlackBoxState  receiveBlackBoxStateFrame Frame: " + pBlackBoxStateFrameList[idx].toString());
				int key = pBlackBoxStateFrameList[idx].datetime.cHour * 3600 + pBlackBoxStateFrameList[idx].datetime.cMinute * 60 + pBlackBoxStateFrameList[idx].datetime.cSecond;
				BlackBoxInfoEntity entity = mBlackBoxInfoEntityMap.get(key);
				
				if(entity == null)
					entity = new BlackBoxInfoEntity();
				
				int len = pBlackBoxStateFrameList[idx].stateInfo.LongList.length;
				for(int j = 0 ; j < len ; j++)
				{
					LongInfo longInfo = pBlackBoxStateFrameList[idx].stateInfo.LongList[j];
					if(longInfo.cType == 1)
					{
						StringBuilder temperatureInfo = new StringBuilder();
						
						// Values are in hundredths, signed by cNegative. Unit 2 is converted from °F to °C and every
						// other unit from °C to °F; the sign is the converted value's. Example: 2500 with unit 0 gives +77.00℉.
						double temp = (longInfo.cNegative == 1 ? -longInfo.lValue : longInfo.lValue) / 100.0;
						double shown = longInfo.cUnit == 2 ? (temp - 32) / 1.8 : temp * 1.8 + 32;
						temperatureInfo.append(shown < 0 ? "-" : "+");
						temperatureInfo.append(FormatAndTransitUtil.retainTowDecimal(shown));
						temperatureInfo.append(longInfo.cUnit == 2 ? "℃" : "℉");
						
						entity.temperatureInfo = temperatureInfo.toString();
					}
					else if(longInfo.cType == 7)
					{
						StringBuilder voltageInfo = new StringBuilder();
						if(longInfo.cNegative == 1)
							voltageInfo.append("-");
						else
							voltageInfo.append("+");
						
						voltageInfo.append(FormatAndTransitUtil.retainTowDecimal(longInfo.lValue / 100.0));
						voltageInfo.append("V");
						
						entity.voltageInfo = voltageInfo.toString();
					}
					else if(longInfo.cType == 10)
					{
						if(longInfo.lValue == 1)
							entity.ignInfo = 1;
						else
							entity.ignInfo = 0;
					}
				}
				
				Log.e("ai", "DownloadBlackBoxState PlaybackPreviewActivity.receiveBlackBoxStateFrame() " + entity.toString());
				mBlackBoxInfoEntityMap.put(key, entity);
			}
		}
		return 0;
	}
}
