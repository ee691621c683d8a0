/*
 * Settings page for the custom-code classpath and for the static members shared by all scripts.
 * setupScroll creates the selector list and the Edit Code button, registerCallbacks wires the
 * button, and applyStyle lays both out with a quick-help text. The list is loaded from the
 * project's CustomCodeConfig on enable changes, and again on onRefresh and applyChanges. Static
 * code is edited in a dialog created on first use, and each change is recorded as an undoable
 * edit. validateClasspath lets callers refuse work until at least one custom-code entry exists.
 */
package com.install4j.ui.config.panels;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.SectionLabel;
import com.melmedor.settings.code.ScriptCode;
import com.melmedor.undo.UndoableComponentEdit;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.customcode.CustomCodeSelector;
import com.install4j.customcode.StaticMembersDialog;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.swing.MigLayout;

public class CustomCodePanel extends AutoInitPage {

  public static final String TITLE = "Custom Code";
  private static final String CONCEPT_KEY = "install4j.beans.customCode";

  private CustomCodeSelector customCodeList;

  private JButton editButton;

  private StaticMembersDialog editorDialog;

  public CustomCodePanel(MainFrame mainFrame, boolean lateInit) {
    super(mainFrame, lateInit);
  }

  /**
   * Returns false and shows a warning when the custom-code config has no entries; with addToView
   * true, the page is brought into view first. The list is null until setupScroll has run, so
   * focusing its add button is skipped in that case.
   */
  public boolean validateClasspath(boolean addToView) {
    CustomCodeConfig config = getFrame().getProject().getInstallerGuiConfig().getCustomResources();
    if (config.getEntries().isEmpty()) {
      if (addToView) {
        addToView();
      }
      // The warning's parent is whichever frame is active, not getFrame().
      Dialogs.showInfoDialog(BaseFrame.getActiveFrame(), "Empty custom code", "Please specify the location of your custom code first.", JOptionPane.WARNING_MESSAGE);
      if (customCodeList != null) {
        customCodeList.focusAddButton();
      }
      return false;
    }
    return true;
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getViewTitle() {
    return "Custom Code & Resources";
  }

  @Override
  public String getDescription() {
    return "In this step, you can configure the classpath for your custom code. Custom code is used for custom screens, actions and form components on the \"Screens & Actions\" step and can be used directly in all scripts. Resource files in the custom code are immediately available at installation time.";
  }

  @Override
  protected void onEnabledChanged(boolean enabled) {
    super.onEnabledChanged(enabled);

    CustomCodeConfig customCodeConfig = getCustomCodeConfig();

    // Enable changes use setElements, while onRefresh and applyChanges call fillListWithElements.
    customCodeList.setElements(customCodeConfig.getEntries());

  }

  @Override
  public void onRefresh() {
    super.onRefresh();
    CustomCodeConfig customCodeConfig = getCustomCodeConfig();

    customCodeList.fillListWithElements(customCodeConfig.getEntries());
    // reloadIfChanged runs only after the list has been filled from the current entries.
    customCodeConfig.reloadIfChanged();
  }

  @Override
  public String getConceptId() {
    return CONCEPT_KEY;
  }

  @Override
  protected void setupScroll() {
    super.setupScroll();

    editButton = new JButton("Edit Code");
    customCodeList = new CustomCodeSelector(this, getFrame());
  }

  @Override
  protected void registerCallbacks() {
    super.registerCallbacks();
    editButton.addActionListener(e -> editCode());
  }

  @Override
  protected void applyStyle() {
    super.applyStyle();
    // Five rows: the label with the Edit Code button, the list label, the list (the only row that
    // grows), the Quick Help label, and the hint. Unrelated gaps follow the first row and come
    // before the Quick Help label and the hint.
    setLayout(new MigLayout("insets 0, wrap", "[grow]", "[]unrel[][grow]unrel[]unrel[]"));

    add(new JLabel("Static fields and methods available in all scripts:"), "split");
    add(editButton, "wrap");
    add(new JLabel("Custom Code & Resources:"));
    add(customCodeList, "grow");
    add(new SectionLabel("Quick Help"), "growx");
    add(new HintComponent("Custom code &amp; resources can contain class files, archives and resource files. It is used for<br/><br/>" + ComponentUtils.createBulletList("Adding classes that you want to use in scripts and expressions in the install4j IDE", "Adding custom screens, actions and form components that you have developed with the install4j API that have not been packaged as an extension", "Making arbitrary files available at installation time before the \"Install files\" action has run. Use the \"Resource file\" entry type for that purpose") + "<br>Note: Files that are present in both the custom code as well as the distribution tree will <b>not be packaged twice</b>. All class files are packed into a single <tt>user.jar</tt> file, archives and resource file are extracted to the <tt>user</tt> subdirectory in the working directory of the installer."), "growx");
  }

  /**
   * Writes the entries of the custom code list into the project's custom code configuration.
   */
  public void applyChanges() {
    customCodeList.fillListWithElements(getCustomCodeConfig().getEntries());
  }

  private CustomCodeConfig getCustomCodeConfig() {
    return getFrame().getProject().getInstallerGuiConfig().getCustomResources();
  }

  private void editCode() {
    // Created once and reused by later edits.
    if (editorDialog == null) {
      editorDialog = new StaticMembersDialog(getFrame(), this);
    }
    ScriptCode staticMembers = getCustomCodeConfig().getStaticMembers();
    String oldStaticCode = staticMembers.getCode();
    // Presents the current static code in the dialog. isCanceled and getEditedText are read as
    // soon as this call returns.
    editorDialog.showCompileError(oldStaticCode);
    if (!editorDialog.isCanceled()) {
      String newStaticCode = editorDialog.getEditedText();
      // Unchanged text posts no edit and leaves the page unmodified. Otherwise the page is marked
      // modified, the new code is stored, and an edit holding both strings is posted so undo and
      // redo can swap them.
      if (!oldStaticCode.equals(newStaticCode)) {
        modified();
        staticMembers.setCode(newStaticCode);
        getFrame().getUndoManager().postEdit(new CustomCodePanel.StaticCodeEdit(oldStaticCode, newStaticCode));
      }
    }
  }

  /**
   * An inner class so undo and redo can reach the enclosing page. Each looks up the static members
   * again through getCustomCodeConfig instead of keeping the ScriptCode from the original edit.
   */
  private class StaticCodeEdit extends UndoableComponentEdit {
    private final String oldValue;
    private final String newValue;

    public StaticCodeEdit(String oldValue, String newValue) {
      // Passes the base edit a view action for this page and the Edit Code button as the edited
      // component.
      super("Edited static fields and methods", ViewItemAction.forViewSelectorItem(CustomCodePanel.this, CustomCodePanel.this.getFrame()), CustomCodePanel.this.editButton, CustomCodePanel.this.getFrame());
      this.oldValue = oldValue;
      this.newValue = newValue;
    }


    @Override
    protected void undoChange() {
      setCode(oldValue);
    }

    @Override
    protected void redoChange() {
      setCode(newValue);
    }

    private void setCode(String code) {
      getCustomCodeConfig().getStaticMembers().setCode(code);
    }
  }
}
