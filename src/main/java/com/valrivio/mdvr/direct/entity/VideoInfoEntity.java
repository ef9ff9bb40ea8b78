/*
 * Holds two maps from Integer keys to VideoInfoYearEntity, one for HDD and one for SD. Both are
 * null until set, and each setter stores the caller's map itself, so later changes to that map
 * show through the getter.
 */
package com.valrivio.mdvr.direct.entity;

import java.util.Map;

public class VideoInfoEntity {
	
	//存储年份信息数据
	private Map<Integer, VideoInfoYearEntity> hddVideoInfoYearsMap;
	private Map<Integer, VideoInfoYearEntity> sdVideoInfoYearsMap;	
	
	public Map<Integer, VideoInfoYearEntity> getHddVideoInfoYearsMap() {
		return hddVideoInfoYearsMap;
	}

	public void setHddVideoInfoYearsMap(
			Map<Integer, VideoInfoYearEntity> hddVideoInfoYearsMap) {
		this.hddVideoInfoYearsMap = hddVideoInfoYearsMap;
	}

	public Map<Integer, VideoInfoYearEntity> getSdVideoInfoYearsMap() {
		return sdVideoInfoYearsMap;
	}

	public void setSdVideoInfoYearsMap(
			Map<Integer, VideoInfoYearEntity> sdVideoInfoYearsMap) {
		this.sdVideoInfoYearsMap = sdVideoInfoYearsMap;
	}
	
}
