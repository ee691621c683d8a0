/*
 * Stores one string under the STRING type, writing an empty string for null.
 */
package com.install4j.stream.cpio.entry;

public class SingleStringEntry extends StringArrayEntry {
    public SingleStringEntry(int tag, String value) {
        super(tag, TYPE_STRING, value == null ? "" : value);
    }
}
