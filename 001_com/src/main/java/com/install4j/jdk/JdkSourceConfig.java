package com.install4j.jdk;

/**
 * Where a JDK comes from: the id (or URL) of a JDK provider and a release key of it
 * ("category/latest" for the newest release of a category).
 */
public interface JdkSourceConfig {
    String getProviderUrl();

    String getJdkKey();

    default String getDisplayName() {
        return getJdkKey();
    }

    default String getId() {
        return getProviderUrl() + ":" + getJdkKey();
    }
}
