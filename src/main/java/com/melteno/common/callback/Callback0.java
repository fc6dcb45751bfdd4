/*
 * Listener invoked with no arguments, for plain completion signals.
 */
package com.melteno.common.callback;

public interface Callback0 {
    void onCallback();
}
