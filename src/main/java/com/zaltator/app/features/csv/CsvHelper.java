/*
 * Shared file helpers for the export folder: they build its path, list its entries as CsvFileInfo
 * and delete single files. The service writes into the folder, and the fragment lists and deletes
 * from it.
 */
package com.zaltator.app.features.csv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zaltator.protocol.models.UserDefaults;

import java.io.File;
import java.util.ArrayList;

public class CsvHelper {

    /**
     * Store csv files in this folder.
     */
    public static final String CSV_FOLDER = "csv";

    /**
     * The path is built under the external root as the "csv" subfolder. With forcePath true, the
     * folder and any missing parents are created first. The mkdirs result is ignored and the path
     * is returned either way.
     */
    public static String getCsvFolderDir(Context context, boolean forcePath) {
        String root = UserDefaults.getExternalRootPath(context);
        String ret = root + File.separator + CSV_FOLDER;
        if (forcePath) {
            File folder = new File(ret);
            if (!folder.exists()) {
                folder.mkdirs();
            }
        }

        return ret;
    }

    @Nullable
    public static ArrayList<CsvFileInfo> listAllCsvFiles(Context context) {
        // Passes false so that listing never creates the folder.
        String dirPath = getCsvFolderDir(context, false);
        File folder = new File(dirPath);
        if (folder.exists()) {
            try {

                File[] files = folder.listFiles();
                if (files == null) {
                    return null;
                } else {
                    ArrayList<CsvFileInfo> csvFileInfos = new ArrayList<>();
                    for (File file : files) {
                        csvFileInfos.add(new CsvFileInfo(file));
                    }
                    return csvFileInfos;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns true only when the path is non-empty, the file exists and File.delete succeeds. A
     * null or empty path returns false.
     */
    public static boolean deleteCsvFile(String absolutePath) {
        boolean ret = false;
        if (!TextUtils.isEmpty(absolutePath)) {
            File file = new File(absolutePath);
            if (file.exists()) {
                ret = file.delete();
            }
        }
        return ret;
    }
}
