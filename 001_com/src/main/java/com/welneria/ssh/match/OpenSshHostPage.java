/*
 * Wizard page that edits the OpenSSH part of a TunnelConfig: the host or alias, an optional user
 * name and port, and extra command-line options. When the wizard has a custom finish, it also
 * edits the exit host through the ExitHostPanel supplied by the wizard. populate copies the model
 * into the fields, validatePage checks them, and applyTo writes them back; through
 * ConfigDialogPage, OK proceeds only after validatePage passes. The Choose button lists hosts from
 * the OpenSSH config files and copies the picked one into the host field.
 */
package com.welneria.ssh.match;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.PortField;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.ssh.config.OpenSshConfig;
import com.welneria.ssh.config.SshConfigMessages;
import com.welneria.ssh.config.TunnelConfig;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/**
 * Configurator for an OpenSSH connection.
 */
public class OpenSshHostPage extends ConfigDialogPage {
    /**
     * Each KEY constant is given to setName on its component, so each component can be looked up
     * by name.
     */
    public static final String SSH_HOST_KEY = "sshHost";
    public static final String CHOOSE_BUTTON_KEY = "chooseButton";
    public static final String SSH_USER_CHECKBOX_KEY = "sshUserCheckbox";
    public static final String SSH_USER_KEY = "sshUser";
    public static final String SSH_PORT_CHECKBOX_KEY = "sshPortCheckbox";
    public static final String SSH_PORT_KEY = "sshPort";
    public static final String SSH_OPTIONS_KEY = "sshOptions";
    /** Page id. */
    private static final String PAGE_ID = OpenSshHostPage.class.getName();
    /** OpenSSH host field. */
    private JTextField hostField;
    /** Button to let the user choose a host from the OpenSSH config file. */
    private JButton chooseButton;
    /** Enables the user name field. */
    private JCheckBox userCheckbox;
    /** The SSH user name. */
    private JTextField userField;
    /** Checkbox for {@link #portField }. */
    private JCheckBox portCheckbox;
    /** Optionally overrides the port */
    private PortField portField;
    /** Resets the port to the default value. */
    private JButton portWrapButton;
    /** Additional OpenSSH options. */
    private JTextField optionsField;
    /**
     * Panel for the advanced configuration where extra fields appear for the exit destination.
     */
    private ExitHostPanel exitHostPanel;
    /** Dialog for choosing a host from the configuration files. */
    private SshConfigLocationsDialog configDialog;

    public OpenSshHostPage(SshTunnelWizard wizard) {
        super(wizard, PAGE_ID);
        initialize();
    }

    @Override
    protected String getTitle() {
        return SshBundle.message("configure.openssh.host.label");
    }

    @Override
    protected void createComponents() {
        // The superclass disables the Next button and relabels Finish as OK before this page's own
        // components are built.
        super.createComponents();
        hostField = new UndoableTextField();
        hostField.setName(SSH_HOST_KEY);
        chooseButton = new JButton(Messages2.message("choose.action"));
        chooseButton.setName(CHOOSE_BUTTON_KEY);
        chooseButton.addActionListener(e -> chooseHostFromConfig());
        userCheckbox = new JCheckBox(SshBundle.message("user.name.label"));
        userCheckbox.setName(SSH_USER_CHECKBOX_KEY);
        userField = BorderUtils.bindTo(new UndoableTextField(), userCheckbox);
        userField.setName(SSH_USER_KEY);
        portCheckbox = new JCheckBox(SshBundle.message("ssh.port.label"));
        portCheckbox.setName(SSH_PORT_CHECKBOX_KEY);
        portField = BorderUtils.bindTo(new PortField(6), portCheckbox);
        portField.setName(SSH_PORT_KEY);
        // The reset button restores 22, the standard SSH port, and is bound to portCheckbox in the
        // same way as the port field.
        portWrapButton = BorderUtils.bindTo(SshFormValidators.createResetButton(portField, 22), portCheckbox);
        optionsField = new UndoableTextField();
        optionsField.setName(SSH_OPTIONS_KEY);
        // The exit host panel is always fetched here, but it is added, loaded, saved and validated
        // only when isConfigured() is true.
        exitHostPanel = getConfig().getStepOverride();
    }

    @Override
    protected JPanel createPanel() {
        final JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]"));
        // The hint shows the wizard's title text followed by the header paragraph.
        panel.add(new HintComponent(getConfig().getTitleText() + SshBundle.messageWithDefault("openssh.header",
                """
                        <p>
                        Your OpenSSH installation and config file will be used to make the connection, so the user and port settings
                        are optional and will be taken from the config file if available.
                        </p>""")), "spanx, growx, wrap para");
        panel.add(new JLabel(SshBundle.message("host.label")));
        panel.add(hostField, "growx, split");
        // The button's own label fills the {0} placeholder, so the info text names the button
        // exactly as it appears.
        ComponentUtils.setInfoText(chooseButton, panel, SshBundle.lazyMessage("ssh.choose.info", """
                Enter the host name as you would on the command line when using the OpenSSH executables. The host name can also be an
                alias as defined in your OpenSSH config file.
                <p>
                With the "{0,comment:name of the Edit button}" button, you can select one of the concrete hosts that are configured
                in the OpenSSH config file.
                </p>""").format(chooseButton.getText()));
        panel.add(userCheckbox, "newline");
        panel.add(userField, "growx");
        panel.add(portCheckbox);
        panel.add(portField, "split");
        panel.add(portWrapButton, "wrap");
        panel.add(new JLabel(SshBundle.message("openssh.options.label")), "newline");
        ComponentUtils.setInfoText(optionsField, "growx", panel, SshBundle.messageWithDefault("openssh.options.info", """
                This text field takes arbitrary additional arguments to the OpenSSH executable that you would specify on the command
                line.
                <p>This is especially useful when you are following instructions given by a tutorial, for example on how to tunnel an SSH
                connection through AWS session manager.
                </p>
                """));
        // The same isConfigured() check guards populate, applyTo and validatePage, so those
        // methods never touch this panel unless it has been added.
        if (isConfigured()) {
            panel.add(exitHostPanel, "newline para, growx, spanx");
        }

