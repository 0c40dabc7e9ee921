package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (the library is not served for the support library): the
 * type handed on with a selected entry; the callers read nothing from it.
 */
public class Highlight
{
}
