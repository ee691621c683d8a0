package com.install4j.config.variables;

import com.melmedor.config.TransformableConfig;

/**
 * A compiler variable of the project, or one defined on the command line. Its value replaces
 * ${compiler:name} references when media files are built.
 */
public class CompilerVariable extends Variable {
    public CompilerVariable(TransformableConfig parentNode) {
        super(parentNode);
    }
}
