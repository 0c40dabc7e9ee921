/*
 * Pairs the receipt string, which comes back with the result, with the untyped parameter that a
 * task's doQuery reads.
 */
package com.zaltator.app.features.query;

public class QueryParam {
    private String mReceipt;
    private Object mParam;

    public QueryParam(String receipt, Object param) {
        this.mReceipt = receipt;
        this.mParam = param;
    }

    public String getReceipt() {
        return mReceipt;
    }

    public Object getParam() {
        return mParam;
    }
}
