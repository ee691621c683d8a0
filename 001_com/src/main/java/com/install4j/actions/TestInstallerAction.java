/*
 * Toolbar action bound to the shortcut modifier plus T. It asks the main frame to start a build in
 * test-installer mode. The media file choice described in the tooltip is not made in this class.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.compiler.BuildMode;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class TestInstallerAction extends ToolBarAction {
    public static final SvgIcon icon = Dialogs.loadSvgIcon("test_installer.svg");

    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_T, GuiConstants.SHORTCUT_MASK);

    private MainFrame project;

    public TestInstallerAction(MainFrame project) {
        this.project = project;
        setLocalizedName("Test installer");
        putValue(SHORT_DESCRIPTION, "Tests the installer with an incremental build of the first suitable media file");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Test", "Installer"});
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        project.startBuild(BuildMode.TEST_INSTALLER);
    }
}
