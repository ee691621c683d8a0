/*
 * Selector dialog for environment variables of the machine the editor runs on, offered under the
 * runtime environment scope. LocalEnvTreeModel supplies one leaf per variable name. formatValue
 * reads each value live from System.getenv when the base dialog needs it. The overrides switch off
 * the detail view and add a titled tip panel holding a hint below the base detail content.
 * Selection is configured to collect values rather than nodes.
 */
package com.install4j.gui.env;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.registry.RegistryTreeModel;
import com.install4j.config.ConfigConstants;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variables.VariableSelectorDialog;

import java.awt.Window;
import java.util.Objects;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class LocalEnvVariablesEditor extends VariableSelectorDialog {
    public LocalEnvVariablesEditor(Window parent, MainFrame frame) {
        super(parent, frame);
    }

    @Override
    protected VariableScope getSelectedLabel() {
        return VariableScope.RUNTIME_ENVIRONMENT;
    }

    @Override
    protected String formatValue(String key) {
        // System.getenv returns null for a name that is no longer set, for example one removed
        // after the tree was built; requireNonNullElse turns that into "" so a label never shows
        // "null".
        return Objects.requireNonNullElse(System.getenv(key),"");
    }

    @Override
    protected RegistryTreeModel createModel() {
        return new LocalEnvTreeModel(this);
    }

    @Override
    protected @Nls
    String getHeaderText() {
        return "Available local environment variables:";
    }

    @Override
    protected boolean collectSelectedValues() {
        return true;
    }

    @Override
    protected String getDefaultValueTitle() {
        return "Current Value";
    }

    @Override
    protected boolean isDetailShown() {
        return false;
    }

    @Override
    protected boolean collectSelectedNodes() {
        return false;
    }

    @Override
    protected String getItemSuffix() {
        return "local environment variable";
    }

    @Override
    protected void setupDetailPanel(JPanel jPanel, JScrollPane jScrollPane) {
        // The base content is set up first, so the tip panel is added after it in the same panel.
        super.setupDetailPanel(jPanel, jScrollPane);
        // A single growing, filling column and row with no insets let the hint component take the
        // whole titled tip area.
        JPanel tipPanel = new JPanel(new MigLayout("insets 0", "[grow, fill]", "[grow, fill]"));
        tipPanel.setBorder(BorderUtils.createTitledBorder("Tip"));
        tipPanel.add(new HintComponent(ConfigConstants.LOCAL_ENV_HINT));
        jPanel.add(tipPanel);
    }
}
