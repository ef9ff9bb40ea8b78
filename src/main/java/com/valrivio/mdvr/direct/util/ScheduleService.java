/*
 * Polls the status of the tasks held in TaskManager every five seconds on a Timer thread and
 * broadcasts each updated TaskEntity. onCreate schedules the polling, starting at once, and
 * onDestroy cancels it; onBind returns null, so the service cannot be bound.
 */
package com.valrivio.mdvr.direct.util;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台查询更新进度的Service
 *
 */
public class ScheduleService extends Service {

	private Timer mTimer = new Timer();

	private static final String TAG = "ScheduleService";
	private static final boolean DEBUG = true;
	private static final int period = 5 * 1000;

	private TimerTask mTimerTask;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		mTimerTask = new TimerTask() {
			@Override
			public void run() {
				// This is a live key view of the shared task map, so changes made on other threads
				// may appear during this loop.
				Set<Integer> taskIds = TaskManager.queryAllTaskId();

				for (int taskID : taskIds) {
					if (DEBUG)
						Log.e(TAG, "run: scheduleService ExportParam  c, taskID = " + taskID);
					// A one-element array is passed as an out-parameter, and progress[0] is read
					// back after the call.
					int progress[] = new int[1];
					int error = BaseBiz.queryEventStatus(taskID, progress);
					// These codes end the loop, so the remaining tasks wait for the next tick.
					if (error == 13 || error == -1) {
						break;
					}
					LogManager.d(TAG, "taskId=" + taskID + ",progress=" + progress[0]);

					TaskEntity task = TaskManager.queryProgressByTaskId(taskID);
					// A task removed after the ids were read ends this whole tick, not only this
					// id.
					if (task == null) {
						return;
					}
					task.setErrorCode(error);
					// Here stored progress is only raised; a lower report is ignored.
					if (progress[0] > task.getProgress()) {
						task.setProgress(progress[0]);
					}
					Intent intent = new Intent();
					intent.setAction(TaskManager.ACTION_TASK);
					intent.putExtra(TaskManager.INTENT_TASK, task);
					ScheduleService.this.sendBroadcast(intent);
				}

			}
		};

		mTimer.schedule(mTimerTask, 0, period);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public void onDestroy() {
		if (DEBUG)
			LogManager.v(TAG, "onDestroy()");
		super.onDestroy();

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

}
