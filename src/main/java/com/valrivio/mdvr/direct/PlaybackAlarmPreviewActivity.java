/*
 * Plays back recorded video for one camera channel from a connected recorder and lets the user
 * seek, change speed, step frames, mute, and export footage or black-box data. play() creates the
 * playback object that every later command uses. Most commands are handed to BaseBiz.executeSingle
 * as Runnables and do nothing while that object is null. Decoded frames arrive through
 * MultiplayCallback, which filters them against the last seek and then updates the VideoView, the
 * clock and the slider. Export progress reaches static members (mTaskId, the dialog and the
 * updateLabelStatus/setInfo pair), so the backup and export code paths share one current task id.
 */
package com.valrivio.mdvr.direct;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.ixnovia.net.SensorInfo;
import com.ixnovia.net.SimpleGPSInfo;
import com.ixnovia.net.StateInfo;
import com.ixnovia.net.VehicleInfo;
import com.ixnovia.net.X6Info;
import com.seldetor.BlackBox.BlackBoxAccelFrame;
import com.seldetor.BlackBox.BlackBoxAlarmFrame;
import com.seldetor.BlackBox.BlackBoxGpsFrame;
import com.seldetor.BlackBox.BlackBoxStateFrame;
import com.valrivio.mdvr.direct.adapter.PlaybackAlarmPreviewAdapter;
import com.valrivio.mdvr.direct.biz.IPlaybackVideoBiz;
import com.valrivio.mdvr.direct.biz.PlaybackVideoImpl;
import com.valrivio.mdvr.direct.common.Constant;
import com.valrivio.mdvr.direct.common.ErrorCode;
import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.fragment.maintenance.FragmentDatePickerDialog;
import com.valrivio.mdvr.direct.timeline.DownloadType;
import com.valrivio.mdvr.direct.timeline.ExportDataType;
import com.valrivio.mdvr.direct.timeline.FragmentExportProgressDialog;
import com.valrivio.mdvr.direct.timeline.NotifyManager;
import com.valrivio.mdvr.direct.timeline.ShowPanel;
import com.valrivio.mdvr.direct.util.LogcatFileManager;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;
import com.valrivio.mdvr.direct.video.view.VideoView;
import com.valrivio.mdvr.direct.view.ControlAlarmSlider;
import com.valrivio.mdvr.direct.view.ControllerLinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Besides its UI role, the activity is the device callback sink (IRegisterIOTCListener,
 * MultiplaybackInterface, AudioTrackInterface), the slider listener, and the NotifyExportBlackbox
 * target passed to the export dialog.
 */
