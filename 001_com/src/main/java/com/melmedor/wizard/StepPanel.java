/*
 * Base class for wizard steps that ties each step to its WizardFrame. It casts the owner wizard to
 * WizardFrame and forwards config, project file and chooser calls to it. When its listeners are
 * added it registers with the frame as a config listener and reloads its fields on reload events.
 * Compile requests go to the frame, with this step as the source.
 */
package com.melmedor.wizard;

import com.welneria.internal.wizard.AbstractStepPanel;
import com.melmedor.config.ConfigEvent;
import com.melmedor.config.ConfigListener;
import com.melmedor.config.Project;
import com.install4j.runtime.filechooser.DirectoryChooser;
import com.install4j.runtime.filechooser.FileChooser;

import java.io.File;

import org.jetbrains.annotations.Nullable;

public abstract class StepPanel extends AbstractStepPanel implements ConfigListener {
    public StepPanel(WizardFrame wizardFrame, String applicationPanelId) {
        super(wizardFrame, applicationPanelId);
    }

    @Override
    public void configChanged(ConfigEvent event) {
        // Only reload events refresh the fields; other config events leave the shown values
        // unchanged.
        if (event.isReload()) {
            loadSettings();
        }
    }

    @Override
    public void compileRequested() {
        ((WizardFrame) getOwnerWizard()).requestCompile(this);
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        // Registers with the frame's config manager, so each step receives the frame's config
        // events.
        getWizard().addConfigListener(this);
    }

    public WizardFrame getWizard() {
        // Throws ClassCastException if the owner wizard is not a WizardFrame.
        return (WizardFrame) getOwnerWizard();
    }

    @Override
    public WizardFrame getWizardFrame() {
        return getWizard();
    }

    protected Project getConfig() {
        return getWizard().getConfig();
    }

    protected File getProjectFile() {
        return getWizard().getProjectFile();
    }

    protected void setProjectFile(File projectFile) {
        getWizard().setProjectFile(projectFile);
    }

    /**
     * May return null; callers must handle it.
     */
    @Nullable
    public FileChooser createFileChooser(boolean directoryMode) {
        return getWizard().createFileChooser(directoryMode);
    }

    @Nullable
    public DirectoryChooser createDirectoryChooser(boolean installDir) {
        return getWizard().createDirectoryChooser(installDir);
    }
}
