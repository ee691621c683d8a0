package com.install4j.jdk;

import org.jetbrains.annotations.NotNull;

/**
 * Selects a JDK: a JDK provider and a release of it (a release config key or "category/latest").
 * Implementations give the release through getReleaseText or getReleaseValue.
 */
public interface JdkSelector {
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
}
