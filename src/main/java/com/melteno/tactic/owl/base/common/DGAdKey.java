/*
 * Keys naming an ad's width and height values.
 */
package com.melteno.tactic.owl.base.common;

public class DGAdKey {
    public static final String AD_WIDTH = "adWidth";
    public static final String AD_HEIGHT = "adHeight";
}
