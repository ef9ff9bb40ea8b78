// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

public class CalendarData {
    public int nYear;
    public int nMonth;
    public int nDay;
    /** 1 = normal recordings, 2 = alarm recordings, 3 = both. */
    public int Property;
    /** File type bits of the day, one mask per channel. */
    public int[] nChannelState;
}
