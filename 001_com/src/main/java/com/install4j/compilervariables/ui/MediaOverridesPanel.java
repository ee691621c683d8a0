/*
 * Content of the "Media Overrides" tab: a hint text above a MediaOverrideTable that fills the
 * remaining space. initState creates the table, setupLayout adds it, updateView rebuilds its rows
 * and stopEditing ends an open cell edit. CompilerVariablesTabs calls the last two on tab changes
 * and selection.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.HintComponent;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.definitiontree.ConfigPanelBase;
import com.install4j.definitiontree.TabbedConfigPanel;

import net.miginfocom.swing.MigLayout;

public class MediaOverridesPanel extends ConfigPanelBase<CompilerVariable, CompilerVariablesPane> {
    public final static String TITLE = "Media Overrides";

    private MediaOverrideTable table;

    public MediaOverridesPanel(CompilerVariablesTabs tabsPanel) {
        super(tabsPanel);
    }

    public CompilerVariablesTabs getTab() {
        return (CompilerVariablesTabs) super.getTabPanel();
    }

    @Override
    protected void initState() {
        super.initState();
        // The table is created here, so setupLayout, updateView and stopEditing rely on initState
        // having run first.
        table = new MediaOverrideTable(getTab(), getProject(), this);
    }

    @Override
    protected void setupLayout() {
        super.setupLayout();

        // A single growing column; "wrap" puts each added component on its own row.
        setLayout(new MigLayout("insets 0, wrap", "[grow]"));

        add(new HintComponent("Compiler variables can be overridden for each media file, either on this tab or on the " +
                "\"Customize project defaults->Compiler variables\" step of the media wizard." +
                "<p>Click on cells in the \"Variable value\" column to override variables.</p>"), "growx, wrap para");

        // The table grows in both directions and takes all remaining vertical space.
        add(table, "grow, pushy");
    }

    @Override
    public void updateView() {
        table.hasOverriddenRows();
    }

    public void stopEditing() {
        table.stopCellEditing();
    }

    @Override
    public TabbedConfigPanel getTabPanel() {
        // Returns the same object as getTab, typed as the generic tab panel.
        return getTab();
    }
}
