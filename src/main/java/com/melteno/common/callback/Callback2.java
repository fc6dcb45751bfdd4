/*
 * Listener that receives two values of independent types together.
 */
package com.melteno.common.callback;

public interface Callback2<T, R> {
    void onCallback(T data1, R data2);
}
