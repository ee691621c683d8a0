package com.install4j.jdk;

import org.jetbrains.annotations.NotNull;

/**
 * Selects a JDK: a JDK provider and a release of it (a release config key or "category/latest").
 * Implementations give the release through getReleaseText or getReleaseValue. A selector is the
 * JDK source the download cache resolves (provider = provider URL, release = JDK key).
 */
public interface JdkSelector extends JdkSourceConfig {
    @NotNull
    String getProviderId();

    @NotNull
    default String getReleaseText() {
        return getReleaseValue();
    }

    @NotNull
    default String getReleaseValue() {
        return getReleaseText();
    }

    @Override
    default String getProviderUrl() {
        return getProviderId();
    }

    @Override
    default String getJdkKey() {
        return getReleaseText();
    }

    default String providerId() {
        return getProviderId();
    }

    default String release() {
        return getReleaseText();
    }
}
