/*
 * Keeps the tracked tasks in a static thread-safe map keyed by task id, shared by every caller in
 * the process. ScheduleService reads it on its timer thread to poll progress.
 */
package com.valrivio.mdvr.direct.util;

import com.valrivio.mdvr.direct.entity.TaskEntity;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class TaskManager {

	public static final String INTENT_TASK = "intentTask";
	public static final String ACTION_TASK = "taskManager";
	/** Held only by apps signed as this one; the app's own receivers require it of senders. */
	public static final String PERMISSION = "com.valrivio.mdvr.direct.permission.BROADCAST";
	private static final String TAG = "TaskManager";
	private static final boolean DEBUG = true;
	private static ConcurrentMap<Integer, TaskEntity> cache = new ConcurrentHashMap<Integer, TaskEntity>();

	public static void addTask(TaskEntity task) {
		// A task whose id is already present replaces the earlier entry.
		cache.put(task.getTaskId(), task);
	}

	public static void removeTask(int taskId) {
		if (DEBUG)
			LogManager.d(TAG, "removeTask(" + taskId + ") " + cache);
		cache.remove(taskId);
		if (DEBUG)
			LogManager.d(TAG, "removeTask(void) " + cache);
	}

	public static TaskEntity queryProgressByTaskId(int taskId) {
		return cache.get(taskId);
	}

	public static Set<Integer> queryAllTaskId() {
		// Returns the live key view, not a copy: later additions and removals appear in it, and
		// iterating it while others change the map does not throw.
		return cache.keySet();
	}

	public static void removeAll() {
		cache.clear();
	}
}
