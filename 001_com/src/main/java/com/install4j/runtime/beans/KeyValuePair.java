package com.install4j.runtime.beans;

/**
 * A key with a value, for example an HTTP request header.
 */
public class KeyValuePair {
    private String key = "";
    private String value = "";

    public KeyValuePair() {
    }

    public KeyValuePair(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
