/*
 * One month of recording data: a month number, which can only be set, and a map from day number to
 * that day's VideoInfoDayEntity, which stays null until it is set.
 */
package com.valrivio.mdvr.direct.entity;

import java.util.Map;

public class VideoInfoMonthEntity {
	
	private int month;
	//存储日信息数据
	private Map<Integer, VideoInfoDayEntity> videoInfoDaysMap;

	public void setMonth(int month) {
		this.month = month;
	}

	public Map<Integer, VideoInfoDayEntity> getVideoInfoDaysMap() {
		return videoInfoDaysMap;
	}

	public void setVideoInfoDaysMap(
			Map<Integer, VideoInfoDayEntity> videoInfoDaysMap) {
		this.videoInfoDaysMap = videoInfoDaysMap;
	}
	
}
