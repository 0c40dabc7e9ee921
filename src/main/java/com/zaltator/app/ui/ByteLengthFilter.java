/*
 * Input filter that caps the encoded byte length of a text field's content, not its character
 * count, and cuts typed or pasted text so the result fits. Bytes are counted with the platform
 * default charset.
 */
package com.zaltator.app.ui;

import android.text.InputFilter;
import android.text.Spanned;

public class ByteLengthFilter implements InputFilter {

    private int mByteLimitLength = 0;

    public ByteLengthFilter(int byteLimitLength) {
        mByteLimitLength = byteLimitLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        // A limit of zero or less turns the filter off.
        if (source == null || mByteLimitLength <= 0)
            return source;

        byte[] soruceBytes = source.subSequence(start, end).toString().getBytes();

        // Counts only the text that will remain around the replaced range dstart..dend.
        byte[] destBytes = dest == null ? new byte[0]
                : (dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString()).getBytes();

        if (soruceBytes.length + destBytes.length > mByteLimitLength) {

            // Example: limit 10, existing text 7 bytes, new text 5 bytes keeps as many whole new
            // characters as fit in 3 bytes.
            int sourceCopyLength = mByteLimitLength - destBytes.length;
            if (sourceCopyLength < 0) {
                return "";
            }

            CharSequence kept = source.subSequence(start, end);
            int keep = kept.length();
            // Drops characters from the end until the rest fits, and never ends on a high
            // surrogate, so a surrogate pair is not split.
            while (keep > 0 && (Character.isHighSurrogate(kept.charAt(keep - 1))
                    || kept.subSequence(0, keep).toString().getBytes().length > sourceCopyLength)) {
                keep--;
            }

            return kept.subSequence(0, keep);
        }

        return source;
    }
}
