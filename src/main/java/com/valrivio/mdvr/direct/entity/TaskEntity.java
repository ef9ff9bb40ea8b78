/*
 * Snapshot of one device task's progress, holding the task id, a percentage from 0 to 100 and an
 * error code. It can be built empty and filled through setters, or built in a single constructor
 * call. It is Serializable so it can be passed between components.
 */
package com.valrivio.mdvr.direct.entity;

import java.io.Serializable;

/**
 * 设备任务（导出/升级等）进度
 */
public class TaskEntity implements Serializable {
    private int taskId;
    private int progress;// 0-100
    private int errorCode;

    public TaskEntity() {
    }

    public TaskEntity(int taskId, int progress, int errorCode) {
        this.taskId = taskId;
        this.progress = progress;
        this.errorCode = errorCode;
    }

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        // Example output: "TaskEntity [taskId=3, progress=50, errorCode=0]".
        return "TaskEntity [taskId=" + taskId + ", progress=" + progress + ", errorCode=" + errorCode + "]";
    }
}
