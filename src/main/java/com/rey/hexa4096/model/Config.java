/*
 * Maps a cell level to a background and text color through two parallel tables indexed by level.
 * Level 0 uses grey with transparent text, so empty cells show no label. Levels beyond the tables
 * reuse the last entry.
 */
package com.rey.hexa4096.model;

import android.graphics.Color;

public class Config {
    private static final int[] CELL_COLORS = new int[]{
            0xFFCCCCCC, //0
            0xFFFF66FF, //2
            0xFFEC118E, //4
            0xFFDC053C, //8
            0xFFA0D305, //16
            0xFF0ACF2D, //32
            0xFF41AF12, //64
            0XFF18CDCD, //128
            0xFF129C9C, //256
            0xFF187D9A, //512
            0xFFF1761B, //1024
            0xFFDB500D, //2048
            0xFFE24A0A, //4096
    };

    private static final int[] CELL_COLOR_TEXT = new int[]{
            Color.TRANSPARENT, //0
            Color.WHITE, //2
            Color.WHITE, //4
            Color.WHITE, //8
            Color.WHITE, //16
            Color.WHITE, //32
            Color.WHITE, //64
            Color.WHITE, //128
            Color.WHITE, //256
            Color.WHITE, //512
            Color.WHITE, //1024
            Color.WHITE, //2048
            Color.WHITE, //4096
    };

    /**
     * Expects a level of zero or more. For example, level 12 and level 20 both return the last
     * color.
     */
    public static int getCellColor(int level){
        if (level >= CELL_COLORS.length)
            return CELL_COLORS[CELL_COLORS.length - 1];
        else
            return CELL_COLORS[level];
    }

    public static int getCellTextColor(int level){
        if (level >= CELL_COLOR_TEXT.length)
            return CELL_COLOR_TEXT[CELL_COLOR_TEXT.length - 1];
        else
            return CELL_COLOR_TEXT[level];
    }
}
