package com.ixnovia.net;

/**
 * Callback contract delivering a data buffer with handle, channel mask and frame details.
 */
public interface MultiplaybackInterface {
    public void MultiplayCallback(long lHandle, int iChlMask, int cStreamType, byte[] pData, int iDataLen, int iType, int iFrameId);
}
