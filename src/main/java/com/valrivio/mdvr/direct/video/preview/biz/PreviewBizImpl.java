/*
 * Drives live preview for one channel. playVideo builds or reuses an AVStream, wires the video and
 * audio callbacks into it, hands it to the shared network object and starts the real-time feed.
 * stopVideo detaches the stream, closes it and discards it. The isPlay flag guards play, stop,
 * pause and both switchStream methods, so calls made in the wrong state simply return. The mute
 * choice is kept in a field, so it survives the stream being discarded and recreated.
 */
package com.valrivio.mdvr.direct.video.preview.biz;

import com.ixnovia.avstream.AVStream;
import com.ixnovia.avstream.AuTrack;
import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

public class PreviewBizImpl extends BaseBiz implements IPreviewBiz {

	private static final String TAG = "PreviewBizImpl";
	private static boolean DEBUG = true;
	private boolean mIsMute;
	private AuTrack mAuTrack = new AuTrack();
	private int mChannel;
	/** 0 sub-stream  1 main-stream*/
	private StreamType mStreamType;
	private boolean isPlay;
	private AVStream mAvstream;
	public static final int sampleRateInHz = 8000;

	private RealPlayInterface mMyCallInterface;
	private AudioTrackInterface mMyAudioTrackInterface;

	public PreviewBizImpl(int channel, StreamType streamType,
			RealPlayInterface myCallInterface,
			AudioTrackInterface myAudioTrackInterface) {
		this.mChannel = channel;
		this.mStreamType = streamType;
		this.mMyCallInterface = myCallInterface;
		this.mMyAudioTrackInterface = myAudioTrackInterface;

		// The stream exists from construction, so a setMute call before the first play reaches it
		// directly.
		mAvstream = new AVStream();
	}

	@Override
	public void setMute(final boolean isMute) {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " setMute(" + isMute + ")");
		}
		// The flag is stored even when no stream exists, so the next stream created in playVideo
		// starts with the same mute state.
		mIsMute = isMute;
		if (mAvstream != null)
			mAvstream.SetMute(isMute);
	}

	@Override
	public boolean isPlaying() {
		return isPlay;
	}

	@Override
	public void playVideo(int frameMode) {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " playVideo() mIsMute=" + mIsMute
					+ " frameMode=" + frameMode);
		}

		// A repeat call while playing returns here, so the handle setup and StartRealAv are not
		// issued a second time.
		if (isPlay) {
			return;
		}

		// the stream is released by stopVideo()
		if (mAvstream == null) {
			mAvstream = new AVStream();
			mAvstream.SetMute(mIsMute);
		}
		// The stream is fully prepared before SetAVStream and StartRealAv hand it to the network
		// object and start the feed: first its handle for this channel, then playback, then both
		// callbacks.
		mAvstream.GetHandle(mChannel);
		mAvstream.StartPlay();
		mAvstream.SetVideoInterface(mMyCallInterface);
		mAvstream.SetAudioInterface(mMyAudioTrackInterface);
		mDvrNet.SetAVStream(mChannel, mAvstream);
		// This line is the only difference from playVideo(): frameMode is passed as a third
		// argument to StartRealAv.
		mDvrNet.StartRealAv(mChannel, mStreamType.get(), frameMode);

		isPlay = true;
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " playVideo(void) channel=" + mChannel);
		}

	}

	@Override
	public void playVideo() {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " playVideo() mIsMute=" + mIsMute);
		}
		if (isPlay) {
			return;
		}

		// the stream is released by stopVideo()
		if (mAvstream == null) {
			mAvstream = new AVStream();
			mAvstream.SetMute(mIsMute);
		}
		mAvstream.GetHandle(mChannel);
		mAvstream.StartPlay();
		mAvstream.SetVideoInterface(mMyCallInterface);
		mAvstream.SetAudioInterface(mMyAudioTrackInterface);
		mDvrNet.SetAVStream(mChannel, mAvstream);
		// These are the same steps as the frame-mode overload, except StartRealAv gets no frame
		// mode.
		mDvrNet.StartRealAv(mChannel, mStreamType.get());

		isPlay = true;

		if (DEBUG) {
			LogManager.d(TAG, mChannel + " playVideo(void) channel=" + mChannel);
		}

	}

	@Override
	public void stopVideo() {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " stopVideo() channel=" + mChannel);
		}
		if (!isPlay) {
			return;
		}
		// Clearing the flag first means a repeat stopVideo returns early instead of stopping
		// twice.
		isPlay = false;
		
		if (mDvrNet != null) {
			// The network object is detached and its feed stopped before the stream's callbacks
			// are cleared and its handle closed.
			mDvrNet.SetAVStream(mChannel, null);
			mDvrNet.StopRealAv(mChannel);
		}
		if (mAvstream != null) {
			mAvstream.SetVideoInterface(null);
			mAvstream.SetAudioInterface(null);
			mAvstream.StopPlay();
			mAvstream.CloseHandle();
			// Nulling the field makes the next playVideo build a new AVStream and reapply mIsMute.
			mAvstream = null;
		}
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " stopVideo(void) channel=" + mChannel);
		}
	}

	@Override
	public void switchStream(StreamType streamType, int frameMode) {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " switchStream() ,frameMode="
					+ frameMode);
		}
		if (!isPlay) {
			return;
		}
		// mStreamType is not updated here. Later pause and switchStream(StreamType) calls still
		// use and compare against the earlier type.
		mDvrNet.RealPlayControl(mChannel, streamType.get(), 6, frameMode);
	}

	@Override
	public void pause() {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " pause()");
		}
		if (!isPlay) {
			return;
		}
		// Pause sends control code 2 for the current mStreamType.
		mDvrNet.RealPlayControl(mChannel, mStreamType.get(), 2);
	}

	@Override
	public void switchStream(StreamType streamType) {
		if (DEBUG) {
			LogManager.d(TAG, mChannel + " switchStream()");
		}

		if (!isPlay) {
			return;
		}

		// For example, while playing SUB_STREAM_TYPE, a call with MAIN_STREAM_TYPE stores MAIN and
		// sends code 3. A second call with MAIN then matches and sends code 1.
		if (streamType == mStreamType) {
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 1);
		} else {
			mStreamType = streamType;
			mDvrNet.RealPlayControl(mChannel, streamType.get(), 3);
		}
	}

	@Override
	public int getLight() {
		return 0;
	}

	@Override
	public int getSaturation() {
		return 0;
	}

	@Override
	public int getContrast() {
		return 0;
	}

	@Override
	public void setColority(int colority) {

	}

	@Override
	public void setLight(int light) {

	}

	@Override
	public void setContrast(int contrast) {

	}

	@Override
	public void setSaturation(int saturation) {

	}

	@Override
	public int getColotiry() {
		return 0;
	}

}
