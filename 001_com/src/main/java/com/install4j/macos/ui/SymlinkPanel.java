/*
 * Edits one symlink entry for a macOS disk image in an entry dialog: a symlink target, a name in
 * the DMG and icon coordinates handled by an IconCoordinatesPanel. The dialog builds the UI once,
 * creates a fresh SymlinkEntry, and loads, saves, clears or validates through the fields and the
 * helper panel.
 */
package com.install4j.macos.ui;

import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.ui.variables.editor.EntryPanel;
import com.melmedor.ui.variables.editor.EntryTypeDialog;
import com.install4j.config.entries.SymlinkEntry;

import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;

public class SymlinkPanel extends EntryPanel {

  private JTextField targetField;
  private JTextField dmgNameField;

  private IconCoordinatesPanel bundleHelper;

  /**
   * MigLayout places components in the order they are added, so this order sets the rows: the
   * target row, the name row, then the helper's rows, then the hint in the last, growing row. With
   * "wrap" and two columns, each label and its field fill one row.
   */
  @Override
  public void buildUi(@NotNull EntryTypeDialog config) {
    targetField = new UndoableTextField();
    dmgNameField = new UndoableTextField();
    setLayout(new MigLayout("insets 0, wrap", "[][grow]", "[][][]unrel[grow]"));
    add(new JLabel("Symlink target:"));
    add(config.getVariableSupport().createVariableButton(targetField), "growx");
    add(new JLabel("Name in DMG:"));
    add(config.getVariableSupport().createVariableButton(dmgNameField), "growx");
    bundleHelper = new IconCoordinatesPanel(true);
    // The helper gets this panel so it can place its own components between the name row and the
    // hint.
    bundleHelper.layoutPanel(this);
    add(new HintComponent("To add a drop-target for a bundle in an archive installer, the symlink target should be set to <tt>/Applications</tt>. The name can be set to \" \" including the quotes to avoid showing the text \"Applications\" on the symlink."), "newline, grow, spanx, w 100");
  }

  @Override
  public RootedConfig createConfig(@NotNull TransformableConfig root) {
    return new SymlinkEntry(root);
  }

  /**
   * The element must be a SymlinkEntry, as createConfig makes; any other RootedConfig throws
   * ClassCastException at the cast.
   */
  @Override
  public void loadConfig(@NotNull RootedConfig element) {
    SymlinkEntry entry = (SymlinkEntry)element;
    targetField.setText(entry.getTarget(false));
    dmgNameField.setText(entry.getDmgName(false));
    bundleHelper.loadValues(entry);
  }

  /**
   * Both text values are trimmed before they are stored, so leading or trailing spaces typed in
   * the fields are not saved.
   */
  @Override
  public void saveConfig(@NotNull RootedConfig element) {
    SymlinkEntry entry = (SymlinkEntry)element;
    entry.setTarget(targetField.getText().trim());
    entry.setDmgName(dmgNameField.getText().trim());
    bundleHelper.saveValues(entry);
  }

  @Override
  public void clear() {
    targetField.setText("");
    dmgNameField.setText("");
    bundleHelper.resetValues();
  }

  /**
   * The && chain stops at the first failure, so only one problem is reported at a time: an empty
   * target first, then an empty DMG name, and only then the helper's check.
   */
  @Override
  public boolean validateEntry() {
    return
      checkFieldNotEmpty(targetField, "a file name for the target location of the symlink") &&
      checkFieldNotEmpty(dmgNameField, "a file name for the location in the DMG") &&
      bundleHelper.isValid();
  }
}
