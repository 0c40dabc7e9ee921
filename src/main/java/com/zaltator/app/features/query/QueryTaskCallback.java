/*
 * Hooks that a task calls around its run; only onPostExecute must be implemented.
 */
package com.zaltator.app.features.query;

public abstract class QueryTaskCallback {

    public void onPreExecute() {
    }

    public abstract void onPostExecute(QueryResult queryResult);

    public void onCanceled() {
    }
}
