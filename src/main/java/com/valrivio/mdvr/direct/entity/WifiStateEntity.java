/*
 * Read-only Gson holder for Wi-Fi state keys ID, MS and SL. A missing ID stays null and missing
 * numbers stay 0.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class WifiStateEntity {

	@SerializedName("ID")
	private String id;// ID
	@SerializedName("MS")
	private int ms;// 模式
	@SerializedName("SL")
	private int sl;// 信号强度

	public String getId() {
		return id;
	}

	public int getMs() {
		return ms;
	}

	public int getSl() {
		return sl;
	}

	@Override
	public String toString() {
		return "WifiEntity [id=" + id + ", ms=" + ms + ", sl=" + sl + "]";
	}

}
