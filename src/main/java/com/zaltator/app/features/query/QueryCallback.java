/*
 * Receives the outcome of one query; the result may be null.
 */
package com.zaltator.app.features.query;

import android.support.annotation.Nullable;

public interface QueryCallback {
    void onQueryResult(@Nullable QueryResult result);
}
