// Stand-in for the decoder SDK (com.ixnovia.avstream): receives decoded RGB_565 frames.

package com.ixnovia.avstream;

public interface RealPlayInterface {
    void RealPlayRGBFrame(int channel, byte[] rgb, int width, int height);
}
