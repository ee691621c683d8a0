package com.melmedor.d.c.searchsequence;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.ui.variables.editor.InfoEntryPanel;

import org.jetbrains.annotations.NotNull;

/** The entry type without settings: Search the Windows registry for installed Java runtimes. */
public class RegistryEntryPanel extends InfoEntryPanel {
    public RegistryEntryPanel() {
        super("Search the Windows registry for installed Java runtimes.");
    }

    @Override
    public RootedConfig createConfig(@NotNull TransformableConfig config) {
        return new SearchSequenceEntry.RegistryEntry(config);
    }
}
