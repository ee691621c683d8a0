/*
 * Tree model for the selection dialog whose root is filled with the applications from the
 * project's installer GUI configuration.
 */
package com.install4j.invocation.wizard.selection;

import com.install4j.config.ProjectConfig;
import com.install4j.gui.tree.ConfigTreeModel;

public class ProjectTreeBuilder extends ConfigTreeModel<ProjectConfig> {

    @Override
    protected void populate(ProjectConfig projectConfig) {
        addConfigs(getRootNode(), projectConfig.getInstallerGuiConfig().getApplications(), false);
    }

}
