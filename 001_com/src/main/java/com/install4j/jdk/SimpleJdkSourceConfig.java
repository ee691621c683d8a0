/*
 * Holds a provider URL and a JDK key exactly as given, with value equality, so it can be compared
 * with other sources or used as a map key.
 */
package com.install4j.jdk;

import java.util.Objects;

/**
 * A JDK source given by its two values.
 */
public class SimpleJdkSourceConfig implements JdkSourceConfig {
    private final String providerUrl;
    private final String jdkKey;

    public SimpleJdkSourceConfig(String providerUrl, String jdkKey) {
        this.providerUrl = providerUrl;
        this.jdkKey = jdkKey;
    }

    @Override
    public String getProviderUrl() {
        return providerUrl;
    }

    @Override
    public String getJdkKey() {
        return jdkKey;
    }

    @Override
    public boolean equals(Object o) {
        // Any JdkSourceConfig with the same two values counts as equal, not only this class; a
        // null value equals only null.
        return o instanceof JdkSourceConfig other && Objects.equals(providerUrl, other.getProviderUrl()) && Objects.equals(jdkKey, other.getJdkKey());
    }

    @Override
    public int hashCode() {
        return Objects.hash(providerUrl, jdkKey);
    }

    @Override
    public String toString() {
        return providerUrl + ":" + jdkKey;
    }
}
