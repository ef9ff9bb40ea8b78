/*
 * Holds a count byte and an array of LongInfo items. toString shows "null" when no array is set.
 */
package com.seldetor.BlackBox;

import java.util.Arrays;

public class StateInfo {
    public byte cItemCount; // 状态项个数

    public LongInfo LongList[]; // 状态项列表

    @Override
    public String toString() {
        // The count is printed as stored and is not checked against the array length.
        return "StateInfo{" +
               "cItemCount=" + cItemCount +
               ", LongList=" + Arrays.toString(LongList) +
               '}';
    }
}
