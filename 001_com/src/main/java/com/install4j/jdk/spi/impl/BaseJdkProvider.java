package com.install4j.jdk.spi.impl;

import com.install4j.jdk.spi.JdkProvider;

import java.io.File;
import java.util.function.Consumer;

/**
 * Base of the providers that fetch release lists from a server: configure gives the product
 * version and a cache folder, withLogger a copy that reports to a logger.
 */
public abstract class BaseJdkProvider implements JdkProvider, Cloneable {
    private String productVersion;
    private File cacheDir;
    private String productName;
    private Consumer<String> logger = message -> { };

    public void configure(String productVersion, File cacheDir, String productName) {
        this.productVersion = productVersion;
        this.cacheDir = cacheDir;
        this.productName = productName;
    }

    /**
     * True if the provider can only serve what is cached already.
     */
    public boolean isOfflineOnly() {
        return false;
    }

    public JdkProvider withLogger(Consumer<String> logger) {
        try {
            BaseJdkProvider copy = (BaseJdkProvider)clone();
            copy.logger = logger;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    protected void log(String message) {
        logger.accept(message);
    }

    protected String getProductVersion() {
        return productVersion;
    }

    protected File getCacheDir() {
        return cacheDir;
    }

    protected String getProductName() {
        return productName;
    }
}
