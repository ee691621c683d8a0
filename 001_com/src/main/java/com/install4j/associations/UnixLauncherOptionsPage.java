/*
 * Edits the Unix-specific launcher settings. These are the executable file mode, a shell script
 * fragment run just before the java invocation, a service auto-start flag with extra content for
 * the systemd .service file, and extra content for the .desktop file of GUI launchers.
 * loadSettings and saveSettings move these values between the controls and the wizard's
 * LauncherConfig, and both skip all work when there is no launcher. updateEnabledState enables the
 * service controls only for service executables and the desktop editor only for GUI ones. The page
 * is not accepted until the mode editor holds valid input.
 */
package com.install4j.associations;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.melmedor.config.ExecutableType;
import com.melmedor.wizard.StepPanel;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.ui.MainFrame;
import com.install4j.dialog.DefaultAccessRights;
import com.install4j.dialog.FileContentEditor;
import com.install4j.dialog.UnixModeEditor;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class UnixLauncherOptionsPage extends StepPanel {

    private static final String PAGE_NAME = UnixLauncherOptionsPage.class.getName();
    /**
     * Starts with the default executable access rights; loadSettings replaces them with the
     * launcher's stored mode.
     */
    private UnixModeEditor executableModeEditor;
    private JCheckBox autoStartCheckBox;
    private FileContentEditor scriptFragmentEditor;
    private FileContentEditor serviceFileEditor;
    private FileContentEditor desktopFileEditor;

    public UnixLauncherOptionsPage(LauncherWizard wizard) {
        super(wizard, PAGE_NAME);
        initialize();
    }

    @Override
    protected String getTitleText() {
        return "Options for Unix launchers";
    }

    @Override
    public void updateEnabledState() {
        // For example, the GUI type enables only the desktop editor, the service type enables the
        // check box and the service editor, and any other type disables all three. The mode and
        // script controls are not changed here.
        ExecutableType executableType = getConfig().getExecutableSettings().getExecutableType();
        boolean serviceSelected = executableType == ExecutableType.SERVICE;
        boolean guiSelected = executableType == ExecutableType.GUI;
        autoStartCheckBox.setEnabled(serviceSelected);
        serviceFileEditor.setEnabled(serviceSelected);
        desktopFileEditor.setEnabled(guiSelected);
        super.updateEnabledState();
    }

    @Override
    public void loadSettings() {
        super.loadSettings();

        LauncherConfig launcherConfig = getLauncherConfig();
        // Without a launcher, the controls keep what they last showed.
        if (launcherConfig != null) {
            executableModeEditor.setText(launcherConfig.getUnixMode());
            autoStartCheckBox.setSelected(launcherConfig.isUnixAutoStart());
            scriptFragmentEditor.loadValue(launcherConfig.getCustomScript());
            serviceFileEditor.loadValue(launcherConfig.getServiceFile());
            desktopFileEditor.loadValue(launcherConfig.getDesktopFile());
        }
    }

    @Override
    public void saveSettings() {
        super.saveSettings();
        LauncherConfig launcherConfig = getLauncherConfig();
        if (launcherConfig != null) {
            // Values are saved even from disabled controls, so a service file fragment is kept if
            // the executable type is switched to GUI and back.
            launcherConfig.setUnixMode(executableModeEditor.getText());
            launcherConfig.setUnixAutoStart(autoStartCheckBox.isSelected());

            // every editor is saved; the wizard is marked dirty if any of them changed
            boolean save = scriptFragmentEditor.saveValue(launcherConfig.getCustomScript());
            // Each saveValue call comes before "|| save", so short-circuiting never skips an
            // editor once an earlier one has reported a change.
            save = serviceFileEditor.saveValue(launcherConfig.getServiceFile()) || save;
            save = desktopFileEditor.saveValue(launcherConfig.getDesktopFile()) || save;
            if (save) {
                ((LauncherWizard) getWizard()).markDirty();
            }
        }
    }

    @Override
    public boolean isValidPage() {
        // An invalid mode shows this page if it is not visible, lets the editor validate its
        // input, and returns false; the superclass check runs only once the mode is valid.
        if (!executableModeEditor.isInputValid()) {
            if (!isShowing()) {
                showPage("unixOptions");
            }
            executableModeEditor.validateInput();
            return false;
        }
        return super.isValidPage();
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        executableModeEditor = new UnixModeEditor(DefaultAccessRights.EXECUTABLE);
        autoStartCheckBox = new JCheckBox("Auto-start service for Linux packages");
        // All three content editors use the wizard's main frame as context, each with its own
        // explanatory text.
        MainFrame mainFrame = ((LauncherWizard) getWizard()).getMainFrame();
        scriptFragmentEditor = new FileContentEditor(mainFrame,
                "On Unix and Linux, the generated shell scripts take care of all aspects of launching your" +
                        " application." +
                        "If you need further customization, you can specify a script fragment that is run " +
                        "immediately before the java invocation takes place.");

        serviceFileEditor = new FileContentEditor(mainFrame,
                "For service launchers, the \"Install a service\" action creates a systemd <tt>.service</tt> file if systemd is detected. You can add additional text to that file.");

        desktopFileEditor = new FileContentEditor(mainFrame,
                "For GUI launchers, a <tt>.desktop</tt> file is generated by the \"Create default start menu entries\" action for installers and in the top-level directory for archives. You can add additional text to that file.");
    }

    @Override
    protected JPanel createContentPanel() {
        JPanel jPanel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));

        jPanel.add(createExecutablePanel(), "growx");
        jPanel.add(createServicePanel(), "growx");
        jPanel.add(createGuiPanel(), "growx");

        return jPanel;
    }

    private JPanel createExecutablePanel() {
        // Labels go in the left column and editors in the right; wrap starts a new row after each
        // pair, and only the script editor grows.
        JPanel panel = createPanel("Executable Options", new MigLayout("insets 0, wrap", "[][grow]"));

        panel.add(new JLabel("Executable mode:"));
        panel.add(executableModeEditor);
        panel.add(new JLabel("Custom script fragment:"));
        panel.add(scriptFragmentEditor, "growx");

        return panel;
    }

    private JPanel createServicePanel() {
        JPanel panel = BorderUtils.createSection("Options For Service Launchers", "These options are only enabled if " +
                "\"" + ExecutableType.SERVICE + "\" has been selected on the \"Executable info\" step of this wizard.");
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        // "spanx" lets the check box span both columns of the section, so the next label starts a
        // new row.
        ComponentUtils.addWithHelpConstrained(autoStartCheckBox, "spanx", panel, "For RPM and DEB Linux archives, service executables are enabled and started automatically if systemd is present." +
                "<p>If you deselect this option, only the config file in <tt>/etc/systemd/system</tt> or the link in <tt>/etc/init.d</tt> will be created and you have to enable the service manually.</p>" +
                "<p>This option is only available if the executable type is set to \"" + ExecutableType.SERVICE + "\"</p>");

        // The label is bound to the service editor, whose enabled state follows the executable
        // type.
        panel.add(BorderUtils.bindTo(new JLabel("Additional content for .service file:"), serviceFileEditor));
        panel.add(serviceFileEditor, "growx");

        return panel;
    }

    private JPanel createGuiPanel() {
        JPanel panel = BorderUtils.createSection("Options For GUI Launchers", "These options are only enabled if " +
                "\"" + ExecutableType.GUI + "\" has been selected on the \"Executable info\" step of this wizard.");
        panel.setLayout(new MigLayout("insets 0, wrap", "[][grow]"));

        // Bound the same way to the desktop editor, which is enabled only for GUI executables.
        panel.add(BorderUtils.bindTo(new JLabel("Additional content for .desktop file:"), desktopFileEditor));
        panel.add(desktopFileEditor, "growx");

        return panel;
    }

    private LauncherConfig getLauncherConfig() {
        return ((LauncherWizard) getWizard()).getLauncher();
    }
}
