package com.melmedor.config.settings;

import com.melmedor.config.TransformableConfig;
import com.melmedor.settings.code.ScriptCode;

/**
 * The static members, fields and methods, that the custom code of a project adds to the classes
 * its scripts are compiled into.
 */
public class StaticMembersConfig extends ScriptCode {
    public StaticMembersConfig(TransformableConfig root, String elementName) {
        super(root, elementName);
    }
}
