/*
 * Gson fills all four fields from the uppercase JSON keys. After that the channels can only be
 * read, while ip and port can also be set in code.
 */
package com.valrivio.mdvr.direct.entity;

import com.google.gson.annotations.SerializedName;

/**
 * IPC实体对象（网页JSON）
 */
public class IPCEntity {
    @SerializedName("ORIGINALCHANNEL")
    private int originalChannel;// 原始通道
    @SerializedName("CURRENTCHANNEL")
    private int currentChannel;// 当前通道
    @SerializedName("IP")
    private String ip;
    @SerializedName("PORT")
    private int port;

    public int getOriginalChannel() {
        return originalChannel;
    }

    public int getCurrentChannel() {
        return currentChannel;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPort(int port) {
        this.port = port;
    }
}
