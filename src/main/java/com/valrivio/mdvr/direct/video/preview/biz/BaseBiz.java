/*
 * Runs background work on two static thread pools: a one-thread pool that runs tasks one at a
 * time, and a larger pool sized from the CPU count. It also forwards listener registration,
 * event-status and web-port queries to the shared network object from IBaseBiz. Every member is
 * static, so all subclass instances share the same pools and network object. cancelAllTask shuts
 * both pools down and replaces them, so tasks submitted later run on fresh pools.
 */
package com.valrivio.mdvr.direct.video.preview.biz;

import com.ixnovia.net.IRegisterIOTCListener;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class BaseBiz implements IBaseBiz {
	private static final String TAG = "BaseBiz";
		private static final boolean DEBUG = true;
		

		// Core pool is one more than the CPU count, the maximum twice the CPU count plus one
		private static final int CPU_COUNT = Runtime.getRuntime()
				.availableProcessors();
		private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
		/**
		 * For example, on a 4-core device the core size is 5 and the maximum is 9.
		 */
		private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
		/**
		 * Threads above the core size end after one idle second, because the pool passes
		 * TimeUnit.SECONDS with this value.
		 */
		private static final int KEEP_ALIVE = 1;

		private static final ThreadFactory sThreadFactory = new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(final Runnable r) {
				// Both pools share this one counter, so thread names count up across pools:
				// MdvrTask #1, #2, and so on.
				return new Thread(r, "MdvrTask #" + mCount.getAndIncrement());
			}
		};

		/**
		 * The queue is bounded at 128. ThreadPoolExecutor adds threads beyond the core size only
		 * once this queue is full. When the queue is full and all threads are busy,
		 * DiscardOldestPolicy drops the oldest queued task to make room.
		 */
		private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
				128);

		/**
		 * With a single worker, tasks run strictly in submission order. Once 128 tasks are
		 * waiting, each new one pushes out the oldest waiting task.
		 */
		private static ExecutorService mExecutorServiceSingle = new ThreadPoolExecutor(
				1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(
						128), sThreadFactory,
				new ThreadPoolExecutor.DiscardOldestPolicy());

		public static ExecutorService mExecutorServiceMulti = new ThreadPoolExecutor(
				CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS,
				sPoolWorkQueue, sThreadFactory,
				new ThreadPoolExecutor.DiscardOldestPolicy());

		public static void executeSingle(final Runnable run) {
			mExecutorServiceSingle.execute(run);
		}

		public static void executeMulti(final Runnable run) {
			mExecutorServiceMulti.execute(run);
		}
		
		
		public static ExecutorService getSingleExe() {
			return mExecutorServiceSingle;
		}
		
		public static ExecutorService getMultiExe() {
			return mExecutorServiceMulti;
		}
		
		public static boolean registerIOTCListener(IRegisterIOTCListener listener) {
			return mDvrNet.registerIOTCListener(listener);
		}

		public static boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
			return mDvrNet.unregisterIOTCListener(listener);
		}

		public static int queryEventStatus(int mobileID, int[] data) {
			return mDvrNet.GetEventStatus(mobileID, data);
		}
		
		/**
		 * GetWebPort writes its result into the one-element array, and its own return value is
		 * ignored. If nothing is written, the result is the array's default of 0.
		 */
		public static int getWebPort() {
			int[] webPort = new int[1];
			mDvrNet.GetWebPort(webPort);
			return webPort[0];
		}
		
		/**
		 * shutdown lets running and already queued tasks finish but accepts no new ones. The new
		 * pools are then created the same way as at class load.
		 */
		public static void cancelAllTask() {
			LogManager.d(TAG, "cancelAllTask()");
			// close all execute
			mExecutorServiceSingle.shutdown();
			mExecutorServiceMulti.shutdown();
			
			// Any pool reference taken earlier from getSingleExe or getMultiExe still points at
			// the shut-down pool. DiscardOldestPolicy silently drops tasks given to a shut-down
			// pool.
			mExecutorServiceSingle = new ThreadPoolExecutor(1, 1, 0,
					TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(128),
					sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
			
			mExecutorServiceMulti = new ThreadPoolExecutor(CORE_POOL_SIZE,
					MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue,
					sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
			
			LogManager.d(TAG, "cancelAllTask(void)");
		}
}
