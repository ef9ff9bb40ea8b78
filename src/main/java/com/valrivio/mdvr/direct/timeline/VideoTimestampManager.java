/*
 * Holds one process-wide map from Integer keys to lists of Timestamp, created lazily by
 * newInstance. set stores the caller's map itself, so later changes through either reference are
 * shared.
 */
package com.valrivio.mdvr.direct.timeline;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTimestampManager {
	private static VideoTimestampManager mVideoTimeRangeManager;
	private Map<Integer, List<Timestamp>> timestampMap = new HashMap<Integer, List<Timestamp>>();

	private VideoTimestampManager() {
	}

	public static VideoTimestampManager newInstance() {
		if (mVideoTimeRangeManager == null) {
			mVideoTimeRangeManager = new VideoTimestampManager();
		}
		return mVideoTimeRangeManager;
	}

	public void set(Map<Integer, List<Timestamp>> timestampMap) {
		this.timestampMap = timestampMap;
	}

	public Map<Integer, List<Timestamp>> get() {
		return timestampMap;
	}

}
