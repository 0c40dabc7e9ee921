package com.zaltator.protocol.jkvo;

/**
 * Receives what a JKVObservable delivers, on the thread that made the change.
 */
public interface JKVObserver {

    /**
     * @param value   the new value of the key
     * @param keyPath the key that changed
     * @param kind    "com.davergame.util.jkvo.kvo.did.change" after the value was set
     */
    void observeValue(Object value, String keyPath, String kind);

    void receivedNotification(String name, Object object);
}
