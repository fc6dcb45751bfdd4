/*
 * Single callback reporting a loaded ad event, returning a boolean result.
 */
package com.melteno.tactic.owl.base.listener;

import com.melteno.tactic.owl.base.internal.DGAdEvent;

public interface DGAdEventListener {
    boolean onAdDidLoadEvent(DGAdEvent adEvent);
}
