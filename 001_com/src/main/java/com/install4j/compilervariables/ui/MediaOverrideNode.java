package com.install4j.compilervariables.ui;

import com.install4j.config.variables.CompilerConfig;
import com.install4j.variables.editor.ConfigNode;

/**
 * Tree node wrapping one compiler variable config.
 */
public class MediaOverrideNode extends ConfigNode<CompilerConfig> {
    public MediaOverrideNode(CompilerConfig config) {
        super(config);
    }
}
