/*
 * Tree model listing the project items whose IDs a script can reference. These are the current
 * screen's form components (optional), file sets, installation components with their folder
 * nesting, launchers, installation types, and the installer applications with their screens and
 * actions. setSource must be called before populate to supply the form components. The list is
 * held only through a weak reference, so if it has been cleared the components are looked up again
 * from the screen with selectedId.
 */
package com.install4j.b.d.e.h.c.id;

import com.melmedor.config.RootedConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.files.FileSet;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.Folder;
import com.install4j.config.tree.TreeItem;
import com.install4j.runtime.beans.screens.InstallationTypeScreen;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;
import com.install4j.gui.tree.ConfigTreeModel;
import com.install4j.gui.tree.TextTreeNode;

import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

public class IdTree extends ConfigTreeModel<ProjectConfig> {

    /**
     * Weak, so this model never keeps the caller's list reachable; getConfigs copes with a cleared
     * reference.
     */
    private WeakReference<List<BeanConfig>> configsRef;
    private String selectedId;

    public void setSource(List<BeanConfig> configs, String selectedId) {
        this.configsRef = new WeakReference<>(configs);
        this.selectedId = selectedId;
    }

    @Override
    protected void populate(ProjectConfig project) {
        final DefaultMutableTreeNode rootNode = getRootNode();
        // Form components appear only when a screen ID was given and a non-empty list is found.
        // For example, a null selectedId skips straight to the file sets.
        if (selectedId != null) {
            List<BeanConfig> configs = getConfigs(project);
            if (configs != null && !configs.isEmpty()) {
                addChildNodes(addGroupNode("{Form components in current screen:b}", rootNode), configs);
            }
        }
        TextTreeNode fileSetNode = addGroupNode("File sets", rootNode);
        for (FileSet fileSet : project.getFileSettings().getFileSets()) {
            addItemNode(fileSet, fileSetNode);
        }
        TextTreeNode componentsNode = addGroupNode("Installation components", rootNode);
        for (TreeItem item : project.getFileSettings().getComponents()) {
            addComponentNode(item, componentsNode);
        }
        TextTreeNode launchersNode = addGroupNode("Launchers", rootNode);
        for (LauncherConfig launcherConfig : project.getLauncherSettings().getItems()) {
            addItemNode(launcherConfig, launchersNode);
        }
        // This group appears only when the installer has an installation type screen. The types
        // are read from that screen's instantiated bean, and each is wrapped in an
        // InstallationTypeItem.
        BeanConfig installationTypeScreenConfig = project.getInstallerGuiConfig().findBeanConfig(InstallationTypeScreen.class);
        if (installationTypeScreenConfig != null) {
            InstallationTypeScreen typeScreen = (InstallationTypeScreen) installationTypeScreenConfig.getOrInstantiateBean();
            TextTreeNode installationTypesNode = addGroupNode("Installation types", rootNode);
            for (InstallationTypeConfig typeConfig : typeScreen.getInstallationTypeConfigs()) {
                addItemNode(new InstallationTypeItem(typeConfig), installationTypesNode);
            }
        }
        TextTreeNode todo = addGroupNode("Applications, Screens & Actions", rootNode);
        addConfigs(todo, project.getInstallerGuiConfig().getApplications(), true);
    }

    private List<BeanConfig> getConfigs(ProjectConfig project) {
        // Prefers the list passed to setSource. A null or cleared reference falls back to the
        // screen with selectedId. An unknown ID yields null, which populate treats like an empty
        // list.
        List<BeanConfig> configs = configsRef != null ? configsRef.get() : null;
        if (configs != null) {
            return configs;
        } else {
            BeanScreenConfig config = (BeanScreenConfig) project.getInstallerGuiConfig().findConfigById(selectedId);
            if (config != null) {
                return config.getFormComponentConfigs();
            } else {
                return null;
            }
        }
    }

    private void addComponentNode(TreeItem item, TextTreeNode parent) {
        // Recursive walk: Component2 entries become selectable item nodes, and Folder entries
        // become group nodes named after the folder. Any other TreeItem type is skipped.
        if (item instanceof Component2) {
            addItemNode((RootedConfig) item, parent);
        } else if (item instanceof Folder) {
            Folder folder = (Folder) item;
            TextTreeNode childParent = addGroupNode(folder.getConfiguredName(false), parent);
            for (TreeItem child : folder.getChildren()) {
                addComponentNode(child, childParent);
            }
        }
    }
}
