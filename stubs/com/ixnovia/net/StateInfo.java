// Stand-in for the recorder SDK (com.ixnovia.net): a data class filled by the stand-in DvrNet.

package com.ixnovia.net;

public class StateInfo {
    /** Voltage in volts. */
    public double V;
    /** Temperature in degrees C. */
    public double TD;
    /** Ignition switch. */
    public int SW;
    /** Speed in hundredths. */
    public int S;
    /** Speed unit, 0 = km/h. */
    public int SU;
}
