/*
 * Plain data holder for one acceleration record. It holds a version byte and a source byte, two
 * unit shorts, and a reading plus a zero value for each of the X, Y and Z axes and each angle
 * axis. toString lists every field as a raw number.
 */
package com.seldetor.BlackBox;

public class AccelInfo {

    public byte cVersion;
    public byte ucAccSource;  //加速度来源
    public short shUnit;  //长度         2
    public short shAngleUnit;            //2
    /**
     * These are Java signed shorts, so a stored value above 32767 reads back as negative.
     */
    public short    usAccelerateX;       //2
    public short    usZeroX;             //2
    public short    usAccelerateY;       //2
    public short    usZeroY;             //2
    public short    usAccelerateZ;       //2
    public short    usZeroZ;            //2
    public short    usAccelerateAngleX;      //2
    public short    usAngleZeroX;       //2
    public short    usAccelerateAngleY;      //2
    public short    usAngleZeroY;         //2
    public short    usAccelerateAngleZ;     //2
    public short    usAngleZeroZ;     //2

    /**
     * Prints stored numbers exactly as held, with no unit or zero adjustment applied.
     */
    @Override
    public String toString() {
        return "AccelInfo{" +
               "cVersion=" + cVersion +
               ", ucAccSource=" + ucAccSource +
               ", shUnit=" + shUnit +
               ", shAngleUnit=" + shAngleUnit +
               ", usAccelerateX=" + usAccelerateX +
               ", usZeroX=" + usZeroX +
               ", usAccelerateY=" + usAccelerateY +
               ", usZeroY=" + usZeroY +
               ", usAccelerateZ=" + usAccelerateZ +
               ", usZeroZ=" + usZeroZ +
               ", usAccelerateAngleX=" + usAccelerateAngleX +
               ", usAngleZeroX=" + usAngleZeroX +
               ", usAccelerateAngleY=" + usAccelerateAngleY +
               ", usAngleZeroY=" + usAngleZeroY +
               ", usAccelerateAngleZ=" + usAccelerateAngleZ +
               ", usAngleZeroZ=" + usAngleZeroZ +
               '}';
    }
}
