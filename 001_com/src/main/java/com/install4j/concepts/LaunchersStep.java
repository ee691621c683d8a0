/*
 * Shows the launchers page as an ItemListPanel of LauncherConfig items. The base list panel is
 * supplied with a LauncherListModel and a LauncherListCellRenderer that both receive this page,
 * plus the item type name "launcher". The page also reports its concept id and description, gives
 * the end of the launcher list as the index for new items, and resets the model's wizard when the
 * page is disabled.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.IconColor;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.ui.list.ItemCellRenderer;
import com.install4j.ui.list.ItemListModel;
import com.install4j.ui.list.ItemListPanel;
import com.install4j.gui.concepts.launchers.LauncherListCellRenderer;
import com.install4j.gui.concepts.launchers.LauncherListModel;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

public class LaunchersStep extends ItemListPanel<LauncherConfig> {

    public static final String TITLE = "Launchers";

    private static final String CONCEPT_ID = "install4j.concepts.launchers";

    public LaunchersStep(MainFrame frame) {
        super(frame);
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @NotNull
    @Override
    protected Color getIconColor() {
        return IconColor.LAUNCHERS;
    }

    @NotNull
    @Override
    protected String getIconName(boolean large) {
        return large ? "launcher_large.svg" : "launcher.svg";
    }

    @Override
    public String getConceptId() {
        return CONCEPT_ID;
    }

    @Override
    public String getDescription() {
        return "In this step, you can configure one or more executables to launch your application. Use drag and drop to reorder your launchers in the list.";
    }

    @Override
    protected String getItemTypeName() {
        return "launcher";
    }

    @Override
    protected ItemListModel<LauncherConfig> createModel() {
        // A new model is created per call and handed this page, as is the renderer below.
        return new LauncherListModel(this);
    }

    @Override
    protected ItemCellRenderer createCellRenderer() {
        return new LauncherListCellRenderer(this);
    }

    /**
     * Returns the current launcher count, which is one past the last index; with three launchers
     * this gives 3.
     */
    @Override
    protected int indexOf(ProjectConfig projectConfig) {
        return projectConfig.getLauncherSettings().getItems().size();
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        // The base handling runs first, and only on disable is the model's wizard reset; this
        // relies on getModel returning the LauncherListModel created above.
        super.onEnabledChanged(enabled);
        if (!enabled) {
            ((LauncherListModel)getModel()).resetWizard();
        }
    }
}
