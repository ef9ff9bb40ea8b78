/*
 * Maps each device sub model to a fixed int code from 0 to 6, in declaration order, read through
 * getValue.
 */
package com.valrivio.mdvr.direct.common;

public enum DeviceSubType {
	// 接入IPC
	DOUBLE_MAIN_IPC(0),
	DOUBLE_SUB_IPC(1),
	X1_M(2),
	X1_H(3),
	X1_N(4),
	X7_SV(5),
	X7_DEFAULT(6);

	private int value;

	private DeviceSubType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
