package com.tornerel.tax.cache;

/** Marks the listener EventReporter.reportUrl reports a click request to. */
public interface ClickListener {
}
