/*
 * Drives an edit button next to a path text field. The field's text maps to an EditState, which
 * sets the button's label, enabled flag and tooltip as well as the field's colour. Every document
 * change, and every change to enabled or editable, recomputes that state. The button or Alt+E
 * either gets a new file from the chooser or resolves the typed path, then opens an editor dialog
 * and writes the result back. A successful write fires fileContents, which refreshes the state and
 * stops the cell edit.
 */
package com.install4j.dialog;

import com.welneria.codeeditor.editor.EditorDialog;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.io.ExcludeMatcher;
import com.melmedor.config.ConfigProvider;
import com.melmedor.launcher.PathUtils;
import com.melmedor.undo.UndoableTextField;
import com.install4j.propertyeditor.ValueEditor;
import com.install4j.propertyeditor.VariableEditorHost;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FileEditorHelper {

  public static final String PANEL_NAME = "fileEditorPanel";

  /**
   * This client property key carries a value from the text field to the editor dialog's component,
   * and FileEditCellEditor stores its table under it.
   */
  public static final String EDITOR_MEMENTO_KEY = "editorMemento";

  private static final KeyStroke EDIT_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.ALT_DOWN_MASK);

  /**
   * This property is fired on the text field, from false to true, after a successful save.
   */
  private static final String FILE_CONTENTS_PROPERTY = "fileContents";

  public static final String BUTTON_NAME = "fileEditButton";

  private CellEditor cellEditor;
  private JTextField textField;
  private JButton button;
  private FileChooserHandler chooser;
  private ConfigProvider config;
  private VariableEditorHost settings;
  private EditorFactory.EditorType editorFactory;

  /**
   * Empty text gives NEW, and text containing "${" gives UNEDITABLE, both without touching the
   * disk. Otherwise the path is resolved against the base config. A directory gives UNCREATEABLE,
   * and an existing file gives EDIT or UNEDITABLE depending on write permission. A missing file
   * gives CREATE or UNCREATEABLE depending on whether its parent is writable. For example, a
   * missing docs/readme.txt inside a writable docs directory gives CREATE.
   */
  public static EditState resolveState(String container, ConfigProvider configProvider) {
    if (container.isEmpty()) {
      return EditState.NEW;
    } else if (container.contains("${")) {
      return EditState.UNEDITABLE;
    } else {
      File file = PathUtils.resolveFile(container, configProvider.getBaseConfig());
      if (file.isDirectory()) {
        return EditState.UNCREATEABLE;
      } else if (file.exists()) {
        return !file.canWrite() ? EditState.UNEDITABLE : EditState.EDIT;
      } else {
        return file.getParentFile().canWrite() ? EditState.CREATE : EditState.UNCREATEABLE;
      }
    }
  }

  public FileEditorHelper(JTextField editor, CellEditor cellEditor, FileChooserHandler decorator,
      ConfigProvider configProvider, VariableEditorHost configHandler,
      EditorFactory.EditorType controller) {
    this.textField = editor;
    this.cellEditor = cellEditor;
    this.chooser = decorator;
    this.config = configProvider;
    this.settings = configHandler;
    this.editorFactory = controller;
    this.addListeners();
    this.initButton();
  }

  public JPanel createPanel(JComponent chooser, boolean nostart, boolean addListeners) {
    JPanel wrapPanel = FileChooserButtons.wrapPanel(chooser, this.button, this.textField, nostart, addListeners);
    wrapPanel.setName("fileEditorPanel");
    return wrapPanel;
  }

  public FileChooserHandler getChooser() {
    return this.chooser;
  }

  private void addListeners() {
    this.textField.getDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent documentevent) {
        FileEditorHelper.this.refreshState();
      }

      public void removeUpdate(DocumentEvent documentevent) {
        FileEditorHelper.this.refreshState();
      }

      public void changedUpdate(DocumentEvent documentevent) {
        FileEditorHelper.this.refreshState();
      }
    });
    this.textField.addPropertyChangeListener(propertyChangeEvent -> {
      String propertyName = propertyChangeEvent.getPropertyName();
      // After a save the state may move from CREATE to EDIT, and the table edit ends so the value
      // is committed.
      if (propertyName.equals("fileContents")) {
        this.refreshState();
        this.cellEditor.stopCellEditing();
      } else if (propertyName.equals("enabled") || propertyName.equals("editable")) {
        // Disabling turns the button off at once. Enabling recomputes the state, because the state
        // itself may still keep the button off.
        boolean enabled = (boolean) propertyChangeEvent.getNewValue();
        if (enabled) {
          this.refreshState();
        } else {
          this.button.setEnabled(false);
        }
      }
    });
  }

  private void initButton() {
    this.button = this.createButton();
    // The button starts as NEW until a document or property event triggers refreshState.
    this.updateButton(EditState.NEW);
  }

  private void refreshState() {
    EditState state = this.currentState();
    this.updateButton(state);
    this.textField.setForeground(state.getColor());
  }

  private void updateButton(EditState editState) {
    this.button.setText(editState.toString());
    this.button.setEnabled(editState.isEnabled() && this.textField.isEnabled() && this.textField.isEditable());
    String toolTipString = editState.getToolTip();
    // States without a tooltip get none, including no keystroke text.
    if (toolTipString != null) {
      toolTipString += ActionBindings.getKeyStrokeText(EDIT_KEY_STROKE);
    }
    this.button.setToolTipText(toolTipString);

    // The button keeps its current height and takes the width its new label needs, so switching
    // between New, Create and Edit resizes it only horizontally.
    Dimension initialPreferredSize = this.button.getPreferredSize();
    this.button.setPreferredSize(null);
    Dimension dynamicPreferredSize = this.button.getPreferredSize();
    dynamicPreferredSize.height = initialPreferredSize.height;
    this.button.setPreferredSize(dynamicPreferredSize);
  }

  private EditState currentState() {
    return resolveState(this.textField.getText().trim(), this.config);
  }

  private JButton createButton() {
    final JButton btn = new JButton();
    ActionListener actionListener = e -> {
      onEditAction();
      btn.getModel().setRollover(false);
    };
    btn.addActionListener(actionListener);
    ActionBindings.registerKeyAction(JComponent.WHEN_FOCUSED, btn, this.textField, actionListener, EDIT_KEY_STROKE.getKeyCode(), EDIT_KEY_STROKE.getModifiers());
    btn.setName("fileEditButton");
    return btn;
  }

  private void onEditAction() {
    EditState state = this.currentState();
    String text = this.textField.getText().trim();
    File file;
    switch (state) {
      case NEW:
        // NEW asks the chooser for a target. An existing file needs an explicit yes, with No as
        // the default, before it is opened empty and overwritten on save.
        file = this.chooser.newFile(new ActionEvent(this.textField, 0, null));
        if (file != null) {
          if (file.exists() && com.install4j.Dialogs.showEnumDialog(null, "Confirm overwrite", "The file " + file.getPath() + " already exists. Do you want to overwrite it?", Answer.NO, Answer.NO, JOptionPane.QUESTION_MESSAGE) == Answer.NO) {
            return;
          }
          this.editFile(file, "");
        }
        break;
      case CREATE:
        // CREATE opens an empty editor for the resolved path, and the file is written only if the
        // dialog is not cancelled.
        file = PathUtils.resolveFile(text, this.config.getBaseConfig());
        this.editFile(file, "");
        break;
      case EDIT:
        file = PathUtils.resolveFile(text, this.config.getBaseConfig());
        String content;
        try {
          content = ExcludeMatcher.readText(file);
        } catch (IOException exception) {
          com.install4j.Dialogs.showInfoDialog(null, "Error reading text file", "The file " + file.getPath() + " could not be read.\nReason: " + exception.getMessage(), JOptionPane.ERROR_MESSAGE);
          // On a read error no dialog opens, so an empty text cannot replace the file.
          return;
        }
        this.editFile(file, content);
        break;
      // UNEDITABLE and UNCREATEABLE do nothing here.
      default:
    }
  }

  /**
   * Writes the edited text only when the dialog is not cancelled. An empty field first receives
   * the file's path, which covers the NEW case. A failed write shows an error and fires no
   * fileContents change.
   */
  private void editFile(File file, String content) {
    EditorDialog editor = EditorFactory.getEditor(this.settings, this.editorFactory);
    ((ValueEditor) editor).setProperty(null);
    editor.setText(content);
    ((JComponent) editor.getEditor()).putClientProperty(EDITOR_MEMENTO_KEY, this.textField.getClientProperty(EDITOR_MEMENTO_KEY));
    editor.setVisible(true);
    if (!editor.isCanceled()) {
      String path = file.getPath();
      if (this.textField.getText().isEmpty()) {
        if (this.textField instanceof UndoableTextField) {
          ((UndoableTextField) this.textField).setTextSilently(path);
        } else {
          this.textField.setText(path);
        }
      }
      String newContent = editor.getEditedText();
      try {
        ExcludeMatcher.writeText(file, newContent);
        this.textField.firePropertyChange(FILE_CONTENTS_PROPERTY, false, true);
      } catch (IOException exception) {
        com.install4j.Dialogs.showInfoDialog(null, "Error writing text file", "The file " + path + " could not be written.\nReason: " + exception.getMessage(), JOptionPane.ERROR_MESSAGE);
      }
    }
  }

  /**
   * EDIT and UNEDITABLE both read Edit, and CREATE and UNCREATEABLE both read Create, so only the
   * enabled flag and tooltip tell them apart. The creatable flag picks the alert colour for the
   * two Create states.
   */
  public enum EditState {
    NEW("New", "Create a new file", true, false),
    CREATE("Create", "Create the file in the text field", true, true),
    EDIT("Edit", "Edit the file in the text field", true, false),
    UNEDITABLE("Edit", null, false, false),
    UNCREATEABLE("Create", null, false, true);

    private final String label;
    private final String toolTip;
    private final boolean enabled;
    private final boolean creatable;

    EditState(String label, String toolTip, boolean enabled, boolean creatable) {
      this.label = label;
      this.toolTip = toolTip;
      this.enabled = enabled;
      this.creatable = creatable;
    }

    public boolean isEnabled() {
      return this.enabled;
    }

    public String getToolTip() {
      return this.toolTip;
    }

    public String toString() {
      return this.label;
    }

    public Color getColor() {
      // The alert colour marks paths shown as Create, whether missing or a directory. Every other
      // state uses the look-and-feel text field colour.
      return this.creatable ? ButtonSizes.ALERT_FOREGROUND : BorderUtils.getUiColor("TextField.foreground");
    }
  }
}
