/*
 * Builds the wizard pages for one media file type and gives the order in which they are shown. A
 * caller gets an instance from create, sets its media file config, and then binds it to a wizard
 * with initWizard, which creates every common page. A subclass supplies its own order through
 * createFileHandlers by reading the pages back through the protected getters. getPages turns that
 * order into the page list, and writeHtml prints an HTML summary of the visible pages against the
 * same media file config.
 */
package com.install4j.ui.mediafile;

import com.welneria.internal.gui.Icon2;
import com.install4j.config.ProjectConfig;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.Require64BitVmHolder;
import com.install4j.jre.ui.AppDirectoryStep;
import com.install4j.jre.ui.CustomizeDefaultsStep;
import com.install4j.jre.ui.DataFilesStep;
import com.install4j.jre.ui.FinishedStep;
import com.install4j.jre.ui.InstallerOptionsStep;
import com.install4j.jre.ui.JreBundleStep;
import com.install4j.launchd.FolderArchivePage;
import com.install4j.launchd.MacOsFolderStep;
import com.install4j.launchd.SingleBundleArchivePage;
import com.install4j.mediafile.settings.AutoUpdateOptionsStep;
import com.install4j.mediafile.settings.CompilerVariablesPage;
import com.install4j.mediafile.settings.ExcludeComponentsPage;
import com.install4j.mediafile.settings.ExcludeFilesPage;
import com.install4j.mediafile.settings.ExcludeLaunchersPage;
import com.install4j.mediafile.settings.ExcludedElementsStep;
import com.install4j.mediafile.settings.LookAndFeelPage;
import com.install4j.mediafile.settings.MediaFileNamePage;
import com.install4j.mediafile.settings.PrincipalLanguagePage;
import com.install4j.ui.wizard.mediafile.windows.WindowsArchiveType;
import com.install4j.ui.wizard.mediafile.windows.WindowsInstallerType;
import com.install4j.unix.packages.DebPackageType;
import com.install4j.unix.packages.JreSearchPage;
import com.install4j.unix.packages.RpmPackageType;
import com.install4j.unix.packages.UnixArchiveType;
import com.install4j.unix.packages.UnixGuiInstallerType;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * A media file type in the media file wizard. It creates the common pages for a wizard, and
 * subclasses give the order of their pages in createFileHandlers(). The getters are the names
 * under which the subclasses read the common pages; a getter returns null for a page that
 * this type does not have, and the wizard skips null and repeated entries.
 */
public abstract class MediaPlatform {

    /**
     * Display name, returned both by getName and by toString.
     */
    private final String name;
    /**
     * Set by initWizard; the common pages are built for this wizard, and getPlatformPage reads
     * from it.
     */
    private MediaFileWizard wizard;
    /**
     * Read by initialize to decide which pages exist, so it must be set before initWizard binds a
     * new wizard.
     */
    private MediaInstallerConfig mediaFile;

    /**
     * These page fields stay null until initialize runs; dataFilesPage and jreSearchPage can also
     * stay null afterwards, depending on the kind of media file.
     */
    private InstallerOptionsStep installerOptionsPage;
    private DataFilesStep dataFilesPage;
    private ExcludeLaunchersPage launchersPage;
    private JreSearchPage jreSearchPage;
    private JreBundleStep jreBundlePage;
    private CustomizeDefaultsStep customizeDefaultsPage;
    private ExcludeFilesPage excludeFilesPage;
    private ExcludeComponentsPage excludeComponentsPage;
    private ExcludedElementsStep excludedElementsPage;
    private LookAndFeelPage lookAndFeelPage;
    private CompilerVariablesPage compilerVariablesPage;
    private MediaFileNamePage mediaFileNamePage;
    private PrincipalLanguagePage languagesPage;
    private AutoUpdateOptionsStep updatesPage;
    private FinishedStep finishPage;

