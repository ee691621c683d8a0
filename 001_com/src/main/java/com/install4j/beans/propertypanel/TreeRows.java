/*
 * Static helpers over the expandable rows of a bean config tree: null-safe child lists, the
 * removable add-on test, an ancestry test, and a count of the editable rows of one config type.
 * The count follows link rows into their targets and descends through groups.
 */
package com.install4j.beans.propertypanel;

import com.install4j.config.InstallerType;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.editor.application.ScreenTreeBuilder;
import com.jidesoft.grid.ExpandableRow;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class TreeRows {

    private TreeRows() {
    }

    public static List<PropertyRow> getChildNodes(ExpandableRow expandableRow) {
        // A row without a child list gives an empty list instead of null.
        return Objects.requireNonNullElse(expandableRow.getChildren(), Collections.emptyList());
    }

    /**
     * True only for an application config, other than the install one, in a project whose
     * installer type is ADD_ON; the config's root must be a ProjectConfig.
     */
    public static boolean isRemovableAddOn(BeanConfig beanConfig) {
        return ((ProjectConfig) beanConfig.getRoot()).getInstallerGuiConfig().getInstallerType() == InstallerType.ADD_ON && beanConfig instanceof ApplicationConfig &&
               BeanMode.fromId(beanConfig.getId()) != BeanMode.INSTALL;
    }

    /**
     * Walks up the parent chain starting at the second argument. Returns true when the first
     * argument is that row itself or one of its parents.
     */
    public static boolean isAncestorOf(ExpandableRow ancestor, ExpandableRow descendant) {
        ExpandableRow node = descendant;
        while (node != null) {
            if (node == ancestor) {
                return true;
            }
            node = (ExpandableRow) node.getParent();
        }
        return false;
    }

    /**
     * A null row counts 0; a link counts its target; a non-group config of the wanted type counts
     * 1, or 0 when read-only, without looking further; everything else sums its children. A group
     * holding two editable matching rows and one read-only one counts 2.
     */
    public static int countEntries(PropertyRow propertyRow, ConfigType configType) {
        if (propertyRow == null)
            return 0;
        BeanConfig beanConfig = propertyRow.getProperty();
        if (beanConfig instanceof LinkConfig) {
            // The target's row is built anew under this row on every call before it is counted.
            final PropertyRow root = ScreenTreeBuilder.buildRow(((LinkConfig) beanConfig).getTarget(), propertyRow);
            return countEntries(root, configType);
        } else if (!(beanConfig instanceof ActionItem)) {
            if (beanConfig.getConfigType() == configType) {
                if (propertyRow.isReadOnly()) {
                    return 0;
                } else {
                    return 1;
                }
            }
        }
        int sum = 0;
        for (PropertyRow child : getChildNodes(propertyRow)) {
            final int subCount = countEntries(child, configType);
            sum += subCount;
        }
        return sum;
    }
}
