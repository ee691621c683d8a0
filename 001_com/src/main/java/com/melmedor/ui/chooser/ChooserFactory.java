package com.melmedor.ui.chooser;

import com.melmedor.ui.config.DirectoryChooserFactory;
import com.install4j.runtime.filechooser.FileChooser;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the file and directory choosers of a window.
 */
public interface ChooserFactory extends DirectoryChooserFactory {
    @Nullable
    FileChooser createFileChooser(boolean openDialog);
}
