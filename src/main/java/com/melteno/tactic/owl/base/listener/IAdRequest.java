/*
 * Request contract: start loading an ad, or invalidate it.
 */
package com.melteno.tactic.owl.base.listener;

public interface IAdRequest {

    void loadAd();

    void invalidate();
}
