/*
 * Edits a search sequence entry that names an environment variable. createConfig makes a new
 * SearchSequenceEntry.EnvVarEntry, loadConfig copies its variable name into the text field, and
 * saveConfig writes the trimmed text back. Load and save both cast the config they get, so they
 * expect one made by createConfig.
 */
package com.melmedor.d.c.searchsequence;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.ui.variables.editor.EnvironmentVariableEntryPanel;

import org.jetbrains.annotations.NotNull;

/** An environment variable that points to a Java runtime, such as JAVA_HOME. */
public class EnvVarEntryPanel extends EnvironmentVariableEntryPanel {
    public EnvVarEntryPanel() {
        super("The environment variable must point to the home directory of a Java runtime, for example JAVA_HOME.");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        return new SearchSequenceEntry.EnvVarEntry(config);
    }

    @Override
    public void loadConfig(@NotNull RootedConfig config) {
        // Passing false shows the name as stored rather than with variables resolved.
        getTextField().setText(((SearchSequenceEntry.EnvVarEntry) config).getVariableName(false));
    }

    @Override
    public void saveConfig(@NotNull RootedConfig config) {
        ((SearchSequenceEntry.EnvVarEntry) config).setVariableName(getTextField().getText().trim());
    }
}
