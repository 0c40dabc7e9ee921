/*
 * Runs one background query at a time and relays its result to a QueryCallback. query replaces a
 * running task with a new one from onCreateTask and executes it with the receipt and parameter.
 * The task reports back through mTaskCallback, which forwards to mCallback only while it is set.
 */
package com.zaltator.app.features.query;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

public abstract class QueryHandlerBase<QParam> {
    protected Context mContext;
    protected QueryCallback mCallback;

    protected QueryTaskBase mAsyncTask;
    protected final QueryTaskCallback mTaskCallback = new QueryTaskCallback() {
        @Override
        public void onPostExecute(QueryResult queryResult) {
            if (mCallback != null) {
                mCallback.onQueryResult(queryResult);
            }
        }
    };

    public QueryHandlerBase(Context context, QueryCallback callback) {
        this.mContext = context;
        this.mCallback = callback;
    }

    public void onStart() {
    }

    public void onStop() {
        if (needsCancel()) {
            mAsyncTask.cancel(false);
            mAsyncTask = null;
        }

        // Clearing the callback makes mTaskCallback drop any result that arrives after stop.
        mCallback = null;
    }

    public synchronized void query(@NonNull String receipt, @NonNull QParam param) {
        if (needsCancel()) {
            mAsyncTask.cancel(true);
            mAsyncTask = null;
        }

        mAsyncTask = onCreateTask();
        if (mAsyncTask != null) {
            QueryParam queryParam = new QueryParam(receipt, param);
            mAsyncTask.execute(queryParam);
        }
    }

    private boolean needsCancel() {
        // Only a task in RUNNING status counts, so a PENDING or FINISHED task is not cancelled; it
        // is simply replaced.
        return mAsyncTask != null && mAsyncTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    protected abstract QueryTaskBase onCreateTask();
}
