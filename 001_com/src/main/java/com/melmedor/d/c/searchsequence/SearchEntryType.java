/*
 * Lists the entry kinds of a Java runtime search sequence. Each constant ties a key to the panel
 * class that edits the entry and the config class the entry produces, and the three getters expose
 * them through EntryAction.
 */
package com.melmedor.d.c.searchsequence;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.ui.variables.editor.EntryAction;
import com.melmedor.ui.variables.editor.EntryPanel;

/** The kinds of search sequence entries the entry dialog offers. */
public enum SearchEntryType implements EntryAction {
    /**
     * REGISTRY and INSTALLATIONS map to panels that show only a description and hold no settings.
     */
    REGISTRY("registry", RegistryEntryPanel.class, SearchSequenceEntry.RegistryEntry.class),
    INSTALLATIONS("installations", InstallationsEntryPanel.class, SearchSequenceEntry.InstallationsEntry.class),
    DIRECTORY("directory", DirectoryEntryEditor.class, SearchSequenceEntry.DirectoryEntry.class),
    ENV_VAR("envVar", EnvVarEntryPanel.class, SearchSequenceEntry.EnvVarEntry.class);

    /**
     * The key is a fixed string here, unlike the class path and module path enums, whose key is
     * the constant name.
     */
    private final String key;
    private final Class<? extends EntryPanel> panelClass;
    private final Class<? extends RootedConfig> configClass;

    SearchEntryType(String key, Class<? extends EntryPanel> panelClass, Class<? extends RootedConfig> configClass) {
        this.key = key;
        this.panelClass = panelClass;
        this.configClass = configClass;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Class<? extends EntryPanel> getPanelClass() {
        return panelClass;
    }

    @Override
    public Class<? extends RootedConfig> getConfigClass() {
        return configClass;
    }
}
