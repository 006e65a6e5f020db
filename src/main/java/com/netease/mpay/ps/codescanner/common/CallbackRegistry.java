/*
 * Maps each callback to a sequential long id starting at 0. Both methods are synchronized on the
 * registry, so ids stay unique across threads, and get returns null for an id never handed out.
 */
package com.netease.mpay.ps.codescanner.common;

import java.util.HashMap;
import java.util.Map;

/** Keeps callbacks that cannot travel in an Intent; the id does. */
public class CallbackRegistry<T> {
    private final Map<Long, T> callbacks = new HashMap<Long, T>();
    private long nextId = 0;

    public synchronized long register(T callback) {
        long id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public synchronized T get(long id) {
        return callbacks.get(id);
    }
}
