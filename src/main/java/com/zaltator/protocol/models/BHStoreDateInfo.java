package com.zaltator.protocol.models;

import com.zaltator.protocol.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Reply to "read record dates": 4-byte entries (u16 year, u8 month, u8 day). Entry i is history
 * record i + 1, so every entry is kept in order, empty ones (year 0) too.
 */
public class BHStoreDateInfo extends BaseSportInfo {

    public ArrayList<BHStoreDateItem> recordItemArrayList = new ArrayList<>();

    @Override
    public void parseWithBytes(byte[] dataBytes) {
        recordItemArrayList.clear();
        ByteBuffer buffer = createByteBuffer(dataBytes);
        while (buffer.remaining() >= 4) {
            BHStoreDateItem item = new BHStoreDateItem();
            item.recordYear = getUint16(buffer.getShort());
            item.recordMonth = getUint8(buffer.get());
            item.recordDay = getUint8(buffer.get());
            recordItemArrayList.add(item);
        }
    }

    @Override
    public String toString() {
        StringBuilder desc = new StringBuilder("records:");
        for (BHStoreDateItem item : recordItemArrayList) {
            desc.append(StringUtils.format(" %d-%02d-%02d", item.recordYear, item.recordMonth, item.recordDay));
        }
        return desc.toString();
    }
}
