/*
 * Storage states carrying codes 0 to 7. The code is stored but has no getter, so only the constant
 * itself can be reached.
 */
package com.valrivio.mdvr.direct.common;

/**
 * 硬盘状态枚举
 */
public enum StorageStatus {
	NO_EXIST(0),
	NO_FORMATTING(1),
	FORMATTING(2),
	NO_MOUNT(3),
	NO_RAMAIN(4),
	NORMAL(5),
	RECORDING(6),
	HARD_DISK_IO_ERROR(7);

	private int value;

	private StorageStatus(int value) {
		this.value = value;
	}
}
