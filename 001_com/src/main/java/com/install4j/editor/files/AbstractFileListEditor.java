/*
 * Edits a list of files as table rows, turning row text into File objects and back through
 * fromText and toText, which delegate to the overridable toFile and toPath, so setFiles and
 * getFiles work with File arrays. A String-valued column whose spec carries multipleFilesContext
 * gets a file chooser cell editor. Its callback may return several picked files, and each one
 * becomes a new element through the subclass's createElement and is added only if its name
 * validates. Subclasses supply allowsMultiple and createElement. The selector is initialised in
 * the constructor rather than automatically.
 */
package com.install4j.editor.files;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ElementListPanel;
import com.welneria.internal.gui.columns.NamedElement;
import com.welneria.internal.gui.text.EditorTextField;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.Dialogs;
import com.install4j.dialog.FieldCellEditor;
import com.install4j.dialog.FileChooserCellEditor;
import com.install4j.dialog.FileChooserHandler;
import com.jidesoft.grid.EditorContext;
import com.jidesoft.validation.ValidationResult;

import java.awt.EventQueue;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractFileListEditor<E extends NamedElement> extends ElementListPanel {
    /**
     * Marker context: a column spec that sets it and has String values gets the file chooser cell
     * editor below, as FileColumn.FILE does.
     */
    public static final EditorContext multipleFilesContext = new EditorContext("multipleFiles");

    /**
     * A single renderer instance is shared by every String column of every editor instance.
     */
    private static final DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

    private FileChooserHandler settings;
    private VariableButtonFactory project;

    /**
     * isAutoInitSelector returns false, so the selector is initialised here explicitly, after
     * project and settings are assigned.
     */
    protected AbstractFileListEditor(VariableButtonFactory project, FileChooserHandler settings) {
        super(null);
        this.project = project;
        this.settings = settings;
        initSelector();
    }

    protected abstract boolean allowsMultiple();

    /**
     * A null array is treated like an empty one and clears the list.
     */
    public void setFiles(@Nullable File[] files) {
        setValues(files == null ? Collections.emptyList() : Arrays.asList(files));
    }

    /**
     * Every value must be a File, as fromText produces; any other element makes toArray throw
     * ArrayStoreException.
     */
    public File[] getFiles() {
        return (File[]) getValues().toArray(new File[0]);
    }

    @Override
    protected boolean isAutoInitSelector() {
        return false;
    }

    @Override
    protected TableCellEditor getCellEditor(ColumnSpec spec) {
        if (isMultipleFilesColumn(spec)) {
            EditorTextField textField = createEditorTextField();
            // Only editors that allow multiple files set the flag that
            // AbstractVariableChooserButton.getVariableTypes reads to offer installer runtime
            // variables.
            if (allowsMultiple()) {
                textField.putClientProperty("showInstallerRuntimeVariables", Boolean.TRUE);
            }
            // The callback defers its work with EventQueue.invokeLater, so rows are added on the
            // event thread after the chooser returns. Each picked path that fails validateName is
            // skipped while the others are still added. For example, three picks with one invalid
            // name add two rows and show a single warning.
            return new FileChooserCellEditor(textField, FieldCellEditor.ACCEPT_ALL, getTable(), project, settings, addedFiles -> EventQueue.invokeLater(() -> {
                boolean failedToAdd = false;
                for (File addedFile : addedFiles) {
                    NamedElement element = createElement(addedFile.getPath());
                    if (element.validateName() == ValidationResult.OK) {
                        addTopLevelElement(element);
                    } else {
                        failedToAdd = true;
                    }
                }

                if (failedToAdd) {
                    Dialogs.showInfoDialog(BaseFrame.getActiveFrame(), "Not all files were added due to to validation errors.", null, JOptionPane.WARNING_MESSAGE);
                }

            }));
        }
        // Columns without the file marker fall back to the inherited editor.
        return super.getCellEditor(spec);
    }

    private boolean isMultipleFilesColumn(ColumnSpec spec) {
        // Both conditions are required: a String column without the context, or the context on a
        // non-String column, keeps the default editor.
        return spec.getValueClass() == String.class && multipleFilesContext.equals(spec.getEditorContext());
    }

    @Override
    protected TableCellRenderer getCellRenderer(ColumnSpec column) {
        // Every String-valued column uses the shared plain renderer, not only the file column.
        if (column.getValueClass() == String.class) {
            return defaultRenderer;
        }
        return super.getCellRenderer(column);
    }

    @NotNull
    protected File toFile(@NotNull String text) {
        return new File(text);
    }

    @NotNull
    protected String toPath(@NotNull File file) {
        return file.getPath();
    }

    @Override
    @NotNull
    protected Object fromText(@NotNull String text) {
        return toFile(text);
    }

    @NotNull
    @Override
    protected String toText(@NotNull Object value) {
        return toPath((File) value);
    }

}
