/*
 * Holds a timestamp split into byte fields, plus millisecond, week and validity shorts. print logs
 * it as text with a full four-digit year. toString shows the raw stored values.
 */
package com.seldetor.BlackBox;

import android.util.Log;

public class DateTime {
    private static final String TAG = "DateTime";

    /**
     * Stored as an offset from 2000 in a signed byte, so it spans 1872 to 2127 once offset.
     */
    public byte    cYear;
    public byte    cMonth;
    public byte    cDay;
    public byte    cHour;
    public byte    cMinute;
    public byte    cSecond;
    public short usMilliSecond;
    public short usWeek;
    public short usMilliValidate;


    public void print(){
        // For example, cYear 23, cMonth 5, cDay 1 and cHour 8 format as "2023-05-01 08:...";
        // milliseconds and week are left out.
        String time = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                cYear + 2000,
                cMonth,
                cDay,
                cHour,
                cMinute,
                cSecond);
        Log.v(TAG, time);
    }

    /**
     * Unlike print, this shows cYear without the 2000 offset.
     */
    @Override
    public String toString() {
        return "DateTime{" +
               "cYear=" + cYear +
               ", cMonth=" + cMonth +
               ", cDay=" + cDay +
               ", cHour=" + cHour +
               ", cMinute=" + cMinute +
               ", cSecond=" + cSecond +
               ", usMilliSecond=" + usMilliSecond +
               ", usWeek=" + usWeek +
               ", usMilliValidate=" + usMilliValidate +
               '}';
    }
}
