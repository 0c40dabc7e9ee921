package com.zaltator.app.ui;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ByteLengthFilterTest {

    private EditText editTextLimitedTo(int bytes) {
        EditText editText = new EditText(RuntimeEnvironment.getApplication());
        editText.setFilters(new InputFilter[]{new ByteLengthFilter(bytes)});
        return editText;
    }

    @Test
    public void textOverTheLimitIsCutToTheBytesLeft() {
        EditText editText = editTextLimitedTo(10);
        editText.setText("Alarm 1");
        editText.append("abcde");
        assertEquals("Alarm 1abc", editText.getText().toString());
    }

    @Test
    public void textWithinTheLimitPassesUnchanged() {
        EditText editText = editTextLimitedTo(10);
        editText.setText("Wake up");
        assertEquals("Wake up", editText.getText().toString());
    }
}
