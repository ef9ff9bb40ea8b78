/*
 * Maps each device main model to a fixed int code from 0 to 9, in declaration order.
 */
package com.valrivio.mdvr.direct.common;

public enum DeviceMainType {
	X5_III(0), // 主型号
	A5_III(1),
	X7_I(2),
	T5(3),
	VD_712(4),
	X3(5),
	X1(6),
	VA_712(7),
	VB_712(8),
	VC_712(9);

	private int value;

	private DeviceMainType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