    /**
     * Type ids as stored by MediaTypePanel: 1 Windows installer, 2 Unix installer, 4 macOS folder
     * installer, 5 Windows archive, 6 Unix archive, 7 RPM, 8 Debian, 9 macOS single bundle
     * archive, 10 macOS folder archive.
     */
    public static MediaPlatform create(int type) {
        // Values 1, 2 and 4 to 10 create a type; 3, 0, negatives and anything above 10 fall
        // through to the exception.
        switch (type) {
            case 1: return new WindowsInstallerType();
            case 2: return new UnixGuiInstallerType();
            case 4: return new MacOsFolderStep();
            case 5: return new WindowsArchiveType();
            case 6: return new UnixArchiveType();
            case 7: return new RpmPackageType();
            case 8: return new DebPackageType();
            case 9: return new SingleBundleArchivePage();
            case 10: return new FolderArchivePage();
            default: throw new IllegalArgumentException("Unknown media type " + type);
        }
    }

    protected MediaPlatform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Creates a new media file config of this type for the project.
     */
    public abstract void setup(ProjectConfig config);

    public abstract Icon2 getIcon();

    /**
     * Used by createPanel as the second argument of the JreBundleStep it builds.
     */
    protected abstract String getPlatformName();

    /**
     * getPages calls this on every call, so the array it returns may contain nulls and repeated
     * pages.
     */
    protected abstract MediaFileEditor[] createFileHandlers();

    /**
     * True for types that are restricted to the multi-platform edition.
     */
    public boolean isVisible() {
        return false;
    }

    /**
     * Binds this type to a wizard. The pages are created once for each wizard.
     */
    public void initWizard(MediaFileWizard wizard) {
        // Compares by identity, so binding the same wizard again keeps the existing pages; a
        // changed media file does not rebuild them until a different wizard is bound.
        if (this.wizard != wizard) {
            this.wizard = wizard;
            initialize();
        }
    }

    public MediaFileWizard getWizard() {
        return wizard;
    }

    protected void initialize() {
        // Goes through createEditorHandler, which by default calls createHandler, so a subclass
        // can replace this page by overriding either one.
        installerOptionsPage = createEditorHandler(wizard);
        // only installers (MediaFileSettings) have data files
        dataFilesPage = mediaFile instanceof MediaFileSettings ? new DataFilesStep(wizard) : null;
        launchersPage = new ExcludeLaunchersPage(wizard);
        // only media files that hold the 64-bit requirement (the Unix ones) have this page
        jreSearchPage = mediaFile instanceof Require64BitVmHolder ? new JreSearchPage(wizard, !(this instanceof AbstractPlatformPanel)) : null;
        // createPanel is a hook, so a subclass can supply its own JreBundleStep.
        jreBundlePage = createPanel(wizard);
        customizeDefaultsPage = new CustomizeDefaultsStep(wizard);
        excludeFilesPage = new ExcludeFilesPage(wizard);
        excludeComponentsPage = new ExcludeComponentsPage(wizard);
        excludedElementsPage = new ExcludedElementsStep(wizard);
        lookAndFeelPage = new LookAndFeelPage(wizard);
        compilerVariablesPage = new CompilerVariablesPage(wizard);
        mediaFileNamePage = new MediaFileNamePage(wizard);
        languagesPage = new PrincipalLanguagePage(wizard);
        updatesPage = new AutoUpdateOptionsStep(wizard);
        finishPage = new FinishedStep(wizard);
        // Runs last, so subclass pages can refer to the common pages created above.
        createPages();
    }

    /**
     * Hook for the pages of a subclass, called at the end of initialize().
     */
    protected void createPages() {
    }

    /**
     * Default chain: createEditorHandler calls createHandler, which returns an AppDirectoryStep.
     */
    protected InstallerOptionsStep createEditorHandler(MediaFileWizard wizard) {
        return createHandler(wizard);
    }

    protected AppDirectoryStep createHandler(MediaFileWizard wizard) {
        return new AppDirectoryStep(wizard);
    }

    /**
     * Passes getPlatformName, so the subclass's abstract method is called here during initialize.
     */
    protected JreBundleStep createPanel(MediaFileWizard wizard) {
        return new JreBundleStep(wizard, getPlatformName());
    }

