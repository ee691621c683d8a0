/*
 * Extends the file chooser cell editor with an edit button from FileEditorHelper, which creates or
 * edits the file named in the field inside a text editor dialog.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.ValidatingCellEditor;
import com.melmedor.config.ConfigProvider;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.install4j.propertyeditor.VariableEditorHost;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

public class FileEditCellEditor extends FileChooserCellEditor {

  private FileEditorHelper fileEditor;

  public FileEditCellEditor(JTextField field, ValidatingCellEditor.EditValidator view,
      JTable editor, VariableButtonFactory settings,
      FileChooserHandler chooser,
      ConfigProvider configProvider, VariableEditorHost editHelper,
      EditorFactory.EditorType editorType) {
    super(field, view, editor, settings, chooser, null, false);
    this.fileEditor = new FileEditorHelper(field, this, chooser, configProvider, editHelper, editorType);
    // The table is stored on the field so that editFile can pass it on to the editor dialog's
    // component.
    field.putClientProperty(FileEditorHelper.EDITOR_MEMENTO_KEY, editor);
    this.installEditor(field, view);
  }

  protected JComponent createEditorComponent(JTextField editor) {
    JComponent component = super.createEditorComponent(editor);
    // This is the outermost wrapper. Its button's enabled state is not bound here, because
    // FileEditorHelper sets it from the file state.
    return this.fileEditor.createPanel(component, false, false);
  }
}
