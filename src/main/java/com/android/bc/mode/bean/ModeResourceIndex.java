/*
 * Holds a fixed int array of ten values and a default constant of zero for mode images.
 */
package com.android.bc.mode.bean;

public class ModeResourceIndex {
    public static final int defaultImageResource = 0;
    public static final int[] modeImageResources = new int[]{
            2130838242, 2130838256, 2130838264, 2130838247, 2130838260,
            2130838250, 2130838230, 2130838253, 2130838239, 2130838233
    };
}