    /**
     * The pages of this type in wizard order. The exclusion pages without a slot of their own
     * follow the file exclusion page.
     */
    public List<MediaFileEditor> getPages() {
        // Example: [platform, options, null, files, options, finish] gives [platform, options,
        // files, components, elements, lookAndFeel, finish].
        List<MediaFileEditor> pages = new ArrayList<>();
        for (MediaFileEditor page : createFileHandlers()) {
            // Nulls come from getters of pages that do not exist for this type. The contains check
            // uses equals, so an entry that is already in the list is not added a second time.
            if (page != null && !pages.contains(page)) {
                pages.add(page);
                // The three pages added here skip the contains check, so only entries that come
                // later in the handler array are filtered against them.
                if (page == excludeFilesPage) {
                    pages.add(excludeComponentsPage);
                    pages.add(excludedElementsPage);
                    pages.add(lookAndFeelPage);
                }
            }
        }
        return pages;
    }

    public MediaInstallerConfig getMediaFile() {
        return mediaFile;
    }

    /**
     * setConfig and setInstallerConfig both delegate here, so an override of this method covers
     * all three setters.
     */
    public void setMediaFile(MediaInstallerConfig mediaFile) {
        this.mediaFile = mediaFile;
    }

    protected void setConfig(MediaInstallerConfig mediaFile) {
        setMediaFile(mediaFile);
    }

    protected void setInstallerConfig(MediaInstallerConfig mediaFile) {
        setMediaFile(mediaFile);
    }

    /**
     * Writes one list item with a summary table for each page.
     */
    public void writeHtml(PrintWriter writer) {
        // Builds the page list again through getPages, so the summary follows the current
        // createFileHandlers order.
        for (MediaFileEditor page : getPages()) {
            // Hidden pages produce no list item at all.
            if (!page.isHidden()) {
                writer.print("<li>" + page.getDisplayName() + ":");
                // Each page writes its own summary from the current media file config.
                page.writeSummary(writer, mediaFile);
                writer.print("</li>");
            }
        }
    }

    // The names under which subclasses list the common pages.

    protected MediaFileEditor getPlatformPage() {
        // Throws NullPointerException if initWizard has not yet set a wizard.
        return wizard.getPlatformPage();
    }

    /**
     * Alias of getPlatformPage; like the other groups of getters below, each name in a group
     * returns the same field.
     */
    protected MediaFileEditor getEditorHandler() {
        return getPlatformPage();
    }

    /**
     * getInstallerOptionsPage, getInstallerOptionsStep, getInstallerOptionsEditor and
     * getDetailsHandler all return the page built by createEditorHandler.
     */
    protected InstallerOptionsStep getInstallerOptionsPage() {
        return installerOptionsPage;
    }

    protected InstallerOptionsStep getInstallerOptionsStep() {
        return installerOptionsPage;
    }

    protected InstallerOptionsStep getInstallerOptionsEditor() {
        return installerOptionsPage;
    }

    protected InstallerOptionsStep getDetailsHandler() {
        return installerOptionsPage;
    }

    /**
     * Returns null when the media file was not a MediaFileSettings at the time initialize ran.
     */
    protected DataFilesStep getDataFilesPage() {
        return dataFilesPage;
    }

    protected DataFilesStep getDataFilesStep() {
        return dataFilesPage;
    }

    protected DataFilesStep getDataFilesEditor() {
        return dataFilesPage;
    }

    /**
     * Four names for the launcher exclusion page.
     */
    protected ExcludeLaunchersPage getLauncherOptionsPage() {
        return launchersPage;
    }

    protected ExcludeLaunchersPage getLaunchersStep() {
        return launchersPage;
    }

    protected ExcludeLaunchersPage getRedirectionEditor() {
        return launchersPage;
    }

    protected ExcludeLaunchersPage getPanelHandler() {
        return launchersPage;
    }

    /**
     * Null when the media file was not a Require64BitVmHolder at the time initialize ran.
     */
    protected JreSearchPage getJreSearchPage() {
        return jreSearchPage;
    }

    protected JreSearchPage getCustomHandler() {
        return jreSearchPage;
    }

    /**
     * Four names for the page returned by createPanel.
     */
    protected JreBundleStep getJreBundlePage() {
        return jreBundlePage;
    }

    protected JreBundleStep getJreBundleStep() {
        return jreBundlePage;
    }

    protected JreBundleStep getBundleEditor() {
        return jreBundlePage;
    }

