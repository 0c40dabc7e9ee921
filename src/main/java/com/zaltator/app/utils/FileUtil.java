package com.zaltator.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.zaltator.protocol.models.UserDefaults;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Writes the bitmap as a JPEG into the app's external folder (TakePortraitManager has made it)
     * under fileName, replacing an older file. Returns the file's absolute path, or null when it
     * could not be written.
     */
    public static String saveFile(Context context, String fileName, Bitmap bitmap) {
        File file = new File(UserDefaults.getExternalRootPath(context), fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return null;
            }
        } catch (IOException e) {
            Log.w(TAG, "Saving " + file + " failed", e);
            return null;
        }
        return file.getAbsolutePath();
    }
}
