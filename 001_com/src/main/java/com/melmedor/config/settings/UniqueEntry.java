package com.melmedor.config.settings;

/** Marks search sequence entries that may appear only once. */
public interface UniqueEntry {
}
