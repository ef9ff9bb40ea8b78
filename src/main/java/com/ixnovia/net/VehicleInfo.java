/*
 * Plain holder of three public string fields, with no behaviour.
 */
package com.ixnovia.net;

public class VehicleInfo {
    private static final String TAG = "VehicleInfo";
    public String VN;
    public String CN;
    public String DI;
}
