/*
 * Declares how a caller supplies the display language and decides whether a band's language byte
 * needs syncing.
 */
package com.zaltator.protocol.interfaces;

/**
 * 语言设置
 */

public interface ILanguageSetter {

    int getDisplayLanguage();

    boolean isNeedSyncLanguage(byte bandLanguage);
}
