/*
 * Maps the three stream kinds to int codes 0, 1 and 2; PreviewBizImpl passes get() values to
 * network calls.
 */
package com.valrivio.mdvr.direct.video.preview.entity;

public enum StreamType {
	SUB_STREAM_TYPE(0), MAIN_STREAM_TYPE(1), PHONE_STREAM_TYPE(2);
	private int type;

	StreamType(final int type) {
		this.type = type;
	}

	public int get() {
		return type;
	}
}
