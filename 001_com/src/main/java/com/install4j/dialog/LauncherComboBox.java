/*
 * Lists the launchers of the main and merged projects, filtered by executable type and by whether
 * service launchers are included. populateItems reads both filters, so they must be set before
 * setFilterText rebuilds the list.
 */
package com.install4j.dialog;

import com.welneria.internal.validation.ValidationContext;
import com.melmedor.config.ExecutableType;
import com.install4j.Dialogs;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.MainFrame;

import org.jetbrains.annotations.Nullable;
import javax.swing.JOptionPane;

public class LauncherComboBox extends ConfigItemComboBox {
    /**
     * Null means that launchers of any executable type are accepted.
     */
    private ExecutableType launcherType = null;
    private boolean includeServices = true;

    public LauncherComboBox(MainFrame frame) {
        super(frame);
    }

    public ConfigItemEntry getSelectedLauncher() {
        return getSelectedEntry();
    }

    public void setIncludeServices(boolean includeServices) {
        this.includeServices = includeServices;
    }

    @Override
    protected void populateItems(String filterText, ProjectConfig projectFor, @Nullable MergedProject configFilter) {
        for (LauncherConfig launcherConfig : (projectFor.getLauncherSettings().getItems())) {
            // Keeps launchers flagged as services, and non-service launchers whose executable type
            // is not SERVICE; a launcher without the flag but with type SERVICE is always left
            // out.
            if (launcherConfig.isService() || launcherConfig.getSettings().getExecutableSettings().getExecutableType() != ExecutableType.SERVICE) {
                // When includeServices is false, launchers flagged as services are dropped.
                if (includeServices || !launcherConfig.isService()) {
                    // Example: with launcherType set to some type T, only launchers whose
                    // executable type is T pass this check.
                    if (launcherType == null || launcherConfig.getSettings().getExecutableSettings().getExecutableType() == launcherType) {
                        addEntry(launcherConfig, configFilter, filterText);
                    }
                }
            }

        }
    }

    public void setLauncherType(ExecutableType launcherType) {
        this.launcherType = launcherType;
    }

    public boolean validateLauncher(ValidationContext context) {
        // Null means that nothing or the placeholder is selected.
        if (getSelectedLauncher() == null) {
            context.activate(context.getName());
            Dialogs.showInfoDialog(context.getComponent(), "Please select a launcher.", null, JOptionPane.WARNING_MESSAGE);
            requestFocus();
            return false;
        }
        return true;
    }
}
