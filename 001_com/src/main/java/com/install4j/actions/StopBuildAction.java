/*
 * Build action that can turn into a stop button. It starts in the build state, where triggering
 * runs the normal build. After switchToStop it cancels the running build instead and shows its own
 * name, icon and shortcut. Calling initialize again restores the build state and appearance.
 */
package com.install4j.actions;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.IconColor;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;

public class StopBuildAction extends BuildAction {
    private static final SvgIcon icon = Dialogs.loadSvgIcon("stop_build.svg").colored(IconColor.STOP_TINT);

    private static final KeyStroke accelerator = KeyStroke.getKeyStroke(KeyEvent.VK_F10, GuiConstants.SHORTCUT_MASK);

    /**
     * Must have no field initializer. initialize assigns it from the superclass constructor, and
     * an initializer would run afterwards and replace that value.
     */
    private BuildState state;

    private enum BuildState {
        BUILD,
        STOP
    }

    public StopBuildAction(MainFrame project) {
        super(project);
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // state is set before super.initialize during construction, so it is not null here.
        switch (state) {
            case BUILD:
                super.actionPerformed(e);
                break;
            case STOP:
                // Cancels only. The state stays STOP until initialize is called again.
                getProject().cancelBuild();
                break;
        }
    }

    public boolean isStopping() {
        return state == BuildState.STOP;
    }

    /**
     * Widens the superclass's protected method to public so the owner can switch the action back
     * after a build.
     */
    @Override
    public void initialize() {
        state = BuildState.BUILD;
        super.initialize();
    }

    /**
     * Replaces every property that initialize set, so switching back through initialize restores
     * the build appearance completely.
     */
    public void switchToStop() {
        state = BuildState.STOP;
        setLocalizedName("Stop Build");
        putValue(SHORT_DESCRIPTION, "Stops the current build");
        icon.applyTo(this);
        putValue(ACCELERATOR_KEY, accelerator);
        putValue("toolbarText", new String[] {"Stop", "Build"});
    }

}
