/*
 * Keeps one play-control status taken from the first byte of a frame; it stays 0 when the frame is
 * empty.
 */
package com.zaltator.protocol.models;

import android.support.annotation.NonNull;

public class BHPlayControlData {
    private int mControlStatus = 0;

    public static BHPlayControlData create(@NonNull byte[] dataBytes) {
        BHPlayControlData playControlData = new BHPlayControlData();
        playControlData.parse(dataBytes);
        return playControlData;
    }

    public void parse(@NonNull byte[] dataBytes) {
        if (dataBytes.length > 0) {
            // The byte is signed, so 0xFF gives -1.
            this.mControlStatus = (int) dataBytes[0];
        }
    }

    public int getControlStatus() {
        return this.mControlStatus;
    }

}
