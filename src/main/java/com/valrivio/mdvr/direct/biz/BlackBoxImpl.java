/*
 * Sends black-box download and stop requests to mDvrNet and logs each call and its result. The
 * class keeps no state of its own, so every call goes straight through.
 */
package com.valrivio.mdvr.direct.biz;

import com.valrivio.mdvr.direct.video.preview.utils.LogManager;

/**
 * 黑匣子相关处理逻辑实现类
 *
 */
public class BlackBoxImpl implements IBlackBoxBiz {

    private static final String TAG = "BlackBoxImpl";

    private static final boolean DEBUG = true;

    @Override
    public int downloadBlackBoxData(String path, String filePrefix) {
        LogManager.d(TAG, "downloadBlackBoxData(" + path + "," + filePrefix + ")");
        // The same path and prefix are sent in two calls, in this order. Only the second call's
        // result is returned; the first call's result is dropped.
        mDvrNet.DownloadBlackBox(2, path, filePrefix);

        int downloadResult = mDvrNet.DownloadBlackBox(-1, path, filePrefix);

        LogManager.d(TAG, "downloadBlackBoxData(" + downloadResult + ")");
        return downloadResult;
    }

    @Override
    public void stopDownloadBlackBoxData() {
        LogManager.d(TAG, "stopDownloadBlackBoxData()");

        mDvrNet.StopDownloadBlackBoxAccel();
        mDvrNet.StopDownloadBlackBoxGps();
        mDvrNet.StopDownloadBlackBoxAlarm();
        mDvrNet.StopDownloadBlackBoxState();

        LogManager.d(TAG, "stopDownloadBlackBoxData(void) result:" + mDvrNet.StopDownloadBlackBoxNewFileSystem());
    }

}
