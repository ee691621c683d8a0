/*
 * Abstract StyleProperty for ScriptProperty values that subclasses store as plain text, current
 * and default. The final getScript, getDefaultScript and setScript methods wrap or unwrap that
 * text with ScriptProperty. Unlike the file variant, an empty string still yields a ScriptProperty
 * object, never null.
 */
package com.install4j.beans.propertypanel;

import com.install4j.api.beans.ScriptProperty;

import org.jetbrains.annotations.NotNull;

public abstract class ScriptValueProperty extends StyleProperty<ScriptProperty> {

    public ScriptValueProperty(String name, Integer sortOrder) {
        super(name, ScriptProperty.class, sortOrder);
    }

    public ScriptValueProperty(String name) {
        this(name, 0);
    }

    protected abstract String getScriptText();

    protected abstract String getDefaultScriptText();

    protected abstract void setScriptText(String script);

    public final ScriptProperty getScript() {
        return toScript(getScriptText());
    }

    public final ScriptProperty getDefaultScript() {
        return toScript(getDefaultScriptText());
    }

    public final void setScript(ScriptProperty method) {
        // Precondition: method must not be null; the script is stored as its toString text.
        setScriptText(method.toString());
    }

    @NotNull
    private ScriptProperty toScript(String value) {
        // Always builds a fresh non-null wrapper, even for an empty string.
        return new ScriptProperty(value);
    }

    public void setCurrentValue(ScriptProperty script) {
        setScript(script);
    }

    public ScriptProperty getCurrentValue() {
        return getDefaultScript();
    }

    public ScriptProperty getDefaultValue() {
        return getScript();
    }
}
