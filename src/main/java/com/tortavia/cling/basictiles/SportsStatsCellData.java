/*
 * Plain holder for one stats list row: a week header or a day.
 */
package com.tortavia.cling.basictiles;

public class SportsStatsCellData {
    public long day;
    public boolean isHeader;
    public int type;
    public int displayMode;
    public double value;
}
