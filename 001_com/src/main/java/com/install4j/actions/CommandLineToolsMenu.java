/*
 * Toolbar menu that groups two command line tool actions: one reveals the tools directory and one
 * installs symbolic links to the tools. The actions are created in initialize before
 * super.initialize runs, and populateMenu adds them in that order.
 */
package com.install4j.actions;

import com.welneria.internal.gui.SvgIcon;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.ToolBarMenu;
import com.install4j.ui.MainFrame;

import javax.swing.Icon;
import javax.swing.JMenu;

public class CommandLineToolsMenu extends ToolBarMenu {
    private static final SvgIcon icon = Icons.TOOLS_ICON;

    private RevealToolsAction revealAction;

    private InstallSymlinksAction symlinkAction;

    private MainFrame project;

    public CommandLineToolsMenu(MainFrame project) {
        super(false);
        this.project = project;
        // project must be assigned before this call, because initialize builds the symlink action
        // from it.
        initialize();
        setLocalizedName("Command Line Tools");
        putValue(SHORT_DESCRIPTION, "Show or install command line tools for install4j");
        icon.applyTo(this);
        putValue("toolbarText", new String[] {"Tools"});
    }

    @Override
    public String getTitle() {
        return "Command Line Tools";
    }

    @Override
    protected Icon getIcon() {
        return icon.toIcon();
    }

    @Override
    protected void initialize() {
        // Both actions have to exist before super.initialize, in case that call triggers
        // populateMenu.
        revealAction = new RevealToolsAction();
        symlinkAction = new InstallSymlinksAction(project);
        super.initialize();
    }

    @Override
    protected void populateMenu(JMenu menu) {
        menu.add(revealAction);
        menu.add(symlinkAction);
    }

}
