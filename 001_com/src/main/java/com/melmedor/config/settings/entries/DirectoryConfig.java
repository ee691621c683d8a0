package com.melmedor.config.settings.entries;

import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.TransformableConfig;

/** A directory of a class path or module path. */
public class DirectoryConfig extends FileLocation {
    public static final String ELEMENT = "directory";

    public DirectoryConfig(TransformableConfig root) {
        super(root, ELEMENT);
    }

    /** The path as written, or with variables resolved. */
    public String getPath(boolean resolve) {
        return getLocation(resolve);
    }
}
