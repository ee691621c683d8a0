package com.install4j.config.files;

import com.install4j.config.ComponentConfig;
import com.melmedor.config.TransformableConfig;

/**
 * A named set of files in the distribution tree. Media files can leave out whole file sets, and
 * each file set has its own root directories.
 */
public class FileSet extends ComponentConfig {
    public static final String FILESET_TAG = "fileset";

    public FileSet(TransformableConfig root) {
        super(root, FILESET_TAG);
    }
}
