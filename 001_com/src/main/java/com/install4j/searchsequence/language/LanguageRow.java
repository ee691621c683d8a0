/*
 * Adapts one Language to a table row keyed by LanguageColumn. Reads return the language info for
 * the name column and the custom file for the other column. The only write, to the file column,
 * updates the Language, records an undo cell edit and marks the editor modified. The editor
 * reference gives the row access to that recorder.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.b.settings.Language;

import java.util.Objects;

public class LanguageRow extends EnumColumnRow<LanguageColumn> {
    private Language language;
    private AdditionalLanguagesEditor editor;

    public LanguageRow(Language language, AdditionalLanguagesEditor editor) {
        this.language = language;
        this.editor = editor;
    }

    public Language getLanguage() {
        return language;
    }

    protected Object readValue(LanguageColumn col) {
        Object value;
        switch (col) {
            case LANGUAGE_NAME:
                // Returns the LanguageInfo object itself rather than a string;
                // LanguageTableRenderer turns it into styled text.
                value = language.getLanguageInfo();
                break;
            case CUSTOM_LOCALIZATION_FILE:
                value = language.getCustomLocalizationFile(false);
                break;
            default:
                throw new MatchException(null, null);
        }

        return value;

    }

    protected void writeValue(Object value, LanguageColumn col) {
        switch (col) {
            case CUSTOM_LOCALIZATION_FILE: {
                String orgValue = language.getCustomLocalizationFile(false);
                String newValue = (String) value;
                // Equal values are ignored, so committing the same path again adds no undo step
                // and does not mark anything modified; orgValue must be non-null for this call.
                if (!orgValue.equals(newValue)) {
                    language.setCustomLocalizationFile(newValue);
                    // Recorded after the Language has changed, with both old and new strings so
                    // the step can be reversed.
                    editor.getRecorder().recordCellEdit(this, LanguageColumn.CUSTOM_LOCALIZATION_FILE.getColumnSpec(), orgValue, newValue);
                    editor.modified();
                }
                break;
            }
            default:
                // Only the file column is writable; a write to the name column throws.
                throw new RuntimeException(col.toString());
        }
    }

    @Override
    protected Class<LanguageColumn> getColumnClass() {
        return LanguageColumn.class;
    }

    @Override
    public boolean isEquivalentForRefresh(EnumColumnRow other) {
        // Rows match for refresh when their Language objects are equal by Objects.equals, which
        // also treats two null languages as equal.
        return Objects.equals(language, ((LanguageRow) other).language);
    }

    @Override
    public int hashCode() {
        return language != null ? language.hashCode() : 0;
    }

    @Override
    protected void setValueAt(Object newValue, LanguageColumn columnEnum) {
        this.writeValue(newValue, columnEnum);
    }

    @Override
    protected Object getValueAt(LanguageColumn columnEnum) {
        return this.readValue(columnEnum);
    }
}
