/*
 * Chooser panel that picks a file filtered by the extensions a subclass supplies, starting from a
 * location resolved against the base config, and writes the chosen path into the text field. It
 * also holds shared hint text and extension presets for its subclasses.
 */
package com.melmedor.ui.variables.editor;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.FileChoosers;
import com.melmedor.ExeApp;
import com.melmedor.config.TransformableConfig;
import com.install4j.runtime.filechooser.FileChooser;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class FileChooserEntryPanel extends ChooserEntryPanel {
    /**
     * Hint text for subclasses to append to their descriptions; it begins with a space so it can
     * follow a sentence directly.
     */
    @Localizable
    protected static final String PATH_HINT = " The last path component can include a * as a placeholder for a frequently changing " +
            "version number. This is not a wildcard for processing multiple matching paths.";
    /**
     * Preset extension lists for getExtensions: archives, or "*" together with
     * ALL_FILES_DESCRIPTION for any file.
     */
    protected static final String[] FILE_EXTENSIONS = {"jar", "zip"};
    protected static final String[] ALL_EXTENSIONS = {"*"};
    protected static final String ALL_FILES_DESCRIPTION = "All files";

    protected FileChooserEntryPanel(String label, @Localizable String description) {
        super(label, description);
    }

    protected abstract String[] getExtensions();

    protected abstract String getExtensionDescription();

    @Override
    protected void chooseValue() {
        TransformableConfig baseConfig = getEditor().getConfig().getBaseConfig();
        File file = FileChoosers.chooseFile(this,
                ExeApp.getBuildDate().resolveFile(baseConfig),
                getChooserTitle(), getExtensions(), getExtensionDescription(),
                createFileChooser());
        if (file != null) {
            // Unlike DirectoryEntryPanel, the path is shown as chosen in every mode, without
            // resolvePath.
            getTextField().setText(file.getPath());

            // A root file has no parent, so the stored parent location is left unchanged for it.
            if (file.getParent() != null) {
                ExeApp.getBuildDate().setFilePath(file.getParentFile(), baseConfig);
            }
        }
    }

    @Nullable
    protected FileChooser createFileChooser() {
        return null;
    }
}
