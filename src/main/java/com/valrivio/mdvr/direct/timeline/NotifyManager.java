/*
 * Shows one ongoing custom notification for a backup/export task, updates its progress bar as the
 * download advances, and removes or cancels it when the user clicks. createNofity posts the
 * notification and stores it in mNotifyCache under a list of task ids, together with the caller's
 * NotifyExportBlackbox callback, the download and export types and the file sizes. Calling it
 * again with a different newTaskId adds that id to the existing group instead. setProgress finds
 * the group by id and redraws the shared RemoteViews. onClickReceiver routes the cancel and ok
 * buttons to removeTask and removeNotify. All state is static: the first application context and
 * the first NotificationManager given are kept, and the manager stays until removeAllNotify nulls
 * it.
 */
package com.valrivio.mdvr.direct.timeline;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.util.TaskManager;
import com.valrivio.mdvr.direct.video.preview.biz.BaseBiz;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NotifyManager {
	private static final String TAG = "NotifyManager";
	private static final boolean DEBUG = true;
	private static Context mContext;
	private static final String BACKUP_CANCEL_CLICK_ACTION = "BACKUP_CANCEL_CLICK_ACTION";
	private static final String BACKUP_OK_CLICK_ACTION = "BACKUP_OK_CLICK_ACTION";
	private static final String BACKUP_DELETE_CLICK_ACTION = "BACKUP_DELETE_CLICK_ACTION";
	private static final String BACKUP_TASKID = "backTaskId";
	private static final String NOTIFY_EXPORT_BLACKBOX = "notifyExportBlackbox";
	private static final String NOTIFICATION = "notification";
	private static final String CURRENT_DOWNLOAD_TYPE = "mCurrentDownloadType";
	private static final String EXPORT_DATA_TYPE = "mExportDataType";
	private static final String VIDEO_FILE_SIZE = "videoFileSize";
	private static final String BLACKBOX_FILE_SIZE = "blackboxFileSize";
	private static NotificationManager mNotificationManager;
	/**
	 * Each key is a list of task ids that share one notification. The first id is the one passed
	 * at creation, and later ids are appended by createNofity. The value holds the Notification,
	 * the callback, the download and export types and both file sizes, under the string keys
	 * above.
	 */
	private static ConcurrentHashMap<List<Integer>, Map<String, Object>> mNotifyCache = new ConcurrentHashMap<List<Integer>, Map<String, Object>>();
	private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Progress bar range; percentages are clamped to MAX before display.
	 */
	private static final int MIN = 0;
	private static final int MAX = 100;

	/**
	 * Callback held per notification group. exportBlackbox starts the blackbox phase once video
	 * reaches 100%. setHasBackupTask is set true on creation and false on completion, error or
	 * cancel. cancelBackupTask is run on a background executor by removeTask.
	 */
	public interface NotifyExportBlackbox {
		public void exportBlackbox(ShowPanel showPanel, int taskId);

		public boolean getHasBackupTask();

		public void setHasBackupTask(boolean hasBackupTask);

		public int cancelBackupTask(int taskId);

		public void exportSubStreamVideo(ShowPanel showPanel, int taskId);
	}

	public static void createNofity(NotificationManager notificationManager, int taskId, int newTaskId,
			Context context, NotifyExportBlackbox notifyExportBlackbox, ExportDataType exportDataType,
			long videoFileSize, long blackboxFileSize, DownloadType downloadType) {
		// Kept from the first call; managers passed later are ignored until removeAllNotify resets
		// this to null.
		if (mNotificationManager == null) {
			mNotificationManager = notificationManager;
		}
		if (mContext == null) {
			// The application context is used later to load strings in setProgress and removeTask.
			mContext = context.getApplicationContext();
		}
		LogManager.d(TAG, "createNofity() taskid=" + String.valueOf(taskId) + " newtaskid=" + newTaskId);
		// A different newTaskId joins the first group whose key holds taskId, and that group's
		// stored download type is switched; for example, taskId 5 with newTaskId 6 turns key [5]
		// into [5, 6]. In that case no notification is posted. Equal ids start a fresh
		// notification, and removeNotify first cancels and drops every existing group.
		if (taskId != newTaskId) {
			Iterator<Map.Entry<List<Integer>, Map<String, Object>>> iterator = mNotifyCache.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<List<Integer>, Map<String, Object>> entry = iterator.next();
				List<Integer> key = entry.getKey();
				Map<String, Object> map = entry.getValue();
				if (key.contains(taskId)) {
					map.put(CURRENT_DOWNLOAD_TYPE, downloadType);
					key.add(newTaskId);
					break;
				}
			}
			return;
		} else {
			removeNotify();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(BACKUP_CANCEL_CLICK_ACTION);
		intentFilter.addAction(BACKUP_OK_CLICK_ACTION);
		intentFilter.addAction(BACKUP_DELETE_CLICK_ACTION);
		// Listens for the three click actions, accepting only senders that hold
		// TaskManager.PERMISSION; every notification shares the static onClickReceiver.
		context.registerReceiver(onClickReceiver, intentFilter, TaskManager.PERMISSION, null);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
				.setSmallIcon(R.mipmap.notify);

		// 定制通知
		RemoteViews notify = new RemoteViews(context.getPackageName(), R.layout.notify_item);
		notify.setProgressBar(R.id.notify_progressbar, MAX, MIN, false);
		notify.setTextViewText(R.id.notify_progress, MIN + "%");
		notify.setTextViewText(R.id.notify_timestamp_textview, mDateFormat.format(new Date()));
		Intent backTaskOnClick = new Intent(BACKUP_CANCEL_CLICK_ACTION);
		backTaskOnClick.putExtra(BACKUP_TASKID, taskId);
		// All three PendingIntents use request code 0 but differ by action, so they stay distinct.
		// FLAG_UPDATE_CURRENT replaces the extra with the current taskId.
		PendingIntent cancel = PendingIntent.getBroadcast(context, 0, backTaskOnClick,PendingIntent.FLAG_UPDATE_CURRENT);
		notify.setOnClickPendingIntent(R.id.notify_cancel, cancel);
		Intent backTaskOnOkClick = new Intent(BACKUP_OK_CLICK_ACTION);
		backTaskOnOkClick.putExtra(BACKUP_TASKID, taskId);
		PendingIntent ok = PendingIntent.getBroadcast(context, 0, backTaskOnOkClick,PendingIntent.FLAG_UPDATE_CURRENT);
		notify.setOnClickPendingIntent(R.id.notify_ok, ok);
		builder.setContent(notify);
		Intent backTaskOnDeleteClick = new Intent(BACKUP_DELETE_CLICK_ACTION);
		backTaskOnDeleteClick.putExtra(BACKUP_TASKID, taskId);
		PendingIntent delete = PendingIntent.getBroadcast(context, 0, backTaskOnDeleteClick,PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setDeleteIntent(delete);
		builder.setOngoing(true);
		builder.setTicker("Backup task running on background.");
		Notification nc = builder.build();
		// Posted with taskId as the notification id; later updates and removals repost or cancel
		// by the ids in the cache key.
		mNotificationManager.notify(taskId, nc);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(NOTIFICATION, nc);
		map.put(NOTIFY_EXPORT_BLACKBOX, notifyExportBlackbox);
		map.put(CURRENT_DOWNLOAD_TYPE, downloadType);
		map.put(EXPORT_DATA_TYPE, exportDataType);
		map.put(VIDEO_FILE_SIZE, videoFileSize);
		map.put(BLACKBOX_FILE_SIZE, blackboxFileSize);
		List<Integer> list = new ArrayList<Integer>();
		list.add(taskId);
		mNotifyCache.put(list, map);
		if (notifyExportBlackbox != null) {
			notifyExportBlackbox.setHasBackupTask(true);
		}
	}

	public static BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogManager.d(TAG, "onReceive(" + intent.getIntExtra(BACKUP_TASKID, -1) + ")");
			// Cancel stops every cached task, not only the one in the BACKUP_TASKID extra, which
			// is only logged. Ok removes all notifications, and delete only logs.
			if (intent.getAction().equals(BACKUP_CANCEL_CLICK_ACTION)) {
				LogManager.d(TAG, "onReceive( cancel )");
				removeTask();
			} else if (intent.getAction().equals(BACKUP_OK_CLICK_ACTION)) {
				LogManager.d(TAG, "onReceive( ok )");
				removeNotify();
			} else if (intent.getAction().equals(BACKUP_DELETE_CLICK_ACTION)) {
				LogManager.d(TAG, "onReceive( delete )");
			}
		}
	};

	public static void setProgress(int taskId, int newProgress, String sub_title, int currlen) {
		LogManager.d(TAG, "setProgress(" + taskId + "," + newProgress + "," + sub_title + "," + currlen + ")");
		Map<String, Object> mMap = null;
		List<Integer> mList = null;
		Iterator<Map.Entry<List<Integer>, Map<String, Object>>> iterator = mNotifyCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<List<Integer>, Map<String, Object>> entry = iterator.next();
			List<Integer> key = entry.getKey();
			mList = key;
			// The first group whose key contains taskId wins, and mList then refers to that key
			// for choosing the id to repost under.
			if (key.contains(taskId)) {
				mMap = entry.getValue();
				break;
			}
		}
		// Unknown ids are ignored, for example after removeNotify has cleared the cache.
		if (mMap == null) {
			return;
		}
		Notification notification = (Notification) mMap.get(NOTIFICATION);
		NotifyExportBlackbox notifyExportBlackbox = (NotifyExportBlackbox) mMap.get(NOTIFY_EXPORT_BLACKBOX);
		DownloadType downloadType = (DownloadType) mMap.get(CURRENT_DOWNLOAD_TYPE);
		ExportDataType exportDataType = (ExportDataType) mMap.get(EXPORT_DATA_TYPE);
		// Both sizes were stored by createNofity as Long, so unboxing succeeds for any cached
		// group.
		long videoFileSize = (Long) mMap.get(VIDEO_FILE_SIZE);
		long blackboxFileSize = (Long) mMap.get(BLACKBOX_FILE_SIZE);
		int calculatedProgress = newProgress;
		if (notification != null) {
			RemoteViews remoteViews = notification.contentView;
			// overall progress is weighted by the video and blackbox file sizes
			long countFileSize = videoFileSize + blackboxFileSize;
			if (exportDataType == ExportDataType.VIDEO_POOL) {
				if (downloadType == DownloadType.VIDEO) {
					// This is the video share of the total. With video 300 and blackbox 100,
					// newProgress 50 gives 50/100*300*100/400 = 37. At 100 it reaches 75, which
					// starts the blackbox export and marks the group BLACKBOX for later calls.
					// With blackbox 0 the same formula gives 100.
					calculatedProgress = (int) (newProgress * 1.0 / MAX * videoFileSize * 100 / countFileSize);
					if (newProgress == 100 && blackboxFileSize > 0) {
						if (notifyExportBlackbox != null) {
							notifyExportBlackbox.exportBlackbox(ShowPanel.NOTIFIACTION, taskId);
						}
						mMap.put(CURRENT_DOWNLOAD_TYPE, DownloadType.BLACKBOX);
					}
				} else if (downloadType == DownloadType.BLACKBOX) {
					// The blackbox phase adds on top of the finished video share: in the example,
					// newProgress 50 gives (300 + 0.5*100)*100/400 = 87.
					calculatedProgress = (int) ((videoFileSize + newProgress * 1.0 / MAX * blackboxFileSize) * 100
							/ countFileSize);
					if (newProgress >= 100) {
						calculatedProgress = 100;
					}
				}
			} else if (exportDataType == ExportDataType.VIDEO_AVI) {
				// AVI and MP4 exports have no blackbox phase, and any other download type leaves
				// newProgress unchanged.
				if (downloadType == DownloadType.VIDEO) {
					calculatedProgress = (int) (newProgress * 1.0 / MAX * videoFileSize * 100 / countFileSize);
					if (newProgress >= 100) {
						calculatedProgress = 100;
					}
				}
			} else if (exportDataType == ExportDataType.VIDEO_MP4) {
				if (downloadType == DownloadType.VIDEO) {
					calculatedProgress = (int) (newProgress * 1.0 / MAX * videoFileSize * 100 / countFileSize);
					if (newProgress >= 100) {
						calculatedProgress = 100;
					}
				}
			}
			if (calculatedProgress >= 100) {
				calculatedProgress = 100;
			}
			LogManager.d(TAG, "progress=" + newProgress + " calProgress" + calculatedProgress);
			remoteViews.setProgressBar(R.id.notify_progressbar, 100, calculatedProgress, false);
			remoteViews.setTextViewText(R.id.notify_progress, calculatedProgress + "%");
			// Completion swaps the cancel button for ok and clears the backup flag.
			if (calculatedProgress == 100) {
				remoteViews.setTextViewText(R.id.notify_sub_title, mContext.getText(R.string.exported));
				remoteViews.setTextColor(R.id.notify_sub_title, Color.GREEN);
				remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
				remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);
				if (notifyExportBlackbox != null) {
					notifyExportBlackbox.setHasBackupTask(false);
				}
			}
			// A non-zero currlen shows sub_title in red and ends the task the same way, even below
			// 100%. It overrides the completed subtitle set above.
			if (currlen != 0) {
				remoteViews.setTextViewText(R.id.notify_sub_title, sub_title);
				remoteViews.setTextColor(R.id.notify_sub_title, Color.RED);
				remoteViews.setViewVisibility(R.id.notify_cancel, View.GONE);
				remoteViews.setViewVisibility(R.id.notify_ok, View.VISIBLE);
				if (notifyExportBlackbox != null) {
					notifyExportBlackbox.setHasBackupTask(false);
				}
			}
			// downloadType was read before any switch above, so the call that finishes the video
			// phase still reposts under taskId. Later blackbox calls repost under another id of
			// the group.
			if (downloadType == DownloadType.VIDEO) {
				mNotificationManager.notify(taskId, notification);
			} else if (mList != null) {
				// only the first other id of this group is updated
				for (Integer task : mList) {
					if (task != taskId) {
						mNotificationManager.notify(task, notification);
						break;
					}
				}
			}
		}
		LogManager.d(TAG, "setProgress(void)");
	}

	public static void removeAllNotify() {
		Iterator<Map.Entry<List<Integer>, Map<String, Object>>> iterator = mNotifyCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<List<Integer>, Map<String, Object>> entry = iterator.next();
			List<Integer> key = entry.getKey();
			if (mNotificationManager != null) {
				for (Integer taskId : key) {
					LogManager.d(TAG, "removeAllNotify(" + taskId + ")");
					mNotificationManager.cancel(taskId);
				}
			}
		}
		// Nulled so that the next createNofity adopts the manager it is given.
		mNotificationManager = null;
		mNotifyCache.clear();
	}

	/**
	 * Cancels every id of every group, so mNotificationManager must be set whenever the cache is
	 * non-empty.
	 */
	public static void removeNotify() {
		LogManager.d(TAG, "mNotifyCache.size()=" + mNotifyCache.size());
		Iterator<Map.Entry<List<Integer>, Map<String, Object>>> iterator = mNotifyCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<List<Integer>, Map<String, Object>> entry = iterator.next();
			List<Integer> key = entry.getKey();
			for (Integer taskId : key) {
				LogManager.d(TAG, "removeNotify(" + taskId + ")");
				mNotificationManager.cancel(taskId.intValue());
			}
			// ConcurrentHashMap iterators tolerate removal during iteration without throwing
			// ConcurrentModificationException.
			mNotifyCache.remove(key);
		}
		mNotifyCache.clear();
		LogManager.d(TAG, "mNotifyCache.size(void)=" + mNotifyCache.size());
	}

	/**
	 * For each id of each group, this marks the shared notification as cancelling and reposts it
	 * under that id. It then queues a job that asks the callback to cancel that id, cancels the
	 * notification and clears the backup flag.
	 */
	public static void removeTask() {
		LogManager.d(TAG, "mNotifyCache.size()=" + mNotifyCache.size());
		Iterator<Map.Entry<List<Integer>, Map<String, Object>>> iterator = mNotifyCache.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<List<Integer>, Map<String, Object>> entry = iterator.next();
			List<Integer> key = entry.getKey();
			for (Integer taskId : key) {
				Map<String, Object> map = entry.getValue();
				if (map != null) {
					Notification notifi = (Notification) map.get(NOTIFICATION);
					if (notifi != null) {
						LogManager.d(TAG, "removeTask(" + taskId + ")");
						RemoteViews notify0 = notifi.contentView;
						notify0.setTextViewText(R.id.notify_sub_title,
								mContext.getResources().getString(R.string.cancel_exporting));
						notify0.setTextColor(R.id.notify_sub_title, Color.RED);
						notify0.setViewVisibility(R.id.notify_cancel, View.GONE);
						// Hides the cancel button and shows the cancelling progress bar in its
						// place.
						notify0.setViewVisibility(R.id.notify_cannel_progressbar, View.VISIBLE);
						LogManager.d(TAG, "removeTask(notify)");
						mNotificationManager.notify(taskId, notifi);
						LogManager.d(TAG, "removeTask(notify void)");
					}
					final NotifyExportBlackbox notifyExportBlackbox = (NotifyExportBlackbox) map
							.get(NOTIFY_EXPORT_BLACKBOX);
					if (notifyExportBlackbox != null) { // remove task
						// The id is copied into a final int so the anonymous Runnable can capture
						// it.
						final int taskId2 = taskId.intValue();
						Runnable runnable = new Runnable() {

							@Override
							public void run() {
								int res = notifyExportBlackbox.cancelBackupTask(taskId2);
								LogManager.d(TAG, "mNotificationManager.cancel(" + taskId2 + ")");
								mNotificationManager.cancel(taskId2);
								if (notifyExportBlackbox != null) {
									notifyExportBlackbox.setHasBackupTask(false);
								}
								LogManager.d(TAG, "cancelBackupTask(" + taskId2 + ") result=" + res);
							}
						};
						// BaseBiz.executeSingle runs the cancel off the calling thread. The cache
						// is cleared before these jobs run, so they use only the captured callback
						// and id.
						BaseBiz.executeSingle(runnable);
					}
				}
			}
			mNotifyCache.remove(key);
		}
		mNotifyCache.clear();
		LogManager.d(TAG, "mNotifyCache.size(void)=" + mNotifyCache.size());
	}
}
