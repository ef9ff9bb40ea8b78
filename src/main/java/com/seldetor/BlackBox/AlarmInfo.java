/*
 * Holds one alarm record: version, type and step bytes, a subtype, two text fields, two record
 * bytes, a channel mask and start and end DateTime values. print logs the numeric fields in one
 * message and then logs both times. toString renders every field, including the ones print leaves
 * out.
 */
package com.seldetor.BlackBox;

import android.util.Log;

public class AlarmInfo {
    private static final String TAG = "AlarmInfo";

    public byte cVersion;
    public byte cAlarmType;
    public byte cAlarmStep;
    public int lSubType;
    public String OsdName;
    public String Instruction;
    public byte cPerRecord;
    public byte cDelayRecord;
    public int iChlMask;
    public DateTime starttime;
    public DateTime endtime;


    /**
     * Logs the six numeric fields, then delegates to both DateTime print methods; a null starttime
     * or endtime throws NullPointerException.
     */
    public void print(){
        String format = new String();
        format += "cVersion = %d\r\n";
        format += "cAlarmType = %d\r\n";
        format += "cAlarmStep = %d\r\n";
        format += "cPerRecord = %d\r\n";
        format += "cDelayRecord = %d\r\n";
        format += "iChlMask = %d\r\n";
        // Byte fields are passed to %d as signed values, so a byte above 127 logs as negative.
        Log.v(TAG,String.format(format, cVersion,cAlarmType,cAlarmStep,cPerRecord,cDelayRecord,iChlMask));
        starttime.print();
        endtime.print();
    }

    /**
     * String concatenation shows a null text or DateTime field as "null" instead of throwing.
     */
    @Override
    public String toString() {
        return "AlarmInfo{" +
               "cVersion=" + cVersion +
               ", cAlarmType=" + cAlarmType +
               ", cAlarmStep=" + cAlarmStep +
               ", lSubType=" + lSubType +
               ", OsdName='" + OsdName + '\'' +
               ", Instruction='" + Instruction + '\'' +
               ", cPerRecord=" + cPerRecord +
               ", cDelayRecord=" + cDelayRecord +
               ", iChlMask=" + iChlMask +
               ", starttime=" + starttime +
               ", endtime=" + endtime +
               '}';
    }
}
