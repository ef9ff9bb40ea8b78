/*
 * Holds one state item as three bytes and an int value; toString prints them raw.
 */
package com.seldetor.BlackBox;

public class LongInfo {
    public byte cType;
    public byte cNegative;
    public byte cUnit;
    public int lValue;

    @Override
    public String toString() {
        return "LongInfo{" +
               "cType=" + cType +
               ", cNegative=" + cNegative +
               ", cUnit=" + cUnit +
               ", lValue=" + lValue +
               '}';
    }
}
