/*
 * Generic one-argument listener that receives a single result value.
 */
package com.melteno.common.callback;

public interface Callback<T> {
    void onCallback(T data);
}
