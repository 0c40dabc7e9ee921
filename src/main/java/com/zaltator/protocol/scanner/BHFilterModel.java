/*
 * Holds a list of filter target items and looks one up by exact target string, returning the first
 * match in list order, or null.
 */
package com.zaltator.protocol.scanner;

import java.util.ArrayList;

public class BHFilterModel {
    public ArrayList<BHFilterTargetItem> filters;

    public BHFilterTargetItem findTarget(String target) {
        if (null == target || null == filters) return null; // if data is null return null!
        for (BHFilterTargetItem item : filters) {
            if (target.equals(item.target))
                return item;
        }
        return null;
    }
}
