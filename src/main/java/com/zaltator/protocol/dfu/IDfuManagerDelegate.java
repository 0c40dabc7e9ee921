package com.zaltator.protocol.dfu;

/**
 * Receives DfuManager's progress: opening DFU mode on the band, then scanning for the DFU target.
 */
public interface IDfuManagerDelegate {
    void onOpenDfuStateChanged(int state);

    void onScannerStateChanged(int state);
}
