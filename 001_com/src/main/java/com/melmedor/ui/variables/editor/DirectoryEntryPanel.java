/*
 * Chooser panel that picks a directory, starting from a location resolved against the base config,
 * and writes the chosen path into the text field.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.FileChoosers;
import com.melmedor.ExeApp;
import com.melmedor.config.TransformableConfig;
import com.install4j.runtime.filechooser.DirectoryChooser;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class DirectoryEntryPanel extends ChooserEntryPanel {

    protected DirectoryEntryPanel(String label, @Localizable String description) {
        super(label, description);
    }

    @Override
    protected void chooseValue() {
        TransformableConfig baseConfig = getEditor().getConfig().getBaseConfig();
        File selectedDirectory = FileChoosers.chooseDirectory(this, ExeApp.getBuildDate().resolveFile(baseConfig), getChooserTitle(), createDirectoryChooser());
        if (selectedDirectory != null) {
            // Stores the parent directory through setFilePath; a root directory has no parent and
            // is skipped.
            if (selectedDirectory.getParent() != null) {
                ExeApp.getBuildDate().setFilePath(selectedDirectory.getParentFile(), baseConfig);
            }
            // Outside embedded mode the path goes through baseConfig.resolvePath before it is
            // shown; in embedded mode it is shown as chosen.
            if (!ExeApp.getBuildDate().isEmbedded()) selectedDirectory = baseConfig.resolvePath(selectedDirectory);
            getTextField().setText(selectedDirectory.getPath());
        }
    }

    @Nullable
    protected DirectoryChooser createDirectoryChooser() {
        return null;
    }
}
