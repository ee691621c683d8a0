package com.melmedor.ui.config;

import com.install4j.runtime.filechooser.DirectoryChooser;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the directory chooser of the window an editor lives in; null means the plain Swing
 * chooser is used.
 */
public interface DirectoryChooserFactory {
    @Nullable
    DirectoryChooser createDirectoryChooser(boolean openDialog);
}