    protected JreBundleStep getDefaultHandler() {
        return jreBundlePage;
    }

    protected CustomizeDefaultsStep getCustomizeDefaultsPage() {
        return customizeDefaultsPage;
    }

    protected CustomizeDefaultsStep getCustomizeDefaultsStep() {
        return customizeDefaultsPage;
    }

    protected CustomizeDefaultsStep getCustomizationEditor() {
        return customizeDefaultsPage;
    }

    protected CustomizeDefaultsStep getRegistryHandler() {
        return customizeDefaultsPage;
    }

    /**
     * Four names for the file exclusion page; getPages inserts the three extra exclusion pages
     * right after it.
     */
    protected ExcludeFilesPage getExcludesPage() {
        return excludeFilesPage;
    }

    protected ExcludeFilesPage getExcludeFilesStep() {
        return excludeFilesPage;
    }

    protected ExcludeFilesPage getNativeLibrariesEditor() {
        return excludeFilesPage;
    }

    protected ExcludeFilesPage getMainPanelHandler() {
        return excludeFilesPage;
    }

    // No code signing, compression or custom code page exists for media files.

    protected MediaFileEditor getCodeSigningPage() {
        // Each getter in this group returns null, and getPages drops nulls, so a subclass can list
        // any of them without adding a page.
        return null;
    }

    protected MediaFileEditor getCodeSigningStep() {
        return null;
    }

    protected MediaFileEditor getCodeSigningEditor() {
        return null;
    }

    protected MediaFileEditor getPermissionHandler() {
        return null;
    }

    protected MediaFileEditor getCompressionPage() {
        return null;
    }

    protected MediaFileEditor getCompressionStep() {
        return null;
    }

    protected MediaFileEditor getCompressionEditor() {
        return null;
    }

    protected MediaFileEditor getShortcutHandler() {
        return null;
    }

    protected MediaFileEditor getCustomCodeStep() {
        return null;
    }

    protected MediaFileEditor getAdditionalLanguagesStep() {
        return null;
    }

    /**
     * Four names for the compiler variables page.
     */
    protected CompilerVariablesPage getCompilerVariablesPage() {
        return compilerVariablesPage;
    }

    protected CompilerVariablesPage getInstallerVariablesStep() {
        return compilerVariablesPage;
    }

    protected CompilerVariablesPage getAdditionalFilesEditor() {
        return compilerVariablesPage;
    }

    protected CompilerVariablesPage getParameterHandler() {
        return compilerVariablesPage;
    }

    /**
     * Four names for the media file name page.
     */
    protected MediaFileNamePage getMediaFileNamePage() {
        return mediaFileNamePage;
    }

    protected MediaFileNamePage getMediaFileNameStep() {
        return mediaFileNamePage;
    }

    protected MediaFileNamePage getExecutableInfoEditor() {
        return mediaFileNamePage;
    }

    protected MediaFileNamePage getFileNameHandler() {
        return mediaFileNamePage;
    }

    /**
     * Four names for the principal language page.
     */
    protected PrincipalLanguagePage getLanguagesPage() {
        return languagesPage;
    }

    protected PrincipalLanguagePage getPrincipalLanguageStep() {
        return languagesPage;
    }

    protected PrincipalLanguagePage getLanguageEditor() {
        return languagesPage;
    }

    protected PrincipalLanguagePage getVersionHandler() {
        return languagesPage;
    }

    /**
     * Four names for the auto-update options page.
     */
    protected AutoUpdateOptionsStep getUpdatesPage() {
        return updatesPage;
    }

    protected AutoUpdateOptionsStep getAutoUpdateStep() {
        return updatesPage;
    }

    protected AutoUpdateOptionsStep getUpdateEditor() {
        return updatesPage;
    }

    protected AutoUpdateOptionsStep getUninstallHandler() {
        return updatesPage;
    }

    /**
     * Four names for the finish page.
     */
    protected FinishedStep getFinishPage() {
        return finishPage;
    }

    protected FinishedStep getFinishStep() {
        return finishPage;
    }

    protected FinishedStep getFinishEditor() {
        return finishPage;
    }

    protected FinishedStep getNameHandler() {
        return finishPage;
    }
}
