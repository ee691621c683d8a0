package com.melmedor.config.settings.entries;

import com.melmedor.b.settings.FileLocation;
import com.melmedor.config.TransformableConfig;

/** A JAR or ZIP archive of a class path or module path. */
public class ArchiveConfig extends FileLocation {
    public static final String ELEMENT = "archive";

    public ArchiveConfig(TransformableConfig root) {
        super(root, ELEMENT);
    }

    /** The path as written, or with variables resolved. */
    public String getPath(boolean resolve) {
        return getLocation(resolve);
    }

    public void setArchivePath(String path) {
        setLocation(path);
    }
}
