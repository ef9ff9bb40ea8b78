/*
 * Read-only Gson holder for GPS state keys N, S and SI. A missing key leaves its int at 0, which
 * looks the same as a 0 that was sent.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

public class GpsStateEntity {

	@SerializedName("N")
	private int n;// 定位
	@SerializedName("S")
	private int s;// 信号强度
	@SerializedName("SI")
	private int si;// 卫星数量

	public int getN() {
		return n;
	}

	public int getS() {
		return s;
	}

	public int getSi() {
		return si;
	}

	@Override
	public String toString() {
		return "GpsEntity [n=" + n + ", s=" + s + ", si=" + si + "]";
	}

}
