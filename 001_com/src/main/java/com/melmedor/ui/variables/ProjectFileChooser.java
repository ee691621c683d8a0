package com.melmedor.ui.variables;

import com.welneria.internal.gui.GuiUtil;
import com.melmedor.ExeApp;
import com.melmedor.config.MelmedorConfig;

import java.awt.Component;
import java.io.File;
import java.util.List;

/**
 * Save dialog for a project file. It starts in the directory of the most recent project, adds the
 * project extension when the name has none and asks before overwriting.
 */
public class ProjectFileChooser {
    public static final String EXTENSION = ExeApp.APP_NAME.toLowerCase();

    public static File chooseFile(Component parent) {
        List<String> recent = MelmedorConfig.getInstance().getRecentProjects();
        File start = recent.isEmpty() ? null : new File(recent.get(0)).getParentFile();
        return GuiUtil.chooseSaveFile(parent, start, ExeApp.APP_NAME + " project files", new String[] {EXTENSION},
                "Save project", null, "Save", true);
    }
}
