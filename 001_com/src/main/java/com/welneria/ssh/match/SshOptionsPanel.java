/*
 * Wizard page for SSH host key checking, made of a verify-hosts checkbox and a known-hosts file
 * path. populate copies values from a TunnelConfig into the widgets, and applyTo copies them back
 * with the path trimmed. The path label, field, browse button and tunnel notice follow the
 * checkbox's selection, and the notice is visible only when the tunnel mode is not DIRECT.
 * Validation asks for a known-hosts path only while verification is on.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonFactory;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.ssh.config.TunnelConfig;
import com.welneria.ssh.config.TunnelMode;
import com.install4j.runtime.filechooser.FileChooser;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class SshOptionsPanel extends ConfigDialogPage {
   public static final String VERIFY_HOSTS_FIELD = "verifyHostsCheckboxName";
   public static final String KNOWN_HOSTS_FIELD = "knownHostsTextFieldName";
   private static final String OPTIONS_KEY = "sshOptions";
   private JCheckBox verifyHostsCheckBox;
   private JTextField knownHostsField;
   private JButton browseButton;
   private MultiLineLabel tunnelNotice;

   public SshOptionsPanel(SshTunnelWizard wizard) {
      // The wizard uses this same key when it registers this page and adds its options step.
      super(wizard, "sshOptions");
      this.initialize();
   }

   @Override
   protected void populate(TunnelConfig config) {
      this.verifyHostsCheckBox.setSelected(config.isVerifyHosts());
      this.knownHostsField.setText(config.getKnownHosts());
   }

   @Override
   protected void applyTo(TunnelConfig config) {
      config.setVerifyHosts(this.verifyHostsCheckBox.isSelected());
      // Trimmed so that whitespace around the path is not stored.
      config.setKnownHosts(this.knownHostsField.getText().trim());
   }

   @Override
   protected String getTitle() {
      return SshBundle.message("ssh.options.label");
   }

   @Override
   protected void createComponents() {
      super.createComponents();
      this.verifyHostsCheckBox = new JCheckBox(SshBundle.message("verify.hosts.label"));
      this.verifyHostsCheckBox.setName("verifyHostsCheckboxName");
      this.knownHostsField = new UndoableTextField();
      this.knownHostsField.setName("knownHostsTextFieldName");
      this.browseButton = ButtonFactory.createBrowseButton();
      // The notice text is fixed; updateVisibility decides whether it is shown.
      this.tunnelNotice = new MultiLineLabel(SshBundle.message("known.hosts.tunnel.label"));
   }

   @Override
   protected void addListeners() {
      super.addListeners();
      this.browseButton.addActionListener(event -> this.browseKnownHosts());
   }

   private void browseKnownHosts() {
      // Starts the chooser in .ssh under the user's home, or in the home directory itself when
      // that folder does not exist.
      File directory = new File(System.getProperty("user.home"), ".ssh");
      if (!directory.exists()) {
         directory = directory.getParentFile();
      }

      FileChooser chooser = FileChooser.create().parent(this.getDialogParent()).currentDirectory(directory);
      // Only a confirmed selection replaces the text; otherwise the field keeps its previous path.
      if (chooser.select()) {
         this.knownHostsField.setText(chooser.getSelectedFile().getPath());
      }
   }

   @Override
   public void updateVisibility() {
      super.updateVisibility();
      // getConfig gives the wizard, and the wizard's getConfig gives the TunnelConfig being
      // edited, so the notice follows that config's current mode.
      this.tunnelNotice.setVisible(this.getConfig().getConfig().getTunnelMode() != TunnelMode.DIRECT);
   }

   @Override
   public boolean validatePage() {
      // With verification off, the path is not checked; with it on, validateField must pass before
      // the base validation runs.
      return (!this.verifyHostsCheckBox.isSelected() || this.validateField("sshOptions", this.knownHostsField, SshBundle.message("enter.known.hosts.file.alert")))
         && super.validatePage();
   }

   @Override
   protected JPanel createPanel() {
      JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
      ComponentUtils.addTitledCheckBox(this.verifyHostsCheckBox, "spanx", panel, SshBundle.message("verify.host.keys.label"));
      // Shared by the file label and the notice so both line up, indented under the checkbox.
      String indent = "gapleft " + ButtonSizes.INDENT_GAP;
      panel.add(BorderUtils.enableWhenSelected(new JLabel(SshBundle.message("known.hosts.file.label")), this.verifyHostsCheckBox), indent);
      panel.add(BorderUtils.enableWhenSelected(this.knownHostsField, this.verifyHostsCheckBox), "growx, split");
      panel.add(BorderUtils.enableWhenSelected(this.browseButton, this.verifyHostsCheckBox), "gapleft 0, wrap para");
      // hidemode 3 gives up the notice's layout space while updateVisibility keeps it hidden.
      panel.add(BorderUtils.enableWhenSelected(this.tunnelNotice, this.verifyHostsCheckBox), "hidemode 3, spanx, growx, " + indent);
      return panel;
   }
}
