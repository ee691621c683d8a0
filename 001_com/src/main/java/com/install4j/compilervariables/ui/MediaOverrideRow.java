/*
 * One row of the media overrides table, pairing one media file with the compiler variable being
 * edited. The row starts from the override stored in that media file under the variable's name. It
 * displays the file's configured name and uses the variable's value for that media id as the
 * default. Changes to the override are written back to the media file, and value edits are
 * recorded through the table's change recorder.
 */
package com.install4j.compilervariables.ui;

import com.welneria.internal.gui.property.OverridableProperty;
import com.welneria.internal.gui.property.PropertyColumn;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.variables.CompilerVariable;

import java.util.Objects;

public class MediaOverrideRow extends OverridableProperty {
    private final MediaInstallerConfig config;
    private final CompilerVariable variable;
    private MediaOverrideTable table;

    public MediaOverrideRow(MediaInstallerConfig config, CompilerVariable variable, MediaOverrideTable table) {
        // The initial override is looked up by variable name in this media file's override set.
        super(config.getVariableOverrides().getOverride(variable.getName()), table);
        this.config = config;
        this.variable = variable;
        this.table = table;
    }

    @Override
    protected String getDisplayName() {
        return config.getConfiguredName(false);
    }

    @Override
    protected String getDefaultValue() {
        return variable.getValueForMedia(config.getId());
    }

    @Override
    protected void onOverrideChanged() {
        // Stores the new override under the variable's current name in the media file's overrides.
        config.getVariableOverrides().setOverride(variable.getName(), getOverrideValue());
    }

    @Override
    protected void onValueChanged(String oldValue, String newValue) {
        // Records the cell's old and new value under the VALUE column so the edit can be undone.
        table.getEditors().recordCellEdit(this, PropertyColumn.VALUE.getColumnSpec(), oldValue, newValue);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaOverrideRow that = (MediaOverrideRow) o;
        // Rows count as equal when they refer to the same media file; the variable and table are
        // not compared.
        return Objects.equals(config, that.config);
    }
}