        return panel;
    }

    @Override
    protected void populate(TunnelConfig entry) {
        final OpenSshConfig openSshConfig = entry.getOpenSshConfig();
        hostField.setText(openSshConfig.getHostName());
        userCheckbox.setSelected(openSshConfig.isUseUserName());
        userField.setText(openSshConfig.getUserName());
        portCheckbox.setSelected(openSshConfig.isUsePort());
        // The stored port is loaded whether or not portCheckbox is selected.
        portField.setText(String.valueOf(openSshConfig.getPort()));
        optionsField.setText(openSshConfig.getOptions());
        if (isConfigured()) {
            exitHostPanel.loadFrom(entry);
        }
    }

    @Override
    protected void applyTo(TunnelConfig entry) {
        final OpenSshConfig openSshConfig = entry.getOpenSshConfig();
        // Host, user name and options are saved as typed; the checkboxes are stored only as the
        // use flags.
        openSshConfig.setHostName(hostField.getText());
        openSshConfig.setUseUserName(userCheckbox.isSelected());
        openSshConfig.setUserName(userField.getText());
        openSshConfig.setUsePort(portCheckbox.isSelected());
        String portText = portField.getText();
        // Empty port text leaves the stored port as it was instead of being parsed.
        if (!portText.isEmpty()) {
            openSshConfig.setPort(Integer.parseInt(portText));
        }
        openSshConfig.setOptions(optionsField.getText());
        // The tunnel itself targets loopback; when isConfigured() is true, exitHostPanel.applyTo
        // runs afterwards and sets the host name again, so this order must be kept.
        entry.setHostName("127.0.0.1");
        if (isConfigured()) {
            exitHostPanel.applyTo(entry);
        }
    }

    @Override
    public boolean validatePage() {
        // isBlank also rejects text that is only whitespace.
        if (hostField.getText().isBlank()) {
            invalidData(SshConfigMessages.getMessage("enter.host.name.alert"), hostField);
            return false;
        }
        if (userCheckbox.isSelected() && userField.getText().isBlank()) {
            invalidData(SshConfigMessages.getMessage("enter.user.name.alert"), userField);
            return false;
        }
        String portText = portField.getText();
        int port;
        try {
            port = Integer.parseInt(portText);
        } catch (NumberFormatException e) {
            // Text that cannot be parsed becomes 0, so it fails the range check below. For
            // example, "abc" gives 0 and is rejected.
            port = 0;
        }
        // The port is checked only when its checkbox is selected, and must lie in 1 to 65535. For
        // example, "70000" parses but is rejected.
        if (portCheckbox.isSelected() && (port <= 0 || port > 0xFFFF)) {
            invalidData(SshConfigMessages.getMessage("enter.port.value.alert"), portField);
            return false;
        }
        // Validation stops at the first failure: the exit host panel is checked first (only when
        // configured), then the superclass check.
        return (!isConfigured() || exitHostPanel.isValid(this)) && super.validatePage();
    }

    /**
     * Lets the user choose a host from the OpenSSH config file, or reports the searched locations if there is none.
     */
    private void chooseHostFromConfig() {
        // A null locator takes the else branch, which reports the searched paths instead of
        // opening the dialog.
        final ConfigFileLocator locator = ConfigFileLocator.find();
        final List<Path> configFileList = ConfigFileLocator.listConfigFiles();
        if (locator != null) {
            // The dialog is created on the first click and reused afterwards; the locator's
            // default file is selected again on each use.
            if (configDialog == null) {
                configDialog = new SshConfigLocationsDialog(BaseFrame.getCurrentFrame(), configFileList);
            }
            configDialog.setSelectedFile(locator.getDefaultFile());
            configDialog.setVisible(true);
            // The host field changes only when the dialog does not report cancellation.
            if (!configDialog.isCanceled()) {
                String targetHost = configDialog.getSelectedHost();
                hostField.setText(targetHost);
            }
        } else {
            // The candidate config paths are listed one per line after a blank line in the message
            // body.
            final String pathText = configFileList.stream()
                    .map(Path::toString)
                    .collect(Collectors.joining("\n"));
            AppServices.getInstance().showMessage(this, SshBundle.message("openssh.config.files.not.found.alert"),
                    SshBundle.message("openssh.config.files.not.found.content") + "\n\n" + pathText, 2);
        }
    }
}
