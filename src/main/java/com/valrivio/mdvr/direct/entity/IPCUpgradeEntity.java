/*
 * Mutable state of one IPC upgrade row: channel, version, result text, error code, protocol type,
 * task id and a checked flag. IPCUpgradeAdapter reads it to draw the row, shows a null description
 * as empty text, and disables the checkbox when protype is 1. The adapter also writes checked back
 * into it when the box is clicked.
 */
package com.valrivio.mdvr.direct.entity;

/**
 * IPC升级列表项
 */
public class IPCUpgradeEntity {
    private int channel;// 通道，从0开始
    private String currentVerison;// 当前版本
    private String description;// 为null表示等待升级
    private int errorCode;
    private int protype;// 协议类型，1不可升级
    private int taskId;
    private boolean checked;

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getCurrentVerison() {
        return currentVerison;
    }

    public void setCurrentVerison(String currentVerison) {
        this.currentVerison = currentVerison;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getProtype() {
        return protype;
    }

    public void setProtype(int protype) {
        this.protype = protype;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
