/*
 * Defines the two table columns of the additional-languages editor, each carrying a ColumnSpec
 * built once per constant.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

public enum LanguageColumn implements ColumnSpecProvider {

    /**
     * No value class or editor context is set here, so the editor's isI18nColumn check fails and
     * the default editor and renderer apply.
     */
    LANGUAGE_NAME(new ColumnSpec().setLabel("Language").setPreferredWidth(100).setRendererClass(LanguageTableRenderer.class)),
    /**
     * Only this column has String values and the I18N_CONTEXT tag, which makes the editor attach
     * its file cell editor and file-state renderer.
     */
    CUSTOM_LOCALIZATION_FILE(new ColumnSpec().setLabel("Custom localization file").setPreferredWidth(400).setValueClass(String.class).setEditorContext(AdditionalLanguagesEditor.I18N_CONTEXT).setSortable(true).setDescription("The message keys in the custom localization files for additional languages should be the same as in the one for the principal language.<p>If a key is missing, the key from the principal language is used.</p>"));

    private final ColumnSpec columnSpec;

    LanguageColumn(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }
}
