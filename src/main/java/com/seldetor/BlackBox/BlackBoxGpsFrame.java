/*
 * Pairs a frame stamp with a DateTime and a GPSInfo record. print logs one line that holds the
 * formatted time and the speed field. toString renders all three fields.
 */
package com.seldetor.BlackBox;

import android.util.Log;

public class BlackBoxGpsFrame {
    private static final String TAG = "BlackBoxGpsFrame";

    long ullFrameStamp;
    public DateTime datetime;
    public GPSInfo gpsInfo;


    public void print() {
        // Adds 2000 to the year byte and pads the other parts to two digits.
        String time = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                datetime.cYear + 2000,
                datetime.cMonth,
                datetime.cDay,
                datetime.cHour,
                datetime.cMinute,
                datetime.cSecond);
        // Logs a line such as "[2023-05-01 08:00:00] speed:" followed by the value; both datetime
        // and gpsInfo must be non-null.
        Log.v(TAG, "[" + time + "] speed:" + gpsInfo.usSpeed);
    }

    @Override
    public String toString() {
        return "BlackBoxGpsFrame{" +
               "ullFrameStamp=" + ullFrameStamp +
               ", datetime=" + datetime +
               ", gpsInfo=" + gpsInfo +
               '}';
    }
}
