package com.valrivio.mdvr.direct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnovia.common.RemoteFileManager;

import java.util.List;

/**
 * 报警回放播放列表：每行 "开始 - 结束"
 */
public class PlaybackAlarmPreviewAdapter extends BaseAdapter {
    private final List<RemoteFileManager.REIAlarmInfo> mList;
    private final LayoutInflater mInflater;

    public PlaybackAlarmPreviewAdapter(Context context, List<RemoteFileManager.REIAlarmInfo> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        RemoteFileManager.REIAlarmInfo info = mList.get(position);
        ((TextView) convertView).setText(info.starttime + " - " + info.endtime);
        return convertView;
    }
}
