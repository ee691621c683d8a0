/*
 * Adds a description label and the list of installation types to a form screen; the label is
 * resolved through replaceVariables when read, and the list starts empty.
 */
package com.install4j.runtime.beans.screens;

import com.install4j.runtime.beans.screens.installationtype.InstallationTypeConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose one of the configured installation types.
 */
public class InstallationTypeScreen extends FormScreen {
    private List<InstallationTypeConfig> installationTypeConfigs = new ArrayList<>();
    private String descriptionLabel = "";

    public String getDescriptionLabel() {
        return replaceVariables(descriptionLabel);
    }

    public void setDescriptionLabel(String descriptionLabel) {
        this.descriptionLabel = descriptionLabel;
    }

    public List<InstallationTypeConfig> getInstallationTypeConfigs() {
        // Returns the stored list itself, so changes made by callers change the screen's
        // configuration; the setter likewise keeps the given list without copying it.
        return installationTypeConfigs;
    }

    public void setInstallationTypeConfigs(List<InstallationTypeConfig> installationTypeConfigs) {
        this.installationTypeConfigs = installationTypeConfigs;
    }
}
