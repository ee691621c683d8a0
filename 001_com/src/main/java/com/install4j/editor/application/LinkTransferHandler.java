/*
 * Moves tree elements of a LinkActionsPanel by data transfer, accepting application, screen and
 * action flavors. Before export it counts the local links that would break, using the panel's
 * countLinks without removing any, and lets the user cancel through confirmBrokenLinks. On import
 * it refuses configs that ScreenTreeBuilder reports as broken links for the insert row. For each
 * created row it rebuilds the child nodes that match the config kind and then fires a row update.
 */
package com.install4j.editor.application;

import com.welneria.internal.gui.Answer;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.runtime.beans.groups.ActionGroup;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.ScreenGroup;
import com.jidesoft.grid.ExpandableRow;

import java.awt.datatransfer.DataFlavor;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class LinkTransferHandler extends ElementTransferHandler<LinkActionsPanel> {

    public LinkTransferHandler(LinkActionsPanel view) {
        super(view);
    }

    @Override
    protected DataFlavor[] getFlavors() {
        return new DataFlavor[]{
                ConfigType.APPLICATION.getDataFlavor(),
                ConfigType.SCREEN.getDataFlavor(),
                ConfigType.ACTION.getDataFlavor()
        };
    }

    @Override
    protected boolean canExport() {
        int[] selectedRows = view.getSelectedIndices();

        int linkCount = 0;
        for (int row : selectedRows) {
            PropertyRow propertyRow = (PropertyRow) view.getRowAt(row);
            linkCount += view.countLinks(propertyRow, false);
        }
        if (linkCount > 0 && view.confirmBrokenLinks(linkCount) == Answer.NO) {
            return false;
        }

        return super.canExport();
    }

    @Override
    protected PropertyRow createElement(BeanConfig config, ExpandableRow insertRow, @Nullable PropertyModifier newId) {
        if (insertRow instanceof PropertyRow && ScreenTreeBuilder.isBrokenLink(config, (PropertyRow) insertRow)) {
            return null;
        }
        PropertyRow row = super.createElement(config, insertRow, newId);
        if (row != null) {
            if (config instanceof ApplicationConfig) {
                ScreenTreeBuilder.populateApplicationWithModifier(row, (ApplicationConfig) config, newId);
            } else if (config instanceof BeanScreenConfig) {
                ScreenTreeBuilder.addScreenNodes(row, (BeanScreenConfig) config, newId);
            } else if (config instanceof ActionItem) {
                ActionItem actionConfig = (ActionItem) config;
                final Group group = (Group) config.getOrInstantiateBean();
                // Screen groups rebuild children with addConfigNode and action groups with
                // createNode; any other group kind gets no child nodes.
                if (group instanceof ScreenGroup) {
                    for (BeanConfig c : (List<BeanConfig>) actionConfig.getBeanConfigs()) {
                        ScreenTreeBuilder.addConfigNode(row, c, newId);
                    }
                } else if (group instanceof ActionGroup) {
                    for (BeanConfig c : (List<BeanConfig>) actionConfig.getBeanConfigs()) {
                        ScreenTreeBuilder.createNode(row, c, newId);
                    }
                }
            }
            // Refreshes the created row so it is redrawn once its children have been added.
            final int rowIndex = view.getTable().getRowIndex(row);
            view.getTableModel().fireTableRowsUpdated(rowIndex, rowIndex);
        }
        return row;
    }
}
