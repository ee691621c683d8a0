/*
 * Base tree model that subclasses fill from a data object. rebuild clears a fixed root with empty
 * text, calls populate unless the data is null, and then reports a structure change. Helper
 * methods add config nodes and text group nodes. addConfigs lays out applications with their
 * startup-screen actions, screens, action items and actions, and can split a form screen's
 * children into a form components group and an actions group. InstallationTypeItem presents an
 * installation type as a ComponentConfig so it can appear as a config node.
 */
package com.install4j.gui.tree;

import com.melmedor.config.RootedConfig;
import com.install4j.api.screens.FormPanelContainer;
import com.install4j.config.ComponentConfig;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public abstract class ConfigTreeModel<D> extends DefaultTreeModel {
    public ConfigTreeModel() {
        super(new TextTreeNode(""));
    }

    protected abstract void populate(D data);

    /**
     * The root stays the same object across rebuilds and only its children are replaced, which is
     * why restoring saved paths matches children and not the root.
     */
    public void rebuild(D data) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) getRoot();
        root.removeAllChildren();
        if (data != null) {
            populate(data);
        }
        // This is fired even for null data, so listeners see the emptied tree.
        nodeStructureChanged(root);
    }

    public DefaultMutableTreeNode getRootNode() {
        return (DefaultMutableTreeNode) getRoot();
    }

    protected ConfigObjectNode addItemNode(RootedConfig config, DefaultMutableTreeNode parentNode) {
        ConfigObjectNode node = new ConfigObjectNode(config);
        parentNode.add(node);
        return node;
    }

    protected TextTreeNode addGroupNode(String displayName, DefaultMutableTreeNode parentNode) {
        TextTreeNode node = new TextTreeNode(displayName);
        parentNode.add(node);
        return node;
    }

    /**
     * Each application gets its own node. Its startup screen is added, without form components,
     * only when that screen has actions, and the application's child beans follow.
     */
    protected void addConfigs(DefaultMutableTreeNode parentNode, List<ApplicationConfig> configs, boolean includeFormComponents) {
        for (ApplicationConfig config : configs) {
            ConfigObjectNode appNode = addItemNode(config, parentNode);
            BeanScreenConfig screenConfig = config.getStartupScreen();
            if (!screenConfig.getActions().isEmpty()) {
                addComponent(screenConfig, appNode, false);
            }
            addChildren(appNode, config.getChildConfigs(), includeFormComponents);
        }
    }

    private void addChildren(ConfigObjectNode parentNode, List<BeanConfig> beans, boolean includeFormComponents) {
        for (BeanConfig bean : beans) {
            // ActionItem is tested before ActionConfig, so a bean that matches both is nested as a
            // group with its own children. Any other bean type throws IllegalStateException.
            switch (bean) {
                case BeanScreenConfig screenConfig -> addComponent(screenConfig, parentNode, includeFormComponents);
                case ActionItem actionItem -> addChildren(addItemNode(actionItem, parentNode), actionItem.getBeanConfigs(), includeFormComponents);
                case ActionConfig actionConfig -> addItemNode(actionConfig, parentNode);
                default -> throw new IllegalStateException(bean.toString());
            }
        }
    }

    /**
     * Adds the screen node and then its actions. The bean is looked up or instantiated only when
     * form components are requested. For a FormPanelContainer with form components, the components
     * go under a "Form components" group.
     */
    private void addComponent(BeanScreenConfig bean, ConfigObjectNode parentNode, boolean includeFormComponents) {
        ConfigObjectNode beanNode = addItemNode(bean, parentNode);

        DefaultMutableTreeNode childNode = beanNode;
        if (includeFormComponents && bean.getOrInstantiateBean() instanceof FormPanelContainer) {
            List components = bean.getFormComponentConfigs();
            if (!components.isEmpty()) {
                DefaultMutableTreeNode componentRoot = addGroupNode("Form components", beanNode);
                addChildNodes(componentRoot, components);
                // Actions get their own "Actions" group only when form components were grouped;
                // otherwise they hang directly under the screen node. An empty action list adds
                // nothing.
                if (!bean.getActions().isEmpty()) {
                    childNode = addGroupNode("Actions", beanNode);
                }
            }
        }
        addChildNodes(childNode, bean.getActions());
    }

    /**
     * Unlike addChildren, this accepts any bean type, recurses only into ActionItems and does no
     * form-component grouping.
     */
    protected void addChildNodes(DefaultMutableTreeNode parentNode, List<BeanConfig> beans) {
        for (BeanConfig bean : beans) {
            if (bean instanceof ActionItem) {
                ConfigObjectNode actionItemNode = addItemNode((ActionItem) bean, parentNode);
                addChildNodes(actionItemNode, ((ActionItem) bean).getBeanConfigs());
            } else {
                addItemNode(bean, parentNode);
            }
        }
    }

    public static class InstallationTypeItem extends ComponentConfig {
        private InstallationTypeConfig installationType;

        public InstallationTypeItem(InstallationTypeConfig installationType) {
            // The installation type's ID becomes this config's ID, and its name is stored through
            // setBeanId.
            super(null, null, installationType.getId());
            this.installationType = installationType;
            setBeanId(installationType.getName());
        }

        public InstallationTypeConfig getInstallationType() {
            return installationType;
        }
    }
}
