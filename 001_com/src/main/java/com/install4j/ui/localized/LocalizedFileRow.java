/*
 * Holds one non-principal language and its optional file for the localized file table. The
 * language column shows the language info, and the file column shows the path or an empty string.
 * An edit to the file column replaces the file, and calls table.modified only when the trimmed
 * path actually changes.
 */
package com.install4j.ui.localized;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.melmedor.b.settings.Language;
import com.install4j.api.beans.ExternalFile;

public class LocalizedFileRow extends EnumColumnRow {
    private Language language;
    private ExternalFile localizedFile;
    private LocalizedFileTable table;

    public LocalizedFileRow(Language language, ExternalFile localizedFile, LocalizedFileTable table) {
        this.language = language;
        this.localizedFile = localizedFile;
        this.table = table;
    }

    public Language getLanguage() {
        return language;
    }

    public ExternalFile getLocalizedFile() {
        return localizedFile;
    }


    protected Object getValueForColumn(LocalizedFileColumn column) {
        switch (column) {
            case LANGUAGE_NAME: return language.getLanguageInfo();

            case LOCALIZED_FILE: return localizedFile == null ? "" : localizedFile.getPath();
        }
        throw new MatchException(null, null);
    }

    protected void setValueForColumn(Object value, LocalizedFileColumn column) {
        switch (column) {
            case LOCALIZED_FILE: {
                // Only the file column is editable, and the cast expects the editor to hand over a
                // String.
                String newPath = ((String)value).trim();
                // Clearing the path drops the file so getLocalizedFiles omits this language;
                // clearing a cell that is already empty reports nothing.
                if (newPath.isEmpty()) {
                    if (localizedFile != null) {
                        localizedFile = null;
                        table.modified();
                    }
                } else {
                    // Example: a stored a.txt edited to " a.txt " trims to a.txt and is ignored,
                    // while b.txt creates a new ExternalFile and reports a change.
                    if (localizedFile == null || !newPath.equals(localizedFile.getPath())) {
                        localizedFile = new ExternalFile(newPath);
                        table.modified();
                    }
                }
                return;
            }

            default:
                // Any other column, such as the language name, is read-only and rejected with the
                // column name as the message.
                throw new RuntimeException(column.toString());
        }
    }

    @Override
    protected Class<LocalizedFileColumn> getColumnClass() {
        return LocalizedFileColumn.class;
    }

    @Override
    protected void setValueAt(Object value, Enum column) {
        setValueForColumn(value, (LocalizedFileColumn) column);
    }

    @Override
    protected Object getValueAt(Enum column) {
        return getValueForColumn((LocalizedFileColumn) column);
    }
}
