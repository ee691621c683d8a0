package com.install4j.build;

import java.io.IOException;

/**
 * An entry of a package payload: its path below the install location, its permission bits and
 * its modification time.
 */
public abstract class PayloadEntry {
    private final String name;
    private final int mode;
    private final long timestamp;

    protected PayloadEntry(String name, int mode, long timestamp) {
        this.name = name;
        this.mode = mode;
        this.timestamp = timestamp;
    }

    public String getName() {
        return name;
    }

    public int getMode() {
        return mode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public abstract boolean isDirectory();

    public void prepare() throws IOException {
    }
}
