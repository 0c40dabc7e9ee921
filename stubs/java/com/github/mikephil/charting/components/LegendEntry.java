package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's LegendEntry (the library is not served for the support library):
 * one legend item, a colour square and its label.
 */
public class LegendEntry
{
    public String label;
    public int formColor;
}
