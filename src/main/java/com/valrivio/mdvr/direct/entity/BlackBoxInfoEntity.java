package com.valrivio.mdvr.direct.entity;

/**
 * 黑匣子温湿度，电压等信息
 */
public class BlackBoxInfoEntity {
	public String accInfo;
	public String gpsInfo;
	public String speedInfo;
	public String voltageInfo;
	public String temperatureInfo;
	public int ignInfo;
	/**
	 * Each bit is its own flag, so test one with a mask, for example (ioStateBit & 0x04) != 0 for
	 * rear-up.
	 */
	public int ioStateBit; // [bit0 前上, bit1 前下, bit2 后上, bit3 后下,
						 // 		bit4 左上, bit5 左下, bit6 右上, bit7 右下]
	public int pbState; //	黑匣子工作状态 1-工作中 0-未工作

	@Override
	public String toString() {
		return "BlackBoxInfoEntity{" +
				"accInfo='" + accInfo + '\'' +
				", gpsInfo='" + gpsInfo + '\'' +
				", speedInfo='" + speedInfo + '\'' +
				", voltageInfo='" + voltageInfo + '\'' +
				", temperatureInfo='" + temperatureInfo + '\'' +
				", ignInfo=" + ignInfo +
				", ioStateBit=" + ioStateBit +
				", pbState=" + pbState +
				'}';
	}
}
