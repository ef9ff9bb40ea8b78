/*
 * Pairs a frame stamp with a DateTime and a StateInfo record. print formats the timestamp, and
 * toString renders all three fields.
 */
package com.seldetor.BlackBox;

public class BlackBoxStateFrame {
    private static final String TAG  = "BlackBoxStateFrame";

    /**
     * Public here, while the other frame classes keep this field package-private.
     */
    public long ullFrameStamp;
    public DateTime datetime;
    public StateInfo stateInfo;


    public void print() {

        // Year is 2000 plus cYear, with two-digit padding; a null datetime throws.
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
        return "BlackBoxStateFrame{" +
               "ullFrameStamp=" + ullFrameStamp +
               ", datetime=" + datetime +
               ", stateInfo=" + stateInfo +
               '}';
    }
}
