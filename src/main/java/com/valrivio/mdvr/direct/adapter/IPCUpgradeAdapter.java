/*
 * Binds IPC upgrade entities to rows that show a one-based channel label, the current version and
 * a result text, with a checkbox on each row. The adapter uses the caller's list directly. A
 * checkbox click writes its state back into the same entity the caller holds, and then the
 * optional outside listener receives the checkbox view, whose tag is that entity.
 */
package com.valrivio.mdvr.direct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.IPCUpgradeEntity;

import java.util.List;

/**
 * IPC 升级列表：通道、当前版本、升级结果，复选框（id ipc_upgrade_cb）点击后改写 checked 并转给对话框
 */
public class IPCUpgradeAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<IPCUpgradeEntity> mList;
    private final LayoutInflater mInflater;
    private final View.OnClickListener mOnClickListener;

    public IPCUpgradeAdapter(Context context, List<IPCUpgradeEntity> list, LayoutInflater inflater, View.OnClickListener listener) {
        mContext = context;
        mList = list;
        mInflater = inflater;
        mOnClickListener = listener;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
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
            convertView = mInflater.inflate(R.layout.item_ipc_upgrade, parent, false);
        }
        // The channel in the entity counts from zero, so channel 0 is labelled with the channel
        // name followed by 1.
        IPCUpgradeEntity entity = mList.get(position);
        ((TextView) convertView.findViewById(R.id.item_ipc_upgrade_channel)).setText(
                mContext.getResources().getString(R.string.rxz_video_preview_channle_name) + (entity.getChannel() + 1));
        ((TextView) convertView.findViewById(R.id.item_ipc_upgrade_version)).setText(entity.getCurrentVerison());
        ((TextView) convertView.findViewById(R.id.item_ipc_upgrade_description)).setText(
                entity.getDescription() == null ? "" : entity.getDescription());

        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.ipc_upgrade_cb);
        // The click handler finds its entity through this tag rather than through position,
        // because the row may be recycled for another entity.
        checkBox.setTag(entity);
        // The checkbox state is set again on every bind, since convertView may be a recycled row
        // that still shows another entity's state.
        checkBox.setChecked(entity.isChecked());
        // protype 为 1 的通道不能升级
        checkBox.setEnabled(entity.getProtype() != 1);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((IPCUpgradeEntity) v.getTag()).setChecked(((CheckBox) v).isChecked());
                // The entity is updated before the outside listener runs, so that listener already
                // sees the new checked value.
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(v);
                }
            }
        });
        return convertView;
    }
}
