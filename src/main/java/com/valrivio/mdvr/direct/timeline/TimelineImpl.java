/*
 * Implements ITimelineBiz by forwarding each query to mDvrNet and logging arguments and results
 * while DEBUG is true. Storage info arrives as JSON and is mapped to StorageInfoEntity with one
 * shared Gson instance. The file-size queries pass a one-element array that the call fills, and
 * return its first slot.
 */
package com.valrivio.mdvr.direct.timeline;

import com.ixnovia.net.CalendarData;
import com.ixnovia.net.RemoteFileInfo;
import com.google.gson.Gson;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class TimelineImpl implements ITimelineBiz {
	private static final String TAG = "TimelineImpl";
	private static final boolean DEBUG = true;
	private static final Gson gson = new Gson();

	@Override
	public RemoteFileInfo[] queryFileList(int channel, int dvr_type, int startIndex, String startTime, String endTime,
			int searchCount) {
		if (DEBUG) {
			LogManager.d(TAG,
					"queryFileList(" + channel + "," + Integer.toBinaryString(dvr_type) + "," + startTime + "," + endTime + ")");
		}
		return mDvrNet.SearchVideoFileList(channel, dvr_type, startIndex, startTime, endTime, searchCount);
	}

	@Override
	public StorageInfoEntity queryStorageInfo() {
		String json = mDvrNet.GetStorageInfo();
		if (DEBUG) {
			LogManager.d(TAG, "queryStorageInfo() json = " + json);
			// The log line parses the JSON a second time; the returned object comes from a
			// separate parse below.
			LogManager.d(TAG, "queryStorageInfo() " + gson.fromJson(json, StorageInfoEntity.class));
		}
		return gson.fromJson(json, StorageInfoEntity.class);
	}

	@Override
	public long queryVideoFileSize(int channel, String startTime, String endTime, int subParam) {
		if (DEBUG) {
			LogManager.d(TAG, "queryVideoFileSize(" + channel + "," + startTime + "," + endTime + "," + subParam + ")");
		}
		long[] fileSize = new long[1];
		// The first argument, 0 here and 1 in queryBlackBoxFileSize, is the only difference
		// between the two size queries. If the call leaves the array unwritten, the result is 0.
		mDvrNet.GetFileSizeByTime(0, channel, 3, startTime, endTime, subParam, fileSize);
		if (DEBUG) {
			LogManager.d(TAG, "queryVideoFileSize(void)");
		}
		return fileSize[0];
	}

	@Override
	public int queryVideoFileSizeEx(int channel, int type, int dvrType, int subParam, String startTime, String endTime,
			int size, long[] fileSize) {
		if (DEBUG) {
			LogManager.d(TAG, "queryVideoFileSizeEx(" + channel + "," + type + "," + dvrType + "," + startTime + ","
					+ endTime + "," + size + "," + fileSize[0] + ")");
		}
		// Returns the call's status code; the size itself comes back in fileSize[0].
		int result = mDvrNet.GetFileSizeByTimeEx(channel, type, dvrType, subParam, startTime, endTime, size, fileSize);
		if (DEBUG) {
			LogManager.d(TAG, "queryVideoFileSizeEx(" + result + "," + fileSize[0] + ")");
		}
		return result;
	}

	@Override
	public long queryBlackBoxFileSize(int channel, String startTime, String endTime, int subParam) {
		if (DEBUG) {
			LogManager.d(TAG, "queryBlackBoxFileSize(" + channel + "," + startTime + "," + endTime + "," + subParam + ")");
		}
		long[] fileSize = new long[1];
		mDvrNet.GetFileSizeByTime(1, channel, 3, startTime, endTime, subParam, fileSize);
		if (DEBUG) {
			LogManager.d(TAG, "queryBlackBoxFileSize(void)");
		}
		return fileSize[0];
	}

	@Override
	public CalendarData[] searchYear(int channel, int year, int month, int subparam, int filetype) {
		if (DEBUG) {
			LogManager.d(TAG, "searchYear(" + channel + "," + year + "," + month + "," + subparam + ")");
		}
		// channel is only logged; the calendar search is keyed by year, month, subparam and
		// filetype.
		CalendarData[] results = mDvrNet.SearchAllCalendar(year, month, subparam, filetype);
		if (DEBUG) {
			LogManager.d(TAG, "searchYear(void)");
		}
		return results;
	}

}
