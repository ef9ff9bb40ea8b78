/*
 * Pairs a frame stamp with a DateTime and an AccelInfo record. Its print method builds a readable
 * timestamp, and toString renders all three fields.
 */
package com.seldetor.BlackBox;

public class BlackBoxAccelFrame {
    private static final String TAG  = "BlackBoxAlarmFrame";

    /**
     * Package-private, unlike the public fields beside it.
     */
    long ullFrameStamp;
    public DateTime datetime;
    public AccelInfo accelInfo;


    public void print() {
        // The year byte is an offset from 2000, so cYear 23 becomes 2023; a null datetime throws.
        String time = String.format("%04d-%02d-%02d %02d:%02d:%02d",
                datetime.cYear + 2000,
                datetime.cMonth,
                datetime.cDay,
                datetime.cHour,
                datetime.cMinute,
                datetime.cSecond);
    }

    @Override
    public String toString() {
        return "BlackBoxAccelFrame{" +
               "ullFrameStamp=" + ullFrameStamp +
               ", datetime=" + datetime +
               ", accelInfo=" + accelInfo +
               '}';
    }
}
