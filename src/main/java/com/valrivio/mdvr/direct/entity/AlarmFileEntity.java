package com.valrivio.mdvr.direct.entity;

import java.util.Date;

/**
 * 告警文件信息实体
 */
public class AlarmFileEntity {

	public String fileName;// 文件名
	public int channel;// 所属通道（1-4）
	public int fileType;// 视频文件类型（主码流文件/子码流文件）
	public long fileSize;// 文件大小（byte为单位）
	// 0 = 不锁定
	// 1 = 锁定
	// 2 = 产生了移动后报警录像
	// 3 = 产生了位置后报警录像
	// 5 = 产生了后门使能后报警录像
	// 9 = 产生了碰撞后报警
	public int locked;
	public long alarmType;// 报警事件
	public Date startDate;// 开始时间
	public Date endDate;// 结束时间
}
