package com.valrivio.mdvr.direct.timeline;

/**
 * One recorded span of a day, in seconds of day, with its file type bits (RemoteFileInfo.nFileType).
 */
public class Timestamp {
	private int start;
	private int end;
	private int dataType;

	/**
	 * Values are stored as given; start, end and dataType are neither checked nor reordered.
	 */
	public Timestamp(int start, int end, int dataType) {
		this.start = start;
		this.end = end;
		this.dataType = dataType;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public int getDataType() {
		return dataType;
	}
}
