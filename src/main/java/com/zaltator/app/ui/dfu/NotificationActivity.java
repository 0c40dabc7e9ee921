/*
 * Trampoline opened from a notification. When it is the only activity in its task, it starts
 * MainActivity2 in a new task; in every case it then closes itself.
 */
package com.zaltator.app.ui.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltator.app.MainActivity2;

public class NotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isTaskRoot()) {
            final Intent launcherIntent = new Intent(this, MainActivity2.class);
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launcherIntent);
        }
        finish();
    }
}
