/*
 * Checks that BHGpsControlData reads a GPS control frame's sport-type byte as unsigned, and that
 * this frame reports GPS open.
 */
package com.zaltator.protocol.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltator.protocol.annotations.BHSportType;

import org.junit.Test;

public class BHGpsControlDataTest {

    @Test
    public void sportTypesFromTheHighByteRangeReadUnsigned() {
        BHGpsControlData data = new BHGpsControlData();
        data.parseData(new byte[]{0x00, (byte) BHSportType.Bike});
        assertTrue(data.isOpenGps());
        // 136 held in a byte is -120 when read signed, so the getter must mask the byte to return
        // 136.
        assertEquals(136, data.getSportType());
    }
}
