/*
 * Adapts a list of login devices to rows that show the device name and, when it is known, the
 * Wi-Fi signal in dBm. setDeviceList only swaps the backing list and does not refresh the view, so
 * callers follow it with notifyDataSetChanged. A null list counts as empty.
 */
package com.valrivio.mdvr.direct.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrivio.mdvr.direct.R;
import com.valrivio.mdvr.direct.entity.LoginDeviceEntity;

import java.util.List;

/**
 * 登录设备列表：设备名和 Wi-Fi 信号。每行 View 的 tag 就是该行的 LoginDeviceEntity，点击时由调用者取出
 */
public class LoginDeviceListAdapter extends BaseAdapter {
    private List<LoginDeviceEntity> mDeviceList;
    private final LayoutInflater mInflater;

    public LoginDeviceListAdapter(List<LoginDeviceEntity> list, LayoutInflater inflater, Context context) {
        mDeviceList = list;
        mInflater = inflater;
    }

    public void setDeviceList(List<LoginDeviceEntity> list) {
        mDeviceList = list;
    }

    @Override
    public int getCount() {
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDeviceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_login_device, parent, false);
        }
        // Example: a level of -67 shows "-67 dBm", and a level of 0 or any positive value shows
        // nothing.
        LoginDeviceEntity entity = mDeviceList.get(position);
        ((TextView) convertView.findViewById(R.id.item_login_device_name)).setText(entity.getDeviceName());
        // level 是扫描得到的 RSSI（dBm，负数）；没扫描到时为 0，不显示
        ((TextView) convertView.findViewById(R.id.item_login_device_level)).setText(entity.getLevel() < 0 ? entity.getLevel() + " dBm" : "");
        // The tag is set on every bind so that a recycled row's tag always points at the entity it
        // currently shows.
        convertView.setTag(entity);
        return convertView;
    }
}
