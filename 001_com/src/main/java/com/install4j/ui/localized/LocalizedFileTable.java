/*
 * Table of file paths for each configured language other than the principal one, embedded in
 * LocalizedExternalFileDialog. setLocalizedFiles builds one row per such language from a map.
 * getLocalizedFiles ends any active edit and returns only rows that have a file, keyed by language
 * id. Rows cannot be added, removed or reordered. The file column's editors come from the dialog,
 * and column selection is held on that column.
 */
package com.install4j.ui.localized;

import com.welneria.internal.gui.ValidatedEditor;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.DataTablePanel;
import com.melmedor.b.settings.Language;
import com.install4j.api.beans.ExternalFile;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.FileStateCellRenderer;
import com.jidesoft.grid.EditorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class LocalizedFileTable extends DataTablePanel<LocalizedFileRow> implements ValidatedEditor.Validator {
    /**
     * Shared marker, set on the file column's spec and checked by isLocalizedFileColumn to find
     * that column.
     */
    public final static EditorContext localizedFileContext = new EditorContext("localizedFile");

    private LocalizedExternalFileDialog dialog;

    public LocalizedFileTable(LocalizedExternalFileDialog dialog) {
        // initSelector runs only after dialog is assigned; isAutoInitSelector returns false, which
        // leaves selector setup to this explicit call.
        super(null);
        this.dialog = dialog;
        initSelector();
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return LocalizedFileColumn.values();
    }

    @Override
    public boolean validate(ValidatedEditor component, String displayName, Object value) {
        // Every value is accepted here; a blank path is handled by the row, which drops its file.
        return true;
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected boolean isAddButtons() {
        return false;
    }

    @Override
    protected boolean isAddSupported() {
        return false;
    }

    @Override
    protected boolean isRemoveSupported() {
        return false;
    }

    @Override
    protected boolean isReorderSupported() {
        return false;
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();

        // this prevents that the selection is moved to the language column
        getTable().getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            // Index 1 is the file column. A selection landing on column 0 is moved back, and the
            // nested event this fires finds column 1 and does nothing.
            if (getTable().getSelectedColumn() != 1) {
                getTable().getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            }
        });

    }

    @Override
    protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
        if (isLocalizedFileColumn(columnSpec)) {
            // The dialog builds each cell editor, so cells get the same TEXT, HTML or file chooser
            // behavior as the principal field, with this table as their containing table.
            return dialog.createEditor(this, getTable(), createEditorTextField());
        }
        return super.getCellEditor(columnSpec);
    }


    @Override
    protected TableCellRenderer getCellRenderer(ColumnSpec columnSpec) {
        if (isLocalizedFileColumn(columnSpec)) {
            return new FileStateCellRenderer(getParentFrame());
        }
        return super.getCellRenderer(columnSpec);
    }

    private boolean isLocalizedFileColumn(ColumnSpec columnSpec) {
        return columnSpec.getValueClass() == String.class &&
                localizedFileContext.equals(columnSpec.getEditorContext());
    }

    public void setLocalizedFiles(Map<String, ExternalFile> files) {
        // Rows follow the project's languages, not the map, so a language without a file still
        // gets a row and map entries for unconfigured languages are not shown.
        List<Language> languages = getParentFrame().getProject2().getApplicationSettings().getLanguageSettings().getLanguages();
        List<LocalizedFileRow> rows = new ArrayList<>();
        String principalLanguageId = dialog.getPrincipalLanguageId();
        for (Language language : languages) {
            // The principal language is skipped because the dialog edits it in its own field.
            if (!language.getId().equals(principalLanguageId)) {
                rows.add(new LocalizedFileRow(language, files.get(language.getId()), this));
            }
        }

        setElements(rows);
    }

    public Map<String, ExternalFile> getLocalizedFiles() {
        // Commits an edit in progress first; otherwise text typed into an open cell would be
        // missing from the result.
        stopCellEditing();
        List<LocalizedFileRow> elements = getElements();
        Map<String, ExternalFile> files = new HashMap<>(elements.size());
        for (LocalizedFileRow element : elements) {
            ExternalFile localizedFile = element.getLocalizedFile();
            // Rows whose path was cleared or never set are left out, so the returned map holds no
            // null values.
            if (localizedFile != null) {
                files.put(element.getLanguage().getId(), localizedFile);
            }
        }
        return files;
    }

    private MainFrame getParentFrame() {
        return dialog.getFrame();
    }
}
