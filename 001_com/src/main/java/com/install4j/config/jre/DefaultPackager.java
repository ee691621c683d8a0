package com.install4j.config.jre;

import com.melmedor.config.TransformableConfig;

/**
 * The JRE bundle settings of an installer media file. Unlike those of a directory entry, they
 * always apply, whatever the JDK release override says.
 */
public class DefaultPackager extends JreBundleConfig {
    public DefaultPackager(TransformableConfig root) {
        super(root);
    }

    @Override
    protected boolean isOverridden() {
        return true;
    }
}
