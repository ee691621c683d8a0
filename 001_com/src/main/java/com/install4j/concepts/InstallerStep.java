/*
 * Defines the "Installer" top-level page, which registers its child pages as factories of the
 * large flag in setupScroll. Its localize helper joins this page's title with a name through
 * joinArrow. When the page is disabled, it disposes every script editor cell editor after the base
 * handling.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.ui.MainFrame;
import com.install4j.ui.config.panels.AutoUpdatePanel;
import com.install4j.ui.config.panels.CustomCodePanel;
import com.install4j.ui.config.panels.LookAndFeelPanel;
import com.install4j.ui.config.panels.UpdateOptionsPanel;
import com.install4j.propertyeditor.ScriptEditorCellEditor;
import com.install4j.editor.application.ScreensAndActionsStep;
import com.install4j.gui.concepts.beans.widgetstyle.WidgetStyleStep;
import com.install4j.screenstyle.ScreenStyleStep;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/**
 * Top-level page grouping screens and actions, screen and widget styles, look and feel, custom code,
 * update options and auto-update.
 */
public class InstallerStep extends BasePage {

    public static final String TITLE = "Installer";

    /**
     * Static helper; the title always comes before the given name in the joined label.
     */
    @NotNull
    public static String localize(@NotNull String name) {
        return joinArrow(TITLE, name);
    }

    public InstallerStep(MainFrame mainFrame) {
        super(mainFrame);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.INSTALLER;
    }

    @NotNull
    @Override
    protected String getIconName(boolean large) {
        return large ? "installer_large.svg" : "installer.svg";
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // The base handling runs first; on disable, ScriptEditorCellEditor.disposeAll is then
        // called, while enabling adds nothing beyond the base class.
        super.onEnabledChanged(enabled);
        if (!enabled) {
            ScriptEditorCellEditor.disposeAll();
        }
    }

    @Override
    protected void setupScroll() {
        // Children are registered after the base setup, in the order of these calls.
        super.setupScroll();
        MainFrame frame = getFrame();
        addChild((large) -> new ScreensAndActionsStep(frame, large));
        addChild((large) -> new ScreenStyleStep(frame, large));
        addChild((large) -> new WidgetStyleStep(frame, large));
        addChild((large) -> new LookAndFeelPanel(frame, large));
        addChild((large) -> new CustomCodePanel(frame, large));
        addChild((large) -> new UpdateOptionsPanel(frame,large));
        addChild((large) -> new AutoUpdatePanel(frame,large));
    }
}
