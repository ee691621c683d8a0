/*
 * List item editor for one HostConfig that hands all field editing to an embedded
 * SshSettingsPanel. Values are loaded into that panel when the editor is built and written back on
 * commit. Field edits mark the item modified through the callback passed to the panel.
 */
package com.welneria.ssh.match;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import com.welneria.internal.gui.p.editor.ListEditor;
import com.welneria.internal.gui.p.editor.ListItemEditor;
import com.welneria.ssh.config.HostConfig;

public class SshConnectionPanel extends ListItemEditor<HostConfig> {
   /**
    * This editor is the style parent, and the change callback calls markModified.
    */
   private SshSettingsPanel settingsPanel = new SshSettingsPanel(this, () -> this.markModified());

   public SshConnectionPanel(ListEditor<HostConfig> listEditor) {
      super(listEditor);
      this.setLayout(new BorderLayout());
      this.add(this.settingsPanel, "Center");
   }

   @Override
   protected JComponent createEditorComponent() {
      JPanel panel = this.styleComponent(new JPanel(new MigLayout("insets 5 3 3 3", "[grow]")));
      panel.add(this.settingsPanel, "growx");
      return panel;
   }

   @Override
   protected void ensureBuilt() {
      super.ensureBuilt();
      // load runs with the panel's updating flag set, so filling the fields does not mark the item
      // modified.
      this.settingsPanel.load(this.getValue());
   }

   @Override
   protected void commitEdits() {
      super.commitEdits();
      // Writes the field values into the same HostConfig object that getValue returns.
      this.settingsPanel.save(this.getValue());
   }

   @Override
   public void focusField(String fieldName) {
      this.settingsPanel.focusField(fieldName);
   }
}
