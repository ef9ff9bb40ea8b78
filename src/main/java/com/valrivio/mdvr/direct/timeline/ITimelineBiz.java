/*
 * Declares the timeline data operations on top of IBaseBiz. These cover video and black box file
 * sizes per channel and time range, storage information, calendar search by year and month, and
 * remote file listing. All time bounds are passed as strings.
 */
package com.valrivio.mdvr.direct.timeline;

import com.ixnovia.net.CalendarData;
import com.ixnovia.net.RemoteFileInfo;
import com.valrivio.mdvr.direct.entity.StorageInfoEntity;
import com.valrivio.mdvr.direct.video.preview.biz.IBaseBiz;

public interface ITimelineBiz extends IBaseBiz {

	long queryVideoFileSize(int channel, String start, String end,
			int recordType);

	long queryBlackBoxFileSize(int channel, String start, String end,
			int fileType);

	int queryVideoFileSizeEx(int handle, int channel, int zero,
			int recordType, String start, String end, int fileType, long[] data);

	StorageInfoEntity queryStorageInfo();

	CalendarData[] searchYear(int searchYear, int searchMonth,
			int channel, int recordType, int flag);

	RemoteFileInfo[] queryFileList(int mHandle, int channel, int type,
			String beginTime, String endTime, int start);

}
