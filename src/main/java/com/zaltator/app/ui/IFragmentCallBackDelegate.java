/*
 * Callback through which a fragment reports a result code and a parameter Bundle.
 */
package com.zaltator.app.ui;

import android.os.Bundle;

public interface IFragmentCallBackDelegate {
        public void onFragmentCallBack(int resultCode, Bundle params);
}
