/*
 * Read-only holder for a channel state object parsed by Gson. The annotations map JSON keys C, CAS
 * and S to fields, and any missing key leaves its field at 0.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class ChannelStateEntity {
	@SerializedName("C")
	private int c; // 视频丢失
	@SerializedName("CAS")
	private int cas;// 位置后视频有无
	@SerializedName("S")
	private int s;// 信号强度

	public int getC() {
		return c;
	}

	public int getCas() {
		return cas;
	}

	public int getS() {
		return s;
	}

	@Override
	public String toString() {
		return "CSEntity [c=" + c + ", cas=" + cas + ", s=" + s + "]";
	}
}
