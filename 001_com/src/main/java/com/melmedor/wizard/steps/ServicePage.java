/*
 * Wizard step for the log file of a service executable. loadSettings checks whether the configured
 * executable type is SERVICE. If it is, the note explains how a relative path is resolved and the
 * field is editable; otherwise the note names the service type and the field is disabled. The
 * stored path is loaded in both cases, and saveSettings writes back the trimmed field text
 * whatever the type, so a disabled field keeps its value.
 */
package com.melmedor.wizard.steps;

import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.StepPanel;
import com.melmedor.wizard.WizardFrame;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Options of a service executable: the log file the service writes. For other executable types
 * the page only says that it does not apply.
 */
public class ServicePage extends StepPanel {
    private static final String PAGE_ID = ServicePage.class.getName();

    private MultiLineLabel noteLabel;
    private JTextField logFileField;

    public ServicePage(WizardFrame owner) {
        super(owner, PAGE_ID);
    }

    @Override
    public String getTitle() {
        return "Configure service options";
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        noteLabel = new MultiLineLabel();
        logFileField = new JTextField();
    }

    @Override
    protected void loadSettings() {
        super.loadSettings();
        boolean service = getConfig().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE;
        noteLabel.setText(service
                ? "The service writes its log messages to the file below. Relative paths are resolved against the directory of the executable."
                : "These options only apply to executables of the type \"" + ExecutableType.SERVICE.getDescription() + "\".");
        logFileField.setEnabled(service);
        logFileField.setText(getConfig().getExecutableSettings().getServiceLogFile(false));
    }

    @Override
    protected void saveSettings() {
        super.saveSettings();
        // Surrounding blanks are removed, so a field that holds only spaces stores an empty
        // string.
        getConfig().getExecutableSettings().setServiceLogFile(logFileField.getText().trim());
    }

    @Override
    protected JPanel buildContent() {
        // Two columns, with labels in the first and the growing field in the second; the note
        // spans both.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap 2", "[][grow]"));
        panel.add(noteLabel, "spanx, growx, wrap para");
        panel.add(new JLabel("Log file:"));
        panel.add(logFileField, "growx");
        return panel;
    }
}
