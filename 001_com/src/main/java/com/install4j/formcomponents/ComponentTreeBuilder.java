/*
 * Builds a tree of property rows from bean configs. Each bean gets a row, and action items get
 * child rows for their nested configs, built depth first in list order. An optional modifier runs
 * on every bean before its row is made.
 */
package com.install4j.formcomponents;

import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ComponentTreeBuilder {

    private ComponentTreeBuilder() {
    }

    public static void addRow(PropertyRow parent, BeanConfig bean, @Nullable final PropertyModifier customizeFunction) {
        addRow(parent, bean, null, customizeFunction);
    }

    public static void addRow(PropertyRow parent, BeanConfig bean, List<PropertyRow> rows) {
        addRow(parent, bean, rows, null);
    }

    /**
     * When parent is null the new row goes into rows, so rows must then be non-null. Nested calls
     * always pass a parent and never touch rows.
     */
    public static void addRow(PropertyRow parent, BeanConfig bean, List<PropertyRow> rows, @Nullable final PropertyModifier customizeFunction) {
        if (customizeFunction != null) {
            customizeFunction.modify(bean);
        }
        PropertyRow row = new PropertyRow(bean);
        if (parent != null) {
            parent.addChild(row);
        } else {
            rows.add(row);
        }
        if (bean instanceof ActionItem) {
            ActionItem containerBean = (ActionItem) bean;
            for (BeanConfig child : (List<BeanConfig>) containerBean.getBeanConfigs()) {
                addRow(row, child, customizeFunction);
            }
        }
    }

}
