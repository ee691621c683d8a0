package com.install4j.editor.application;

import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.beans.groups.ScreenGroup;
import com.jidesoft.grid.ExpandableRow;
import com.jidesoft.grid.TreeTableModel;

import org.jetbrains.annotations.Nullable;

/**
 * Builds the rows of the screens and actions tree. An application row holds its startup node
 * first (read-only, it cannot be moved or removed), then its screens, screen groups and links;
 * a screen row holds its actions, action groups and links. Links (ActionConfig) have no rows
 * below them.
 */
public final class ScreenTreeBuilder {

    private ScreenTreeBuilder() {
    }

    public static void populateApplication(PropertyRow applicationRow, ApplicationConfig application) {
        populateApplicationWithModifier(applicationRow, application, null);
    }

    /**
     * The modifier is applied to every bean below the application.
     */
    public static void populateApplicationWithModifier(PropertyRow applicationRow, ApplicationConfig application, @Nullable PropertyModifier modifier) {
        BeanScreenConfig startupScreen = application.getStartupScreen();
        if (modifier != null) {
            modifier.modify(startupScreen);
        }
        PropertyRow startupRow = new PropertyRow(startupScreen, true, false);
        applicationRow.addChild(startupRow);
        addScreenNodes(startupRow, startupScreen, modifier);
        for (BeanConfig config : application.getChildConfigs()) {
            addConfigNode(applicationRow, config, modifier);
        }
    }

    /**
     * Adds the row of a screen, screen group or link below an application or screen group.
     */
    public static PropertyRow addConfigNode(@Nullable PropertyRow parentRow, BeanConfig config, @Nullable PropertyModifier modifier) {
        PropertyRow row = newRow(parentRow, config, modifier);
        if (config instanceof BeanScreenConfig) {
            addScreenNodes(row, (BeanScreenConfig) config, modifier);
        } else if (config instanceof ActionItem) {
            for (BeanConfig child : ((ActionItem<?>) config).getBeanConfigs()) {
                addConfigNode(row, child, modifier);
            }
        }
        return row;
    }

    /**
     * Adds the rows of the actions of a screen below its row.
     */
    public static void addScreenNodes(PropertyRow screenRow, BeanScreenConfig screen, @Nullable PropertyModifier modifier) {
        for (BeanConfig action : screen.getActions()) {
            createNode(screenRow, action, modifier);
        }
    }

    /**
     * Adds the row of an action, action group or link below a screen or action group.
     */
    public static PropertyRow createNode(@Nullable PropertyRow parentRow, BeanConfig config, @Nullable PropertyModifier modifier) {
        PropertyRow row = newRow(parentRow, config, modifier);
        if (config instanceof ActionItem) {
            for (BeanConfig child : ((ActionItem<?>) config).getBeanConfigs()) {
                createNode(row, child, modifier);
            }
        }
        return row;
    }

    /**
     * The row of an action or action group, below the parent row or without a parent.
     */
    public static PropertyRow attachNode(@Nullable PropertyRow parentRow, BeanConfig config) {
        return createNode(parentRow, config, null);
    }

    private static PropertyRow newRow(@Nullable PropertyRow parentRow, BeanConfig config, @Nullable PropertyModifier modifier) {
        if (modifier != null) {
            modifier.modify(config);
        }
        PropertyRow row = new PropertyRow(config);
        if (parentRow != null) {
            parentRow.addChild(row);
        }
        return row;
    }

    /**
     * A detached row tree for the target of a link, read-only like the link row. Null for a link
     * without target.
     */
    @Nullable
    public static PropertyRow buildRow(@Nullable BeanConfig target, PropertyRow linkRow) {
        if (target == null) {
            return null;
        }
        PropertyRow row = new PropertyRow(target, linkRow.isReadOnly(), linkRow.isDisabled());
        if (target instanceof BeanScreenConfig) {
            addScreenNodes(row, (BeanScreenConfig) target, null);
        } else if (target instanceof ActionItem) {
            boolean screenGroup = target.getOrInstantiateBean() instanceof ScreenGroup;
            for (BeanConfig child : ((ActionItem<?>) target).getBeanConfigs()) {
                if (screenGroup) {
                    addConfigNode(row, child, null);
                } else {
                    createNode(row, child, null);
                }
            }
        }
        return row;
    }

    public static int countScreens(PropertyRow row) {
        return TreeRows.countEntries(row, ConfigType.SCREEN);
    }

    public static int countActions(PropertyRow row) {
        return TreeRows.countEntries(row, ConfigType.ACTION);
    }

    @Nullable
    public static PropertyRow findNodeById(String id, TreeTableModel<?> model) {
        if (id == null) {
            return null;
        }
        for (Object row : model.getRows(true)) {
            if (row instanceof PropertyRow && id.equals(((PropertyRow) row).getProperty().getId())) {
                return (PropertyRow) row;
            }
        }
        return null;
    }

    /**
     * True if a link to the element of the target row below the parent row would contain itself:
     * the parent row is that element, lies inside it, or is a link to it.
     */
    public static boolean containsLinkTo(PropertyRow targetRow, @Nullable ExpandableRow parentRow) {
        return isWithin(parentRow, targetRow.getProperty());
    }

    /**
     * True if the config is a link that would be broken at this position: it has no target, or it
     * would lie inside its own target.
     */
    public static boolean isBrokenLink(BeanConfig config, PropertyRow insertRow) {
        if (!(config instanceof LinkConfig)) {
            return false;
        }
        BeanConfig target = ((LinkConfig) config).getTarget();
        return target == null || isWithin(insertRow, target);
    }

    private static boolean isWithin(@Nullable ExpandableRow row, BeanConfig element) {
        for (ExpandableRow current = row; current != null; current = (ExpandableRow) current.getParent()) {
            if (current instanceof PropertyRow) {
                BeanConfig config = ((PropertyRow) current).getProperty();
                if (config == element || config instanceof LinkConfig && ((LinkConfig) config).getTarget() == element) {
                    return true;
                }
            }
        }
        return false;
    }
}
