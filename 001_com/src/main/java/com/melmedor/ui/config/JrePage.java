/*
 * Wizard page for the Java runtime requirements: minimum and maximum version, beta permission and
 * a JDK-only restriction, all kept in the project's JreSettings. Loading copies the settings into
 * the widgets and registers the page as a listener, so a later change to the minVersion property
 * shows up in its field. Validation checks that the minimum is present, that both fields consist
 * of numeric segments and that the two are in order. It stops at the first failure with an error
 * dialog.
 */
package com.melmedor.ui.config;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.welneria.internal.util.StringUtils;
import com.melmedor.Dialogs;
import com.melmedor.config.JreSettings;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;
import com.melmedor.ui.variables.ExpandableTextField;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class JrePage extends StepPanel implements PropertyChangeListener {
    /**
     * These tooltip texts contain HTML tags such as <tt> and <p> for formatting.
     */
    @Localizable
    public static final String MIN_VERSION_HELP =
            "The minimum Java version for your installer and your launchers. " +
            "The version number can have arbitrary detail, like <tt>11</tt>, <tt>1.8.0</tt> or <tt>1.8.0_171</tt>.";
    @Localizable
    public static final String MAX_VERSION_HELP =
            "The maximum Java version for your installer and your launchers.<p>" +
            "The maximum Java version can be entered with less numeric detail than the minimum Java version to " +
            "prevent the use of a higher major or minor release. For example, a minimum version of <tt>11.0.1</tt> " +
            "and a maximum version of <tt>11</tt> ensures that the highest available <tt>11.0.x >= 11.0.1</tt> JRE " +
            "is used, but not a <tt>12+</tt> JRE.</p>";
    @Localizable
    public static final String BETA_HELP =
            "By default, JREs with a beta version number or JREs from an early access release cycle " +
            "will not be used by the launcher. If you would like to enable the " +
            "use of these JREs, select this option.";

    private static final String PAGE_ID = JrePage.class.getName();

    private ExpandableTextField minVersionField;
    private ExpandableTextField maxVersionField;
    private JCheckBox allowBetaBox;
    private JCheckBox jdkOnlyBox;

    public JrePage(WizardFrame owner) {
        super(owner, PAGE_ID);
        init();
    }

    @Override
    protected String getTitle() {
        return "Configure JRE";
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        // Only minVersion is mirrored; other property names are ignored. The new value is cast to
        // String, so it must be a String or null.
        if (propertyName.equals("minVersion")) {
            minVersionField.setText((String) evt.getNewValue());
        }
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        JreSettings jreSettings = getConfig().getJreSettings();
        // Removing before adding means repeated loads leave a single registration of this page,
        // not one per load.
        jreSettings.removeListener(this);
        jreSettings.addListener(this);
        minVersionField.setText(jreSettings.getMinVersion(false));
        maxVersionField.setText(jreSettings.getMaxVersion(false));
        allowBetaBox.setSelected(jreSettings.isAllowBeta());
        jdkOnlyBox.setSelected(jreSettings.isJdkOnly());
    }

    @Override
    protected void saveSettings() {
        super.loadSettings();
        JreSettings jreSettings = getConfig().getJreSettings();
        jreSettings.setMinVersion(minVersionField.getText().trim());
        jreSettings.setMaxVersion(maxVersionField.getText().trim());
        jreSettings.setAllowBeta(allowBetaBox.isSelected());
        jreSettings.setJdkOnly(jdkOnlyBox.isSelected());
    }

    @Override
    public boolean validateInput() {
        // The short-circuit order gives at most one error dialog per attempt. The minimum must be
        // non-empty, the maximum may be empty, and the order is compared only after both pass the
        // numeric check.
        return validateVersionField(true, minVersionField, "Please enter the minimum version for the JRE/JDK") &&
                validateVersionField(false, maxVersionField, "Please enter the maximum version for the JRE/JDK") &&
                validateVersionOrder();
    }

    private boolean validateVersionOrder() {
        // Ordering is decided by StringUtils.isVersionInOrder on the untrimmed texts. On failure,
        // the wizard moves to this page before the dialog so that the focused field is visible.
        if (!StringUtils.isVersionInOrder(minVersionField.getText(), maxVersionField.getText())) {
            navigateTo("jre");
            Dialogs.showInfoDialog(getDialogParent(), "Version mismatch", "The minimum version must be lower than the maximum version.", JOptionPane.ERROR_MESSAGE);
            minVersionField.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        maxVersionField = new ExpandableTextField();
        minVersionField = new ExpandableTextField();
        allowBetaBox = new JCheckBox("Allow JREs with a beta version number");
        jdkOnlyBox = new JCheckBox("Only allow JDKs and no JREs");
    }

    @Override
    protected JPanel buildContent() {
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        panel.add(
                new MultiLineLabel("Define the minimum version requirements for the JRE that your application will be started with."),
                "growx, spanx, wrap para");

        panel.add(new JLabel("Minimum version:"));
        ComponentUtils.addFieldWithTooltip(minVersionField, panel, MIN_VERSION_HELP);

        panel.add(new JLabel("Maximum version:"));
        ComponentUtils.addFieldWithTooltip(maxVersionField, panel, MAX_VERSION_HELP);

        ComponentUtils.addWithTooltip(allowBetaBox, "newline unrel, spanx", panel, BETA_HELP);

        panel.add(jdkOnlyBox, "spanx");

        panel.add(createHelpLink("jre"), "newline para");

        return panel;
    }

    private boolean validateVersionField(boolean validateEmpty, JTextField field, String title) {
        if (validateEmpty) {
            // Only the minimum goes through validateField, with the title as its message; the
            // maximum skips this step.
            if (!validateField("jre", field, title)) {
                return false;
            }
        }
        // Splits on dots and underscores, and each segment must parse as an int. For example,
        // 1.8.0_171 gives 1, 8, 0 and 171 and passes, while 11-ea stays one token and fails. Empty
        // text yields no tokens and passes, which is how an empty maximum is accepted. A segment
        // beyond the int range also fails.
        StringTokenizer parts = new StringTokenizer(field.getText().trim(), "._");
        while (parts.hasMoreTokens()) {
            String part = parts.nextToken();
            try {
                Integer.parseInt(part);
            } catch (NumberFormatException e) {
                Dialogs.showInfoDialog(getDialogParent(), "Invalid version", "Invalid version number for " + title + ".", JOptionPane.ERROR_MESSAGE);
                field.requestFocus();
                return false;
            }
        }
        return true;
    }
}
