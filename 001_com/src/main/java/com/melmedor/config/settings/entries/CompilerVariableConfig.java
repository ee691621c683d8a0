package com.melmedor.config.settings.entries;

import com.melmedor.config.TransformableConfig;

/**
 * A compiler variable whose value (paths separated by the path separator) is added to a class
 * path; with a relative prefix, only the file names are used, behind that prefix.
 */
public class CompilerVariableConfig extends EnvVarConfig {
    public CompilerVariableConfig(TransformableConfig root) {
        super(root, "compilerVariable");
        define("pathSeparator", ";");
        define("relativePathEnabled", false);
        define("relativePrefix", "");
    }

    public String getPathSeparator(boolean resolve) {
        return string("pathSeparator", resolve);
    }

    public void setPathSeparator(String separator) {
        put("pathSeparator", separator);
    }

    public boolean isRelativePathEnabled() {
        return bool("relativePathEnabled");
    }

    public void setRelativePathEnabled(boolean enabled) {
        put("relativePathEnabled", enabled);
    }

    public String getRelativePrefix(boolean resolve) {
        return string("relativePrefix", resolve);
    }

    public void setRelativePrefix(String prefix) {
        put("relativePrefix", prefix);
    }
}
