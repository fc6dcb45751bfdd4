/*
 * Callback contract that receives each fps update as an integer.
 */
package com.melteno.common.handler;

public interface GameHandler {
    void onFpsUpdate(int fps);
}
