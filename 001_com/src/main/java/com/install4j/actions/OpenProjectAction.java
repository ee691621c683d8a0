/*
 * Open Project command built on FileOpenAction. It starts the chooser in the last directory saved
 * in the global settings and falls back to the samples directory. The parent of each chosen file
 * is written back to those settings.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.GlobalSettings;
import com.install4j.ui.MainFrame;

import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class OpenProjectAction extends FileOpenAction {
    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_O, GuiConstants.SHORTCUT_MASK);
    /**
     * Static, so both icon getters can use it while the superclass constructor runs, before any
     * instance field is set.
     */
    private static final SvgIcon icon = Dialogs.loadSvgIcon("open_project.svg");

    public OpenProjectAction(MainFrame project) {
        super(project);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Open", "Project"});
    }

    @Override
    protected String getActionName() {
        return "Open Project";
    }

    @Override
    protected String getDescription() {
        return "Open a previously saved project";
    }

    @Override
    protected Icon getSmallIcon() {
        return icon.toIcon();
    }

    @Override
    protected Icon getLargeIcon() {
        return icon.toLargeIcon();
    }

    @Override
    protected File getInitialDirectory() {
        String lastDir = GlobalSettings.getInstance().getLastDirectorySettings().getLastDirectory();
        // A blank or whitespace-only saved value counts as no directory. For example, "  " trims
        // to empty and the samples directory path is used instead.
        if (lastDir.trim().isEmpty()) {
            lastDir = Install4JApplication.getInstance().getSamplesDir().getPath();
        }
        return new File(lastDir);
    }

    @Override
    protected void setLastDirectory(String directory) {
        // Writes to the shared global settings, so every window's Open Project starts from this
        // directory next time.
        GlobalSettings.getInstance().getLastDirectorySettings().setLastDirectory(directory);
    }
}
