/*
 * Reusable panel for one SSH host: user name, host, a port with a reset-to-default button,
 * password or private-key authentication, and a key file path with a file chooser. load fills the
 * widgets from a HostConfig and save writes them back. User edits go to an optional
 * ModificationListener, while the updating flag keeps load's own changes from being reported.
 * focusField moves focus to a field chosen by a short name. The key chooser's last directory is
 * static, so all instances share it.
 */
package com.welneria.ssh.match;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonFactory;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.IntegerTextField;
import com.welneria.internal.gui.p.editor.StyleablePanel;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.util.ModificationListener;
import com.welneria.ssh.config.AuthType;
import com.welneria.ssh.config.HostConfig;
import com.welneria.ssh.config.TunnelConfig;
import com.install4j.runtime.filechooser.FileChooser;

import java.awt.Component;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

public class SshSettingsPanel extends StyleablePanel {
   public static final String USER_KEY = "sshUser";
   public static final String HOST_KEY = "sshHost";
   public static final String KEY_FILE_KEY = "keyFile";
   public static final String PORT_KEY = "sshPort";
   /**
    * Shared by all instances; null until the first browse, after which it holds the folder of the
    * last chosen key file.
    */
   private static File lastDirectory = null;
   /**
    * Null when the no-argument constructor is used; notifyModified then reports nothing.
    */
   private ModificationListener changeListener;
   private JTextField userField;
   private JTextField hostField;
   private IntegerTextField portField;
   private JButton portResetButton;
   private EnumRadioButtonGroup<AuthType> authCombo;
   private JTextField keyFileField;
   private JButton browseButton;
   // Suppresses change notifications while the fields are filled from a config
   private boolean updating;

   public SshSettingsPanel() {
      this(null, null);
   }

   /**
    * Components are created first, then laid out, then wired, because each step uses the fields
    * the one before it made.
    */
   public SshSettingsPanel(StyleablePanel parent, ModificationListener changeListener) {
      super(parent);
      this.changeListener = changeListener;
      this.createComponents();
      this.layoutComponents();
      this.addListeners();
   }

   private void createComponents() {
      this.userField = new UndoableTextField();
      this.userField.setName("sshUser");
      this.hostField = new UndoableTextField();
      this.hostField.setName("sshHost");
      this.portField = new IntegerTextField(6);
      this.portField.setName("sshPort");
      // The button writes TunnelConfig.DEFAULT_PORT into the port field, and that edit then
      // reaches the field's document listener like typing would.
      this.portResetButton = SshFormValidators.createResetButton(this.portField, TunnelConfig.DEFAULT_PORT);
      this.authCombo = new EnumRadioButtonGroup<>(AuthType.values());
      this.keyFileField = new UndoableTextField();
      this.keyFileField.setName("keyFile");
      this.browseButton = ButtonFactory.createBrowseButton();
   }

   private void layoutComponents() {
      this.styleComponent(this);
      // Two columns, label and growing editor, with wrap starting a new row after each pair.
      this.setLayout(new MigLayout("insets 0, wrap, hidemode 0", "[][grow]"));
      this.add(this.styleComponent(new JLabel(SshBundle.message("user.name.label"))));
      this.add(this.styleTextField(this.userField), "growx");
      this.add(this.styleComponent(new JLabel(SshBundle.message("host.label"))));
      this.add(this.styleTextField(this.hostField), "growx");
      this.add(this.styleComponent(new JLabel(SshBundle.message("ssh.port.label"))));
      // split lets the port field and its reset button share the editor cell.
      this.add(this.styleTextField(this.portField), "split");
      this.add(this.styleButton(this.portResetButton), "wrap");
      this.add(this.styleComponent(new JLabel(SshBundle.message("authentication.label"))));
      this.add(this.styleComponent(this.styleComponent(this.authCombo.getButton(AuthType.PASSWORD))));
      // skip leaves the label column empty so the private key option sits under the password
      // option and shares its row with the key file field and browse button.
      this.add(this.styleComponent(this.styleComponent(this.authCombo.getButton(AuthType.PRIVATE_KEY))), "skip, split");
      // Ties the key file field to the private key option, and the browse button is tied in turn
      // to the key file field.
      this.add(this.styleComponent(BorderUtils.enableWith(this.keyFileField, this.authCombo.getWrapper(AuthType.PRIVATE_KEY))), "growx, gapright 0");
      this.add(this.styleButton((JButton)BorderUtils.enableWith((Component)this.browseButton, (JComponent)this.keyFileField)));
   }

