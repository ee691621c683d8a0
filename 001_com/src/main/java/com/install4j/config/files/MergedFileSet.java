package com.install4j.config.files;

import com.install4j.config.ProjectConfig;
import com.melmedor.config.TransformableConfig;

/**
 * A root directory that a build takes over from a merged project into the project it compiles,
 * under an ID of its own and with the ID of the matching file set of that project.
 */
public class MergedFileSet extends FileSetRef {
    private final ProjectConfig source;

    public MergedFileSet(TransformableConfig root, String id, ProjectConfig source) {
        super(root);
        setId(id);
        this.source = source;
    }

    /**
     * The merged project the root directory comes from.
     */
    public ProjectConfig getSource() {
        return source;
    }
}
