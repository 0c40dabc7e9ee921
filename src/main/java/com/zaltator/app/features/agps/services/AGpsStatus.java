package com.zaltator.app.features.agps.services;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 0: stopped, 1: tracking, 2: paused
 */
@IntDef({0, 1, 2})
@Retention(RetentionPolicy.SOURCE)
public @interface AGpsStatus {
}
