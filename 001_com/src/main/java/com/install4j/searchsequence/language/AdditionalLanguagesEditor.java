/*
 * Shows the configuration's additional languages as a table with a name column and an editable
 * custom localization file column, and new rows are inserted in order of language name.
 * loadLanguages turns the settings' additional-language list into rows. saveLanguages writes the
 * rows back by clearing and refilling that same list, so table and settings match only after it
 * runs; doAdd and rowsRemoved both call it. Adding opens a reused selection dialog that hides the
 * project's language model and the languages already listed, then records each new row for undo
 * and marks the project modified.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.ValidatedEditor;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.melmedor.config.BundleCache.LanguageInfo;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.melmedor.undo.ActivatorProvider;
import com.melmedor.undo.TableEditorBase;
import com.melmedor.undo.ViewItemAction;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.EditorFactory;
import com.install4j.dialog.FileEditCellEditor;
import com.install4j.dialog.FileStateCellRenderer;
import com.install4j.searchsequence.LanguagesStep;
import com.jidesoft.grid.EditorContext;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AdditionalLanguagesEditor extends TableEditorBase<LanguageRow> implements ValidatedEditor.Validator {

    /**
     * Tag that LanguageColumn puts on the localization file column; isI18nColumn matches it to
     * choose the file editor and renderer.
     */
    public static final EditorContext I18N_CONTEXT = new EditorContext("i18nFile");
    private LanguagesStep project;
    /**
     * Created on the first doAdd and reused afterwards; its list is rebuilt before each showing.
     */
    private LanguageSelectionDialog selectionDialog;
    /**
     * Created in setupControls and handed to every file cell editor, so it is null until
     * setupControls has run.
     */
    private ResourceBundleFileChooser fileChooser;


    public AdditionalLanguagesEditor(LanguagesStep project) {
        super(null, project.getFrame());
        this.project = project;
        // Runs only after project is assigned, since activatorProvider and getOwner both read
        // project; isAutoInitSelector returns false, so this call is the one that sets up the
        // selector.
        initSelector();
    }

    @Override
    public ActivatorProvider activatorProvider() {
        return ViewItemAction.providerForViewSelectorItem(project, getOwner());
    }

    @Override
    public ColumnSpecProvider[] getColumnSpecsProviders() {
        return LanguageColumn.values();
    }

    @Override
    public boolean validate(ValidatedEditor table, String property, Object newValue) {
        return true;
    }

    public boolean hasNoRows() {
        return getTableModel().getRowCount() == 0;
    }

    @Override
    public void modified() {
        project.modified();
    }

    @Override
    public String getItemName(boolean plural) {
        return plural ? "languages" : "language";
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected boolean isReorderSupported() {
        return false;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        fileChooser = new ResourceBundleFileChooser(getOwner());
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        // only the localization file column can be selected
        getTable().getColumnModel().getSelectionModel().addListSelectionListener(e -> {
            // Index 1 is the second LanguageColumn value, the file column; resetting the interval
            // to 1..1 fires this listener again, but then the check passes and no further reset
            // happens.
            if (getTable().getSelectedColumn() != 1) {
                getTable().getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
            }
        });
    }

    @Override
    protected TableCellEditor getCellEditor(ColumnSpec columnSpec) {
        if (isI18nColumn(columnSpec)) {
            final MainFrame ownerFrame = getOwner();
            return new FileEditCellEditor(createEditorTextField(), this, getTable(), ownerFrame, fileChooser, ownerFrame, project, EditorFactory.EditorType.I18N);
        } else {
            return super.getCellEditor(columnSpec);
        }
    }

    @Override
    protected TableCellRenderer getCellRenderer(ColumnSpec columnSpec) {
        if (isI18nColumn(columnSpec)) {
            return new FileStateCellRenderer(getOwner());
        } else {
            return super.getCellRenderer(columnSpec);
        }
    }

    private boolean isI18nColumn(ColumnSpec columnSpec) {
        // Both tests must hold: String values and the I18N_CONTEXT tag, which in LanguageColumn
        // only CUSTOM_LOCALIZATION_FILE has.
        return columnSpec.getValueClass() == String.class && I18N_CONTEXT.equals(columnSpec.getEditorContext());
    }

    @Override
    public void doAdd() {
        if (selectionDialog == null) {
            selectionDialog = new LanguageSelectionDialog(getOwner());
        }
        // Excludes the project's language model plus each listed row's language, so the dialog
        // offers only languages not yet present; the capacity is only a size hint.
        List<LanguageInfo> excludedLanguages = new ArrayList<>(getTable().getRowCount());
        excludedLanguages.add(project.getLanguageModel());
        for (LanguageRow element : getElements()) {
            excludedLanguages.add(element.getLanguage().getLanguageInfo());
        }
        selectionDialog.excludeLanguages(excludedLanguages);

        selectionDialog.setVisible(true);

        // On cancel nothing is added; otherwise each selected language becomes a row with an empty
        // localization file and is recorded as its own undo step, and the settings list is
        // rewritten each time.
        if (!selectionDialog.isCanceled()) {
            for (LanguageInfo selectedLanguage : selectionDialog.getSelectedItems()) {
                LanguageRow languageRow = addLanguage(selectedLanguage, "");
                getRecorder().recordAdd(languageRow);
                modified();
                saveLanguages();
            }
        }
    }

    /**
     * Builds a Language on the current configuration from the info's id and inserts its row at the
     * sorted position; it neither records undo nor saves, which doAdd does afterwards.
     */
    public LanguageRow addLanguage(LanguageInfo languageInfo, String customLocalizationFile) {
        Language language = new Language(getOwner().getConfig(), languageInfo.getId());
        language.setCustomLocalizationFile(customLocalizationFile);
        LanguageRow languageRow = new LanguageRow(language, this);
        addTopLevelElement(languageRow, indexFor(language));
        return languageRow;
    }

    @Override
    protected void rowsRemoved(List<LanguageRow> removedElements) {
        super.rowsRemoved(removedElements);
        // Writes the shortened row list back so removed languages also leave the settings.
        saveLanguages();
    }

    // keeps the rows sorted by language name
    private int indexFor(Language language) {
        // Returns the index of the first row whose name sorts after the new one by
        // String.compareTo, so equal names go after existing rows; for rows A, C, D and new B it
        // returns 1, and if no row sorts later it returns the size, appending.
        List<LanguageRow> elements = getElements();
        ListIterator<LanguageRow> iterator = elements.listIterator();
        while (iterator.hasNext()) {
            LanguageRow next = iterator.next();
            if (next.getLanguage().getLanguageInfo().getName().compareTo(language.getLanguageInfo().getName()) > 0) {
                // After next(), previousIndex is the index of the row just read, so the new row is
                // placed before it.
                return iterator.previousIndex();
            }
        }
        return elements.size();
    }

    /**
     * Wraps each Language from the settings list in a row without sorting, so rows keep the list's
     * order.
     */
    public void loadLanguages(boolean loadFromMetaData) {
        List<Language> languages = getLanguageSettings().getAdditionalLanguages();
        List<LanguageRow> languageRows = new ArrayList<>();
        for (Language language : languages) {
            languageRows.add(new LanguageRow(language, this));
        }
        setElements(languageRows);
        if (!loadFromMetaData) {
            getTable().updateUI();
        }
    }

    public void saveLanguages() {
        // Ends any open cell edit first, so a value still being typed in the file cell reaches its
        // Language before the list is rebuilt.
        stopCellEditing();

        List<LanguageRow> languageRows = getElements();
        List<Language> additionalLanguages = getLanguageSettings().getAdditionalLanguages();
        // Clearing and refilling in row order leaves the settings list in the same order as the
        // table, with removed rows gone.
        additionalLanguages.clear();
        for (LanguageRow row : languageRows) {
            additionalLanguages.add(row.getLanguage());
        }
    }

    private LanguageSettings getLanguageSettings() {
        // Looked up through the frame's current configuration on each call rather than kept in a
        // field.
        return getOwner().getConfig().getApplicationSettings().getLanguageSettings();
    }

    private MainFrame getOwner() {
        return project.getFrame();
    }

    @Nls
    @NotNull
    public String addedText(LanguageRow languageRow) {
        return "Added additional language";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoRemovedText(int count, List<LanguageRow> elements) {
        // Plural wording only when count exceeds one, e.g. 2 gives "Removed 2 additional
        // languages"; the element list is not read.
        return count > 1 ? "Removed " + count + " additional languages" : "Removed additional language";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedUpText(int count, List<LanguageRow> elements) {
        // Follows the same count rule as the remove text.
        return count > 1 ? "Moved up " + count + " additional languages" : "Moved up additional language";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoMovedDownText(int count, List<LanguageRow> elements) {
        return count > 1 ? "Moved down " + count + " additional languages" : "Moved down additional language";
    }

    @Nls
    @NotNull
    public String editedText(LanguageRow languageRow) {
        return "Edited additional language";
    }

    @Override
    @Nls
    @NotNull
    public String getUndoEditedText(LanguageRow element) {
        return this.editedText(element);
    }

    @Override
    @Nls
    @NotNull
    public String getUndoAddedText(LanguageRow element) {
        return this.addedText(element);
    }
}
