/*
 * Lets the stream side ask for one channel's UI to be refreshed.
 */
package com.valrivio.mdvr.direct.video.preview.listener;

public interface OnChannelUIRefresh {
    //用于视频流刷新时回调改变UI
    void onChannelUIRefresh(int channel);
}
