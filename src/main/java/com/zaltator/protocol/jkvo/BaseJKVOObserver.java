package com.zaltator.protocol.jkvo;

/**
 * An observer that ignores everything; subclasses override what they need.
 */
public class BaseJKVOObserver implements JKVObserver {

    @Override
    public void observeValue(Object value, String keyPath, String kind) {
    }

    @Override
    public void receivedNotification(String name, Object object) {
    }
}
