/*
 * Holds one track point's latitude, longitude, time text and speed, and these values can only be
 * set through its setters.
 */
package com.valrivio.mdvr.direct.entity;

/**
 * GPX轨迹点
 */
public class GPSDataEntity {
	private float latitude;
	private float longitude;
	private String time;
	private float speed;

	public void setLatitude(float latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(float longitude) {
		this.longitude = longitude;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}
}
