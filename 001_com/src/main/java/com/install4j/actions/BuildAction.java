/*
 * Toolbar action that starts a full build of the project held by its main frame. The constructor
 * only stores the frame and then calls the overridable initialize, which sets the name, tooltip,
 * icon, shortcut and toolbar label. Subclasses can reuse both the appearance and the build call
 * through initialize and getProject.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.ToolBarAction;
import com.install4j.Dialogs;
import com.install4j.compiler.BuildMode;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Icon;
import javax.swing.KeyStroke;

public class BuildAction extends ToolBarAction {
    /**
     * Both icons are tinted with the build color when the class loads and are shared by every
     * instance.
     */
    private static final SvgIcon icon = Dialogs.loadSvgIcon("build_now.svg").colored(IconColor.BUILD_TINT);
    public static final Icon largeIcon = Dialogs.loadSvgIcon("build_now_large.svg").colored(IconColor.BUILD_TINT);

    /**
     * B with the platform shortcut modifier taken from GuiConstants.
     */
    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_B, GuiConstants.SHORTCUT_MASK);

    private MainFrame project;

    public BuildAction(MainFrame project) {
        this.project = project;
        // initialize is overridable and runs inside this constructor, so a subclass override runs
        // before that subclass's own field initializers.
        initialize();
    }

    protected void initialize() {
        setLocalizedName("Build Project");
        putValue(SHORT_DESCRIPTION, "Builds the current project");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Build", "Project"});
    }

    protected MainFrame getProject() {
        return project;
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        project.startBuild(BuildMode.BUILD);
    }
}
