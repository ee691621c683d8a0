/*
 * Adapts the generic icon editor of AbstractIconPanel to a launcher whose icon data is split over
 * two objects. The customized flag and the Windows icon path live in the ExecutableSettings; the
 * image files and the macOS icon file live in the LauncherConfig. getSettings assembles a fresh
 * IconSettings from both, and storeSettings writes it back to both. Validation is handed to the
 * owning LauncherIconPanel under the key "icon".
 */
package com.install4j.associations;

import com.welneria.internal.gui.columns.DataTablePanel;
import com.melmedor.config.ExecutableSettings;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.iconsettings.AbstractIconPanel;
import com.install4j.iconsettings.IconSettings;
import com.install4j.gui.concepts.launchers.LauncherWizard;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTextField;

public class IconChooserField extends AbstractIconPanel {

    private LauncherIconPanel owner;

    public IconChooserField(LauncherIconPanel owner) {
        // Reads the main frame through the owner's wizard, so the owner must already be attached
        // to its LauncherWizard.
        super(owner.getContext().getMainFrame());
        this.owner = owner;
    }

    @Override
    protected IconSettings getSettings() {
        IconSettings result = new IconSettings();
        ExecutableSettings es = getExecutableSettings();
        LauncherConfig launcher = getLauncherConfig();
        result.setCustomized(es.isCustomized());
        // The launcher's file list is copied into a new array.
        result.setImageFiles(launcher.getIconImageFiles().toArray(new File[0]));
        result.setWindowsIconPath(es.getIcoPath(false));
        result.setMacIconPath(launcher.getIcnsFile(false));
        return result;
    }

    @Override
    protected void storeSettings(IconSettings iconSettings) {
        ExecutableSettings es = getExecutableSettings();
        LauncherConfig launcher = getLauncherConfig();
        es.setCustomized(iconSettings.isCustomized());
        File[] imageFiles = iconSettings.getImageFiles();
        // A null image array is stored as an empty list. The list is a new ArrayList, not the
        // fixed-size view that Arrays.asList returns.
        launcher.setIconImageFiles(new ArrayList<File>(imageFiles == null ? Collections.emptyList() : Arrays.asList(imageFiles)));
        es.setIcoPath(iconSettings.getWindowsIconPath());
        launcher.setIcnsFile(iconSettings.getMacIconPath());
    }

    @Override
    protected boolean validateTextField(JTextField textField, String errorMessage) {
        return owner.validateField("icon", textField, errorMessage);
    }

    @Override
    protected boolean validateFileTable(DataTablePanel fileTable, String s) {
        return owner.validateField("icon", fileTable, s);
    }

    @Override
    public void modified() {

    }

    @Override
    protected String getCheckboxLabel() {
        return "Add icon to launcher";
    }

    private LauncherWizard getContext() {
        return owner.getContext();
    }

    private LauncherConfig getLauncherConfig() {
        return getContext().getLauncher();
    }

    private ExecutableSettings getExecutableSettings() {
        return getLauncherConfig().getSettings().getExecutableSettings();
    }
}
