/*
 * Pairs SINGLE and GROUP with the int codes 0 and 1, returned by get().
 */
package com.valrivio.mdvr.direct.video.preview.entity;

public enum VideoFrameType {
	SINGLE(0), GROUP(1);
	private int value;

	VideoFrameType(final int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}
}