public class PlaybackAlarmPreviewActivity extends BaseActivity implements View.OnClickListener, IRegisterIOTCListener,
		MultiplaybackInterface, AudioTrackInterface, NotifyManager.NotifyExportBlackbox, ControlAlarmSlider.ISliderListener {

	/**
	 * Static and not final, so one switch gates the verbose logging of every instance, including
	 * the static status methods.
	 */
	private static boolean DEBUG = true;
	private final static String TAG = "PlaybackAlarmPreviewActivity";

	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "month";
	private static final String ARG_DAY = "day";

	/**
	 * The hide message is always posted with a 5000 ms delay. Removing pending copies before
	 * reposting restarts that countdown rather than stacking several hides.
	 */
	private static final int MSG_HIDETIMER = 1;
	/**
	 * updateLabelStatus treats any progress at or above this value as a finished transfer and
	 * clears the task.
	 */
	private static final int COMPLETE_PROGRESS = 100;

	private static final int NO_TASK = -1;
	
	/**
	 * A one-element array so the backup and export calls can write the device-assigned task id
	 * into it. It is static so static updateLabelStatus can match incoming task updates against
	 * it; NO_TASK (-1) means idle.
	 */
	private static final int[] mTaskId = new int[] { NO_TASK };

	private static long mMainVideoFileSize = 0;
	private static long mSubVideoFileSize = 0;
	/**
	 * Passed as the size argument to the progress dialog and to the notification; it is not
	 * updated anywhere in this class.
	 */
	private static long mBlackboxFileSize = 0;
    
    /** 当前下载进度 */
	private static int mCurrentBackupState;
	private static int mCurrentBackupProgress = 0;
	
	private int mSelectPosition = 0;
	/**
	 * Registered in onCreate; onDestroy unregisters it and sets it to null, and that null check
	 * keeps a second onDestroy pass from unregistering twice.
	 */
	private BroadcastReceiver wifiReceiver = new WifiReceiver();
	/**
	 * Touches whose y is at or below this pixel row restart the auto-hide timer in
	 * dispatchTouchEvent.
	 */
	private int moveableHeight;
	private VideoView mVideoView;
	/** 时钟 */
	private TextView mTimeTextView;
	/** 时间-增量调节 */
	private ImageView mRightAdjustImageView;
	/** 回放列表 */
	private ImageView mPlayListImageView;
	/** 回放进度 */
	private ControlAlarmSlider mProgressControlAlarmSlider;
	/** 时间-次量调节 */
	private ImageView mLeftAdjustImageView;
	/** 日期 */
	private TextView mDateTextView;
	private ImageView mBackUpImageView;
	/** OSD */
	private ImageView mOSDImageView;
	/** 慢放 */
	private ImageView mSlowImageView;
	/** 倒放 */
	private ImageView mReversePlayImageView;
	/** 播放/暂停 */
	private ImageView mPlayImageView;
	/** 快放 */
	private ImageView mFastImageView;
	/** 声音 */
	private ImageView mVoiceImageView;
	/** 抽帧 */
	private ImageView mFrameImageView;
	private ImageView mReturnImageView;
	private ListView mPlayListListView;
	private PlaybackAlarmPreviewAdapter mPlaybackAlarmPreviewAdapter;
	private ControllerLinearLayout mPlaybackAlarmController;

	private Calendar mCalendar;
	private int mChannel;
	/**
	 * Current playback position in seconds from midnight, as onClick splits it into h/m/s. It is
	 * written by the frame callback and read from the UI thread, so it is volatile.
	 */
	private volatile int mCurrentSeconds = 0;
	private int mDuration;
	/**
	 * mStartTime and mDuration bound every seek: valid targets lie in [mStartTime, mStartTime +
	 * mDuration).
	 */
	private int mStartTime;

	private Animation mControlInAnimation;
	private Animation mControlOutAnimation;
	private Animation mControlInFromRightAnimation;
	private Animation mControlOutToRightAnimation;

	private GestureDetector mGestureDetector;
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * Static, so the OSD toggle state is shared across instances of this activity.
	 */
	private static volatile boolean isShowOSD = false;
	private volatile boolean isMute = false;
	private volatile boolean isPause = false;
	private volatile boolean isShowPlayList = false;
	/**
	 * Whether the bottom control panel is shown; the hide message, back key and flings all flip it
	 * together with the slide animation.
	 */
	private boolean isVisiable = true;

	/**
	 * Fling thresholds in pixels and pixels per second. For example, a swipe 80 px upward at 300
	 * px/s with 20 px sideways drift passes all three checks.
	 */
	private int mMaxDistanceX = 50;
	private int mMinVelocitX = 100;
	private int mMaxDistanceY = 70;
	private int mMinVelocitY = 200;

	/**
	 * Saved in onSaveInstanceState under "streamType".
	 */
	private int mStreamType = StreamType.MAIN_STREAM_TYPE.get();
	/**
	 * mDatestampFormat supplies the day prefix for seek targets, and mTimestampFormat the dialog
	 * result shown on the clock.
	 */
	private final SimpleDateFormat mDateTimestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private final SimpleDateFormat mTimestampFormat = new SimpleDateFormat("HH:mm:ss");
	private final SimpleDateFormat mDatestampFormat = new SimpleDateFormat("yyyyMMdd");
	private final SimpleDateFormat mDateFormat = new SimpleDateFormat("MM/dd/yyyy");

	/** 向导导出开始时间 */
	private Date mStartDate = new Date();
	/** 向导导出结束时间 */
	private Date mEndDate = new Date();
	/** 当前回放的速度,默认1倍速 */
	private int mSpeed = 1;
	/** 是否回放结束 */
	private volatile boolean isPlaybackEnd = false;
	
	/** 封装的回放业务类 */
	private IPlaybackVideoBiz playbackVideoBiz;

	// 备份回放实例
	private IPlaybackVideoBiz backupPlaybackVideoBiz = new PlaybackVideoImpl();

	/**
	 * Static so the static setInfo can push progress into the dialog without an activity
	 * reference; hideExportProgressDialog clears it.
	 */
	private static FragmentExportProgressDialog mFragmentExportProgressDialog = null;
	
	/**
	 * Sent along with progress to the dialog and to the notification.
	 */
	private static ExportDataType mExportDataType = ExportDataType.VIDEO_AVI;
	
	/**
	 * Created with the default constructor, so it runs on the thread that builds the activity.
	 * MSG_HIDETIMER slides the panel out and also closes the playlist if it is open, keeping its
	 * button state in step.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_HIDETIMER:
				isVisiable = false;
				mPlaybackAlarmController.startAnimation(mControlOutAnimation);
				if (isShowPlayList) {
					isShowPlayList = false;
					mPlayListListView.startAnimation(mControlOutToRightAnimation);
					mPlayListImageView.setTag(isShowPlayList);
					mPlayListImageView.setSelected(isShowPlayList);
				}
				break;
			default:
				break;
			}
		};// 5s隐藏控制面板
	};

	/**
	 * The most recently queued seek. MultiplayCallback calls get() on it to learn whether a seek
	 * has just completed before trusting frame timestamps.
	 */
	private FutureTask<Integer> seekTask;
	/**
	 * While true, incoming frames are discarded; seekDone clears it after queuing the seek.
	 */
	private volatile boolean isTouchSeekBar = false;
	/**
	 * True for a forward seek, false otherwise; MultiplayCallback uses it to decide which frames
	 * are stale after a seek.
	 */
	private volatile boolean direction = true;
	private volatile int mSeekSeconds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the display awake for the whole playback session.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_playback_alarm);

		IntentFilter filter = new IntentFilter();// 建立IntentFilter对象
		filter.addAction(WifiManager.ACTION_PICK_WIFI_NETWORK);

		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

		// Paired with the unregisterReceiver in onDestroy; a DISCONNECTED network state later ends
		// this activity through changedWifiState.
		registerReceiver(wifiReceiver, filter);
	}

	@Override
	protected void onStart() {
		if (DEBUG) {
			LogManager.v(TAG, "onStart()");
		}
		super.onStart();
	}

	@Override
	protected void onResume() {
		if (DEBUG) {
			LogManager.v(TAG, "onResume()");
		}
		super.onResume();

		// onPause forced a device pause without touching isPause, so this re-applies the user's
		// own choice: playback resumes only if it was not paused by the user.
		pausePlay(isPause);

	    if (DEBUG) {
		    LogManager.v(TAG, "onResume(void)");
	    }
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alarm_controller_time_textview:
			// Example: mCurrentSeconds 3725 gives hour 1, minute 2, second 5, which seed the
			// picker.
			int hour = (Math.round(mCurrentSeconds) / 60) / 60;
			int minute = (Math.round(mCurrentSeconds) / 60) % 60;
			int second = (Math.round(mCurrentSeconds)) % 60;

			FragmentDatePickerDialog fragment = FragmentDatePickerDialog.newInstance(
                    mYear, mMonth, mDay, hour, minute, second);
			fragment.setDatePickerDialogStyle(1);
			fragment.setOnOKListener(new FragmentDatePickerDialog.OnOkListener() {
				
				@Override
				public void onOkListener(Date date) {
					mTimeTextView.setText(mTimestampFormat.format(date));
					// Converts the picked time of day back to seconds (01:02:05 becomes 3725). The
					// old position is passed so seekDone can pick the seek direction.
					seekDone(date.getHours()* 60 * 60 + date.getMinutes() * 60 + date.getSeconds(),mCurrentSeconds);
				}
			});
			
			fragment.setOnCancelListener(new FragmentDatePickerDialog.OnCancelListener() {
				
				@Override
				public void onCancelListener() {
					// Cancelling restarts the auto-hide countdown that was stopped while the
					// dialog was open.
					handler.sendEmptyMessageDelayed(MSG_HIDETIMER, 5000);
				}
			});
			
			fragment.show(getSupportFragmentManager(), TAG);
			
			// Stops auto-hide so the panel stays up while the picker dialog is showing.
			handler.removeMessages(MSG_HIDETIMER);
			break;
		case R.id.alarm_controller_right_adjust_imageview:
			setTimeRightAdjust();
			break;
		case R.id.alarm_controller_playlist_imageview:
			// The tag must already hold a Boolean with the current state; clicking flips it.
			// Opening the list stops auto-hide, and closing it restarts the countdown.
			if ((Boolean) v.getTag()) {
				isShowPlayList = false;
				mPlayListListView.startAnimation(mControlOutToRightAnimation);
				handler.sendEmptyMessageDelayed(MSG_HIDETIMER, 5000);
			} else {
				isShowPlayList = true;
				handler.removeMessages(MSG_HIDETIMER);
				mPlayListListView.startAnimation(mControlInFromRightAnimation);
			}
			mPlayListImageView.setTag(isShowPlayList);
			mPlayListImageView.setSelected(isShowPlayList);
			break;
		case R.id.alarm_controller_left_adjust_imageview:
			setTimeLeftAdjust();
			break;
		case R.id.alarm_controller_setting_imageview:
			// Playback is stopped before finishing; the stop itself runs asynchronously through
			// executeSingle.
			stop();
			finish();
			break;
		case R.id.alarm_controller_osd_imageview:
			if ((Boolean) v.getTag()) {
				isShowOSD = false;
			} else {
				isShowOSD = true;
			}
			mOSDImageView.setTag(isShowOSD);
			mOSDImageView.setSelected(isShowOSD);
			if (DEBUG) {
				LogManager.d(TAG, "onClick(" + isShowOSD + ")");
			}
			break;
		case R.id.alarm_controller_reverse_play_imageview:// 倒放
			reversePlay();
			break;
		case R.id.alarm_controller_play_imageview:
			// The tag stores isPause and each click inverts it; the device call in pausePlay runs
			// later on the executeSingle path.
			if ((Boolean) v.getTag()) {
				isPause = false;
				mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			} else {
				isPause = true;
				mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			}
			mPlayImageView.setTag(isPause);
			pausePlay(isPause);
			break;
		case R.id.alarm_controller_slow_imageview:// 回放速度--
			slowPlay();
			break;
		case R.id.alarm_controller_fast_imageview:// 回放速度++
			fastForward();
			break;
		case R.id.alarm_controller_voice_imageview:
			// Muting calls setMute(-1); unmuting enables audio for mChannel, as implemented in
			// sound().
			if ((Boolean) v.getTag()) {
				isMute = false;
			} else {
				isMute = true;
			}
			mVoiceImageView.setTag(isMute);
			mVoiceImageView.setSelected(isMute);
			sound(isMute);
			if (DEBUG) {
				LogManager.d(TAG, "onClick(" + isMute + ")");
			}
			break;
		case R.id.alarm_controller_frame_imageview:
			frame();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Every touch goes to the gesture detector first. A touch in the lower area while the
		// panel is visible restarts the 5 s hide timer.
		mGestureDetector.onTouchEvent(event);
		if ((int) event.getY() >= moveableHeight && isVisiable) {
			handler.removeMessages(MSG_HIDETIMER);
			handler.sendEmptyMessageDelayed(MSG_HIDETIMER, 5000);
		}
		return super.dispatchTouchEvent(event);
	}

	/**
	 * Only onFling changes state; the other overrides log and defer to the base class.
	 */
	private class MySimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {

			LogManager.d(TAG, "onDoubleTap()");
			return super.onDoubleTap(e);
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			if (DEBUG) {
				LogManager.d(TAG, "onScroll(" + distanceX + "," + distanceY + ")");
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (DEBUG) {
				LogManager.d(TAG, "onFling(" + velocityX + "," + velocityY + ")");
			}
			// Flings are ignored while the playlist is open, so the panel cannot be hidden out
			// from under it.
			if (!isShowPlayList) {
				// An upward fling (start y minus end y over 70 px, vertical speed over 200 px/s,
				// sideways drift under 50 px) shows the panel and starts its hide timer.
				if ((e1.getY() - e2.getY()) > mMaxDistanceY
						&& Math.abs(velocityY) > mMinVelocitY
						&& Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX) {
					LogManager.d(TAG, "onFling(show)");
					if (!isVisiable) {
						handler.removeMessages(MSG_HIDETIMER);
						handler.sendEmptyMessageDelayed(MSG_HIDETIMER, 5000);
						isVisiable = true;
						mPlaybackAlarmController.startAnimation(mControlInAnimation);
					}
				}
				// The mirror test for a downward fling hides the panel and cancels any pending
				// auto-hide.
				if ((e2.getY() - e1.getY()) > mMaxDistanceY
						&& Math.abs(velocityY) > mMinVelocitY
						&& Math.abs(e1.getX() - e2.getX()) < mMaxDistanceX) {
					LogManager.d(TAG, "onFling(hide)");
					if (isVisiable) {
						handler.removeMessages(MSG_HIDETIMER);
						isVisiable = false;
						mPlaybackAlarmController.startAnimation(mControlOutAnimation);
					}
				}
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}
	}

	/**
	 * Loads the panel and playlist slide animations. Each listener sets the final visibility only
	 * when its animation ends, so the view stays drawable while sliding. This must run before the
	 * handler, the back key or flings start these animations.
	 */
	public void initAnimation() {
		mControlInAnimation = AnimationUtils.loadAnimation(
				PlaybackAlarmPreviewActivity.this, R.anim.in_from_down);
		mControlInAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackAlarmController.setVisibility(View.VISIBLE);
			}
		});
		mControlOutAnimation = AnimationUtils.loadAnimation(
				PlaybackAlarmPreviewActivity.this, R.anim.out_from_down);
		mControlOutAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlaybackAlarmController.setVisibility(View.GONE);
			}
		});

		mControlInFromRightAnimation = AnimationUtils.loadAnimation(
				PlaybackAlarmPreviewActivity.this, R.anim.in_from_right);
		mControlInFromRightAnimation
				.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mPlayListListView.setVisibility(View.VISIBLE);
					}
				});
		mControlOutToRightAnimation = AnimationUtils.loadAnimation(
				PlaybackAlarmPreviewActivity.this, R.anim.out_to_right);
		mControlOutToRightAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mPlayListListView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press hides the panel and playlist and consumes the event. With the panel
		// already hidden, it stops playback and finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DEBUG) {
				LogManager.d(TAG, "onKeyDown(KEYCODE_BACK)");
			}
			if (isVisiable) {
				if (isShowPlayList) {
					isShowPlayList = false;
					mPlayListListView.startAnimation(mControlOutToRightAnimation);
					mPlayListImageView.setTag(isShowPlayList);
					mPlayListImageView.setSelected(isShowPlayList);
				}
				handler.removeMessages(MSG_HIDETIMER);
				isVisiable = false;
				mPlaybackAlarmController.startAnimation(mControlOutAnimation);
				return true;
			} else {
				stop();
				finish();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		if (DEBUG) {
			LogManager.v(TAG, "onPause()");
		}
		// Pauses the device without changing isPause, so onResume can restore the user's setting.
		pausePlay(true);
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (DEBUG) {
			LogManager.v(TAG, "onStop()");
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		if (DEBUG) {
			LogManager.v(TAG, "onDestroy()");
		}
		// Stops playback before dropping the receiver, so nothing is left playing after the
		// activity is gone.
		stop();
		if (wifiReceiver != null) {
			unregisterReceiver(wifiReceiver);
			wifiReceiver = null;
		}
		super.onDestroy();
	}

	/**
	 * Steps back 15 seconds; seekDone clamps the result to the clip range.
	 */
	public void setTimeLeftAdjust() {
		seekDone(mCurrentSeconds - 15,mCurrentSeconds);
	}

	/**
	 * Steps forward 15 seconds, clamped by seekDone to at most five seconds before the clip end.
	 */
	public void setTimeRightAdjust() {
		seekDone(mCurrentSeconds + 15,mCurrentSeconds);
	}
    
	/**
	 * The second parameter shadows the field and is the position before the seek. An equal target
	 * counts as backward. Clamping example: with mStartTime 3600 and mDuration 600, end is 4200; a
	 * target of 3590 becomes 3600 and a target of 4200 becomes 4195.
	 */
	public void seekDone(int seconds, int mCurrentSeconds) {
		if (playbackVideoBiz == null) {
			return;
		}

		if (seconds > mCurrentSeconds) {
			direction = true;
		} else {
			direction = false;
		}
        int end = mStartTime + mDuration;
		if (seconds < mStartTime) {
			seconds = mStartTime;
		} else if (seconds >= end) {
			seconds = end - 5;
		}

		// The target is the yyyyMMdd day of mStartDate followed by the time from
		// getSecond2Timestamp with no separator.
		final String date = mDatestampFormat.format(mStartDate) + Constant.getSecond2Timestamp(seconds, "");
		LogManager.d(TAG, "seek to " + date + " mCurrentChannel=" + mChannel);
		// The seek runs through executeSingle. When the device returns 0, adjustSpeed re-applies
		// the speed chosen before the seek, and the resulting speed is read back into mSpeed and
		// the view.
		BaseBiz.executeSingle(seekTask = new FutureTask<Integer>(new Callable<Integer>() {
                public Integer call() throws Exception {
                    if (playbackVideoBiz != null && playbackVideoBiz.seek(date) == 0) {
                        adjustSpeed();
                        mSpeed = playbackVideoBiz.getPlaySpeed();
                        if (mVideoView != null) {
                            mVideoView.setPlaySpeed(mSpeed);
                        }
                    }
                    return -1;
                }
            })
        );

		// Lets frames through again; their timestamps are then filtered by the seek direction.
		isTouchSeekBar = false;

        // Uses performClick so the play button's tag, isPause and the device pause state all
        // change through the same onClick path.
        if (seconds >= end) {
        	if (playbackVideoBiz != null && !playbackVideoBiz.isPauseVideo()) {
        		mPlayImageView.performClick();
    		}
        	isPlaybackEnd = true;
        } else {
        	if (playbackVideoBiz != null && playbackVideoBiz.isPauseVideo()) {
        		mPlayImageView.performClick();
    		}
        	isPlaybackEnd = false;
        }
	}

	// 逐级快放/慢放，直到播放速度回到 mSpeed
	private void adjustSpeed() {
	    int speed;
		if (playbackVideoBiz != null) {
			// Each step asks the device for one speed level up or down, then reads the speed
			// again; the loop exits only when the device reports exactly mSpeed.
			do {
				speed = playbackVideoBiz.getPlaySpeed();
				if (speed < mSpeed) {
					playbackVideoBiz.fastForward();
				} else if (speed > mSpeed) {
					playbackVideoBiz.slowPlay();
				} else if (speed == mSpeed){
				    break;
				}
			} while (true);
		}
	}

	@Override
	public void OnClickTimeChannged(int progress) {
		seekDone(progress,mCurrentSeconds);
	}

	/**
	 * Replaces any existing playback object inside the queued task, then applies the requested
	 * pause state and mute. Every other command checks playbackVideoBiz for null because it only
	 * exists after this task has run.
	 */
	public void play(int channel, int stream, String startTime, String endTime, boolean mute, boolean state) {
		if (DEBUG) {
			LogManager.d(TAG, "play(" + channel + "," + stream + ","
					+ startTime + "," + endTime + ","+state+")");
		}
		final String startTime2 = startTime;
		final int channel2 = channel;
		final int stream2 = stream;
		final boolean state2 = state;
		final String endTime2 = endTime;
		final boolean mute2 = mute;
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				try {
					if (playbackVideoBiz != null) {
						playbackVideoBiz.stop();
						playbackVideoBiz = null;
					}
					playbackVideoBiz = new PlaybackVideoImpl();
					playbackVideoBiz.play(PlaybackAlarmPreviewActivity.this, PlaybackAlarmPreviewActivity.this,
							 (int) Math.pow(2, channel2), stream2, startTime2, endTime2);
					playbackVideoBiz.pause(state2);
					sound(mute2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        if (DEBUG) {
            LogManager.d(TAG, "play(void)");
        }
	}

	/**
	 * Nulling the reference after stop makes later queued commands skip the device.
	 */
	public void stop() {
		if (DEBUG) {
			LogManager.d(TAG, "stop()");
		}
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.stop();
					playbackVideoBiz = null;
				}
			}
		});
	}

	/**
	 * Unpauses the device before stepping up, then records the new speed in mSpeed so the speed
	 * survives later seeks via adjustSpeed. The view update is posted back with runOnUiThread.
	 */
	public void fastForward() {

		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.fastForward();
					final int speed = playbackVideoBiz.getPlaySpeed();
					mSpeed = speed;
					if (mVideoView != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (playbackVideoBiz != null) {
									mVideoView.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});
		// Runs immediately on the calling thread, before the queued speed change, so the play
		// button shows playing straight away.
		if (isPause) {
		    isPause = false;
			mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			mPlayImageView.setTag(isPause);
		}
	}

	/**
	 * Same flow as fastForward, one speed level down.
	 */
	public void slowPlay() {
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (playbackVideoBiz.isPauseVideo()) {
						playbackVideoBiz.pause(false);
					}
					playbackVideoBiz.slowPlay();
					final int speed = playbackVideoBiz.getPlaySpeed();
					mSpeed = speed;
					if (mVideoView != null) {
						runOnUiThread(new Runnable() {
							public void run() {
								if (playbackVideoBiz != null) {
									mVideoView.setPlaySpeed(speed);
								}
							}
						});
					}
				}
			}
		});
		if (isPause) {
			isPause = false;
			mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			mPlayImageView.setTag(isPause);
		}
	}

	/**
	 * Queues a single-frame step and, if playback was running, a pause after it, so the image
	 * stays on the stepped frame.
	 */
	public void frame() {
		if (DEBUG) {
			LogManager.d(TAG, "frame()");
		}
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.framePlay();
				}
			}
		});
		if (!isPause) {
			isPause = true;
			mPlayImageView.setBackgroundResource(R.drawable.controller_play_selector);
			mPlayImageView.setTag(isPause);
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if (playbackVideoBiz != null) {
						playbackVideoBiz.pause(true);
					}
				}
			});
		}
	}
	
	/**
	 * The parameter shadows the field; -1 silences all audio, otherwise only mChannel's audio is
	 * enabled.
	 */
	public void sound(final boolean isMute) {
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					if (isMute) {
						playbackVideoBiz.setMute(-1);
					} else {
						playbackVideoBiz.setMute(mChannel);
					}
				}
			}
		});
	}

	/**
	 * The parameter shadows the field, so lifecycle callers can force a state without changing the
	 * user's isPause.
	 */
	public void pausePlay(final boolean isPause) {
		BaseBiz.executeSingle(new Runnable() {
			@Override
			public void run() {
				if (playbackVideoBiz != null) {
					playbackVideoBiz.pause(isPause);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (DEBUG) {
			LogManager.v(TAG, "onSaveInstanceState()");
		}
		super.onSaveInstanceState(outState);
		// Saves stream type, mute, pause and list selection under these keys.
		if (outState == null) {
			outState = new Bundle();
		}
		outState.putInt("streamType", mStreamType);
		outState.putBoolean("voiceStatus", isMute);
		outState.putBoolean("playState", isPause);
		outState.putInt("selectposition", mSelectPosition);
	}

	/**
	 * Only a DISCONNECTED state acts; finishing leads to onDestroy, which stops playback and drops
	 * the receiver.
	 */
	public void changedWifiState(NetworkInfo.DetailedState detailed, String ssid) {
		if (detailed == NetworkInfo.DetailedState.DISCONNECTED) {
			Log.d("debugww", "PlaybackAlarmPreviewActivity断开wifi,changedWifiState");
			LogcatFileManager.getInstance().writeTxtToFile("PlaybackAlarmPreviewActivity断开wifi,changedWifiState");
			finish();
		}
	}

	/**
	 * Only network-state broadcasts are acted on. The SSID is passed with its surrounding quotes
	 * removed, e.g. "\"Cab\"" becomes "Cab".
	 */
	private class WifiReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.valrivio.mdvr.direct.reconnect.wifi")) {

			} else if (action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
				intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
						WifiManager.WIFI_STATE_UNKNOWN);
			} else if (action
					.equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION)) {
			} else if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo info = intent
						.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				NetworkInfo.DetailedState state = info.getDetailedState();
				WifiInfo winfo = intent
						.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
				if (winfo != null) {
					String ssid = winfo.getSSID();
					if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
						changedWifiState(state,
								winfo.getSSID().substring(1,
										winfo.getSSID().length() - 1));

					} else {
						changedWifiState(state, winfo.getSSID());
					}
				} else {
					changedWifiState(state, null);
				}
			}
		}
	};

	@Override
	public void InputAudioData(int channel, byte[] data, int len) {
	}

	/**
	 * Called for each decoded frame. The filters run in order: the seek-bar touch flag, stale
	 * frames after a completed seek, then frames past the clip end. Drawing is queued and position
	 * updates apply only to mChannel.
	 */
	@Override
	public void MultiplayCallback(long iconHandle, int channel, int type,
			final byte[] pRGB565, final int nWidth, final int nHeight,
			final int seconds) {
			if (isTouchSeekBar) {
				return;
			}
			boolean isSucceed = false;
			// get() blocks this callback until the queued seek task has finished. A result of 0
			// marks the seek as done and clears seekTask, so the stale-frame check runs only once.
			if (seekTask != null) {
				try {
					if (seekTask.get() == 0) {
						seekTask = null;
						isSucceed = true;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			if (isSucceed) {
				// After a forward seek, frames earlier than mSeekSeconds are dropped. After a
				// backward seek, frames at or after the old position are dropped, since they
				// predate the jump.
				if (direction) {
					if (seconds < mSeekSeconds) {
						return;
					}
				} else {
					if (seconds >= mCurrentSeconds) {
						return;
					}
				}
			}
		    // Example: with mStartTime 3600 and mDuration 600, a frame at 4201 is ignored and one
		    // at 4200 is shown.
		    if (seconds > mStartTime + mDuration) {
		        return;
		    }
		    if (channel == mChannel) {
			BaseBiz.executeSingle(new Runnable() {
				@Override
				public void run() {
					if(mVideoView == null) {
						return;
					}
					mVideoView.setBitmap(pRGB565, nWidth, nHeight);
				}
			});
		    }
		if (mChannel == channel) {
			mCurrentSeconds = seconds;
			setTimestampAndProgress(seconds, 0);
		}
	}

	/**
	 * Posts to the clock view so the text and slider are updated on the UI thread even when called
	 * from the frame callback.
	 */
	public void setTimestampAndProgress(final int seconds, final int array) {
		if (mTimeTextView != null) {
			mTimeTextView.post(new Runnable() {
				
				@Override
				public void run() {
					mTimeTextView.setText(Constant.getSecond2Timestamp(seconds, ":"));
                            mProgressControlAlarmSlider.setCurPlayTime(seconds);
				}
			});
			
		}
	}

	/**
	 * Uses a fresh PlaybackVideoImpl rather than the playing one. Result 0 means success and -1 a
	 * generic failure; any other code is mapped by ErrorCode.parseCode to a string resource id.
	 */
	public void onUnlock(int channel, int type, String startTime, String endTime) {
		IPlaybackVideoBiz biz = new PlaybackVideoImpl();
		int result = biz.unlock(channel, type, startTime, endTime);
		LogManager.d(TAG, "result = " + result);
		if (result == 0) {
			Toast.makeText(this, getResources().getString(R.string.unlock_success),Toast.LENGTH_SHORT).show();
		} else if (result == -1) {
			Toast.makeText(this, getResources().getString(R.string.unlock_failed),Toast.LENGTH_SHORT).show();
		} else {
			int tips = ErrorCode.parseCode(result);
			Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * backup writes the new task id into mTaskId[0]. On success the task is registered with
	 * TaskManager before the progress dialog opens, so later progress updates can find it; error
	 * codes are handled as in onUnlock.
	 */
	public void onBackup(int channel, int streamType, String startTime, String endTime, ExportDataType type) {
		LogManager.d(TAG, "download video file!");
		int result = backupPlaybackVideoBiz.backup(channel, streamType, startTime, endTime, mTaskId, type);
		if (result == 0) {
			TaskEntity entity = new TaskEntity();
			entity.setTaskId(mTaskId[0]);
			TaskManager.addTask(entity);
			showExportProgressDialog(mTaskId[0], streamType);
		} else if (result == -1) {
			Toast.makeText(this, getResources().getString(R.string.back_up_failed), Toast.LENGTH_SHORT).show();
		} else {
			int tips = ErrorCode.parseCode(result);
			Toast.makeText(PlaybackAlarmPreviewActivity.this, tips, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The task is registered whatever the result. On failure its error code is set and the entity
	 * is broadcast with action "taskManager" so task listeners see it. The id in mTaskId[0] is
	 * returned either way.
	 */
	public int onExportBlackbox(String startTime, String endTime, ExportDataType type) {
		if (DEBUG) {
			LogManager.d(TAG, "onExportBlackboxListener("
					+ startTime + "," + endTime + "," + type + ")");
		}
		int result = backupPlaybackVideoBiz.exportBlackBoxFile(mTaskId, startTime, endTime);
		TaskEntity entity = new TaskEntity();
		entity.setTaskId(mTaskId[0]);
		TaskManager.addTask(entity);
		if (result != 0) {
			LogManager.d(TAG, "export blackbox failed,taskId;" + mTaskId[0] + ",result="+result);
			entity.setErrorCode(result);
			Intent intent = new Intent();
			intent.setAction("taskManager");
			intent.putExtra("intentTask", entity);
			sendBroadcast(intent);
		}
		return mTaskId[0];
	}

	/**
	 * OK moves progress from the dialog to a notification for taskId; cancel just runs the
	 * dialog's wait callback. The dialog calls back into this activity as its
	 * NotifyExportBlackbox.
	 */
	public void showExportProgressDialog(final int taskId, int maxSize) {
		mFragmentExportProgressDialog = FragmentExportProgressDialog
				.newInstance(maxSize);
		mFragmentExportProgressDialog.setOnCancelListener(new FragmentExportProgressDialog.onCancelListener() {
            @Override
            public void cancelListener(FragmentExportProgressDialog.onWaitCancelListener onWaitCancelListener) {
                onWaitCancelListener.waitListener();
            }
        });

		mFragmentExportProgressDialog.setOnOKListener(new FragmentExportProgressDialog.onOkListener() {
			public void okListener(DownloadType type) {
				showNotification(taskId, type);
			}
		});

		mFragmentExportProgressDialog.setmNotifyExportBlackbox(this);

		mFragmentExportProgressDialog.show(getSupportFragmentManager(), TAG);
	}

	/**
	 * Nulls the static reference so static setInfo stops pushing progress into a dismissed dialog.
	 */
	public void hideExportProgressDialog() {
		if (mFragmentExportProgressDialog!=null) {
		    mFragmentExportProgressDialog.dismiss();
            mFragmentExportProgressDialog = null;
		}
	}
	
    /**
     * The error code is turned into text through the dialog's activity resources, so this needs
     * the dialog to still be attached.
     */
    public static void setInfo(int percent, int errorcode, boolean bUploading) {
        if (mFragmentExportProgressDialog!=null) {
        	mFragmentExportProgressDialog.setInfo(percent,
                mFragmentExportProgressDialog.getActivity().getResources().getString(ErrorCode.parseCode(errorcode)),
                bUploading, mExportDataType, 0, mBlackboxFileSize);
        }
    }
    
	/**
	 * Closes the dialog first, then hands the same task to a notification; taskId serves as both
	 * the notification id and the task id.
	 */
	public void showNotification(int taskId, DownloadType type) {
		hideExportProgressDialog();

		NotifyManager.createNofity(
				(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE),
				taskId, taskId, getApplicationContext(), PlaybackAlarmPreviewActivity.this,mExportDataType, 0, mBlackboxFileSize, type);
	}

	/**
	 * Exports the full mStartDate to mEndDate range to the second. When the request came from the
	 * notification and a task id exists, that notification is re-created for the black-box
	 * download.
	 */
	@Override
	public void exportBlackbox(ShowPanel showPanel, int notifyID) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		int taskId = onExportBlackbox(format.format(mStartDate),
				format.format(mEndDate), mExportDataType);
		if (showPanel == ShowPanel.NOTIFIACTION && taskId != -1) {
			  NotifyManager.createNofity(null, notifyID, taskId,
                                   null, null,null, 0, 0,
                                   DownloadType.BLACKBOX);
		}
	}

	@Override
	public void exportSubStreamVideo(ShowPanel showPanel, int notifyID) {

	}
	
	@Override
	public int cancelBackupTask(int taskId) {
		// Cancels through the separate backup instance that started the task, not the playback
		// one.
		int result = backupPlaybackVideoBiz.cancelBackup(taskId);
		return result;
	}

	@Override
	public boolean getHasBackupTask() {
		// Always reports no pending backup task, and the setter below ignores its argument.
		return false;
	}

	@Override
	public void setHasBackupTask(boolean hasTask) {
	}
	

    /**
     * Updates for any task other than the current mTaskId[0] are ignored.
     */
    public static void updateLabelStatus(TaskEntity task) {
    	if (task.getTaskId()==mTaskId[0]) {
	    	updateLabelStatus(task.getProgress(),
			    task.getErrorCode());
    	}
    }

	/**
	 * On error, the dialog is shown as no longer uploading and the task is cleared. Otherwise, a
	 * finished task (for example progress 100 with errCode 0) is cleared first and the dialog then
	 * gets the final percentage.
	 */
	public static void updateLabelStatus(final int progress,
			final int errCode) {
		if (DEBUG) {
			LogManager.d(TAG, "updateLabelStatus("
					+ progress + "," + errCode + ")");
		}

		if (errCode != 0) {
			PlaybackAlarmPreviewActivity.setInfo(progress, errCode, false);
			restoreInitState();
		} else {
			if (progress >= COMPLETE_PROGRESS) {
				restoreInitState();
			}
			PlaybackAlarmPreviewActivity.setInfo(progress, errCode, true);
		}
		if(DEBUG) {
			LogManager.d(TAG, "updateLabelStatus(void)");
		}
	}

	/**
	 * Drops the task from TaskManager and returns to the idle state, so later updates no longer
	 * match any task.
	 */
	public static void restoreInitState() {
		TaskManager.removeTask(mTaskId[0]);
		mTaskId[0] = -1;
		mCurrentBackupProgress = 0;
	}

	// 接收到设备的车辆信息处理
	@Override
    public int receiveVehicleInfo(VehicleInfo info) {
        // Stores the device's CN and VN fields on the application object for use elsewhere.
        MyApp.newInstance().setCompanyName(info.CN);
        MyApp.newInstance().setVehicleNumber(info.VN);
        return 0;
    }

	@Override
	public int receiveChnConfigInfo(int channel, String[] eventTypes) {
		return 0;
	}

	@Override
	public int receiveHearbeatInfo(int channel) {
		return 0;
	}

	@Override
	public int receiveEventStatusInfo(int channel, int seconds,
			int statusbitmap) {
		return 0;
	}
	
	@Override
	public int receiveStateInfo(StateInfo stateInfo) {
		return 0;
	}

	@Override
	public int receiveParameter(String name, String value) {
		return 0;
	}

	@Override
	public int receiveSensorInfo(SensorInfo sensorInfo) {
		return 0;
	}
	
    @Override
    public int receiveAccelerateInfo(AccelInfo info) {
        return 0;
    }

	@Override
	public int receiveGPSInfo(SimpleGPSInfo gpsinfo) {
		return 0;
	}

	@Override
	public int receiveIOStatusInfo(IOInfo[] ios, AccInfo accInfo, PluseInfo fInfo) {
		return 0;
	}

	@Override
	public int receiveOBDInfo(OBDInfo obdInfo) {
		return 0;
	}

	@Override
	public int receiveSessionInfo(int channel, int session, String streaminfo) {
		return 0;
	}
	
	@Override
	public int receiveTransData(byte[] data, int len) {
		return 0;
	}

	@Override
	public int receiveFrameData(int channel, int type, int width, int height,
			int frameId, long timestamp) {
		return 0;
	}

	@Override
	public int receiveX6Info(X6Info x6Info) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAlarmFrame(int channel, BlackBoxAlarmFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxStateFrame(int channel, BlackBoxStateFrame[] frames) {
		return 0;
	}

	@Override
	public int receiveBlackBoxAccelFrame(int channel, BlackBoxAccelFrame[] frames) {
		return 0;
	}
	@Override
	public int receiveBlackBoxGpsFrame(int channel, BlackBoxGpsFrame[] frames) {
		return 0;
	}

	@Override
	public int receivePunchCardInfo(PunchCardInfo info) {
		return 0;
	}

	@Override
	public int receivePBInfo(PBInfo info) {
		return 0;
	}

	@Override
	public int receivePlaybackInfo(String cmd, int channel, String playback_info) {
		return 0;
	}

	/**
	 *	倒放
	 */
	public void reversePlay() {
	}
}
