package com.zaltator.protocol.jkvo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Key-value observing and named notifications. Observers are called synchronously on the thread
 * that sets the value or posts the notification, over a snapshot of the observers, so an observer
 * may remove itself while it is being called. An observer is registered at most once per key or name.
 */
public class JKVObservable {

    // the kind passed to JKVObserver.observeValue after a key's value was set
    private static final String KVO_DID_CHANGE = "com.davergame.util.jkvo.kvo.did.change";

    private final Map<String, CopyOnWriteArrayList<JKVObserver>> mKeyObservers = new HashMap<>();
    private final Map<String, CopyOnWriteArrayList<JKVObserver>> mNotificationObservers = new HashMap<>();

    public void addObserverForKey(JKVObserver observer, String key) {
        add(mKeyObservers, observer, key);
    }

    public void removeObserver(JKVObserver observer, String key) {
        remove(mKeyObservers, observer, key);
    }

    /**
     * Removes the observer from every key.
     */
    public void removeObserver(JKVObserver observer) {
        synchronized (mKeyObservers) {
            for (CopyOnWriteArrayList<JKVObserver> observers : mKeyObservers.values()) {
                observers.remove(observer);
            }
        }
    }

    public void didSetKVO(String key, Object newValue) {
        for (JKVObserver observer : snapshot(mKeyObservers, key)) {
            observer.observeValue(newValue, key, KVO_DID_CHANGE);
        }
    }

    public void registerNotificationWithName(JKVObserver observer, String name) {
        add(mNotificationObservers, observer, name);
    }

    public void unregisterNotificationWithName(JKVObserver observer, String name) {
        remove(mNotificationObservers, observer, name);
    }

    public void postNotificationWithName(String name, Object object) {
        for (JKVObserver observer : snapshot(mNotificationObservers, name)) {
            observer.receivedNotification(name, object);
        }
    }

    private static void add(Map<String, CopyOnWriteArrayList<JKVObserver>> map, JKVObserver observer, String key) {
        synchronized (map) {
            CopyOnWriteArrayList<JKVObserver> observers = map.get(key);
            if (observers == null) {
                observers = new CopyOnWriteArrayList<>();
                map.put(key, observers);
            }
            observers.addIfAbsent(observer);
        }
    }

    private static void remove(Map<String, CopyOnWriteArrayList<JKVObserver>> map, JKVObserver observer, String key) {
        synchronized (map) {
            CopyOnWriteArrayList<JKVObserver> observers = map.get(key);
            if (observers != null) {
                observers.remove(observer);
            }
        }
    }

    private static Iterable<JKVObserver> snapshot(Map<String, CopyOnWriteArrayList<JKVObserver>> map, String key) {
        synchronized (map) {
            CopyOnWriteArrayList<JKVObserver> observers = map.get(key);
            // iterating a CopyOnWriteArrayList walks the array it held when the loop started
            return observers == null ? Collections.<JKVObserver>emptyList() : observers;
        }
    }
}
