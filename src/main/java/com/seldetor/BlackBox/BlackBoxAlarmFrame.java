/*
 * Pairs a frame stamp with an AlarmInfo record; print delegates to it.
 */
package com.seldetor.BlackBox;

public class BlackBoxAlarmFrame {
    private static final String TAG  = "BlackBoxAlarmFrame";

    long ullFrameStamp;
    public AlarmInfo alarmInfo;


    public void print() {
        // A null alarmInfo throws NullPointerException here.
        alarmInfo.print();
    }

    @Override
    public String toString() {
        return "BlackBoxAlarmFrame{" +
               "ullFrameStamp=" + ullFrameStamp +
               ", alarmInfo=" + alarmInfo +
               '}';
    }
}
