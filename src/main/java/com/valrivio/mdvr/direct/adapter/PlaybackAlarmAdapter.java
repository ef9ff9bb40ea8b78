/*
 * Adapts a list of alarm recording records to rows with start, end and duration text and a type
 * number, and tints at most one selected row. setSelection only stores the position, and the tint
 * changes when rows are next bound, so callers refresh the list afterwards. The initial selection
 * of -1 highlights no row.
 */
package com.valrivio.mdvr.direct.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixnovia.common.RemoteFileManager;
import com.valrivio.mdvr.direct.R;

import java.util.List;

/**
 * 报警录像列表：开始、结束、时长、报警类型；选中行高亮
 */
public class PlaybackAlarmAdapter extends BaseAdapter {
    private static final int SELECTED_COLOR = Color.argb(0x66, 0x33, 0xB5, 0xE5);

    private final List<RemoteFileManager.REIAlarmInfo> mList;
    private final LayoutInflater mInflater;
    private int mSelection = -1;

    public PlaybackAlarmAdapter(Context context, List<RemoteFileManager.REIAlarmInfo> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelection(int position) {
        mSelection = position;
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
            convertView = mInflater.inflate(R.layout.item_playback_alarm, parent, false);
        }
        // Example: a type of 0x10 has four trailing zeros, so it is shown as 5.
        RemoteFileManager.REIAlarmInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_playback_alarm_start)).setText(info.starttime);
        ((TextView) convertView.findViewById(R.id.item_playback_alarm_end)).setText(info.endtime);
        ((TextView) convertView.findViewById(R.id.item_playback_alarm_duration)).setText(info.duration);
        // type 只有一位：显示该位的序号（从1起），例如 1<<2 显示 3
        ((TextView) convertView.findViewById(R.id.item_playback_alarm_type)).setText(String.valueOf(Integer.numberOfTrailingZeros(info.type) + 1));
        // Both branches set a colour so that a recycled row that was selected loses its tint.
        convertView.setBackgroundColor(position == mSelection ? SELECTED_COLOR : Color.TRANSPARENT);
        return convertView;
    }
}
