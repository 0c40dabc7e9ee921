/*
 * Lists the language codes accepted wherever an int is annotated @BHLanguage; SOURCE retention
 * means only lint checks the value and nothing of the annotation survives at runtime.
 */
package com.zaltator.protocol.annotations;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/* Phone language codes. */
@Retention(RetentionPolicy.SOURCE)
@IntDef({BHLanguage.EN, BHLanguage.CN, BHLanguage.JAPAN, BHLanguage.GERMAN, BHLanguage.VIETNAMESE, BHLanguage.ITALY,
        BHLanguage.KOREAN, BHLanguage.FRENCH, BHLanguage.SPANISH, BHLanguage.PORTUGUESE, BHLanguage.RUSSIAN,
        BHLanguage.THAI, BHLanguage.ARAB, BHLanguage.TURKEY, BHLanguage.SWEDISH})
public @interface BHLanguage {
    // Each code is a multiple of 16 from 0 to 224; ITALY (64) and VIETNAMESE (96) are declared out
    // of numeric order.
    int EN = 0;
    int CN = 16;
    int JAPAN = 32;
    int GERMAN = 48;
    int VIETNAMESE = 96;
    int ITALY = 64;
    int KOREAN = 80;
    int FRENCH = 112;
    int SPANISH = 128;
    int PORTUGUESE = 144;
    int RUSSIAN = 160;
    int THAI = 176;
    int ARAB = 192;
    int TURKEY = 208;
    int SWEDISH = 224;
}
