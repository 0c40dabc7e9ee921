/*
 * Copies one file's name, absolute path, byte size and last-modified time when it is constructed,
 * so later changes on disk show up only in a new instance.
 */
package com.zaltator.app.features.csv;

import android.support.annotation.NonNull;
import android.text.format.DateFormat;

import java.io.File;

public class CsvFileInfo {

    public long modifiedTime;
    public long fileSize;
    public String fileName;
    public String absolutePath;

    public CsvFileInfo(@NonNull File file) {
        this.fileName = file.getName();
        this.modifiedTime = file.lastModified();
        this.fileSize = file.length();
        this.absolutePath = file.getAbsolutePath();
    }

    /**
     * Renders the stored modification time as a date plus hour and minute for the row title.
     */
    public CharSequence formattedTime() {
        return DateFormat.format("yyyy-MM-dd kk:mm", modifiedTime);
    }
}