   private void addListeners() {
      this.watchField(this.hostField);
      this.watchField(this.portField);
      // Changing the authentication option counts as a modification, just like typing in a field.
      this.authCombo.addActionListener(event -> this.notifyModified());
      this.watchField(this.userField);
      this.watchField(this.keyFileField);
      this.browseButton.addActionListener(event -> this.browseKeyFile());
   }

   private void browseKeyFile() {
      if (lastDirectory == null) {
         lastDirectory = new File(System.getProperty("user.home"), ".ssh");
         if (!lastDirectory.exists()) {
            lastDirectory = lastDirectory.getParentFile();
         }
      }

      FileChooser chooser = FileChooser.create()
         .parent(this)
         .currentDirectory(lastDirectory)
         .title(SshBundle.message("locate.private.key.file.title"));
      if (chooser.select()) {
         File selectedFile = chooser.getSelectedFile();
         // Remembered so the next browse from any instance starts in this folder.
         lastDirectory = selectedFile.getParentFile();
         this.keyFileField.setText(selectedFile.toString());
      }
   }

   private void watchField(JTextField field) {
      // Inserts, removals and attribute changes in the document all report a modification.
      field.getDocument().addDocumentListener(new DocumentListener() {
         @Override
         public void insertUpdate(DocumentEvent event) {
            SshSettingsPanel.this.notifyModified();
         }

         @Override
         public void removeUpdate(DocumentEvent event) {
            SshSettingsPanel.this.notifyModified();
         }

         @Override
         public void changedUpdate(DocumentEvent event) {
            SshSettingsPanel.this.notifyModified();
         }
      });
   }

   private void notifyModified() {
      // Reports nothing while load is running or when no listener was given.
      if (!this.updating && this.changeListener != null) {
         this.changeListener.modified();
      }
   }

   public void load(HostConfig config) {
      // Set before the first setText so the document events that follow are not reported.
      this.updating = true;

      try {
         this.hostField.setText(config.getHostName());
         this.portField.setText(String.valueOf(config.getPort()));
         this.authCombo.setSelectedValue(config.getAuthType());
         this.userField.setText(config.getUserName());
         this.keyFileField.setText(config.getKeyFile());
      } finally {
         this.updating = false;
      }
   }

   public void save(HostConfig config) {
      config.setHostName(this.hostField.getText().trim());
      // An empty port field leaves the config's existing port unchanged.
      String portText = this.portField.getText();
      if (!portText.isEmpty()) {
         config.setPort(Integer.parseInt(portText));
      }

      config.setAuthType(this.authCombo.getSelectedValue());
      config.setUserName(this.userField.getText().trim());
      config.setKeyFile(this.keyFileField.getText().trim());
   }

   public void focusField(String fieldName) {
      // Unknown names resolve to null, and the request is then ignored.
      JComponent field = this.findField(fieldName);
      if (field != null) {
         field.requestFocus();
      }
   }

   private JComponent findField(String fieldName) {
      JTextField field;
      // Maps the short names userName, hostName, port and keyFile to their text fields; any other
      // name gives null.
      switch (fieldName) {
         case "userName":
            field = this.userField;
            break;
         case "hostName":
            field = this.hostField;
            break;
         case "port":
            field = this.portField;
            break;
         case "keyFile":
            field = this.keyFileField;
            break;
         default:
            field = null;
      }

      return field;
   }
}
