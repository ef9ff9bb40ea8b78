package com.valrivio.mdvr.direct.video.preview.listener;

import com.valrivio.mdvr.direct.video.preview.entity.VideoFrameType;

/**
 * The channel it receives is the first channel of the selected page for the group type.
 */
public interface OnVideoPageChangeListener {
    /**
     * 视频数据改变
     * <p/>
     * @param nowType    现在选中的类型
     * @param channel    现在选择中的通道
     */
    void onVideoPageChangeListener(VideoFrameType nowType, int channel);
}
