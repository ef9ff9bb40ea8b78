/*
 * Maps HDD_TYPE and SD_TYPE to int codes 1 and 2, returned by get().
 */
package com.valrivio.mdvr.direct.video.preview.entity;

public enum StorageType {
	HDD_TYPE(1), SD_TYPE(2);
	private int type;

	StorageType(final int type) {
		this.type = type;
	}

	public int get() {
		return type;
	}
}
