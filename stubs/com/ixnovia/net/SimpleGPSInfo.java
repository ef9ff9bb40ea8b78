// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

public class SimpleGPSInfo {
    /** Latitude and longitude in decimal degrees. */
    public String W;
    public String J;
    /** Speed in hundredths of km/h. */
    public int S;
    /** 1 or 2 = no valid fix. */
    public int V;
    /** Course, height and time. */
    public int C;
    public int H;
    public String T;
}
