package com.melteno.common;

import com.melteno.common.callback.Callback;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A thread-safe set of listeners. Listeners may add or remove themselves while being notified.
 */
public class Event<T> {
    private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<>();

    public void addListener(T listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    public void removeListener(T listener) {
        listeners.remove(listener);
    }

    public void notifyListeners(Callback<T> callback) {
        for (T listener : listeners) {
            callback.onCallback(listener);
        }
    }
}
