/*
 * Builds PropertyRow trees from beans. Each bean gets a row, and each group (ActionItem) gets
 * child rows for its nested beans, recursively, with an optional modifier applied to every bean.
 */
package com.install4j.gui.beantree;

import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class RowTreeBuilder {
    private RowTreeBuilder() {
    }

    public static void addBeanRow(PropertyRow row, BeanConfig beanConfig, @Nullable PropertyModifier modifier) {
        // Passes a null result list, so this overload needs a non-null parent row.
        addBeanRowTo(row, beanConfig, null, modifier);
    }

    public static void addBeanRow(PropertyRow row, BeanConfig beanConfig, List<PropertyRow> result) {
        addBeanRowTo(row, beanConfig, result, null);
    }

    // Adds the new row below the given parent row, or to the result list when there is no parent.
    public static void addBeanRowTo(PropertyRow row, BeanConfig bc, List<PropertyRow> result, @Nullable PropertyModifier modifier) {
        if (modifier != null) {
            // The modifier changes the bean before its row is made and is passed on to the
            // children.
            modifier.modify(bc);
        }
        PropertyRow newRow = new PropertyRow(bc);
        if (row != null) {
            row.addChild(newRow);
        } else {
            result.add(newRow);
        }
        if (bc instanceof ActionItem) {
            List<BeanConfig> beanConfigs = ( (ActionItem)bc ).getBeanConfigs();
            for (BeanConfig beanConfig : beanConfigs) {
                // Children always go under newRow, so result receives only the top row; for
                // example, group G with A and B adds G to result, and A and B under G.
                addBeanRow(newRow, beanConfig, modifier);
            }
        }
    }
}
