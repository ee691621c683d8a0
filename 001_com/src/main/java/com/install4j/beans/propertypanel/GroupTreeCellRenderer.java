/*
 * Tree cell renderer for groups. It draws the shared group icon for every bean, and for rows at
 * level 0 or deeper it appends how many entries the group holds, labelled with the group's config
 * type.
 */
package com.install4j.beans.propertypanel;

import com.install4j.Dialogs;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.runtime.beans.common.BeanIconHolder;
import com.jidesoft.swing.StyledLabelBuilder;

public class GroupTreeCellRenderer extends ConfigItemRenderer {
    /**
     * Loaded once for the class and shared by all renderer instances.
     */
    public static final BeanIconHolder GROUP_ICON = Dialogs.loadBeanIconHolder("group.svg");

    public GroupTreeCellRenderer(boolean selected, ShowIdsOption showIdsOption) {
        super(selected, showIdsOption);
    }

    @Override
    public BeanIconHolder iconFor(Object bean, BeanConfig instance) {
        return GROUP_ICON;
    }

    @Override
    protected void addExtraLabel(StyledLabelBuilder builder, PropertyRow row, int level) {
        // Rows at level -1 get no count, and neither do groups that count zero entries.
        if (level > -1) {
            ConfigType configType = ((ActionItem) row.getProperty()).getConfigType();
            int entryCount = TreeRows.countEntries(row, configType);
            if (entryCount > 0) {
                StringBuilder sb = new StringBuilder();
                sb.append(" (");
                sb.append(entryCount);
                sb.append(" ");
                // Plural label for more than one entry, e.g. 3 entries give " (3 " plus the plural
                // label plus ")"; a single entry uses the singular label.
                sb.append(configType.getLabel(entryCount > 1));
                sb.append(")");
                builder.add(sb.toString(), 1);
            }
        }
    }
}
