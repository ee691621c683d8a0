/*
 * Defines the two columns of the localized file table: a language column drawn by a language
 * renderer, and an editable, sortable file path column.
 */
package com.install4j.ui.localized;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.install4j.searchsequence.language.LanguageTableRenderer;

public enum LocalizedFileColumn implements ColumnSpecProvider {

    LANGUAGE_NAME(new ColumnSpec()
            .setLabel("Language")
            .setPreferredWidth(100)
            .setRendererClass(LanguageTableRenderer.class)),
    LOCALIZED_FILE(new ColumnSpec()
            .setLabel("Localized file")
            .setPreferredWidth(400)
            .setValueClass(String.class)
            .setEditorContext(LocalizedFileTable.localizedFileContext)
            .setSortable(true)),
    ;
    private final ColumnSpec columnSpec;

    LocalizedFileColumn(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
