/*
 * Fixed horizontal anchor positions, each carrying the integer code (0, 1 or 2) that getValue
 * returns.
 */
package com.melteno.tactic.owl.base.type;

public enum DGAdAnchor {

    Left(0),
    Center(1),
    Right(2),
    ;

    private final int mValue;

    DGAdAnchor(int value) {
        this.mValue = value;
    }

    public int getValue() {
        return this.mValue;
    }
}
