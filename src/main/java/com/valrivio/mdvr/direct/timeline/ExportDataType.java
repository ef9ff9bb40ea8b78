/*
 * Export container formats, each paired with an integer code returned by getType.
 */
package com.valrivio.mdvr.direct.timeline;

public enum ExportDataType {

	VIDEO_AVI(0),VIDEO_MP4(1),VIDEO_POOL(2);

	private int mType;

	ExportDataType(int mType) {
		this.mType = mType;
	}

	public int getType(){
		return mType;
	}
}
