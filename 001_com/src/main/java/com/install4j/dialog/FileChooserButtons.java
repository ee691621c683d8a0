/*
 * Builds browse buttons that fill a text field with a chosen path, and wraps the field and button
 * into a panel. A click and Alt+C run the same listener, which picks one of three paths. A handler
 * that reports a directory-or-file choice gets a popup with both actions. A multi-file handler
 * with a callback puts the first file in the field and passes the rest on. Any other handler picks
 * a single file. Every chosen path goes through setFieldPath, which also ends an active table
 * edit.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.BrowseButton;
import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.gui.ValidatingCellEditor;
import com.melmedor.undo.UndoableTextField;
import com.install4j.runtime.filechooser.FileSystemChooserType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.Nullable;

public class FileChooserButtons {

  public static final String ALL_FILES_LABEL = "All files";
  public static final String[] ALL_FILES_PATTERNS = new String[]{"*"};
  /**
   * Alt+C opens the chooser from the keyboard, and its text is appended to the button's tooltip.
   */
  private static final KeyStroke BROWSE_KEY_STROKE = KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.ALT_DOWN_MASK);
  private JTextField field;
  private JButton button;
  private FileChooserHandler handler;
  /**
   * This may be null, and then choosing falls back to a single file.
   */
  private final FileChooserCellEditor.FileSelectionHandler callback;

  public FileChooserButtons(JTextField field, FileChooserHandler fileHandler, FileChooserCellEditor.FileSelectionHandler callback) {
    this.field = field;
    this.handler = fileHandler;
    this.callback = callback;
    this.createButton();
  }

  public static JPanel createPanelFor(JComponent component, JTextField field, FileChooserHandler chooser, FileChooserCellEditor.FileSelectionHandler callback) {
    JButton browseButton = createBrowseButton(chooser, callback, field);
    // The field is not attached to the panel here, but the button follows the field's enabled
    // state.
    return wrapPanel(component, browseButton, field, true, true);
  }

  /**
   * When nobind is false, the field is attached to the panel through ValidatingCellEditor. When
   * bindEnabled is true, the button is enabled only while the field is both enabled and editable.
   */
  public static JPanel wrapPanel(JComponent component, JButton button, JTextField field, boolean nobind, boolean bindEnabled) {
    JPanel panel = GuiUtil.wrapWithButton(component, button);
    if (!nobind) {
      ValidatingCellEditor.attachTextField(panel, field);
    }
    if (bindEnabled) {
      bindEnabledState(button, field);
    }
    return panel;
  }

  public static void bindEnabledState(JButton button, final JTextField field) {
    field.addPropertyChangeListener((e) -> {
      String propertyName = e.getPropertyName();
      // The button is enabled only while the field is both enabled and editable.
      if (propertyName.equals("enabled") || propertyName.equals("editable")) {
        boolean enabled = field.isEnabled() && field.isEditable();
        button.setEnabled(enabled);
      }
    });
  }

  public static JButton createBrowseButton(final FileChooserHandler chooser, final FileChooserCellEditor.FileSelectionHandler callback, final JTextField field) {
    final JButton btn = new BrowseButton();
    ActionListener listener = actionEvent -> {
      // A FileChooserHandler2 that answers true for this event gets a popup instead of a direct
      // dialog, so the user decides between a directory and a file.
      if (chooser instanceof FileChooserHandler2 typedChooser && typedChooser.isDirectoryOrFile(actionEvent)) {
        JPopupMenu menu = new AppPopupMenu();
        menu.add(new DirectoryChooserAction(typedChooser, field, actionEvent));
        menu.add(new FileChooserAction(typedChooser, callback, field, actionEvent));
        // The popup opens just below the button, in the parent's coordinates, because the button's
        // x and y are relative to its parent.
        menu.show(btn.getParent(), btn.getX(), btn.getY() + btn.getHeight());
      } else if (chooser instanceof MultiFileChooserHandler && callback != null){
        MultiFileChooserHandler multiChooser = (MultiFileChooserHandler)chooser;
        applyChosenFiles(multiChooser.getSelectedFiles(actionEvent), field, callback);
      } else {
        // A null result leaves the field unchanged, because setFieldPath ignores null.
        setFieldPath(chooser.chooseFile(actionEvent), field);
      }
    };
    btn.addActionListener(listener);
    ActionBindings.registerKeyAction(JComponent.WHEN_FOCUSED, btn, field, listener, BROWSE_KEY_STROKE.getKeyCode(), BROWSE_KEY_STROKE.getModifiers());
    btn.setToolTipText("Show file chooser" + ActionBindings.getKeyStrokeText(BROWSE_KEY_STROKE));
    return btn;
  }

  // The first file goes into the field, the remaining ones are handed to the callback
  private static void applyChosenFiles(Collection<File> filelist, JTextField field, FileChooserCellEditor.FileSelectionHandler callback) {
    // An empty list changes nothing. With files a, b and c, the field gets a's path, and the
    // callback receives b and c only while the field is not showing. With a single file, the
    // callback gets an empty list.
    if (!filelist.isEmpty()) {
      setFieldPath(filelist.iterator().next(), field);
      if (!field.isShowing()) {
        callback.handle(filelist.stream().skip(1L).toList());
      }
    }
  }

  private static void setFieldPath(@Nullable File file, JTextField field) {
    if (file != null) {
      String path = file.getPath();
      // An UndoableTextField is updated through setTextSilently rather than setText.
      if (field instanceof UndoableTextField) {
        ((UndoableTextField) field).setTextSilently(path);
      } else {
        field.setText(path);
      }

      // When the field is the editor inside a JTable, stopping the edit writes the path into the
      // table, and focus then returns to the table.
      JTable table = (JTable) SwingUtilities.getAncestorOfClass(JTable.class, field);
      if (table != null && table.isEditing()) {
        table.getCellEditor().stopCellEditing();
        table.requestFocus();
      }

    }
  }

  private void createButton() {
    this.button = createBrowseButton(this.handler, this.callback, this.field);
  }

  public JButton getButton() {
    return this.button;
  }

  public JPanel createPanel(JComponent component, boolean nobind, boolean bindEnabled) {
    return wrapPanel(component, this.button, this.field, nobind, bindEnabled);
  }

  /**
   * A popup action tied to the button event that opened the popup. Subclasses fix whether files or
   * directories are chosen.
   */
  private static abstract class ChooserAction extends AbstractAction {

    private FileChooserHandler2 chooser;
    private final FileChooserCellEditor.FileSelectionHandler callback;
    private JTextField field;
    private final ActionEvent event;

    public ChooserAction(String name, FileChooserHandler2 chooser, FileChooserCellEditor.FileSelectionHandler callback, JTextField field, ActionEvent event) {
      this.chooser = chooser;
      this.callback = callback;
      this.field = field;
      this.event = event;
      this.putValue("Name", name);
    }

    public abstract FileSystemChooserType getChooserType();

    public void actionPerformed(ActionEvent e) {
      File file;
      // Several files are taken only from a typed multi-file handler that has a callback, and that
      // path uses the menu's own event. Otherwise one entry of the subclass's type is picked with
      // the stored button event.
      if (this.chooser instanceof TypedMultiFileChooserHandler && this.callback != null) {
        TypedMultiFileChooserHandler typedChooser = (TypedMultiFileChooserHandler)this.chooser;
        FileChooserButtons.applyChosenFiles(typedChooser.getSelectedFilesWithType(e, this.getChooserType()), this.field, this.callback);
      } else {
        file = this.chooser.chooseFile(this.event, this.getChooserType());
        FileChooserButtons.setFieldPath(file, this.field);
      }
    }
  }

  private static class DirectoryChooserAction extends ChooserAction {

    public DirectoryChooserAction(FileChooserHandler2 chooser, JTextField field, ActionEvent event) {
      // A directory choice always passes a null callback, so it never takes several entries.
      super("Choose directory", chooser, null, field, event);
    }

    public FileSystemChooserType getChooserType() {
      return FileSystemChooserType.DIRECTORIES;
    }
  }

  private static class FileChooserAction extends ChooserAction {

    public FileChooserAction(FileChooserHandler2 chooser, FileChooserCellEditor.FileSelectionHandler callback, JTextField field, ActionEvent event) {
      // The label reads "Choose files" exactly when actionPerformed will take the multi-file
      // branch.
      super(chooser instanceof TypedMultiFileChooserHandler && callback != null ? "Choose files" : "Choose file", chooser, callback, field, event);
    }

    public FileSystemChooserType getChooserType() {
      return FileSystemChooserType.FILES;
    }
  }
}
