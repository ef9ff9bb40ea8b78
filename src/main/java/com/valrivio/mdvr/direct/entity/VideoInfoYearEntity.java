/*
 * One year of recording data: a year number, which can only be set, and a map from month number to
 * that month's VideoInfoMonthEntity, which stays null until it is set.
 */
package com.valrivio.mdvr.direct.entity;

import java.util.Map;

public class VideoInfoYearEntity {
	
	private int year;
	//存储月份信息数据
	private Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap;

	public void setYear(int year) {
		this.year = year;
	}

	public Map<Integer, VideoInfoMonthEntity> getVideoInfoMonthsMap() {
		return videoInfoMonthsMap;
	}

	public void setVideoInfoMonthsMap(
			Map<Integer, VideoInfoMonthEntity> videoInfoMonthsMap) {
		this.videoInfoMonthsMap = videoInfoMonthsMap;
	}
	
}
