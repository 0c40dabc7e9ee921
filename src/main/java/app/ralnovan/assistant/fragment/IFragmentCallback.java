/*
 * Receives a request code, result code and optional data from a finishing fragment.
 */
package app.ralnovan.assistant.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

public interface IFragmentCallback {

    void onFragmentResult(int requestCode, int resultCode, @Nullable Bundle data);
}
