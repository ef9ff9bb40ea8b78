/*
 * Keeps a FIFO queue of frames for each channel id, where each frame holds its pixel bytes and its
 * size. All access is synchronized on the instance. Check isEmpty(channel) before calling peek or
 * pop, because those methods assume a non-empty queue exists and throw otherwise.
 */
package com.valrivio.mdvr.direct.util;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Per-channel queues of RGB frames (older queue-based render path).
 */
public class RGBFrameQueue {

	private static class Frame {
		byte[] data;
		int width;
		int height;
	}

	private final Map<Integer, LinkedList<Frame>> mQueues = new HashMap<Integer, LinkedList<Frame>>();

	public synchronized boolean isEmpty() {
		for (LinkedList<Frame> queue : mQueues.values()) {
			if (!queue.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	public synchronized boolean isEmpty(int channel) {
		LinkedList<Frame> queue = mQueues.get(channel);
		return queue == null || queue.isEmpty();
	}

	public synchronized byte[] peek(int channel) {
		return mQueues.get(channel).getFirst().data;
	}

	public synchronized int peekWidth(int channel) {
		return mQueues.get(channel).getFirst().width;
	}

	public synchronized int peekHeight(int channel) {
		return mQueues.get(channel).getFirst().height;
	}

	/**
	 * Removes the head frame of the channel and copies it into dst.
	 */
	public synchronized void pop(int channel, byte[] dst) {
		Frame frame = mQueues.get(channel).removeFirst();
		// At most dst.length bytes are copied, and a smaller frame leaves the rest of dst
		// unchanged.
		System.arraycopy(frame.data, 0, dst, 0, Math.min(frame.data.length, dst.length));
	}
}
