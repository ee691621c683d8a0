/*
 * Edits a certificate configuration by hand instead of picking one from a list. The certificate
 * can be identified either by serial data (subject, issuer and serial, or a single key ID for file
 * sources) or by a label. setupControls loads the current values into text fields and radio
 * buttons. createCenterPanel lays out the rows that fit the certificate source and the
 * showKeyTypeOptions flag. doOk checks the fields of the chosen key type and writes them back to
 * the same CertificateConfig object, clearing the fields of the other type.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.text.BasicTextField;
import com.install4j.Dialogs;
import com.install4j.config.settings.CertificateConfig;
import com.install4j.config.settings.CertificateSource;
import com.install4j.config.settings.KeyType;
import com.install4j.ui.MainFrame;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class CertificateConfigDialog extends BaseDialog2 {

  /**
   * These names are set on the text fields with setName, so the components can be found by name.
   */
  public static final String SUBJECT_FIELD_NAME = "subjectTextField";
  public static final String ISSUER_FIELD_NAME = "issuerTextField";
  public static final String SERIAL_FIELD_NAME = "serialTextField";
  public static final String LABEL_FIELD_NAME = "labelTextField";

  private EnumRadioButtonGroup<KeyType> keyTypeGroup;
  private JTextField subjectField;
  private JTextField issuerField;
  private JTextField serialField;
  private JTextField labelField;
  private final MainFrame frame;
  /**
   * Owned by the caller and changed in place by doOk. No copy is made, so cancelling is the only
   * way to leave it as it was.
   */
  private final CertificateConfig keyConfig;
  private final CertificateSource keyStoreType;
  private final boolean showKeyTypeOptions;

  public CertificateConfigDialog(MainFrame frame, CertificateConfig keyConfig, CertificateSource keyStoreType, boolean showKeyTypeOptions) {
    super(frame);
    this.frame = frame;
    this.keyConfig = keyConfig;
    this.keyStoreType = keyStoreType;
    this.showKeyTypeOptions = showKeyTypeOptions;
    // initDialog runs only after all fields are assigned, because setupControls and
    // createCenterPanel read keyConfig, keyStoreType and showKeyTypeOptions.
    initDialog();
  }

  @Override
  protected String getTitleText() {
    return "Configure Certificate";
  }

  @Override
  protected void setupControls() {
    super.setupControls();
    keyTypeGroup = new EnumRadioButtonGroup<>(KeyType.values());
    // The radio selection starts from the stored type. Each text field is enabled only while its
    // radio button is selected: the serial button enables subject, issuer and serial, and the
    // label button enables label.
    keyTypeGroup.setSelected(keyConfig.getType());
    JRadioButton serialButton = keyTypeGroup.getButton(KeyType.SERIAL);
    JRadioButton labelButton = keyTypeGroup.getButton(KeyType.LABEL);
    subjectField = BorderUtils.enabledBy(createTextField(SUBJECT_FIELD_NAME, keyConfig.getSubject(false)), serialButton);
    issuerField = BorderUtils.enabledBy(createTextField(ISSUER_FIELD_NAME, keyConfig.getIssuer(false)), serialButton);
    serialField = BorderUtils.enabledBy(createTextField(SERIAL_FIELD_NAME, keyConfig.getSerial(false)), serialButton);
    labelField = BorderUtils.enabledBy(createTextField(LABEL_FIELD_NAME, keyConfig.getLabel(false)), labelButton);
  }

  private JTextField createTextField(String name, String initialValue) {
    BasicTextField field = new BasicTextField(initialValue);
    field.setName(name);
    return field;
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel p = new JPanel(new MigLayout("insets 0, wrap", "[][]"));

    p.add(new HintComponent("Under normal circumstances you should select a certificate from the keystore, this configuration exists for advanced use cases."), "spanx, wrap para");
    if (showKeyTypeOptions) {
      // Without key type options the radio buttons are not shown, so the selection stays at the
      // stored type and only its rows matter.
      p.add(keyTypeGroup.getButton(KeyType.SERIAL), "spanx");
    }
    // A FILE source needs a single "ID" row, which reuses serialField. The serial radio button is
    // renamed "Key ID" to match. Other sources show subject, issuer and serial rows.
    if (keyStoreType == CertificateSource.FILE) {
      addFormRow(p, "ID", serialField);
      keyTypeGroup.getButton(KeyType.SERIAL).setText("Key ID");
    } else {
      addFormRow(p, "Subject", subjectField);
      addFormRow(p, "Issuer", issuerField);
      addFormRow(p, "Serial", serialField);
    }
    if (showKeyTypeOptions) {
      p.add(keyTypeGroup.getButton(KeyType.LABEL), "spanx");
      addFormRow(p, "Label", labelField);
    }
    return p;
  }

  private void addFormRow(JPanel panel, String name, JTextField field) {
    // Labels are indented under the radio buttons only when those buttons are visible. Otherwise a
    // null constraint adds them with no extra gap.
    panel.add(new JLabel(name + ":"), showKeyTypeOptions ? "gapleft " + ButtonSizes.RADIO_INDENT : null);
    // The field is placed through frame.createVariableButton rather than added directly.
    panel.add(frame.createVariableButton(field), "growx");
  }

  @Override
  protected int getFrameWidth() {
    return 600;
  }

  @Override
  protected int getFrameHeight() {
    return -1;
  }

  @Override
  protected void doOk() {
    KeyType keyType = keyTypeGroup.getSelected();
    // With no radio selection the dialog stays open and nothing is written.
    if (keyType == null) {
      return;
    }
    switch (keyType) {
      case SERIAL:
        keyConfig.setType(KeyType.SERIAL);
        // The FILE branch checks and stores only the key ID. Subject and issuer are left as they
        // were, and the label is cleared.
        if (keyStoreType == CertificateSource.FILE) {
          if (validateNotEmpty("key ID", serialField)) {
            keyConfig.setSerial(serialField.getText().trim());
            keyConfig.setLabel("");
            super.doOk();
          }
        } else if (validateNotEmpty("subject", subjectField) && validateNotEmpty("issuer", issuerField) && validateNotEmpty("serial", serialField)) {
          keyConfig.setSubject(subjectField.getText().trim());
          keyConfig.setIssuer(issuerField.getText().trim());
          keyConfig.setSerial(serialField.getText().trim());
          keyConfig.setLabel("");
          super.doOk();
        }
        break;
      case LABEL:
        // The label path checks first and only then changes the type. It clears subject, issuer
        // and serial so the config holds only the label.
        if (validateNotEmpty("label", labelField)) {
          keyConfig.setType(KeyType.LABEL);
          keyConfig.setSubject("");
          keyConfig.setIssuer("");
          keyConfig.setSerial("");
          keyConfig.setLabel(labelField.getText().trim());
          super.doOk();
        }
        break;
    }
  }

  private boolean validateNotEmpty(String fieldName, JTextField field) {
    // Input is trimmed before the check, so "   " counts as empty. Focus goes to the offending
    // field before the warning dialog opens.
    if (field.getText().trim().isEmpty()) {
      field.requestFocus();
      Dialogs.showInfoDialog(this, "Invalid input", "The " + fieldName + " must not be empty.", JOptionPane.WARNING_MESSAGE);
      return false;
    }
    return true;
  }

}
