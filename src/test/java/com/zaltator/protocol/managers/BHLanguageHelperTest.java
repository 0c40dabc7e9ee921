/*
 * Checks that BHLanguageHelper logs the band's and the phone's language once per comparison under
 * the "BHProtocol" tag. It also checks that no log is written once logging is turned off.
 */
package com.zaltator.protocol.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.zaltator.protocol.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BHLanguageHelperTest {

    @Before // an earlier start of MApplication turns logging off
    @After
    public void restoreLogging() {
        // Runs before each test and again after it, so every test starts and ends with logging on
        // whatever ran before.
        Logger.getLoggerOptions().setLoggable(true);
    }

    @Test
    public void theComparisonIsLoggedWithBothLanguagesUntilLoggingIsTurnedOff() {
        // The band byte 0x35 is logged as the language for mask 0x30, so its low four bits are not
        // part of the comparison, and 0x30 differs from 0x10.
        assertTrue(BHLanguageHelper.isLanDifferent(0x10, (byte) 0x35));
        assertEquals(1, ShadowLog.getLogsForTag("BHProtocol").size());
        String message = ShadowLog.getLogsForTag("BHProtocol").get(0).msg;
        assertEquals("手环语言: " + BHLanguageHelper.languageForMask((byte) 0x30)
                + ", 手机语言: " + BHLanguageHelper.languageForMask((byte) 0x10), message);

        Logger.getLoggerOptions().setLoggable(false);
        BHLanguageHelper.isLanDifferent(0x10, (byte) 0x35);
        // With logging off the same comparison adds nothing, so the count stays at one.
        assertEquals(1, ShadowLog.getLogsForTag("BHProtocol").size());
    }
}
