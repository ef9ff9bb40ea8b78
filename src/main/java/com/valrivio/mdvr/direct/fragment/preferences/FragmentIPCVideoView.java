/*
 * Shows live preview for the IP-camera channels, those from the first IPC channel up to the total
 * channel count, as a grid of video tiles. onCreate reads both numbers from the arguments built by
 * newInstance, makes one PreviewBizImpl for each stored IPC entity whose original channel is at or
 * above the start, and starts playback at once; onDestroy stops each. onCreateView builds one
 * IPCVideoView per IPC channel. Decoded RGB frames come back through RealPlayRGBFrame and are
 * forwarded to the layout, while audio data is dropped.
 */
package com.valrivio.mdvr.direct.fragment.preferences;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnovia.avstream.AudioTrackInterface;
import com.ixnovia.avstream.RealPlayInterface;
import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.IPCEntity;
import com.valrivio.mdvr.direct.util.IPCManager;
import com.valrivio.mdvr.direct.video.preview.biz.IPreviewBiz;
import com.valrivio.mdvr.direct.video.preview.biz.PreviewBizImpl;
import com.valrivio.mdvr.direct.video.preview.entity.StreamType;
import com.valrivio.mdvr.direct.view.IPCVideoLayout;
import com.valrivio.mdvr.direct.view.IPCVideoView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentIPCVideoView extends Fragment implements RealPlayInterface, AudioTrackInterface{
    private static final String TAG = "FragmentIPCVideoView";
    private static final boolean DEBUG = true;

    private static final String FIRST_CHANNEL = "first_channel";
    private static final String CHANNEL = "channel";

    private LayoutInflater mLayoutInflater;
    private IPCVideoLayout mIpcVideoLayout;
    private int ipcStartChannel;
    private int mIPCChannelCount;
    private List<Integer> mChannelList = new ArrayList<>();
    private int totalChannelCount = 0;
    private IPreviewBiz[] iPreviewBizs;

    public static FragmentIPCVideoView newInstance(int channel, int ipcStartChannel) {
        FragmentIPCVideoView fragment = new FragmentIPCVideoView();
        Bundle args = new Bundle();
        args.putInt(CHANNEL, channel);
        args.putInt(FIRST_CHANNEL, ipcStartChannel);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        if(DEBUG) Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.ipcStartChannel = getArguments().getInt(FIRST_CHANNEL);
            this.totalChannelCount = getArguments().getInt(CHANNEL);
            // For 8 channels starting at 4 this gives 4 IPC channels, so 4 slots and 4 tiles;
            // without arguments both counts stay 0.
            this.mIPCChannelCount = this.totalChannelCount - ipcStartChannel;
        }
        IPCEntity ipcEntity;
        mChannelList.clear();
        // Slots fill in the order IPCManager.queryAll returns entities, not by channel number, and
        // slots with no matching entity stay null.
        iPreviewBizs = new PreviewBizImpl[mIPCChannelCount];
        int index = 0;
        List<IPCEntity> ipcEntities = IPCManager.queryAll();
        Iterator<IPCEntity> iterator = ipcEntities.iterator();
        while (iterator.hasNext()) {
            ipcEntity = iterator.next();
            int channel = ipcEntity.getOriginalChannel();
            if(channel >= ipcStartChannel){
                // The fragment itself is passed as both callbacks, the one for video frames and
                // the one for audio data.
                iPreviewBizs[index] = new PreviewBizImpl(channel, StreamType.PHONE_STREAM_TYPE, this, this);
                mChannelList.add(channel);
                index++;
            }
        }
        // Null slots are skipped here and in onDestroy, since fewer matching entities than slots
        // leaves trailing entries empty.
        if(iPreviewBizs != null){
            for(int i = 0 ; i < iPreviewBizs.length ; i++){
                if(iPreviewBizs[i] != null)
                    iPreviewBizs[i].playVideo();
            }
        }
        mLayoutInflater = LayoutInflater.from(getActivity());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state){
        if(DEBUG) Log.d(TAG, "onCreateView()");
        View view = inflater.inflate(R.layout.video_ipc, container, false);
        mIpcVideoLayout = (IPCVideoLayout) view.findViewById(R.id.videoLayout);
        mIpcVideoLayout.setChannel(mIPCChannelCount);
        // Removes any children already in the layout so the loop below leaves exactly one tile per
        // IPC channel.
        mIpcVideoLayout.removeAllViews();
        for (int num = 0; num < mIPCChannelCount; num++) {
            IPCVideoView ipcVideoView = (IPCVideoView) mLayoutInflater.inflate(R.layout.video_ipc_item, null, false);
            mIpcVideoLayout.addView(ipcVideoView);
        }
        for (int loop = 0; loop < mIPCChannelCount; loop++) {
            IPCVideoView view2 = (IPCVideoView) mIpcVideoLayout.getChildAt(loop);
            // Tile index maps to channel start plus index, e.g. tile 2 with start 4 is channel 6;
            // the same value goes into the tag.
            view2.setmChannel(ipcStartChannel + loop);
            int Mapping_Channel = ipcStartChannel + loop;
            view2.setIPC(true);
            view2.setTag(Mapping_Channel);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if(DEBUG) Log.d(TAG, "onDestroy()");
        super.onDestroy();
        if(iPreviewBizs != null){
            for(int i = 0 ; i < iPreviewBizs.length ; i++){
                if(iPreviewBizs[i] != null)
                    iPreviewBizs[i].stopVideo();
            }
        }
    }

    /**
     * Playback starts in onCreate, so frames can arrive before onCreateView has set the layout;
     * those frames are dropped by the null check.
     */
    @Override
    public void RealPlayRGBFrame(int channel, byte[] bytes, int width, int height) {
        if(mIpcVideoLayout != null)
            mIpcVideoLayout.RealPlayRGBFrame(channel, bytes, width, height);
    }

    /**
     * Audio data is received but not played.
     */
    @Override
    public void InputAudioData(int channel, byte[] bytes, int length) {

    }
}
