package com.melmedor.d.c.searchsequence;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.ui.variables.editor.InfoEntryPanel;

import org.jetbrains.annotations.NotNull;

/** The entry type without settings: Search the Java runtimes of earlier installations of the application. */
public class InstallationsEntryPanel extends InfoEntryPanel {
    public InstallationsEntryPanel() {
        super("Search the Java runtimes of earlier installations of the application.");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        return new SearchSequenceEntry.InstallationsEntry(config);
    }
}
