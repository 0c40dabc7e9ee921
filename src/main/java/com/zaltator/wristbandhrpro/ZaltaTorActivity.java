/*
 * Common base activity that only forwards creation to AppCompatActivity and adds no behaviour of
 * its own.
 */
package com.zaltator.wristbandhrpro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 公共的Activity
 *
 */

public class ZaltaTorActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }


}
