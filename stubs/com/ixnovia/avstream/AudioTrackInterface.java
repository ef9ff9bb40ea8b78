// Stand-in for the decoder SDK (com.ixnovia.avstream): receives decoded audio.

package com.ixnovia.avstream;

public interface AudioTrackInterface {
    void InputAudioData(int channel, byte[] data, int len);
}
