/*
 * Runs doQuery on a background thread and reports to a QueryTaskCallback. It holds the context and
 * callback only weakly. Its hooks are skipped once either reference is gone or the task is
 * cancelled, so a finished task does not keep a screen alive.
 */
package com.zaltator.app.features.query;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.zaltator.app.utils.AppUtils;

import java.lang.ref.WeakReference;

public abstract class QueryTaskBase extends AsyncTask<QueryParam, Integer, QueryResult> {
    private WeakReference<Context> mContextWeakReference;
    private WeakReference<QueryTaskCallback> mTaskCallBackWeakReference;

    private QueryParam mQueryParam;

    public QueryTaskBase(Context context, QueryTaskCallback callback) {
        mContextWeakReference = new WeakReference<>(context);
        mTaskCallBackWeakReference = new WeakReference<>(callback);
    }

    private boolean isValid() {
        return AppUtils.isWeakReferenceValid(mContextWeakReference) &&
                AppUtils.isWeakReferenceValid(mTaskCallBackWeakReference) &&
                !isCancelled();
    }

    protected Context getContext() {
        return mContextWeakReference.get();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (isValid()) {
            mTaskCallBackWeakReference.get().onPreExecute();
        }
    }

    @Override
    protected QueryResult doInBackground(QueryParam... params) {
        // Only the first parameter is used. An empty array, a null parameter or a null doQuery
        // output all yield a null result.
        if (params.length > 0) {
            mQueryParam = params[0];
            if (mQueryParam != null) {
                Object object = doQuery(mQueryParam);
                if (object != null) {
                    return new QueryResult(mQueryParam.getReceipt(), object);
                }
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(QueryResult result) {
        // mQueryParam is set only when doInBackground received a non-null parameter, so a task
        // started without one never calls back. A null result from doQuery is still delivered.
        if (isValid() && mQueryParam != null) {
            mTaskCallBackWeakReference.get().onPostExecute(result);
        }
    }

    protected abstract Object doQuery(@NonNull QueryParam param);
}
