/*
 * Trampoline activity that finishes at once; when it is the task root, it first starts the
 * registered main activity in a new task.
 */
package com.zaltator.protocol.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class NotificationActivity extends Activity {

    private static Class<? extends Activity> mainActivityClass;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (isTaskRoot() && mainActivityClass != null) {
            Intent parentIntent = new Intent(this, mainActivityClass);
            parentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(parentIntent);
        }

        finish();
    }

    /**
     * The field is static, so a class set through any instance applies to every later launch; with
     * none set, nothing is started.
     */
    public void setMainActivityClass(Class<? extends Activity> mainActivityClass) {
        this.mainActivityClass = mainActivityClass;
    }
}
