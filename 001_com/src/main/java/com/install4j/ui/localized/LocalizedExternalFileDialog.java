/*
 * Edits the per-language files of a LocalizedExternalFile property: one field for the project's
 * principal language and a table row for each other configured language. setProperty or
 * setTranslatedFiles fill the controls through refreshFields. doOk merges the principal path and
 * the table rows into one map and writes it into the map it read from, telling the modification
 * listener. doCancel asks for confirmation before discarding a difference. The content type
 * decides whether paths get a text editor, an HTML editor or only a file chooser.
 */
package com.install4j.ui.localized;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.config.BundleCache;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.Dialogs;
import com.install4j.api.beaninfo.FileContentType;
import com.install4j.api.beans.ExternalFile;
import com.install4j.api.beans.LocalizedExternalFile;
import com.install4j.dialog.EditorFactory;
import com.install4j.dialog.FileChooserCellEditor;
import com.install4j.dialog.FileEditCellEditor;
import com.install4j.dialog.FrameProvider;
import com.install4j.propertyeditor.AbstractPropertyEditDialog;
import com.install4j.propertyeditor.FileChooserHandler;
import com.install4j.propertyeditor.VariableEditorHost;
import com.jidesoft.grid.Property;

import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

import net.miginfocom.swing.MigLayout;

public class LocalizedExternalFileDialog extends AbstractPropertyEditDialog implements VariableEditorHost {

    private static final int FRAME_WIDTH = 600;
    private static final int FRAME_HEIGHT = 400;

    /**
     * Used as the component name of the principal text field created in setupControls.
     */
    public static final String TEXT_FIELD_NAME = "textField";

    private JLabel principalLabel;
    private FileChooserCellEditor principalEditor;

    private LocalizedFileTable additionalLanguagesTable;
    private FileContentType contentType;
    private VariableButtonFactory projectModel;
    private ModificationListener modificationListener;
    /**
     * When non-null, this map replaces the property value as the map that is shown and that doOk
     * writes into.
     */
    private Map<String,ExternalFile> translatedFiles;
    /**
     * May be null from the constructor; setupControls then creates a FileChooserHandler bound to
     * this dialog, and setProperty keeps that handler pointed at the current property.
     */
    private com.install4j.dialog.FileChooserHandler externalFileContext;
    /**
     * True only when the last doOk wrote a different map; refreshFields resets it.
     */
    private boolean changed;

    public LocalizedExternalFileDialog(FrameProvider frameLink, VariableButtonFactory projectModel, ModificationListener modificationListener, FileContentType contentType, com.install4j.dialog.FileChooserHandler externalFileContext) {
        super(getWindow(frameLink), frameLink);
        initFields(contentType, frameLink, projectModel, modificationListener, externalFileContext);
    }

    private void initFields(FileContentType contentType, FrameProvider frameLink, VariableButtonFactory projectModel, ModificationListener modificationListener, com.install4j.dialog.FileChooserHandler externalFileContext) {
        this.contentType = contentType;
        this.projectModel = projectModel;
        this.modificationListener = modificationListener;
        this.externalFileContext = externalFileContext;
        // initWithOwner runs only after the fields above are assigned, so anything it triggers,
        // such as setupControls, can read them.
        initWithOwner(frameLink);
    }

    public boolean isChanged() {
        return changed;
    }

    @Override
    protected String getDialogKey() {
        return "LocalizedExternalFileEditDialog";
    }

