/*
 * Node type that exposes the file-set reference it was built from.
 */
package com.install4j.distribution.nodes;

import com.install4j.config.files.FileSetRef;

public interface ConfigHolder {
    FileSetRef getConfig();
}
