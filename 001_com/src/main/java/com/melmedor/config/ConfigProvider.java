package com.melmedor.config;

/** Gives access to the project being edited. */
public interface ConfigProvider {
    TransformableConfig getBaseConfig();
}
