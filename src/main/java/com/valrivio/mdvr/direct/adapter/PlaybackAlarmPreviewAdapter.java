/*
 * Reuses the alarm recording adapter unchanged, under its own type, for the alarm playback list.
 * The constructor passes its arguments straight to the parent.
 */
package com.valrivio.mdvr.direct.adapter;

import android.content.Context;

import com.ixnovia.common.RemoteFileManager;

import java.util.List;

/**
 * 报警回放播放列表：与报警录像列表相同的行
 */
public class PlaybackAlarmPreviewAdapter extends PlaybackAlarmAdapter {

    public PlaybackAlarmPreviewAdapter(Context context, List<RemoteFileManager.REIAlarmInfo> list) {
        super(context, list);
    }
}