    @Override
    protected boolean shouldInitOnConstruct() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "Edit";
    }

    @Override
    protected void setupControls() {
        super.setupControls();

        if (externalFileContext == null) {
            externalFileContext = new FileChooserHandler(getFrame(), this);
        }

        principalLabel = new JLabel();
        additionalLanguagesTable = new LocalizedFileTable(this);
        UndoableTextField textField = new UndoableTextField();
        textField.setName(TEXT_FIELD_NAME);
        // The principal editor has no containing table (null) but shares the language table,
        // unlike the cell editors the table asks for through createEditor.
        principalEditor = createEditor(additionalLanguagesTable, null, textField);
    }

    public FileChooserCellEditor createEditor(LocalizedFileTable localizedFileTable, JTable containingTable, UndoableTextField textField) {
        // Every path editor, the principal field and each table cell, is built here and so gets
        // this client property.
        textField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
        // TEXT and HTML content get an edit-capable editor of the matching type; any other content
        // type, null included, gets a plain file chooser editor.
        if (contentType == FileContentType.TEXT) {
            return new FileEditCellEditor(textField, localizedFileTable, containingTable, projectModel, externalFileContext, getFrame(), this, EditorFactory.EditorType.TEXT);
        } else if (contentType == FileContentType.HTML) {
            return new FileEditCellEditor(textField, localizedFileTable, containingTable, projectModel, externalFileContext, getFrame(), this, EditorFactory.EditorType.HTML);
        } else {
            return new FileChooserCellEditor(textField, localizedFileTable, containingTable, projectModel, externalFileContext, null);
        }
    }

    @Override
    protected JComponent createCenterPanel() {
        // One column at full width, with the second row, the additional-languages panel, taking
        // the spare height.
        JPanel centerPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow, fill]", "[][grow, fill]"));
        centerPanel.add(createPrincipalPanel());
        centerPanel.add(createAdditionalPanel());
        return centerPanel;
    }

    private JPanel createPrincipalPanel() {
        JPanel panel = BorderUtils.createTitledPanel("Principal Language");
        panel.setLayout(new MigLayout("insets 0", "[][grow]"));
        panel.add(principalLabel);
        panel.add(principalEditor.getEditorPanel(), "growx");
        return panel;
    }

    private JPanel createAdditionalPanel() {
        JPanel panel = BorderUtils.createTitledPanel("Additional Languages");
        panel.setLayout(new MigLayout("insets 0, wrap", "[grow]", "[grow][]"));
        panel.add(additionalLanguagesTable, "grow");
        panel.add(BorderUtils.wrapWithBorder(new MultiLineLabel("Additional languages are defined on the \"General Settings->Languages\" step")), "growx");
        return panel;
    }

    @Override
    protected int getFrameWidth() {
        return FRAME_WIDTH;
    }

    @Override
    protected int getFrameHeight() {
        return FRAME_HEIGHT;
    }

    public Map<String, ExternalFile> getLanguageFiles() {
        if (translatedFiles != null) {
            return translatedFiles;
        }
        // Without translated files the map comes from the property's current value; doOk's clear
        // and putAll act on whatever map this returns.
        return ((LocalizedExternalFile)getProperty().getValue()).getLanguageIdToExternalFile();
    }

    public String getPrincipalLanguageId() {
        // Read from the project's language settings on each call, so it follows the current
        // principal language.
        return getFrame().getProject2().getApplicationSettings().getLanguageSettings().getPrincipalLanguage().getId();
    }

    @Override
    public void setProperty(Property property) {
        super.setProperty(property);
        // refreshFields reads getProperty() when no translated files are set, so it must follow
        // super.setProperty.
        refreshFields();
        // Only a handler of the property-editor FileChooserHandler type, such as the one
        // setupControls creates, is told the current property.
        if (externalFileContext instanceof FileChooserHandler) {
            FileChooserHandler fileChooserHandler = (FileChooserHandler) externalFileContext;
            fileChooserHandler.setCurrentProperty(property);
        }
    }

    public void setTranslatedFiles(Map<String, ExternalFile> translatedFiles) {
        // Passing null makes later refreshes and doOk use the property value again.
        this.translatedFiles = translatedFiles;
        refreshFields();
    }

    private void refreshFields() {
        Map<String, ExternalFile> languageFiles = getLanguageFiles();
        String principalLanguageId = getPrincipalLanguageId();
        principalLabel.setText(BundleCache.getInstance().getLanguageInfo(principalLanguageId).getDisplayName() + ":");
        ExternalFile externalFile = languageFiles.get(principalLanguageId);
        // A missing principal file shows as an empty field, which collectFiles leaves out of the
        // result.
        principalEditor.getField().setText(externalFile == null ? "" : externalFile.getPath());

        additionalLanguagesTable.setLocalizedFiles(languageFiles);
        // Loading resets the flag, so it reflects only a later doOk.
        changed = false;
    }

    @Override
    protected void doOk() {
        Map<String, ExternalFile> languageFiles = getLanguageFiles();
        Map<String, ExternalFile> collectedFiles = collectFiles();
        // Map.equals compares entries, so confirming without a real difference writes nothing and
        // does not notify the listener.
        if (!languageFiles.equals(collectedFiles)) {
            // The map from getLanguageFiles is refilled rather than replaced; when translated
            // files are set, that is the caller's own map.
            languageFiles.clear();
            languageFiles.putAll(collectedFiles);
            if (modificationListener != null) {
                modificationListener.modified();
            }
            changed = true;
        }
        super.doOk();
    }

    @Override
    protected void doCancel() {
        // Uses the same comparison as doOk, so cancelling without differences closes without
        // asking.
        if (!getLanguageFiles().equals(collectFiles()) && !Dialogs.confirmDiscard()) {
            return;
        }

        super.doCancel();
    }

    private Map<String, ExternalFile> collectFiles() {
        // Starts from the table's map, which has already ended any active cell edit and left out
        // rows without a file.
        Map<String, ExternalFile> collectedFiles = additionalLanguagesTable.getLocalizedFiles();
        String principalPath = principalEditor.getField().getText().trim();
        // A blank principal path, for example "  ", leaves the principal language out instead of
        // storing an empty file.
        if (!principalPath.isEmpty()) {
            collectedFiles.put(getPrincipalLanguageId(), new ExternalFile(principalPath));
        }
        return collectedFiles;
    }

}
