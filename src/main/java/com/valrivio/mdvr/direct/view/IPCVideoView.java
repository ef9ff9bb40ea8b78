/*
 * Video view that keeps its own copy of the channel number and, when the IPC flag is on, labels
 * itself "IPC" plus the 1-based channel. getmChannel returns that copy, so IPCVideoLayout can
 * route frames by it.
 */
package com.valrivio.mdvr.direct.view;

import android.content.Context;
import android.util.AttributeSet;

import com.valrivio.mdvr.direct.video.view.VideoView;

/**
 * IPC 画面：VideoView 加上 IPC 标识，标签显示为 "IPC"+通道号
 */
public class IPCVideoView extends VideoView
{
    /**
     * Written on every setmChannel call and returned by getmChannel.
     */
    private int mIPCChannel;
    private boolean isIPC;

    public IPCVideoView(Context context)
    {
        super(context);
    }

    public IPCVideoView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public IPCVideoView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setmChannel(int channel)
    {
        mIPCChannel = channel;
        super.setmChannel(channel);
        if (isIPC)
        {
            // The label is 1-based, so channel 0 shows "IPC1".
            setmChannelLabelText("IPC" + (channel + 1));
        }
    }

    /**
     * VideoView 换标签时会把通道清成 -1，这里始终返回 setmChannel 给的通道
     */
    @Override
    public int getmChannel()
    {
        return mIPCChannel;
    }

    public void setIPC(boolean isIPC)
    {
        this.isIPC = isIPC;
        // Reruns setmChannel with the stored channel, so the IPC label takes effect as soon as the
        // flag is set.
        setmChannel(mIPCChannel);
        postInvalidate();
    }
}
