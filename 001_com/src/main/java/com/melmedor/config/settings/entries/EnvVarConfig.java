/*
 * Holds an environment variable entry of a class path or module path as two defined values rather
 * than fields: the variable name, empty by default, and failOnError, false by default. Both are
 * read and written through define, string, bool and put of ValueSettings. The protected
 * constructor lets subclasses store the same values under an element name other than envVar.
 */
package com.melmedor.config.settings.entries;

import com.melmedor.b.settings.ErrorHandlingConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.ValueSettings;

/** An environment variable whose value is added to a class path or module path. */
public class EnvVarConfig extends ValueSettings implements ErrorHandlingConfig {
    public EnvVarConfig(TransformableConfig root) {
        this(root, "envVar");
    }

    protected EnvVarConfig(TransformableConfig root, String element) {
        super(root, element);
        define("name", "");
        define(FAIL_ON_ERROR, false);
    }

    public String getVariableName(boolean resolve) {
        return string("name", resolve);
    }

    public void setVariableName(String name) {
        put("name", name);
    }

    @Override
    public boolean isFailOnError() {
        return bool(FAIL_ON_ERROR);
    }

    @Override
    public void setFailOnError(boolean failOnError) {
        put(FAIL_ON_ERROR, failOnError);
    }
}
