/*
 * Downloads one URL to a local file on a new background thread and reports progress through an
 * optional delegate. create binds the delegate. downloadFile checks its arguments and starts a
 * worker. The worker makes the folder and a fresh empty file, then streams the body in 1 KB
 * chunks. It reports Starting, then Loading with percent updates, then either Completed with the
 * file path or Failed. Every delegate callback runs on that worker thread, not on the caller's
 * thread.
 */
package com.zaltator.protocol.managers;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.URL;
import java.net.URLConnection;

public class DownloadManager {

    private static final String TAG = "DownloadManager";

    public static final int DownloadStateStarting  = 0;
    public static final int DownloadStateLoading   = 1;
    public static final int DownloadStateCompleted = 2;
    public static final int DownloadStateFailed    = 3;

    /**
     * Has no members. It only marks int parameters that should hold one of the four DownloadState
     * constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DownloadState {
    }

    /**
     * May be null, in which case every state and progress event is dropped.
     */
    private IDownloadDelegate downloadDelegate;

    private void setDownloadDelegate(IDownloadDelegate downloadDelegate) {
        this.downloadDelegate = downloadDelegate;
    }

    public static DownloadManager create(IDownloadDelegate delegate) {
        DownloadManager downloadManager = new DownloadManager();
        downloadManager.setDownloadDelegate(delegate);
        return downloadManager;
    }

    /**
     * Returns at once. Empty arguments are only logged, and no delegate event is sent.
     */
    public void downloadFile(final String httpUrl, final String toSavePath, final String fileName) {
        if (TextUtils.isEmpty(httpUrl) || TextUtils.isEmpty(toSavePath) || TextUtils.isEmpty(fileName)) {
            Log.w(TAG, "IllegalArgument:the httpUrl or toSavePath or fileName is empty.");
            return;
        }
        // Each call starts its own thread for a single download.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sent before any file work, so a delegate sees Starting even when the folder
                    // or file step then fails.
                    updateDownloadState(DownloadStateStarting, null);
                    File savePathDir = new File(toSavePath);
                    if (!savePathDir.exists()) {//文件夹不存在则创建
                        boolean isMkDirOK = savePathDir.mkdirs();
                        if (!isMkDirOK) {
                            updateDownloadState(DownloadStateFailed, null);
                            Log.d(TAG, "Failed to mkdirs.");
                            return;
                        }
                    }
                    // Plain concatenation, so toSavePath must end with a separator: "/data/fw"
                    // plus "a.bin" gives "/data/fwa.bin".
                    String filePath = toSavePath + fileName;
                    File saveFileHandle = new File(filePath);
                    if (saveFileHandle.exists()) {
                        boolean isDeleteOK = saveFileHandle.delete();
                        if (!isDeleteOK) {
                            Log.d(TAG, "Failed to delete old file!");
                        }
                    }
                    // If the old file could not be deleted, createNewFile returns false and the
                    // download ends as Failed.
                    boolean isCreateOK = saveFileHandle.createNewFile();
                    if (!isCreateOK) {
                        updateDownloadState(DownloadStateFailed, null);
                        Log.d("Downloading FM file", "Failed to description new file!");
                        return;
                    }
                    URL url = new URL(httpUrl);
                    URLConnection conn = url.openConnection();
                    InputStream inputStream = conn.getInputStream();
                    // URLConnection reports -1 when the server sends no length, so such responses
                    // take the Failed branch below.
                    long contentLength = conn.getContentLength();
                    if (contentLength > 0) {
                        updateDownloadState(DownloadStateLoading, null);
                        byte[] buffer = new byte[1024];
                        int length;
                        long curLength = 0;
                        OutputStream outStream = new FileOutputStream(saveFileHandle);
                        try {
                            // Stops at end of stream or once the declared length has been written.
                            while ((length = inputStream.read(buffer)) != -1 && curLength < contentLength) {
                                outStream.write(buffer, 0, length);
                                curLength = curLength + length;
                                // curLength is a long, so the multiply cannot overflow: 512000 of
                                // 1024000 bytes gives 50.
                                int percent = (int) ((curLength * 100) / contentLength);
                                updateDownloadProgress(percent, curLength, contentLength);
                            }
                            Thread.sleep(500);
                        } finally {
                            outStream.close();
                            inputStream.close();
                        }
                        // Fewer bytes than declared means the stream ended early. Only a full
                        // length reports Completed, with filePath as the object.
                        if (curLength < contentLength) {
                            Log.d(TAG, "Download interrupt.");
                            updateDownloadState(DownloadStateFailed, null);
                        } else {
                            Log.d(TAG, "Download completed.");
                            updateDownloadState(DownloadStateCompleted, filePath);
                        }
                    } else {
                        Log.d(TAG, "Content file length <= 0.");
                        inputStream.close();
                        updateDownloadState(DownloadStateFailed, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    updateDownloadState(DownloadStateFailed, null);
                }
            }
        }).start();
    }

    private void updateDownloadState(@DownloadState int state, Object obj) {
        if (downloadDelegate != null) {
            downloadDelegate.onDownloadStateChanged(state, obj);
        }
    }

    private void updateDownloadProgress(int percent, long current, long total) {
        if (downloadDelegate != null) {
            downloadDelegate.onDownloadProgressChanged(percent, current, total);
        }
    }

    public interface IDownloadDelegate {

        /**
         * obj is the saved file's path only for Completed; the other states pass null.
         */
        void onDownloadStateChanged(@DownloadState int state, Object obj);

        void onDownloadProgressChanged(int percent, long currentLength, long totalLength);
    }
}
