package com.install4j.jdk.spi;

/**
 * A node of the release tree a JDK provider offers: a category or a release.
 */
public interface JdkNode {
    String getDisplayName();
}
