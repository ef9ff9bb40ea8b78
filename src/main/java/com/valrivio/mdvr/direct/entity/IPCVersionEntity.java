/*
 * Gson reads the channel index and the version string from the INDEX and VERSION keys, and both
 * values are read-only afterwards.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * IPC版本实体对象
 */
public class IPCVersionEntity {
    @SerializedName("INDEX")
    private int index;// 通道，从0开始
    @SerializedName("VERSION")
    private String version;// 为空表示无IPC

    public int getIndex() {
        return index;
    }

    public String getVersion() {
        return version;
    }
}
