/*
 * Holds a query's output with the receipt from its QueryParam, telling callers which request
 * produced it.
 */
package com.zaltator.app.features.query;

public class QueryResult {
    private String receipt;
    private Object result;

    public QueryResult(String receipt, Object result) {
        this.receipt = receipt;
        this.result = result;
    }

    public String getReceipt() {
        return receipt;
    }

    public Object getResult() {
        return result;
    }
}
