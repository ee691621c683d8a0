/*
 * Offers one Architecture value for the media-file settings. Callers add it to a panel with
 * layoutPanel and then move the choice between the combo box and an ArchitectureHolder with
 * loadSettings and saveSettings. The static addSummary reads the holder directly, so it can build
 * a report row without an instance. No other state is shared, so the order of calls is up to the
 * caller, but a selection that was never saved is not written to the holder.
 */
package com.install4j.jre.ui;

import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.OptionComboBox;
import com.melmedor.config.Architecture;
import com.install4j.config.platform.ArchitectureHolder;

import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A combo box over every Architecture value that loads from and saves to ArchitectureHolder.
 */
public class ArchitectureStep extends OptionComboBox<Architecture> {

    public ArchitectureStep() {
        // Each enum constant becomes an option, so a new Architecture constant is selectable here
        // without any other change.
        super(Architecture.values());
    }

    /**
     * Adds the label and then the combo box with its long help text to a panel that the caller
     * supplies and lays out.
     */
    public void layoutPanel(JPanel panel) {
        panel.add(new JLabel("Architecture for executables and JVM:"));
        ComponentUtils.addWithHelp(this, panel,
                "On Windows, a native executable can be either a 32-bit or a 64-bit executable. This setting applies " +
                        "to all generated executables, <b>including the generated launchers</b>. The JRE has to have the same bitness " +
                        "because the launcher create the JVM via JNI.<p>" +
                        "64-bit executables do not work on 32-bit Windows installations, but 32-bit executables work on " +
                        "both 32-bit and 64-bit Windows installations. If you target both 32-bit and 64-bit systems, you either have to choose " +
                        "the 32-bit option or generate different media files for 32-bit and 64-bit.</p>" +
                        "<p>install4j also supports ARM64 JREs and launchers that run natively on Windows 10+ on ARM. " +
                        "Alternatively, 32-bit x86 binaries can be used in a slower emulated mode on Windows ARM. " +
                        "Starting with Windows 11, also 64-bit x86 binaries can run in an emulated mode on ARM.</p>");
    }

    public void loadSettings(ArchitectureHolder installerConfig) {
        setSelectedOption(installerConfig.getArchitecture());
    }

    /**
     * Writes whatever option is selected at the moment, so call this after the user has made a
     * choice and before the holder is saved.
     */
    public void saveSettings(ArchitectureHolder installerConfig) {
        installerConfig.setArchitecture(getSelectedOption());
    }

    /**
     * Adds one label/value pair taken from the holder, not from the combo box, so the row shows
     * the saved setting.
     */
    public static void addSummary(List<String[]> list, ArchitectureHolder installerConfig) {
        list.add(new String[]{"Architecture", installerConfig.getArchitecture().toString()});
    }
}
