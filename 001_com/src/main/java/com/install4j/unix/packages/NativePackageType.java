/*
 * Shared base for the Deb and RPM media types. initialize builds a default-configured scripts step
 * and the subclass's package options page, and createFileHandlers then lists every editor page in
 * display order. Both fields stay null until initialize runs, so createFileHandlers must be called
 * after it.
 */
package com.install4j.unix.packages;

import com.install4j.ui.mediafile.MediaFileEditor;
import com.install4j.ui.mediafile.MediaFileWizard;
import com.install4j.jre.ui.AppDirectoryStep;
import com.install4j.jre.ui.ScriptsStep;

public abstract class NativePackageType extends PackageBase {

    private ScriptsStep settingsHelper;
    private MediaFileEditor contentPanel;

    protected NativePackageType(String typeName) {
        super(typeName);
    }

    protected abstract MediaFileEditor createPackageOptionsPanel(MediaFileWizard wizard);

    @Override
    protected AppDirectoryStep createEditorHandler(MediaFileWizard wizard) {
        return createEditor(wizard);
    }

    /**
     * The editor handler is always a DebInstallActionsPanel here; neither subclass shown overrides
     * this.
     */
    protected DebInstallActionsPanel createEditor(MediaFileWizard wizard) {
        return new DebInstallActionsPanel(wizard);
    }

    @Override
    protected String getPlatformName() {
        return null;
    }

    @Override
    protected void initialize() {
        super.initialize();
        MediaFileWizard wizard = getWizard();
        // setDefaultSettings(true) is applied once, right after the scripts step is built.
        this.settingsHelper = new ScriptsStep(wizard);
        this.settingsHelper.setDefaultSettings(true);
        contentPanel = createPackageOptionsPanel(wizard);
    }

    /**
     * The array order is the page order: install actions, scripts, package options, and then the
     * shared pages down to the finish page.
     */
    @Override
    public MediaFileEditor[] createFileHandlers() {
        return new MediaFileEditor[]{
                this.getEditorHandler(),
                this.settingsHelper,
                contentPanel,
                getDataFilesEditor(),
                this.getOptionsPanel(),
                getInstallerOptionsEditor(),
                getCustomizationEditor(),
                getCompressionEditor(),
                getLanguageEditor(),
                getRedirectionEditor(),
                getNativeLibrariesEditor(),
                getExecutableInfoEditor(),
                getCodeSigningEditor(),
                getBundleEditor(),
                getUpdateEditor(),
                getAdditionalFilesEditor(),
                getFinishEditor()};
    }
}
