/*
 * Holds a cell's board position, level, type and screen coordinates; getValue labels a level as 2
 * to the power of its absolute value, e.g. level -3 gives "8".
 */
package com.rey.hexa4096.model;

public class Cell {
    public int pos1;
    public int pos2;
    public int level;
    public int type;
    public float x;
    public float y;

    public static String getValue(int level){
        return String.valueOf((int)Math.pow(2, Math.abs(level)));
    }
}
