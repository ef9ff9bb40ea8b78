/*
 * One day's record: a day number and a videoType. Public fields leave the range open, but the
 * constants define codes 0 to 3.
 */
package com.valrivio.mdvr.direct.entity;

public class VideoInfoDayEntity{
	
	public static final int VIDEO_TYPE_NOVIDEO = 0;
	public static final int VIDEO_TYPE_SUBONLY = 1;
	public static final int VIDEO_TYPE_MAINSUB = 2;
	public static final int VIDEO_TYPE_ALARM = 3;
	
	public int day;
	public int videoType;
}
