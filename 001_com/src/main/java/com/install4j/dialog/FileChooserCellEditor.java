/*
 * A table cell editor whose field is wrapped with a browse button from FileChooserButtons, so a
 * chosen path lands in the field and ends the table edit. The table passed in becomes the focus
 * target in FieldCellEditor.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.ValidatingCellEditor;
import com.melmedor.ui.variables.VariableButtonFactory;

import java.io.File;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.jetbrains.annotations.Nullable;

public class FileChooserCellEditor extends FieldCellEditor {

  private FileChooserButtons chooserButton;

  public FileChooserCellEditor(JTextField field, ValidatingCellEditor.EditValidator view, JTable editor, VariableButtonFactory settings, FileChooserHandler chooser, @Nullable FileChooserCellEditor.FileSelectionHandler fileSelectionHandler) {
    this(field, view, editor, settings, chooser, fileSelectionHandler, true);
  }

  protected FileChooserCellEditor(JTextField field, ValidatingCellEditor.EditValidator view, JTable editor, VariableButtonFactory settings, FileChooserHandler chooser, @Nullable FileChooserCellEditor.FileSelectionHandler fileSelectionHandler, boolean addListeners) {
    // Listeners are installed here, not by the superclass, so chooserButton already exists when
    // createEditorComponent reads it.
    super(field, view, editor, settings, false);
    this.chooserButton = new FileChooserButtons(field, chooser, fileSelectionHandler);
    if (addListeners) {
      this.installEditor(field, view);
    }
  }

  protected JComponent createEditorComponent(JTextField field) {
    JComponent component = super.createEditorComponent(field);
    // The field, or its variable-button wrapper, is nested in a panel with the browse button. The
    // field is attached, and the button is enabled only while the field is enabled and editable.
    return this.chooserButton.createPanel(component, false, true);
  }

  @FunctionalInterface
  public interface FileSelectionHandler {

    void handle(Collection<File> files);
  }
}
