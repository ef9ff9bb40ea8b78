// Stand-in for the decoder SDK (com.ixnovia.avstream): hands the RGB frames it is given to its RealPlayInterface.

package com.ixnovia.avstream;

public class AVStream {
    private volatile int mChannel = -1;
    private volatile boolean mPlaying;
    private volatile boolean mMute;
    private volatile RealPlayInterface mVideo;
    private volatile AudioTrackInterface mAudio;

    public void GetHandle(int channel) {
        mChannel = channel;
    }

    public void StartPlay() {
        mPlaying = true;
    }

    public void StopPlay() {
        mPlaying = false;
    }

    public void CloseHandle() {
        mPlaying = false;
        mChannel = -1;
    }

    public void SetVideoInterface(RealPlayInterface video) {
        mVideo = video;
    }

    public void SetAudioInterface(AudioTrackInterface audio) {
        mAudio = audio;
    }

    public void SetMute(boolean mute) {
        mMute = mute;
    }

    /** Called by the stand-in DvrNet with one RGB_565 frame. */
    public void InputRGBFrame(byte[] rgb, int width, int height) {
        RealPlayInterface video = mVideo;
        if (mPlaying && mChannel >= 0 && video != null) {
            video.RealPlayRGBFrame(mChannel, rgb, width, height);
        }
    }
}
