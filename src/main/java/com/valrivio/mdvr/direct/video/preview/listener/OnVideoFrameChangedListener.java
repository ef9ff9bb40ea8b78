package com.valrivio.mdvr.direct.video.preview.listener;

import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;

/**
 * 视频流返回转换的回调
 */
public interface OnVideoFrameChangedListener {
    
    //返回的通道和要切换到的视频框的模式，单个或者分组
    void onVideoFrameChangedListener(int channel,VideoFrameType nowType);
}
