/*
 * Fills a combo box with configuration items from the current project and from each enabled,
 * resolved merged project. setFilterText rebuilds the list in a fixed order: it clears the items,
 * adds a leading null placeholder, then calls the subclass's populateItems once for the main
 * project and once for each qualifying merged project. Subclasses call addEntry for each item they
 * show, and addEntry selects the entry whose key equals the passed text. The renderer shows styled
 * text in the open list and plain text in the closed box, with an icon from getItemIcon.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.EnhancedComboBox;
import com.welneria.internal.gui.StyledLabelUtil;
import com.install4j.config.ConfigItem;
import com.install4j.config.ProjectConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.ui.MainFrame;
import com.jidesoft.list.StyledListCellRenderer;
import com.jidesoft.swing.StyledLabelBuilder;

import java.io.IOException;

import javax.swing.Icon;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigItemComboBox extends EnhancedComboBox<ConfigItemEntry> {
    /**
     * Holds the key last passed to setFilterText; it starts empty, so no entry is preselected
     * before the first rebuild.
     */
    private String filterText = "";
    private MainFrame project;

    protected ConfigItemComboBox(MainFrame project) {
        this.project = project;
        setRenderer(new StyledListCellRenderer() {
            @Override
            protected void customizeStyledLabel(JList list, Object value, int index, boolean selected, boolean hasFocus) {
                super.customizeStyledLabel(list, value, index, selected, hasFocus);
                // The null placeholder that setFilterText always adds first is drawn as a prompt
                // instead of a blank row.
                if (value == null) {
                    setText("[Select one]");
                } else if (value instanceof ConfigItemEntry) {
                    ConfigItemEntry configItemEntry = (ConfigItemEntry)value;
                    // The renderer is reused for every cell, so style ranges left from the
                    // previous cell must be cleared first.
                    clearStyleRanges();
                    String text = value.toString();
                    // the closed combo box shows plain text without style markup
                    if (index < 0) {
                        setText(StyledLabelUtil.stripStyles(text));
                    } else {
                        StyledLabelBuilder.setStyledText(this, text);
                    }

                    setIcon(getItemIcon(configItemEntry));
                }
            }
        });
    }

    /**
     * No icon by default; subclasses override this to give every entry an icon.
     */
    protected Icon getItemIcon(ConfigItemEntry value) {
        return null;
    }

    /**
     * configFilter is null for the main project and the merged project otherwise; pass it on to
     * addEntry so keys get the merged project's prefix.
     */
    protected abstract void populateItems(String filterText, ProjectConfig projectFor, @Nullable MergedProject configFilter);

    public ConfigItemEntry getSelectedEntry() {
        return (ConfigItemEntry) getSelectedItem();
    }

    @NotNull
    public String getSelectedKey() {
        ConfigItemEntry selectedEntry = getSelectedEntry();
        // Returns an empty string, never null, when nothing or the placeholder is selected.
        return selectedEntry != null ? selectedEntry.getItemKey() : "";
    }

    public String getFilterText() {
        return filterText;
    }

    public void setFilterText(String filterText) {
        this.filterText = filterText;
        // The selection is reset before the placeholder is added, so nothing from the old list
        // stays selected unless addEntry later matches its key.
        removeAllItems();
        setSelectedItem(null);
        addItem(null);

        ProjectConfig projectConfig = project.getProject2();
        populateItems(filterText, projectConfig, null);
        for (MergedProject cf : projectConfig.getApplicationSettings().getMergedProjects().getMergedProjects()) {
            // Disabled merged projects and ones that are not resolved add no items.
            if (cf.getEnabled() && cf.isResolved()) {
                try {
                    ProjectConfig projectFor = projectConfig.getProjectFor(cf);
                    populateItems(filterText, projectFor, cf);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    protected void addEntry(ConfigItem configItem, @Nullable MergedProject configFilter, String filterText) {
        ConfigItemEntry entry = new ConfigItemEntry(configItem, configFilter);
        addItem(entry);
        // For example, the key "abc" selects the main-project item with id abc, and "m1:abc"
        // selects the one merged from m1; if several entries match, the last one added wins.
        if (filterText.equals(entry.getItemKey())) {
            setSelectedItem(entry);
        }
    }
}
