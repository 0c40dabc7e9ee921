package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (the library is not served for the support library):
 * the chart's description text, which every caller turns off.
 */
public class Description extends ComponentBase
{
}
