package com.install4j.runtime.beans.actions;

import com.install4j.api.actions.AbstractUninstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Removes the installed files in the uninstaller.
 */
public class UninstallFilesAction extends AbstractUninstallAction implements SystemLoaded {
}
