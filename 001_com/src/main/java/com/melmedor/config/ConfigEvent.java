package com.melmedor.config;

/**
 * A change of the edited project: replaced by another (reload), or its modified flag changed.
 */
public class ConfigEvent {
    private final TransformableConfig oldConfig;
    private final TransformableConfig newConfig;
    private final boolean modified;

    public ConfigEvent(TransformableConfig oldConfig, TransformableConfig newConfig, boolean modified) {
        this.oldConfig = oldConfig;
        this.newConfig = newConfig;
        this.modified = modified;
    }

    public TransformableConfig getOldConfig() {
        return oldConfig;
    }

    public TransformableConfig getNewConfig() {
        return newConfig;
    }

    /** The project was replaced, so editors must load their values again. */
    public boolean isReplaced() {
        return oldConfig != newConfig;
    }

    public boolean isReload() {
        return isReplaced();
    }

    public boolean isModified() {
        return modified;
    }
}
