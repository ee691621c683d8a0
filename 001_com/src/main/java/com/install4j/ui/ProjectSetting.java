/*
 * Per-frame enabled flag, seeded from the global print-ids-for-export setting; setEnabled changes
 * only this object, not the global setting.
 */
package com.install4j.ui;

import com.install4j.config.GlobalSettings;

public class ProjectSetting {
    private boolean enabled;
    private MainFrame project;

    public ProjectSetting(MainFrame project) {
        this.project = project;

        enabled = GlobalSettings.getInstance().isPrintIdsForExport();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public MainFrame getProject() {
        return project;
    }
}
