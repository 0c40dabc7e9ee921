package com.zaltator.protocol.models;

import java.util.List;

/**
 * The update table's JSON (parsed with Gson); the field names are the JSON keys.
 */
public class BHUpgrateInfo {

    public List<BHUpgradeItem> UpgradeTable;

    public static class BHUpgradeItem {
        public String DeviceType;
        /**
         * Decimal build number.
         */
        public String Build;
        public String Version;
        public String FileName;
        public String FileURL;
        public String UpdateDate;
        public String UpdateContent;
    }
}
