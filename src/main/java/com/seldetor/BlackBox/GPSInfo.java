/*
 * Plain holder for one GPS reading of a black box frame. It stores a status byte, longitude and
 * latitude each split into degree, cent and second parts with a direction byte, and a speed with
 * its unit byte. Every field is public and is read or written directly.
 */
package com.seldetor.BlackBox;

/**
 * GPS sample of a black box frame.
 */
public class GPSInfo {
    public byte cGpsStatus;          // 'A'(0x41) 有效
    public int cLongitudeDegree;
    public byte cLongitudeCent;
    public int lLongitudeSec;
    public byte cDirectionLongitude; // 'E'(0x45) / 'W'
    public int cLatitudeDegree;
    public byte cLatitudeCent;
    public int lLatitudeSec;
    public byte cDirectionLatitude;  // 'N'(0x4E) / 'S'
    public short usSpeed;            // 0.01
    public byte cSpeedUnit;          // 0: km/h

    @Override
    public String toString() {
        // Byte fields print as decimal numbers, so a status of 'A' appears as 65 and a direction
        // of 'E' appears as 69.
        return "GPSInfo{" +
               "cGpsStatus=" + cGpsStatus +
               ", cLongitudeDegree=" + cLongitudeDegree +
               ", cLongitudeCent=" + cLongitudeCent +
               ", lLongitudeSec=" + lLongitudeSec +
               ", cDirectionLongitude=" + cDirectionLongitude +
               ", cLatitudeDegree=" + cLatitudeDegree +
               ", cLatitudeCent=" + cLatitudeCent +
               ", lLatitudeSec=" + lLatitudeSec +
               ", cDirectionLatitude=" + cDirectionLatitude +
               ", usSpeed=" + usSpeed +
               ", cSpeedUnit=" + cSpeedUnit +
               '}';
    }
}
