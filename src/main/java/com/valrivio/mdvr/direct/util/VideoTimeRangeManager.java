/*
 * Holds per-channel lists of recorded time ranges in a single shared instance. set converts each
 * channel's Timestamp list into TimeRange entries and classes each one by its data type bits; get
 * hands back the resulting map.
 */
package com.valrivio.mdvr.direct.util;

import com.valrivio.mdvr.direct.timeline.Timestamp;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoTimeRangeManager {
	private final static String TAG = "VideoTimeRangeManager";
	private static VideoTimeRangeManager mVideoTimeRangeManager;
	/**
	 * Maps each channel id to its time ranges; entries persist across set calls until the same
	 * channel is set again.
	 */
	private Map<Integer, List<TimeRange>> mTimeRangeMap;

	private VideoTimeRangeManager() {
		mTimeRangeMap = new HashMap<Integer, List<TimeRange>>();
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static VideoTimeRangeManager newInstance() {
		if (mVideoTimeRangeManager == null) {
			mVideoTimeRangeManager = new VideoTimeRangeManager();
		}
		return mVideoTimeRangeManager;
	}

	public void set(Map<Integer, List<Timestamp>> map) {
		if (map != null) {
			for (Map.Entry<Integer, List<Timestamp>> entry : map.entrySet()) {
				final int channelId = entry.getKey();
				final List<Timestamp> timestamps = entry.getValue();
				// A channel with a null list is skipped and keeps any ranges it already had.
				if (timestamps != null) {
					List<TimeRange> trList = new ArrayList<VideoTimeRangeManager.TimeRange>();
					for (Timestamp timestamp : timestamps) {
						int startSecond = timestamp.getStart();
						int endSecond = timestamp.getEnd();
						int dataType = timestamp.getDataType();
						trList.add(new TimeRange(startSecond, endSecond, getVideoType(dataType)));
					}
					LogManager.d(TAG, "trList=" + trList + " ch=" + channelId);
					mTimeRangeMap.put(channelId, trList);
				}
			}
		}
	}

	/**
	 * Returns the internal map itself, so changes made by callers alter the stored ranges.
	 */
	public Map<Integer, List<TimeRange>> get() {
		return mTimeRangeMap;
	}

	public enum VideoType {
		NORMAL, ALARM, LOCK,
	}

	public static class TimeRange implements Serializable {

		private static final long serialVersionUID = 1L;
		public int startSecond;
		public int endSecond;
		public VideoType videoType = VideoType.NORMAL;

		public TimeRange(int startSecond, int endSecond, VideoType videoType) {
			this.startSecond = startSecond;
			this.endSecond = endSecond;
			this.videoType = videoType;
		}

		@Override
		public String toString() {
			StringBuilder builder = new StringBuilder();
			builder.append("TimeRange [startSecond=");
			builder.append(startSecond);
			builder.append(", endSecond=");
			builder.append(endSecond);
			builder.append(", videoType=");
			builder.append(videoType);
			builder.append("]");
			return builder.toString();
		}

	}

	/**
	 * Maps the data type bits (0 to 6) to a video type; the highest set bit that
	 * has a meaning decides.
	 */
	private VideoType getVideoType(int dataType) {
		VideoType videoType = VideoType.NORMAL;
		for (int i = 0; i < 7; i++) {
			// Later bits overwrite earlier ones: dataType 0x45 sets bits 0, 2 and 6, giving
			// NORMAL, then ALARM, then LOCK, so LOCK is returned.
			int bit = (dataType >> i) & 1;
			if (bit == 1) {
				switch (i) {
				case 0:
					videoType = VideoType.NORMAL;
					break;
				case 1:
				case 2:
				case 4:
					videoType = VideoType.ALARM;
					break;
				case 6:
					videoType = VideoType.LOCK;
					break;
				// Bits 3 and 5 leave the type unchanged, so 0x08 alone stays NORMAL; bits above 6
				// are never examined.
				default:
					break;
				}
			}
		}
		return videoType;
	}
}
