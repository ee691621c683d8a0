/*
 * ArchiveFormatPanel subclass that adds an App Store choice to the format selector and a
 * provisioning profile path field, which can be typed or picked with a browse button. The
 * constructor ties the field to that radio button, and the browse button to the field, through
 * BorderUtils.linkEnabled. loadFromConfig and saveToConfig run the superclass first, then move the
 * profile path between the field and the MacOsArchive. addProfileSummary adds a profile row to the
 * format summary only for App Store archives.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.FileChooserHelper;
import com.welneria.internal.gui.w.UndoableTextField;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.entries.ArchiveType;
import com.install4j.config.installer.macos.MacOsArchive;
import com.install4j.ui.MainFrame;
import com.install4j.ui.mediafile.MediaFileEditor;

import java.io.File;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class ProvisioningProfilePanel extends ArchiveFormatPanel {
    public static final String PROVISIONING_FIELD_NAME = "provisioningProfileTextField";
    
    /**
     * Extension filter for the file chooser, given without the leading dot.
     */
    private final static String[] PROFILE_EXTENSIONS = new String[]{
            "provisionprofile"
    };

    private JTextField profileField = new UndoableTextField();

    public ProvisioningProfilePanel(InstallerOptionsPage parent) {
        super(parent);
        profileField.setName(PROVISIONING_FIELD_NAME);
        JButton chooseButton = FileChooserHelper.createBrowseButton();
        BorderUtils.linkEnabled(chooseButton, profileField);
        chooseButton.addActionListener(e -> chooseProfile());
        // The APPSTORE radio button is added here and fetched on the next line so it can be linked
        // to the profile field through BorderUtils.linkEnabled.
        getFormatSelector().addButton(this, ArchiveType.APPSTORE, "spanx, growx");
        JRadioButton button = getFormatSelector().getButton(ArchiveType.APPSTORE);
        BorderUtils.linkEnabled(profileField, button);
        add(BorderUtils.linkEnabled(new JLabel("Provisioning profile:"), profileField), "gapleft " + ButtonSizes.INDENT);
        add(FileChooserHelper.createFieldWithButton(parent.addVariableButton(profileField), chooseButton), "growx");
    }

    @Override
    public void loadFromConfig(MacOsArchive config) {
        super.loadFromConfig(config);
        profileField.setText(config.getProvisioningProfile(false));
    }
    
    @Override
    public void saveToConfig(MacOsArchive config) {
        super.saveToConfig(config);
        // The path is stored exactly as typed, without trimming.
        config.setProvisioningProfile(profileField.getText());
    }

    private void chooseProfile() {
        MediaFileEditor optionsPage = getParentPage();
        MainFrame frame = optionsPage.getFrame();
        // The chooser starts from frame.getProjectFile(). A cancelled dialog returns null, which
        // leaves both the field and the frame unchanged.
        File profile = FileChooserHelper.chooseFile(optionsPage.getChooserParent(), frame.getProjectFile(), "Choose provisioning profile file", PROFILE_EXTENSIONS, "Icon files");
        if (profile != null) {
            // Stores the chosen file's directory through setProjectFile, so the next chooser call
            // starts there.
            frame.setProjectFile(profile.getParentFile());
            profileField.setText(profile.toString());
        }
    }

    public static void addProfileSummary(List<String[]> data, MacOsArchive dmgConfig) {
        ArchiveFormatPanel.addSummaryRows(data, dmgConfig);
        // Only APPSTORE archives get the extra row, and its path is HTML-escaped.
        if (dmgConfig.getArchiveType() == ArchiveType.APPSTORE) {
            data.add(new String[]{"Provisioning profile", StringEscaper.escape(dmgConfig.getProvisioningProfile(false))});
        }
    }
    
}
