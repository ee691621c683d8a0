/*
 * Builds the XML parameter document for one media set, stores it as i4jparams.conf in a
 * BundleEntry output sink, and adds the external files the document refers to. writeParams is the
 * entry point. It records the sink and working directory, compiles the main project's static
 * custom code, and writes the standard sections, then the subclass's custom section. It then
 * compiles the queued scripts and appends a list of script class origins. While beans are written,
 * their scripts are compiled into the working directory and their extension jars are extracted
 * there. External files are registered under generated names, and extension message texts are
 * appended to per-language message entries. The maps, sets and lists held in the fields are never
 * cleared, so they build up over everything one instance writes.
 */
package com.install4j.compiler.params;

import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.codeeditor.snippet.ScriptCompileException;
import com.welneria.codeeditor.snippet.ScriptCompileResult;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.io.IoUtils;
import com.welneria.internal.util.ClassLocation;
import com.welneria.internal.util.ObjectCopier;
import com.welneria.internal.util.StringUtils;
import com.welneria.internal.util.XMLEnum;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.BuildLogger;
import com.melmedor.config.BundleCache;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.TransformableConfig;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.install4j.Install4JApplication;
import com.install4j.JreBundle;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.InstallerResourceBuilder;
import com.install4j.compiler.files.LinkNames;
import com.install4j.compiler.script.ScriptCompilerBase;
import com.install4j.compiler.script.StaticScriptCompiler;
import com.install4j.compiler.script.ScriptCompiler;
import com.install4j.config.FileSettings;
import com.install4j.config.GlobalSettings;
import com.install4j.config.InstallerGuiConfig;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectConfig2;
import com.install4j.config.ProjectSettings;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.beans.LinkConfig;
import com.install4j.config.beans.ActionConfig;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.ActionItemContainer;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.BeanScreenConfig;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.config.beans.StyleContainerConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ElevationMode;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.compiler.CompilerTask;
import com.install4j.config.beans.StyleConfig;
import com.install4j.config.beans.WidgetStyleConfig;
import com.install4j.config.beans.WizardIndexChangeType;
import com.install4j.config.beans.WizardIndexConfig;
import com.install4j.config.files.ComponentProperties;
import com.install4j.config.files.FileEntry;
import com.install4j.config.files.FileSet;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.installer.MediaFileSettings;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.editor.JdkConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.tree.Component2;
import com.install4j.config.tree.Folder;
import com.install4j.config.tree.TreeItem;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.VariableSet;
import com.install4j.screenstyle.ScreenStyleStep;
import com.install4j.jdk.JdkLocator;
import com.install4j.runtime.beans.SystemLoaded;
import com.install4j.runtime.beans.applications.UninstallerApplication;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.config.ScriptClassOrigin;
import com.install4j.runtime.installer.config.laf.LookAndFeelType;
import com.install4j.runtime.util.IconHelper;

import java.awt.Insets;
import java.beans.FeatureDescriptor;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ConfigXmlWriter {
    /**
     * Manifest attribute whose space-separated value names jars, relative to the extensions
     * directory, that addDependsOnFiles extracts into the working directory together with an
     * extension.
     */
    public static final String DEPENDS_ON = "Depends-On";
    /**
     * Together with the next three constants, this defines the only jar entries addMessageFiles
     * accepts: messages/messages_<language>.utf8 or messages/messages_<language>.properties,
     * directly under messages/.
     */
    private static final String MESSAGES_PREFIX = "messages/";
    private static final String MESSAGE_FILE_PREFIX = "messages_";
    private static final String UTF8_SUFFIX = ".utf8";
    private static final String PROPERTIES_SUFFIX = ".properties";

    /**
     * getExtensionJar matches this against a class location. For a path ending in
     * "lib.extensions.foo.main", group 1 is "foo", which maps to the jar foo-extension.jar. The
     * leading .* is greedy, so when the path contains several ".extensions." parts, the last one
     * wins.
     */
    public static final Pattern EXTENSION_PATTERN = Pattern.compile(".*\\.extensions\\.(.*?)\\.main");

    private final MediaSetCompiler compiler;
    private final MediaInstallerConfig projectType;

    private final BeanWriter beanWriter;

    /**
     * Names added through addCustomCodeEntry. They are written only when writeSections reaches the
     * customCode section, so entries added after that point, for example from writeCustomSection,
     * do not appear in the document.
     */
    private final List<String> customCodeEntries = new ArrayList<String>();
    /**
     * Canonical dependency jars already extracted, so each one named by a Depends-On attribute is
     * unpacked only once, however many extensions list it.
     */
    private final Set<File> dependsOnFiles = new HashSet<File>();
    /**
     * Extension jars already handled by addExtensionClass. Set.add returning false is how repeated
     * bean classes from the same jar are skipped.
     */
    private final Set<File> addedExtensionFiles = new HashSet<File>();
    /**
     * Set only by writeParams. addExternalFile, registerFile and writeLanguageVariable use it, so
     * they must not run before writeParams has started.
     */
    private BundleEntry outputSink;

    /**
     * Directory that receives compiled script classes and the unpacked contents of extension and
     * dependency jars. Also set only in writeParams.
     */
    private File workingDir;
    /**
     * Base-36 CRC32 of the application ID. It is part of every generated external file name, so
     * files from different applications get different names.
     */
    private final String configChecksum;
    /**
     * Incremented once per distinct external file, so generated names run i4j_extf_0, i4j_extf_1
     * and so on.
     */
    private int externalFileCounter = 0;
    /**
     * Maps each registered source file to its name in the bundle. It holds canonical files from
     * addExternalFile and also the high-res and dark image variants, and it is the lookup that
     * keeps an external file from being added twice.
     */
    private final Map<File, String> externalFileNames = new HashMap<File, String>();
    /**
     * Language ID to the bundle entry of that language's message file. It is filled by
     * writeLanguageVariable, so message texts from extensions or merged projects are merged only
     * for languages already written by writeLanguages.
     */
    private final Map<String, BundleEntry> messageFilesByLanguage = new HashMap<String, BundleEntry>();
    /**
     * Filled by resolveScreenStyle while applications and screens are written, and consumed by
     * writeStyles. That only works because writeSections writes applications before styles.
     */
    private final List<OverriddenStyle> overriddenStyles = new ArrayList<OverriddenStyle>();

    /**
     * Keyed by object identity. The first project compiled gets the suffix "", and later ones get
     * "_" plus the number of projects already present: "_1", "_2", and so on. compileScriptSource
     * passes the suffix to the script compiler so each project's scripts go with that project's
     * static code.
     */
    private final Map<ProjectConfig, String> projectSuffixes = new IdentityHashMap<ProjectConfig, String>();
    /**
     * Class origins returned by static-member compilations. They are held here until writeParams
     * appends them to the origins of the final script compilation.
     */
    private final List<ScriptClassOrigin> pendingClassOrigins = new ArrayList<ScriptClassOrigin>();

    protected ConfigXmlWriter(MediaSetCompiler compiler) {
        this.compiler = compiler;
        this.projectType = compiler.getProject();

        // BeanWriter receives this writer and is used by writeBean to resolve each bean's
        // configuration element.
        beanWriter = new BeanWriter(this);

        // The application ID is encoded as UTF-8 and hashed, and the unsigned CRC value is written
        // in radix 36. For example, a CRC value of 35 would give "z".
        CRC32 crc32 = new CRC32();
        crc32.update(getProject().getApplicationSettings().getApplicationId(true).getBytes(StandardCharsets.UTF_8));
        configChecksum = Long.toString(crc32.getValue(), Character.MAX_RADIX);
    }

    /**
     * Called from writeParams after all standard sections and before the final script compilation,
     * so scripts a subclass compiles here are included in that compilation.
     */
    protected abstract void writeCustomSection(Element parent) throws BuildException;

    /**
     * Writes the complete parameter document. merge and bitness are only stored as root
     * attributes. The document goes to a temporary file in the compiler's output directory, which
     * is then added to the sink as i4jparams.conf. Must be called before any method that registers
     * files, because it sets outputSink and workingDir.
     */
    public void writeParams(BundleEntry outputSink, File workingDir, boolean merge, Bitness bitness) throws IOException, BuildException, JDOMException {
        this.outputSink = outputSink;
        this.workingDir = workingDir;

        // The main project's static members are compiled first, so the main project always
        // receives the empty suffix. Merged projects compiled later by compileScriptSource get
        // numbered suffixes.
        compileMergedProject(getProject());

        // The shared ScriptCompiler is given resources and the JDK before any section is written,
        // because compileScriptSource uses the same instance while beans are written.
        ScriptCompiler scriptCompiler = ScriptCompiler.getInstance();
        configureCompiler(scriptCompiler);

        Element rootElement = new Element("config");
        XmlProperties.set(rootElement, "install4jVersion", Install4JApplication.VERSION_STRING);
        XmlProperties.set(rootElement, "install4jBuild", Install4JApplication.BUILD_NUMBER);
        XmlProperties.set(rootElement, "type", projectType.getPlatformType());
        XmlProperties.set(rootElement, "archive", merge);
        XmlProperties.set(rootElement, "bitness", bitness);

        writeSections(rootElement);
        writeCustomSection(rootElement);

        List<ScriptClassOrigin> scriptClassOrigins;
        try {
            // Runs only after every section, including the custom one, has been written, so the
            // scripts handed to the compiler during that work are compiled here with the project's
            // Java version and the build's compile flags.
            scriptClassOrigins = compileScript(this.workingDir, scriptCompiler);
        } catch (ScriptCompileException e) {
            throw new BuildException(e);
        }

        // The origins from static-member compilations are appended to the final list and the
        // pending list is emptied.
        if (scriptClassOrigins != null) {
            scriptClassOrigins.addAll(pendingClassOrigins);
            pendingClassOrigins.clear();
        }
        Element scriptClassOriginsElement = new Element("scriptClassOrigins");
        writeScriptClassOrigins(scriptClassOriginsElement, scriptClassOrigins);
        rootElement.addContent(scriptClassOriginsElement);

        // Pretty printing with TRIM_FULL_WHITE removes text nodes that consist only of whitespace.
        Format prettyFormat = Format.getPrettyFormat();
        prettyFormat.setTextMode(Format.TextMode.TRIM_FULL_WHITE);
        XMLOutputter outputter = new XMLOutputter(prettyFormat);

        Document doc = new Document(rootElement);
        File tempFile = File.createTempFile("params", ".conf", compiler.getOutputDir());
        FileOutputStream fs = new FileOutputStream(tempFile);
        outputter.output(doc, fs);
        fs.close();

        outputSink.addFile("i4jparams.conf", tempFile);
    }

    /**
     * Compiles what the given compiler holds in tmpDir. One known message about annotation
     * processing is removed from the warnings, and any warning text left is logged under the
     * scriptCompilationWarning key. The returned class origins may be null.
     */
    @Nullable
    protected List<ScriptClassOrigin> compileScript(File tmpDir, ScriptCompilerBase scriptCompiler) throws ScriptCompileException, IOException {
        ScriptCompileResult scriptCompileResult = scriptCompiler.compileFile(
                getProject().getApplicationSettings().getJavaVersion(), tmpDir, compiler.getCompilerContext().getOptions().getCompileFlags());
        String warnings = scriptCompileResult.getWarnings().replace("Annotation processing got disabled, since it requires a 1.6 compliant JVM", "");
        if (!warnings.isBlank()) {
            getCompiler().getLogger().warning("Warnings during script compilation:\n" + warnings, "scriptCompilationWarning");
        }
        return scriptCompileResult.getClassOrigins();
    }

    /**
     * The parameter shadows the field of the same name, which is why the build compiler is reached
     * through this.compiler. Resources are added first, then the JDK from getJreFile together with
     * the compiler variables minus system variables, and compile() runs last.
     */
    private void configureCompiler(ScriptCompilerBase compiler) throws BuildException {
        compiler.addResources(getProject().getInstallerGuiConfig().getCustomResources().collectEntries());
        compiler.addJdk(getJreFile(), Install4JApplication.getInstance().removeSystemVariables(this.compiler.getCompilerContext().getVariableMap()));
        compiler.compile();
    }

    @NotNull
    private String compileMergedProject(ProjectConfig mergedProject) throws IOException, BuildException {
        StaticScriptCompiler classCompiler = StaticScriptCompiler.getInstance();
        configureCompiler(classCompiler);

        // The suffix is computed before the put, so the count excludes the current project: with
        // two projects already recorded, the new one gets "_2".
        String mergedSuffix = projectSuffixes.isEmpty() ? "" : "_" + projectSuffixes.size();
        projectSuffixes.put(mergedProject, mergedSuffix);
        String customCode = mergedProject.getInstallerGuiConfig().getCustomResources().getStaticMembers().getCode();
        JavaVersion javaVersion = getProject().getApplicationSettings().getJavaVersion();
        try {
            classCompiler.compileStatic(customCode, workingDir, javaVersion, mergedSuffix);
            List<ScriptClassOrigin> scriptClassOrigins = compileScript(this.workingDir, classCompiler);
            if (scriptClassOrigins != null) {
                pendingClassOrigins.addAll(scriptClassOrigins);
            }
            return mergedSuffix;
        } catch (ScriptCompileException e) {
            throw new BuildException(e);
        }
    }

    /**
     * A null list leaves the element empty. Each origin becomes one class element that carries the
     * line counts of its import, header and script parts.
     */
    private void writeScriptClassOrigins(Element element, List<ScriptClassOrigin> scriptClassOrigins) {
        if (scriptClassOrigins == null) {
            return;
        }
        for (ScriptClassOrigin scriptClassOrigin : scriptClassOrigins) {
            Element classElement = new Element("class");
            XmlProperties.set(classElement, "className", scriptClassOrigin.getClassName());
            XmlProperties.set(classElement, "beanType", scriptClassOrigin.getBeanType());
            // Parent screen and bean name are written only when the beanNamesInRuntimeStackTraces
            // compiler variable is true. Otherwise only IDs identify the bean.
            if (getCompiler().getCompilerContext().getBooleanVariable("beanNamesInRuntimeStackTraces", false)) {
                XmlProperties.set(classElement, "parentScreen", scriptClassOrigin.getParentScreen());
                XmlProperties.set(classElement, "beanName", scriptClassOrigin.getBeanName());
            }
            XmlProperties.set(classElement, "id", scriptClassOrigin.getBeanId());
            XmlProperties.set(classElement, "propertyName", scriptClassOrigin.getPropertyName());
            XmlProperties.set(classElement, "importLineCount", scriptClassOrigin.getImportLineCount());
            XmlProperties.set(classElement, "headerLineCount", scriptClassOrigin.getHeaderLineCount());
            XmlProperties.set(classElement, "scriptLineCount", scriptClassOrigin.getScriptLineCount());
            element.addContent(classElement);
        }
    }

    protected MediaSetCompiler getCompiler() {
        return compiler;
    }

    protected MediaInstallerConfig getProjectType() {
        return projectType;
    }

    /**
     * Sections are built in one order and attached to the root in another. Applications are built
     * before styles because writing screens fills overriddenStyles, which writeStyles then emits.
     * Languages come before any bean so messageFilesByLanguage is populated when extensions add
     * message files.
     */
    private void writeSections(Element rootElement) throws IOException, BuildException {
        Element generalElement = new Element("general");
        writeApplicationInfo(generalElement);

        Element languagesElement = new Element("languages");
        writeLanguages(languagesElement);

        Element compilerVariablesElement = new Element("compilerVariables");
        writeCompilerVariables(compilerVariablesElement);

        Element customCodeElement = new Element("customCode");
        writeCustomCodeEntries(customCodeElement);

        Element appsElement = new Element("applications");
        writeApplications(appsElement);

        Element stylesElement = new Element("styles");
        writeStyles(stylesElement);

        Element widgetStylesElement = new Element("widgetStyles");
        writeWidgetStyles(widgetStylesElement);

        Element lookAndFeelElement = new Element("lookAndFeel");
        writeLookAndFeel(lookAndFeelElement);

        Element launchersElement = new Element("launchers");
        writeLaunchers(launchersElement);

        Element componentsElement = new Element("components");
        writeComponents(componentsElement, getProject().getFileSettings().getComponents());

        Element externalRootsElement = new Element("externalRoots");
        writeExternalRoots(externalRootsElement);

        Element filesetsElement = new Element("filesets");
        List<FileSet> fileSets = getProject().getFileSettings().getFileSets();
        writeFilesetList(filesetsElement, fileSets);

        rootElement.addContent(generalElement);
        rootElement.addContent(languagesElement);
        rootElement.addContent(compilerVariablesElement);
        rootElement.addContent(customCodeElement);
        rootElement.addContent(stylesElement);
        rootElement.addContent(widgetStylesElement);
        rootElement.addContent(lookAndFeelElement);
        rootElement.addContent(appsElement);
        rootElement.addContent(launchersElement);
        rootElement.addContent(componentsElement);
        rootElement.addContent(externalRootsElement);
        rootElement.addContent(filesetsElement);

        // File options are written for MediaFileSettings projects or when the compiler has a
        // platform override. Uninstall-delete entries are written only for MediaFileSettings.
        if (projectType instanceof MediaFileSettings || compiler.hasPlatformOverride()) {
            Element filesElement = new Element("fileOptions");
            writeFileOptions(filesElement);
            rootElement.addContent(filesElement);
        }
        if (projectType instanceof MediaFileSettings) {
            Element uninstallDeleteElement = new Element("uninstallDelete");
            writeUninstallDelete(uninstallDeleteElement);
            rootElement.addContent(uninstallDeleteElement);
        }
    }

    /**
     * Both the project's own roots and the merged file sets from the file collector go into one
     * externalRoots element, project roots first.
     */
    private void writeExternalRoots(Element externalRootsElement) {
        writeExternalRootList(externalRootsElement, getProject().getFileSettings().getRoots());
        writeExternalRootList(externalRootsElement, compiler.getFileCollector().getMergedFileSets());
    }

    private static void writeExternalRootList(Element externalRootsElement, List<? extends FileSetRef> roots) {
        for (FileSetRef root : roots) {
            Element externalRootElement = new Element("externalRoot");
            XmlProperties.set(externalRootElement, "id", root.getId());
            XmlProperties.set(externalRootElement, "location", root.getPath(true));
            XmlProperties.set(externalRootElement, "fileset", root.getFileSetId());
            externalRootsElement.addContent(externalRootElement);
        }
    }

    /**
     * Backslashes are turned into forward slashes so entry names use one separator whatever the
     * build platform.
     */
    private void writeCustomCodeEntries(Element customCodeElement) {
        for (String customCodeEntry : customCodeEntries) {
            Element entryElement = new Element("entry");
            XmlProperties.set(entryElement, "name", customCodeEntry.replace('\\', '/'));
            customCodeElement.addContent(entryElement);
        }
    }

    /**
     * Gives every launcher a FileEntry keyed by its launcher path. An entry already present for
     * that path from the bundle tree is reused, so launcher settings are layered onto it rather
     * than replacing it.
     */
    protected void collectFileEntries(Map<String, BundleEntry.EntryPermissions> entries) throws IOException, BuildException {
        for (LauncherConfig launcherConfig : compiler.getLauncherConfigs()) {
            String launcherFile = getLauncherPath(launcherConfig);
            configureFileEntry(entries, getOrCreateFileEntry(entries, launcherFile), launcherConfig, launcherFile);
        }
    }

    /**
     * Overridable; by default the path is the one from getLauncherFile, including any launcher
     * suffix.
     */
    protected String getLauncherPath(LauncherConfig launcherConfig) throws IOException, BuildException {
        return getLauncherFile(launcherConfig);
    }

    /**
     * Launcher files use the project's launcher overwrite mode, with the override flag set so that
     * mode is used. They are marked shared and as launchers. A launcher that is not configured is
     * also marked to be left in place on uninstall.
     */
    protected void configureFileEntry(Map<String, BundleEntry.EntryPermissions> entries, FileEntry entry, LauncherConfig launcherConfig, String launcherFile) throws BuildException {
        entry.setOverwriteMode(getProject().getFileSettings().getLauncherOverwriteMode());
        entry.setOverrideOverwriteMode(true);
        entry.setMode(launcherConfig.getUnixMode());
        entry.setShared(true);
        entry.setLauncher(true);
        if (!launcherConfig.isConfigured()) {
            entry.setSkipUninstall(true);
        }
    }

    @NotNull
    protected FileEntry getOrCreateFileEntry(Map<String, BundleEntry.EntryPermissions> entries, String name) {
        FileEntry fileEntry;
        BundleEntry.EntryPermissions existingEntry = entries.get(name);
        if (existingEntry instanceof FileEntry) {
            fileEntry = ((FileEntry) existingEntry);
        } else {
            fileEntry = new FileEntry(getProject());
        }
        entries.put(name, fileEntry);
        return fileEntry;
    }

    /**
     * The bundle root is stored under the empty path "". It uses its own permissions if set,
     * otherwise a directory label with its dir mode or the project's default dir mode. Tree
     * entries are collected before launcher entries so launcher settings win for shared paths. The
     * map is a HashMap, so output order does not follow insertion order.
     */
    private void writeFileOptions(Element fileOptionsElement) throws IOException, BuildException {
        Map<String, BundleEntry.EntryPermissions> entries = new HashMap<String, BundleEntry.EntryPermissions>();
        Map<String, BundleEntry> fileMap = new HashMap<String, BundleEntry>();
        BundleEntry rootEntry = getCompiler().getRootEntry();

        entries.put("", rootEntry.getPermissions() != null
                ? rootEntry.getPermissions()
                : new BundleEntry.TreeEntryLabel(rootEntry.getDirMode() != null
                ? rootEntry.getDirMode() : getProject().getFileSettings().getDefaultDirMode()));
        collectChildFileEntries(entries, fileMap, rootEntry);
        collectFileEntries(entries);

        // FileEntry values become entry elements and directory labels become dir elements. A value
        // of any other permissions type produces no output.
        for (Map.Entry<String, BundleEntry.EntryPermissions> fileEntry : entries.entrySet()) {
            String path = fileEntry.getKey();
            BundleEntry.EntryPermissions entry = fileEntry.getValue();
            if (entry instanceof FileEntry) {
                FileEntry distEntry = (FileEntry) entry;
                Element entryElement = new Element("entry");
                XmlProperties.set(entryElement, "name", path.replace('\\', '/'));

                XmlProperties.set(entryElement, "overwrite", distEntry.resolveOverwriteMode().getIntValue());
                XmlProperties.set(entryElement, "shared", distEntry.isShared());
                // fileMap holds no bundle entry for a launcher path added only by
                // collectFileEntries, so getModeFor may receive null here.
                XmlProperties.set(entryElement, "mode", distEntry.getModeFor(fileMap.get(path)));
                XmlProperties.set(entryElement, "uninstallMode", distEntry.resolveUninstallMode().getIntValue());

                if (distEntry instanceof FileEntry) {
                    FileEntry regularEntry = distEntry;
                    // Custom attributes exist only for paths that came from the bundle tree. Each
                    // one is written as a name/value attribute element under the entry.
                    Map<String, byte[]> customAttributes = fileMap.get(path) != null ? fileMap.get(path).getAttributes() : null;
                    if (customAttributes != null) {
                        for (Map.Entry<String, byte[]> customAttribute : customAttributes.entrySet()) {
                            Element attributeElement = new Element("attribute");
                            XmlProperties.set(attributeElement, "name", customAttribute.getKey());
                            XmlProperties.set(attributeElement, "value", customAttribute.getValue());
                            entryElement.addContent(attributeElement);
                        }
                    }
                    if (regularEntry.isLauncher()) {
                        XmlProperties.set(entryElement, "isLauncher", true);
                    }
                }
                fileOptionsElement.addContent(entryElement);
            } else if (entry instanceof BundleEntry.TreeEntryLabel) {
                BundleEntry.TreeEntryLabel treeEntryLabel = (BundleEntry.TreeEntryLabel) entry;
                Element dirEntryElement = new Element("dir");
                XmlProperties.set(dirEntryElement, "name", path.replace('\\', '/'));
                XmlProperties.set(dirEntryElement, "mode", treeEntryLabel.getMode());
                // TreeEntryUninstall is the directory-label variant that also carries an uninstall
                // mode.
                if (entry instanceof BundleEntry.TreeEntryUninstall) {
                    XmlProperties.set(dirEntryElement, "uninstallMode", ((BundleEntry.TreeEntryUninstall) entry).getUninstallMode().getIntValue());
                }
                fileOptionsElement.addContent(dirEntryElement);
            }
        }
    }

    /**
     * Keys are the link-adjusted paths from LinkNames with the ".i4jlnk" marker. A child is
     * recorded only if it has permissions, or if it is a directory with a dir mode, which then
     * gets a label. Recursion stops only at directories that are excluded from packing while
     * existing files are being skipped.
     */
    private void collectChildFileEntries(Map<String, BundleEntry.EntryPermissions> entries, Map<String, BundleEntry> fileMap, BundleEntry entry) {
        for (BundleEntry child : entry.getChildren()) {
            String linkedPath = LinkNames.linkName(child.getPath(), ".i4jlnk");
            BundleEntry.EntryPermissions permissionsTemplate = child.getPermissions();
            if (permissionsTemplate == null && child.isDirectory() && child.getDirMode() != null) {
                permissionsTemplate = new BundleEntry.TreeEntryLabel(child.getDirMode());
            }
            if (permissionsTemplate != null) {
                entries.put(linkedPath, permissionsTemplate);
                fileMap.put(linkedPath, child);
            }
            if (child.isDirectory() && (!getCompiler().isSkipExistingFiles() || !child.isExcludedFromPacking())) {
                collectChildFileEntries(entries, fileMap, child);
            }
        }
    }

    /**
     * An environment-settings item whose path is ".i4j_fileset_" followed by an ID hides the file
     * set with that ID. For example, ".i4j_fileset_42" leaves out file set "42".
     */
    private void writeFilesetList(Element filesetsElement, List<FileSet> filesets) {
        Set<String> setsToExclude = new HashSet<String>();
        for (FileSetItem fileSetItem : projectType.getEnvironmentSettings().getItems()) {
            String path = fileSetItem.getPath(true);
            if (path.startsWith(".i4j_fileset_")) {
                setsToExclude.add(path.substring(".i4j_fileset_".length()));
            }
        }
        for (FileSet fileSet : filesets) {
            if (setsToExclude.contains(fileSet.getId())) {
                continue;
            }

            Element filesetElement = new Element("fileset");
            XmlProperties.set(filesetElement, "id", fileSet.getId());
            XmlProperties.set(filesetElement, "customizedId", fileSet.getCustomId());
            XmlProperties.set(filesetElement, "name", fileSet.getConfiguredName(true));
            filesetsElement.addContent(filesetElement);
        }
    }

    /**
     * Items that FileSettings reports as unusable for this media set's excluded components are
     * skipped. Folders recurse back into this method through writeComponentFolder.
     */
    private void writeComponents(Element parentElement, List<TreeItem> components) {
        FileSettings fileSettings = getProject().getFileSettings();
        List<String> excludedComponents = projectType.getExcludedComponents();
        for (TreeItem treeItem : components) {
            if (!fileSettings.isComponentUsable(treeItem, excludedComponents)) {
                continue;
            }
            if (treeItem instanceof Component2) {
                writeComponent(parentElement, (Component2) treeItem);
            } else if (treeItem instanceof Folder) {
                writeComponentFolder(parentElement, (Folder) treeItem);
            }
        }
    }

    private void writeComponent(Element parentElement, Component2 component) {
        Element componentElement = new Element("component");
        writeComponentCommon(componentElement, component);

        ComponentProperties componentProperties = component.getProperties();
        XmlProperties.set(componentElement, "allIncluded", componentProperties.isAllFiles());
        XmlProperties.set(componentElement, "selected", component.isSelected());
        XmlProperties.set(componentElement, "changeable", component.isChangeable());
        // "downloaded" records whether the compiler considers the component applicable to this
        // media set.
        XmlProperties.set(componentElement, "downloaded", getCompiler().isApplicableTo(component));
        XmlProperties.set(componentElement, "hidden", component.isHidden());
        // A component that includes all files gets no entry list. Otherwise each of its file-set
        // items becomes an entry.
        if (!componentProperties.isAllFiles()) {
            writeComponentFiles(componentElement, componentProperties);
        }

        writeComponentDependencies(componentElement, component);

        parentElement.addContent(componentElement);
    }

    private void writeComponentDependencies(Element componentElement, Component2 component) {
        for (String dependencyId : component.getDependencies()) {
            Element dependsOnElement = new Element("dependsOn");
            XmlProperties.set(dependsOnElement, "id", dependencyId);
            componentElement.addContent(dependsOnElement);
        }
    }

    /**
     * The folder element is built in full but attached only if hasComponentChild finds a component
     * somewhere inside it. A folder whose components were all filtered out disappears, along with
     * empty subfolders.
     */
    private void writeComponentFolder(Element parentElement, Folder folder) {
        Element folderElement = new Element("componentFolder");
        writeComponentCommon(folderElement, folder);

        XmlProperties.set(folderElement, "expanded", folder.isExpanded());

        writeComponents(folderElement, folder.getChildren());

        if (hasComponentChild(folderElement)) {
            parentElement.addContent(folderElement);
        }
    }

    // True if the folder element contains a component, directly or in a nested folder.
    private boolean hasComponentChild(Element folderElement) {
        if (folderElement.getChild("component") != null) {
            return true;
        } else {
            for (Element childFolderElement : folderElement.getChildren("componentFolder")) {
                if (hasComponentChild(childFolderElement)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Shared by components and component folders: name, IDs, the two display flags, and the
     * description as a child text element.
     */
    private void writeComponentCommon(Element componentElement, TreeItem component) {
        XmlProperties.set(componentElement, "name", component.getConfiguredName(true));
        XmlProperties.set(componentElement, "id", component.getId());
        XmlProperties.set(componentElement, "customizedId", component.getCustomId());
        XmlProperties.set(componentElement, "displayDescription", component.isDisplayDescription());
        XmlProperties.set(componentElement, "hideHelpButton", component.isHideHelpButton());

        Element descriptionElement = new Element("description");
        descriptionElement.setText(component.getDescription(true));
        componentElement.addContent(descriptionElement);
    }

    /**
     * Paths starting with ".i4j_external_" are written unchanged. Every other path is passed
     * through getResolvedPath, which returns it as is unless a subclass overrides it.
     */
    private void writeComponentFiles(Element componentElement, ComponentProperties componentProperties) {
        for (FileSetItem entry : componentProperties.getItems()) {
            Element entryElement = new Element("entry");
            String file = entry.getPath(true).replace('\\', '/');
            if (!file.startsWith(".i4j_external_")) {
                file = getResolvedPath(file);
            }
            XmlProperties.set(entryElement, "location", file);
            componentElement.addContent(entryElement);
        }
    }

    /**
     * Two fixed JSA paths under jre/bin are always listed. Each launcher then adds its client and
     * server JSA files, relative to its JSA directory, unless the configured path is "/dev/null".
     */
    private void writeUninstallDelete(Element uninstallDeleteElement) {
        Element entryElement = new Element("entry");
        XmlProperties.set(entryElement, "name", "jre/bin/client/classes.jsa");
        uninstallDeleteElement.addContent(entryElement);
        Element serverEntryElement = new Element("entry");
        XmlProperties.set(serverEntryElement, "name", "jre/bin/server/classes.jsa");
        uninstallDeleteElement.addContent(serverEntryElement);

        for (LauncherConfig launcherConfig : compiler.getLauncherConfigs()) {
            ExecutableSettings executableSettings = launcherConfig.getSettings().getExecutableSettings();
            if (executableSettings.hasClientJsa()) {
                if (!executableSettings.getClientJsa(true).equals("/dev/null")) {
                    writeRelativeEntry(executableSettings.getJsaDir(true), executableSettings.getClientJsa(true), uninstallDeleteElement);
                }
            }
            if (executableSettings.hasServerJsa()) {
                if (!executableSettings.getServerJsa(true).equals("/dev/null")) {
                    writeRelativeEntry(executableSettings.getJsaDir(true), executableSettings.getServerJsa(true), uninstallDeleteElement);
                }
            }
        }
    }

    private void writeRelativeEntry(String relativeDirName, String path, Element uninstallDeleteElement) {
        Element entryElement = new Element("entry");
        XmlProperties.set(entryElement, "name", path.replace('\\', '/'));
        XmlProperties.set(entryElement, "relativeDirName", relativeDirName.replace('\\', '/'));
        uninstallDeleteElement.addContent(entryElement);
    }

    /**
     * The principal language comes from the compiler. Additional languages with the same ID are
     * skipped, so each ID gets one variable and one message entry. Merged projects' custom message
     * texts are appended last, once every entry exists.
     */
    private void writeLanguages(Element languagesElement) throws IOException, BuildException {
        LanguageSettings languageSettings = getProject().getApplicationSettings().getLanguageSettings();
        XmlProperties.set(languagesElement, "skipLanguageSelection", languageSettings.isSkipLanguageSelection());
        XmlProperties.set(languagesElement, "languageSelectionInPrincipalLanguage", languageSettings.isLanguageSelectionInPrincipalLanguage());

        Language mainLanguage = compiler.getLanguageSettings();
        writeLanguageVariable(mainLanguage, languagesElement);
        for (Language additionalLanguage : languageSettings.getAdditionalLanguages()) {
            if (additionalLanguage.getId().equals(mainLanguage.getId())) {
                continue;
            }
            writeLanguageVariable(additionalLanguage, languagesElement);
        }

        writeLanguagesOf(getProject());
    }

    /**
     * Depth first: a merged project's own merged projects are handled before its principal and
     * additional languages. The main project's languages are not appended here, because
     * writeLanguageVariable already links their custom files.
     */
    private void writeLanguagesOf(ProjectConfig projectSettings) throws IOException {
        for (ProjectConfig mergedProject : projectSettings.getApplicationSettings().getMergedProjects().getProjectConfigs()) {
            writeLanguagesOf(mergedProject);
            LanguageSettings mergedLanguageSettings = mergedProject.getApplicationSettings().getLanguageSettings();
            writeLanguageMessages(mergedLanguageSettings.getPrincipalLanguage());
            for (Language additionalLanguage : mergedLanguageSettings.getAdditionalLanguages()) {
                writeLanguageMessages(additionalLanguage);
            }
        }
    }

    /**
     * Does nothing when the language has no custom localization file, or when the main project has
     * no message entry for that language ID.
     */
    private void writeLanguageMessages(Language language) throws IOException {
        String customLocalizationFileName = language.getCustomLocalizationFile(true);
        BundleEntry fileEntry = messageFilesByLanguage.get(language.getId());
        if (!customLocalizationFileName.isEmpty() && fileEntry != null) {
            File msgFile = PathUtils.resolve(customLocalizationFileName, language);
            appendMessageFile(fileEntry, msgFile);
        }
    }

    /**
     * A newline is written before the appended text so it starts on a new line even if the
     * previous file did not end with one.
     */
    private void appendMessageFile(BundleEntry messageFileEntry, File msgFile) throws IOException {
        File targetMessageFile = createMessageFile(messageFileEntry);
        try (FileOutputStream outputStream = new FileOutputStream(targetMessageFile, true); InputStream inputStream = new BufferedInputStream(new FileInputStream(msgFile))) {
            outputStream.write("\n".getBytes(StandardCharsets.UTF_8));
            IoUtils.copy(inputStream, outputStream);
        }
    }

    // Replaces the entry's file with a writable temporary copy.
    private File createMessageFile(BundleEntry messageFileEntry) throws IOException {
        // Each call copies from whatever source the entry currently points to, so repeated appends
        // from several projects or extensions accumulate in the newest temporary file.
        File messageFile = File.createTempFile("msg", ".txt", compiler.getOutputDir());
        IoUtils.copyFile(messageFileEntry.getSourceFile(), messageFile);
        messageFileEntry.setSourceFile(messageFile);
        return messageFile;
    }

    /**
     * The language's bundled message file is registered as an external file, and the sink entry
     * under the returned name is remembered for later appends. A custom localization file, if
     * named, is resolved against the language, made canonical and must exist.
     */
    private void writeLanguageVariable(Language language, Element languagesElement) throws BuildException, IOException {
        Element languageVariableElement = new Element("variable");

        String languageId = language.getId();
        XmlProperties.set(languageVariableElement, "id", languageId);

        XmlProperties.set(languageVariableElement, "name", language.getLanguageInfo().getName());
        String messageBundlePath = BundleCache.getInstance().getBundlePath(languageId);
        String messageFileName = addExternalFile(messageBundlePath, language.getRoot());
        messageFilesByLanguage.put(languageId, outputSink.createEntry(messageFileName));
        XmlProperties.set(languageVariableElement, "messageFile", messageFileName);
        String customLocalizationFileName = language.getCustomLocalizationFile(true);
        // A name that is only whitespace counts as no custom file, and resolveMessageFile then
        // writes an empty attribute.
        File customFile = customLocalizationFileName.trim().isEmpty() ? null : PathUtils.resolve(customLocalizationFileName, language).getCanonicalFile();
        XmlProperties.set(languageVariableElement, "customLocalizationFile", resolveMessageFile(customFile, language.getRoot()));

        languagesElement.addContent(languageVariableElement);
    }

    /**
     * Returns "" for null and throws when the file is missing. Otherwise it returns the generated
     * external name from addExternalFile.
     */
    private String resolveMessageFile(File msgFile, TransformableConfig config) throws BuildException, IOException {
        if (msgFile == null) {
            return "";
        }
        if (!msgFile.exists()) {
            throw new BuildException("Message file " + msgFile.getPath() + " does not exist.");
        }
        return addExternalFile(msgFile.getPath(), config);
    }

    /**
     * The hiddenCompilerVariables compiler variable is split on commas without trimming, so "a, b"
     * hides "a" and " b". The option itself and sys.ext.appleId are always hidden. The remaining
     * collected variables are written, then the fixed system variable names with their values.
     */
    private void writeCompilerVariables(Element compilerVariablesElement) throws IOException {
        Set<String> hiddenCompilerVariables = new HashSet<String>();
        String hiddenOption = "hiddenCompilerVariables";
        String hiddenCompilerVariablesString = getCompiler().getCompilerContext().getStringVariable(hiddenOption, "");
        if (!hiddenCompilerVariablesString.isBlank()) {
            hiddenCompilerVariables.addAll(Arrays.asList(hiddenCompilerVariablesString.split(",")));
        }

        hiddenCompilerVariables.add("sys.ext." + hiddenOption);
        hiddenCompilerVariables.add("sys.ext.appleId");

        Map<String, String> allCompilerVariables = new HashMap<String, String>();
        getProject().collectVariables(allCompilerVariables, true);
        for (Map.Entry<String, String> compilerVariable : allCompilerVariables.entrySet()) {
            if (hiddenCompilerVariables.contains(compilerVariable.getKey())) {
                continue;
            }

            writeVariable(compilerVariable.getKey(), compilerVariable.getValue(), compilerVariablesElement);
        }

        ProjectConfig2 projectConfig2 = getProject().getVariables();
        for (String systemVariableName : ProjectConfig2.SYSTEM_VARIABLE_NAMES) {
            if (hiddenCompilerVariables.contains(systemVariableName)) {
                continue;
            }

            writeVariable(systemVariableName, projectConfig2.getValue("system variables", systemVariableName), compilerVariablesElement);
        }
    }

    /**
     * A null value leaves out the value attribute but still writes the variable element. The
     * element is returned so callers can add more attributes.
     */
    private Element writeVariable(String name, String value, Element compilerVariablesElement) {
        Element compilerVariableElement = new Element("variable");
        XmlProperties.set(compilerVariableElement, "name", name);
        if (value != null) {
            XmlProperties.set(compilerVariableElement, "value", value);
        }
        compilerVariablesElement.addContent(compilerVariableElement);
        return compilerVariableElement;
    }

    /**
     * The project's styles come first, then those of merged projects that merge styles, then the
     * overridden styles that resolveScreenStyle recorded while applications were written.
     */
    private void writeStyles(Element stylesElement) throws IOException, BuildException {
        for (StyleConfig style : getProject().getInstallerGuiConfig().getAllStyles()) {
            writeStyle(style, stylesElement);
        }
        for (ProjectConfig mergedProject : getProject().getApplicationSettings().getMergedProjects()
                .getProjectConfigs(MergedProject::getMergeStyles)) {
            for (StyleConfig mergedStyle : mergedProject.getInstallerGuiConfig().getAllStyles()) {
                writeStyle(mergedStyle, stylesElement);
            }
        }
        for (OverriddenStyle overriddenStyle : overriddenStyles) {
            writeOverriddenStyle(overriddenStyle, stylesElement);
        }
    }

    /**
     * A style with an empty widget style ID is written with the project's default widget style ID.
     * Its form components are written in BeanMode.ANY with no application and no elevation.
     */
    private void writeStyle(StyleConfig style, Element stylesElement) throws IOException, BuildException {
        Element styleElement = new Element("style");
        writeBean(style, styleElement, ConfigType.STYLE, BeanMode.INSTALL, null, null, null, null);
        String widgetStyleId = style.getWidgetStyleId();
        XmlProperties.set(styleElement, "widgetStyleId", widgetStyleId.isEmpty() ? getProject().getInstallerGuiConfig().getDefaultWidgetStyleId() : widgetStyleId);
        writeFormComponents(styleElement, style, null, BeanMode.ANY, null);
        stylesElement.addContent(styleElement);
    }

    /**
     * An overridden style is written as a new ID that refers to an existing style ID, plus the
     * overriding beans, each written as a full bean.
     */
    private void writeOverriddenStyle(OverriddenStyle overriddenStyle, Element stylesElement) throws IOException, BuildException {
        Element styleElement = new Element("overriddenStyle");
        XmlProperties.set(styleElement, "id", overriddenStyle.getId());
        XmlProperties.set(styleElement, "referenceId", overriddenStyle.getReferenceId());
        Element beansElement = new Element("overriddenBeans");
        for (Map.Entry<String, BeanConfig> entry : overriddenStyle.getBeans().entrySet()) {
            Element overriddenBeanElement = new Element("overriddenBean");
            BeanConfig overriddenBean = entry.getValue();
            writeBean(overriddenBean, overriddenBeanElement, overriddenBean.getDescriptor(), BeanMode.INSTALL, null, null, null, null);
            beansElement.addContent(overriddenBeanElement);
        }
        styleElement.addContent(beansElement);
        stylesElement.addContent(styleElement);
    }

    /**
     * Same ordering as writeStyles: the project's widget styles first, then those of merged
     * projects with style merging enabled.
     */
    private void writeWidgetStyles(Element widgetStylesElement) throws IOException, BuildException {
        InstallerGuiConfig installerGuiConfig = getProject().getInstallerGuiConfig();
        XmlProperties.set(widgetStylesElement, "defaultWidgetStyleId", installerGuiConfig.getDefaultWidgetStyleId());
        for (WidgetStyleConfig style : installerGuiConfig.getAllWidgetStyles()) {
            writeWidgetStyle(style, widgetStylesElement);
        }
        for (ProjectConfig mergedProject : getProject().getApplicationSettings().getMergedProjects()
                .getProjectConfigs(MergedProject::getMergeStyles)) {
            for (WidgetStyleConfig mergedStyle : mergedProject.getInstallerGuiConfig().getAllWidgetStyles()) {
                writeWidgetStyle(mergedStyle, widgetStylesElement);
            }
        }
    }

    private void writeWidgetStyle(WidgetStyleConfig widgetStyle, Element stylesElement) throws IOException, BuildException {
        Element styleElement = new Element("widgetStyle");
        writeBean(widgetStyle, styleElement, ConfigType.WIDGET_STYLE, BeanMode.INSTALL, null, null, null, null);
        stylesElement.addContent(styleElement);
    }

    /**
     * Own applications are written unless disabled or excluded for this media set. From enabled
     * merged projects that merge installer applications, only custom applications are taken.
     */
    private void writeApplications(Element appsElement) throws IOException, BuildException {
        List<String> excludedBeans = projectType.getExcludedBeans();
        for (ApplicationConfig application : getProject().getInstallerGuiConfig().getApplications()) {
            if (!application.isEnabled() || excludedBeans.contains(application.getId())) {
                continue;
            }
            writeApplication(application, appsElement);
        }

        for (MergedProject mergedProjectConfig : getProject().getApplicationSettings().getMergedProjects().getMergedProjects()) {
            if (!mergedProjectConfig.getEnabled() || !mergedProjectConfig.getMergeInstallerApplications()) {
                continue;
            }

            InstallerGuiConfig installerGuiConfig = getProject().getProjectFor(mergedProjectConfig).getInstallerGuiConfig();
            for (ApplicationConfig application : installerGuiConfig.getApplications()) {
                if (!application.isCustomApplication()) {
                    continue;
                }
                writeApplication(application, appsElement);
            }
        }
    }

    /**
     * The bean mode is derived from the application ID. Installer and uninstaller applications
     * also collect variables from the same-ID enabled application of each merged project. The
     * shared name set means the first definition of a name wins.
     */
    private void writeApplication(ApplicationConfig application, Element appsElement) throws IOException, BuildException {
        Element applicationElement = new Element("application");

        String id = application.getId();
        BeanMode applicationMode = BeanMode.fromId(id);

        writeBean(application, applicationElement, ConfigType.APPLICATION, applicationMode, null, application, null, null);

        Element variablesElement = new Element("variables");
        VariableSet variableSet = application.getVariableSet();
        Set<String> variableNames = new HashSet<String>();
        writeApplicationVariables(variablesElement, variableSet, variableNames);

        if (id.equals("installer") || id.equals("uninstaller")) {
            for (ProjectConfig project : getProject().getApplicationSettings().getMergedProjects().getProjectConfigs()) {
                ApplicationConfig mergedApplication = project.getInstallerGuiConfig().findApplicationById(id);
                if (mergedApplication != null && mergedApplication.isEnabled()) {
                    writeApplicationVariables(variablesElement, mergedApplication.getVariableSet(), variableNames);
                }
            }
        }

        applicationElement.addContent(variablesElement);

        writeScreens(applicationElement, application, applicationMode);

        appsElement.addContent(applicationElement);
    }

    /**
     * Variables with a null name or a name already written are skipped. A non-null value is
     * resolved for this media set's platform and then through the project's variable resolver.
     */
    private void writeApplicationVariables(Element variablesElement, VariableSet variableSet, Set<String> variableNames) {
        for (InstallerVariable installerVariable : variableSet.getVariables()) {
            String name = installerVariable.getName();
            if (name != null && !variableNames.contains(name)) {
                String value = installerVariable.resolveValue(getProjectType().getPlatformType());
                if (value != null) {
                    value = getProject().getVariables().resolve(value);
                }
                Element variableElement = writeVariable(name, value, variablesElement);
                XmlProperties.set(variableElement, "hidden", installerVariable.isHidden());
                XmlProperties.set(variableElement, "registerForResponseFile", installerVariable.isWriteToResponseFile());
                XmlProperties.set(variableElement, "responseFileComment", installerVariable.getResponseFileComment(true));
                variableNames.add(name);
            }
        }
    }

    /**
     * Fails early if the project has no default style or the ID matches no style. The startup
     * screen is always written first. When it is excluded, only its actions are suppressed. Links
     * that resolve to null, or that stay links, match neither branch and write nothing more here.
     */
    private void writeScreens(Element applicationElement, ApplicationConfig application, BeanMode mode) throws IOException, BuildException {
        List<String> excludedBeans = projectType.getExcludedBeans();

        Element screensElement = new Element("screens");
        BeanScreenConfig defaultScreen = application.getStartupScreen();
        ElevationMode runLevel = application.getDefaultElevationType();
        String defaultStyleId = getProject().getInstallerGuiConfig().getDefaultStyleId();
        if (defaultStyleId.isEmpty() || getProject().getInstallerGuiConfig().findStyleById(defaultStyleId) == null) {
            throw new BuildException("No default screen style is set. Select a screen style on the \"" + ScreenStyleStep.LOCALIZED_TITLE + "\" step and choose \"Set As Default\" from the context menu.");
        }
        String defaultStyle = resolveScreenStyle(defaultStyleId, application);
        writeScreen(defaultScreen, screensElement, mode, application, excludedBeans.contains(defaultScreen.getId()), runLevel, defaultStyle);

        List<BeanConfig> screenBeans = application.getScreens();
        for (BeanConfig screenBean : screenBeans) {
            if (!screenBean.isEnabled() || excludedBeans.contains(screenBean.getId())) {
                continue;
            }
            screenBean = resolveLink(screenBean, application, application, screensElement);
            if (screenBean instanceof BeanScreenConfig) {
                writeScreen(((BeanScreenConfig) screenBean), screensElement, mode, application, false, runLevel, defaultStyle);
            } else if (screenBean instanceof ActionItem) {
                writeGroup(((ActionItem<?>) screenBean), screensElement, mode, application, null, runLevel, null, defaultStyle);
            }
        }

        applicationElement.addContent(screensElement);
    }

    /**
     * An owner with an empty style ID inherits styleId unchanged. Otherwise the owner's style ID
     * is looked up in its own project. In a merged project, if the style is found and style
     * merging is on, the ID is prefixed with that project's application ID. With merging off, the
     * style is matched by name in the main project. An owner with style overrides gets a derived
     * ID "<resolved>.<ownerId>", registered in overriddenStyles.
     */
    private String resolveScreenStyle(String styleId, StyleContainerConfig<?> styleOwner) throws BuildException, IOException {
        String projectId = styleOwner.getStyleId();
        String resolvedStyleId = styleId;
        if (!projectId.isEmpty()) {
            String mergedProjectIdPrefix = null;
            StyleConfig style;
            ProjectConfig mergedProject = (ProjectConfig) styleOwner.getRoot();
            if (mergedProject == getProject()) {
                style = getProject().getInstallerGuiConfig().findStyleById(projectId);
            } else {
                MergedProject mergedProjectConfig = getProject().getApplicationSettings().getMergedProjects().findByConfig(mergedProject);
                StyleConfig mergedStyle = mergedProject.getInstallerGuiConfig().findStyleById(projectId);
                if (mergedStyle != null) {
                    if (mergedProjectConfig.getMergeStyles()) {
                        mergedProjectIdPrefix = mergedProject.getApplicationSettings().getApplicationId(true);
                        style = mergedStyle;
                    } else {
                        style = getProject().getInstallerGuiConfig().findStyleByName(mergedStyle.getConfiguredName(false));
                        if (style == null) {
                            // Reached when style merging is off and the main project has no style
                            // with the merged style's name. The build stops.
                            throw new BuildException("Screen style ID " + projectId + "in merged project " + mergedProjectConfig.getConfiguredName(false)
                                    + " cannot be matched to a screen style with the same name in the current project. Enable screen style merging configure a matching screen style name.");
                        } else {
                            projectId = style.getId();
                        }
                    }
                } else {
                    style = null;
                }
            }

            if (style == null) {
                throw new BuildException("No screen style set for " + describeOwner(styleOwner));
            } else {
                resolvedStyleId = qualifyStyleId(projectId, mergedProjectIdPrefix);
                // Example: owner "s2" in the main project with style "st1" and non-empty overrides
                // yields "st1.s2", recorded as an overridden style that refers to "st1".
                if (styleOwner.hasStyleOverrides()) {
                    Map<String, BeanConfig> overrides = styleOwner.getOverriddenActions(CompilerTask.toProgressListener(getCompiler().getLogger()));
                    if (!overrides.isEmpty()) {
                        String newStyleId = resolvedStyleId + "." + styleOwner.getId();
                        overriddenStyles.add(new OverriddenStyle(newStyleId, resolvedStyleId, overrides));
                        resolvedStyleId = newStyleId;
                    }
                }
            }
        }
        return resolvedStyleId;
    }

    /**
     * A "project:style" ID names a merged project, which must exist, and is rewritten with an
     * application-ID prefix. The prefix is the one passed in, or that project's application ID.
     * For example, "m1:st3" with no prefix becomes "<application ID of m1>:st3". Without a colon,
     * a given prefix is still applied.
     */
    private String qualifyStyleId(String styleId, String mergedProjectIdPrefix) throws BuildException, IOException {
        if (styleId.contains(":")) {
            String[] projectAndScreenId = styleId.split(":");
            String projectId = projectAndScreenId[0];
            styleId = projectAndScreenId[1];
            MergedProject mergedProjectConfig = getProject().getApplicationSettings().getMergedProjects().findById(projectId);
            if (mergedProjectConfig == null) {
                throw new BuildException("Merged project with ID " + projectId + " was not found.");
            }

            if (mergedProjectIdPrefix == null) {
                ProjectSettings applicationSettings = getProject().getProjectFor(mergedProjectConfig).getApplicationSettings();
                mergedProjectIdPrefix = applicationSettings.getApplicationId(true);
            }

            return mergedProjectIdPrefix + ":" + styleId;
        } else if (mergedProjectIdPrefix != null) {
            return mergedProjectIdPrefix + ":" + styleId;
        } else {
            return styleId;
        }
    }

    /**
     * Used only in error messages: the owner kind, then the owner's toString in quotes.
     */
    private String describeOwner(StyleContainerConfig<?> styleOwner) {
        StringBuilder message = new StringBuilder();
        if (styleOwner instanceof ApplicationConfig) {
            message.append("application");
        } else if (styleOwner instanceof ActionItem) {
            message.append("screen group");
        } else {
            message.append("screen");
        }
        message.append(" \"").append(styleOwner).append("\"");
        return message.toString();
    }

    /**
     * Non-links are returned as they are. A link into a disabled merged project yields null, which
     * callers skip. A link whose target shares the owner's root and application is written as a
     * link element, and the link itself is returned. Otherwise the target is returned and written
     * in place, after checking that links inside it stay within it, unless the link-checking
     * system property is set to true.
     */
    private BeanConfig resolveLink(BeanConfig bean, BeanConfig owner, ApplicationConfig applicationConfig, Element actionsElement) throws BuildException {
        if (bean instanceof LinkConfig) {
            LinkConfig actionConfig = (LinkConfig) bean;
            if (!actionConfig.getMergedProjectId().isEmpty()) {
                MergedProject projectConfig = actionConfig.getMergedProject();
                if (projectConfig != null) {
                    if (!projectConfig.getEnabled()) {
                        return null;
                    }
                }
            }

            BeanConfig target = actionConfig.getTarget();
            if (target != null) {
                if (isSameLinkTarget(target, owner)) {
                    writeLink(actionConfig, actionsElement);
                } else {
                    if (!Boolean.getBoolean("install4j.disableLinkChecking")) {
                        if (!isSameLinkTarget(target, applicationConfig) && !isSelfContained(target, target)) {
                            throw new BuildException("Inter-application links must be self-contained. "
                                    + "The link to ID " + target.getDisplayedId() + " in application " + applicationConfig.getDisplayedId() + " does not satisfy this requirement.");
                        }
                    }
                    bean = target;
                }
            }
        }
        return bean;
    }

    /**
     * Walks the bean recursively. A link inside must point to the same root and application as
     * target and be contained in target. Screens check their actions and groups check their nested
     * beans. Any other bean counts as self-contained.
     */
    private boolean isSelfContained(BeanConfig bean, BeanConfig target) {
        if (bean instanceof LinkConfig) {
            LinkConfig actionConfig = (LinkConfig) bean;
            BeanConfig linkTarget = actionConfig.getTarget();
            if (!isSameLinkTarget(linkTarget, target) || !target.containsBean(linkTarget)) {
                return false;
            }
        } else if (bean instanceof BeanScreenConfig) {
            BeanScreenConfig beanScreenConfig = (BeanScreenConfig) bean;
            List<BeanConfig> actionBeans = beanScreenConfig.getActions();
            for (BeanConfig actionBean : actionBeans) {
                if (!isSelfContained(actionBean, target)) {
                    return false;
                }
            }
        } else if (bean instanceof ActionItem) {
            ActionItem<?> actionItem = (ActionItem<?>) bean;
            for (BeanConfig nestedBean : actionItem.getBeanConfigs()) {
                if (!isSelfContained(nestedBean, target)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Two beans are treated as the same link target when they have the same root object and
     * InstallerGuiConfig maps them to the same application object.
     */
    private boolean isSameLinkTarget(BeanConfig bean1, BeanConfig bean2) {
        InstallerGuiConfig installerGuiConfig = getProject().getInstallerGuiConfig();
        return bean1.getRoot() == bean2.getRoot() && installerGuiConfig.findApplicationFor(bean1) == installerGuiConfig.findApplicationFor(bean2);
    }

    /**
     * The three script properties are compiled into classes; an empty script gives an empty class
     * name. The validation script returns boolean and the activation scripts return void. The
     * screen's style is resolved with the incoming style as fallback. A NEW wizard index also
     * registers its background image. When excluded is set, an empty actions element is still
     * written.
     */
    private void writeScreen(BeanScreenConfig screen, Element parentElement, BeanMode beanMode, ApplicationConfig application, boolean excluded, ElevationMode inheritedElevation, String styleId) throws IOException, BuildException {
        Element screenElement = new Element("screen");
        writeBean(screen, screenElement, ConfigType.SCREEN, beanMode, null, application, inheritedElevation, null);

        String className = compileScriptSource(screen.getPreActivationScript(true), screen, ConfigType.SCREEN, "Pre-activation expression", null, beanMode, void.class, screen.getParameters());
        XmlProperties.set(screenElement, "preActivationClass", className);
        className = compileScriptSource(screen.getPostActivationScript(true), screen, ConfigType.SCREEN, "Post-activation expression", null, beanMode, void.class, screen.getParameters());
        XmlProperties.set(screenElement, "postActivationClass", className);
        className = compileScriptSource(screen.getValidationScript(true), screen, ConfigType.SCREEN, "Validation expression", null, beanMode, boolean.class, screen.getParameters());
        XmlProperties.set(screenElement, "validationClass", className);

        XmlProperties.set(screenElement, "backButtonType", screen.getBackButtonType());
        XmlProperties.set(screenElement, "finishScreen", screen.isFinishScreen());

        WizardIndexChangeType wizardIndexChange = screen.getWizardIndexChangeType();
        XmlProperties.set(screenElement, "wizardIndexChangeType", wizardIndexChange.getXMLValue());
        XmlProperties.set(screenElement, "wizardIndexKey", screen.getWizardIndexKey());
        XmlProperties.set(screenElement, "styleId", resolveScreenStyle(styleId, screen));

        if (wizardIndexChange == WizardIndexChangeType.NEW) {
            WizardIndexConfig wizardIndexSettings = screen.getWizardIndexConfig();
            wizardIndexSettings.writeElement(screenElement, addExternalFile(wizardIndexSettings.getBackgroundImage(), getProject()));
        }

        ElevationMode elevation = resolveRunLevel(inheritedElevation, screen);

        writeActions(screen.getActions(), screenElement, screen, screen, beanMode, application, excluded, elevation, null);
        writeFormComponents(screenElement, screen, application, beanMode, elevation);
        parentElement.addContent(screenElement);
    }

    /**
     * Returns the actions element so writeBean can tag it with the action list ID. When excluded
     * is true, the element stays empty. The elevation passed down is the screen owner's own, or
     * the inherited one.
     */
    private Element writeActions(List<BeanConfig> actionBeans, Element actionsParentElement,
                                 BeanScreenConfig beanScreen,
                                 @Nullable StyleContainerConfig<?> screenOwner,
                                 BeanMode beanMode,
                                 ApplicationConfig application,
                                 boolean excluded,
                                 ElevationMode inheritedElevation,
                                 ScriptParameter[] parentParameterValues) throws BuildException, IOException {
        Element actionsElement = new Element("actions");
        if (!excluded) {
            ElevationMode elevation = resolveRunLevel(inheritedElevation, screenOwner);
            List<String> excludedBeans = projectType.getExcludedBeans();
            for (BeanConfig actionBean : actionBeans) {
                if (!actionBean.isEnabled() || excludedBeans.contains(actionBean.getId())) {
                    continue;
                }
                actionBean = resolveLink(actionBean, beanScreen, application, actionsElement);
                if (actionBean instanceof ActionConfig) {
                    writeAction((ActionConfig) actionBean, actionsElement, beanMode, beanScreen, elevation, parentParameterValues, application);
                } else if (actionBean instanceof ActionItem) {
                    writeGroup(((ActionItem<?>) actionBean), actionsElement, beanMode, application, beanScreen, elevation, parentParameterValues, "");
                }
            }
        }
        actionsParentElement.addContent(actionsElement);
        return actionsElement;
    }

    /**
     * The elevate attribute is the action's own elevation type, with INHERIT falling back to the
     * run level it was given.
     */
    private void writeAction(ActionConfig action, Element actionsElement, BeanMode beanMode, ComponentHolder componentHolder, ElevationMode runLevel, ScriptParameter[] parentParameterValues, ApplicationConfig application) throws IOException, BuildException {
        Element actionElement = new Element("action");
        writeBean(action, actionElement, ConfigType.ACTION, beanMode, componentHolder, application, runLevel, parentParameterValues);

        XmlProperties.set(actionElement, "multiExec", action.isMultiExec());
        XmlProperties.set(actionElement, "cancelOnFail", action.getFailureStrategy());
        XmlProperties.set(actionElement, "failureAskRetry", action.isFailureAskRetry());
        XmlProperties.set(actionElement, "failureAskQuit", action.isFailureAskQuit());
        XmlProperties.set(actionElement, "failureAskIgnore", action.isFailureAskIgnore());
        XmlProperties.set(actionElement, "errorMessage", action.getErrorMessage(true));
        XmlProperties.set(actionElement, "elevate", isElevated(action, runLevel));

        actionsElement.addContent(actionElement);
    }

    /**
     * A null owner, or an owner set to INHERIT, takes the parent's mode. Any other mode replaces
     * it for everything below.
     */
    private ElevationMode resolveRunLevel(ElevationMode parentRunLevel, @Nullable StyleContainerConfig<?> screenOwner) {
        if (screenOwner == null) {
            return parentRunLevel;
        }
        ElevationMode runLevel = screenOwner.getElevationType();
        if (runLevel == ElevationMode.INHERIT) {
            runLevel = parentRunLevel;
        }
        return runLevel;
    }

    /**
     * Example: an action set to INHERIT under a parent resolved to ELEVATE is elevated, while one
     * set explicitly to a mode other than ELEVATE is not, whatever the parent's mode.
     */
    private boolean isElevated(StyleContainerConfig<?> bean, ElevationMode runLevelFromParent) {
        ElevationMode runLevel = bean.getElevationType();
        if (runLevel == ElevationMode.INHERIT) {
            runLevel = runLevelFromParent;
        }
        return runLevel == ElevationMode.ELEVATE;
    }

    /**
     * The group flag tells whether the link points to an action group rather than a single action
     * or screen.
     */
    private void writeLink(LinkConfig actionConfig, Element actionsElement) {
        Element linkElement = new Element("link");
        XmlProperties.set(linkElement, "id", actionConfig.getId());
        XmlProperties.set(linkElement, "group", actionConfig.getTarget() instanceof ActionItem);
        XmlProperties.set(linkElement, "targetId", actionConfig.getTargetId());
        writeIdNamespace(actionConfig, linkElement);
        actionsElement.addContent(linkElement);
    }

    /**
     * Nested beans inherit the group's resolved elevation and the caller's parameter values.
     * Screens inside the group resolve their style against the group, with styleId as fallback.
     * Disabled or excluded beans are skipped, and link targets outside the group's scope are
     * written in place.
     */
    private void writeGroup(ActionItem<?> group, Element elementElement, BeanMode beanMode, ApplicationConfig application, ComponentHolder componentHolder, ElevationMode inheritedElevation, ScriptParameter[] parentParameterValues, String styleId) throws IOException, BuildException {
        List<String> excludedBeans = projectType.getExcludedBeans();

        Element groupElement = new Element("group");
        ElevationMode elevation = resolveRunLevel(inheritedElevation, group);
        writeBean(group, groupElement, ConfigType.GROUP, beanMode, componentHolder, application, elevation, parentParameterValues);
        Element beansElement = new Element("beans");

        for (BeanConfig nestedBean : group.getBeanConfigs()) {
            if (!nestedBean.isEnabled() || excludedBeans.contains(nestedBean.getId())) {
                continue;
            }
            nestedBean = resolveLink(nestedBean, group, application, beansElement);
            if (nestedBean instanceof BeanScreenConfig) {
                writeScreen(((BeanScreenConfig) nestedBean), beansElement, beanMode, application, false, elevation, resolveScreenStyle(styleId, group));
            } else if (nestedBean instanceof ActionConfig) {
                writeAction((ActionConfig) nestedBean, beansElement, beanMode, componentHolder, elevation, parentParameterValues, application);
            } else if (nestedBean instanceof FormComponentConfig) {
                writeFormComponent((FormComponentConfig) nestedBean, beansElement, beanMode, componentHolder, application, elevation);
            } else if (nestedBean instanceof ActionItem) {
                writeGroup(((ActionItem<?>) nestedBean), beansElement, beanMode, application, componentHolder, elevation, parentParameterValues, styleId);
            }
        }

        groupElement.addContent(beansElement);
        elementElement.addContent(groupElement);
    }

    /**
     * Disabled components are skipped. Groups among the form components are written with INHERIT
     * elevation, no parameter values and an empty fallback style.
     */
    private void writeFormComponents(Element parentElement, ComponentHolder componentHolder, ApplicationConfig application, BeanMode beanMode, ElevationMode runLevel) throws BuildException, IOException {
        Element componentsElement = new Element("formComponents");
        for (BeanConfig formComponent : componentHolder.getFormComponentConfigs()) {
            if (!formComponent.isEnabled()) {
                continue;
            }
            if (formComponent instanceof FormComponentConfig) {
                writeFormComponent(((FormComponentConfig) formComponent), componentsElement, beanMode, componentHolder, application, runLevel);
            } else if (formComponent instanceof ActionItem) {
                writeGroup(((ActionItem<?>) formComponent), componentsElement, beanMode, application, componentHolder, ElevationMode.INHERIT, null, "");
            }
        }
        parentElement.addContent(componentsElement);
    }

    /**
     * The init script returns void and the visibility script returns boolean. Each class name is
     * empty when its script is blank. The four inset values are written as separate attributes.
     */
    private void writeFormComponent(FormComponentConfig formComponent, Element componentsElement, BeanMode beanMode, ComponentHolder componentHolder, ApplicationConfig application, ElevationMode runLevel) throws IOException, BuildException {
        Element formElement = new Element("formComponent");

        writeBean(formComponent, formElement, ConfigType.FORM_COMPONENT, beanMode, componentHolder, application, runLevel, null);

        String initClassName = compileScriptSource(formComponent.getInitScript(true), formComponent, ConfigType.FORM_COMPONENT, "Initialization script", componentHolder, beanMode, void.class, formComponent.getParameters());
        XmlProperties.set(formElement, "initClassName", initClassName);

        String visibilityClassName = compileScriptSource(formComponent.getVisibilityScript(true), formComponent, ConfigType.FORM_COMPONENT, "Visibility script", componentHolder, beanMode, boolean.class, formComponent.getParameters());
        XmlProperties.set(formElement, "visibilityClassName", visibilityClassName);

        Insets insets = formComponent.getInsets();
        XmlProperties.set(formElement, "insetsTop", insets.top);
        XmlProperties.set(formElement, "insetsLeft", insets.left);
        XmlProperties.set(formElement, "insetsBottom", insets.bottom);
        XmlProperties.set(formElement, "insetsRight", insets.right);

        XmlProperties.set(formElement, "resetInitOnPrevious", formComponent.isResetInitOnPrevious());

        componentsElement.addContent(formElement);
    }

    /**
     * Central bean writer. The bean must instantiate, and its class's extension jar is unpacked.
     * The minimum Java version is checked, and the bean's XML is resolved by BeanWriter. That also
     * fills script parameter values per property, which later supply each action list with its
     * parameters. Conditions are written only for StyleContainerConfig beans. Every child action
     * list is written with the bean itself, or else the current screen, as the owner for
     * elevation.
     */
    private void writeBean(BeanConfig bean, Element beanElement, ConfigType configType, BeanMode beanMode, ComponentHolder componentHolder, ApplicationConfig application, ElevationMode inheritedElevation, ScriptParameter[] parentParameterValues) throws IOException, BuildException {
        if (bean.getOrInstantiateBean() == null) {
            throw new BuildException("Cannot instantiate " + configType + " " + bean.getBeanClassName());
        }
        addExtensionClass(bean.getOrInstantiateBean().getClass());

        checkMinimumJavaVersion(bean, configType);
        Element beanConfigElement = BorderUtils.buildElement(bean::toElement);

        // Only application configurations go through removeUnusedCustomIcon before resolution.
        if (configType == ConfigType.APPLICATION) {
            beanWriter.removeUnusedCustomIcon(beanConfigElement);
        }
        Map<String, ScriptParameter[]> scriptParameterValuesPerProperty = new HashMap<String, ScriptParameter[]>();

        beanWriter.resolveElement(beanConfigElement, bean, configType, beanMode, bean.getBeanInfo(), componentHolder, scriptParameterValuesPerProperty, parentParameterValues);

        XmlProperties.set(beanElement, "id", bean.getId());
        XmlProperties.set(beanElement, "customizedId", bean.getCustomId());

        writeIdNamespace(bean, beanElement);

        // Bean names are included only when the runtimeBeanNames compiler variable is true.
        if (compiler.getCompilerContext().getBooleanVariable("runtimeBeanNames", false)) {
            XmlProperties.set(beanElement, "name", bean.getConfiguredName(true));
        }

        if (bean instanceof StyleContainerConfig) {
            writeConditions(((StyleContainerConfig) bean), beanElement, configType, beanMode, componentHolder, parentParameterValues);
        }

        beanElement.addContent(beanConfigElement);

        writeTextOverrides(beanElement, bean);

        BeanScreenConfig currentOwner = componentHolder instanceof BeanScreenConfig ? ((BeanScreenConfig) componentHolder) : null;
        Element actionListsElement = new Element("actionLists");
        for (ActionItemContainer actionListFromBean : bean.getChildBeans().getActionLists()) {
            ScriptParameter[] parameterValues = scriptParameterValuesPerProperty.get(actionListFromBean.getId());
            StyleContainerConfig<?> parentBean = bean instanceof StyleContainerConfig ? (StyleContainerConfig<?>) bean : currentOwner;

            Element actionsElement = writeActions(actionListFromBean.getBeanConfigs(), actionListsElement, currentOwner, parentBean, beanMode, application, false, inheritedElevation, parameterValues);
            XmlProperties.set(actionsElement, "id", actionListFromBean.getId());
        }
        beanElement.addContent(actionListsElement);
    }

    /**
     * Nothing is written for an empty map. Each override value is passed through the project's
     * variable resolver before it is stored.
     */
    private void writeTextOverrides(Element beanElement, BeanConfig<?> bean) {
        Map<String, String> textOverrides = bean.getTextOverrides();
        if (textOverrides.isEmpty()) {
            return;
        }
        Element overridesElement = new Element("textOverrides");
        ProjectConfig2 variables = getProject().getVariables();
        for (Map.Entry<String, String> textOverride : textOverrides.entrySet()) {
            Element propertyElement = new Element("property");
            XmlProperties.set(propertyElement, "name", textOverride.getKey());
            XmlProperties.set(propertyElement, "value", variables.resolve(textOverride.getValue()));
            overridesElement.addContent(propertyElement);
        }
        beanElement.addContent(overridesElement);
    }

    /**
     * Beans from the main project get an empty namespace, and beans from a merged project get that
     * project's application ID, so equal IDs from different projects stay distinct.
     */
    private void writeIdNamespace(BeanConfig bean, Element beanElement) {
        ProjectConfig configOwner = (ProjectConfig) bean.getRoot();
        String idNamespace;
        if (configOwner != getProject()) {
            idNamespace = configOwner.getApplicationSettings().getApplicationId(true);
        } else {
            idNamespace = "";
        }
        XmlProperties.set(beanElement, "idNamespace", idNamespace);
    }

    /**
     * The condition expression is compiled to a boolean-returning class using the caller's
     * parameter values. The rollback barrier flag and exit code are written next to it.
     */
    private void writeConditions(StyleContainerConfig conditionalBean, Element beanElement, ConfigType configType, BeanMode beanMode, ComponentHolder componentHolder, ScriptParameter[] parentParameterValues) throws BuildException, IOException {
        String className = compileScriptSource(conditionalBean.getConditionExpression(true), conditionalBean, configType, "Condition expression", componentHolder, beanMode, boolean.class, parentParameterValues);
        XmlProperties.set(beanElement, "conditionClass", className);
        XmlProperties.set(beanElement, "rollbackBarrier", conditionalBean.isRollbackBarrier());
        XmlProperties.set(beanElement, "rollbackBarrierExitCode", conditionalBean.getRollbackBarrierExitCode());
    }

    /**
     * Blank paths give "". The path is resolved against fileContext and made canonical; a failure
     * is logged and rethrown. A file seen before returns its earlier name. A new file is named
     * "i4j_extf_<counter>" plus buildFileSuffix, and its high-res, dark and dark high-res variants
     * are registered under matching names if they exist.
     */
    protected String addExternalFile(String path, TransformableConfig fileContext) throws IOException {
        if (path == null || path.trim().isEmpty()) {
            return "";
        }
        BuildLogger logger = compiler.getLogger();
        File externalFile;
        try {
            externalFile = PathUtils.resolve(path, fileContext).getCanonicalFile();
        } catch (IOException e) {
            logger.info("The file \"" + path + "\" is invalid");
            throw e;
        }

        String canonicalTargetName = externalFileNames.get(externalFile);
        if (canonicalTargetName == null) {
            logger.verbose("Adding external file: " + externalFile.getAbsolutePath());

            // The counter is incremented after use, so the first new file gets 0. A plain text
            // file "notes.txt" would become "i4j_extf_0_<checksum>.txt".
            String targetName = "i4j_extf_" + (externalFileCounter++) + buildFileSuffix(externalFile);
            registerFile(externalFile, targetName);

            String externalPath = externalFile.getPath();
            String externalPathHighRes = IconHelper.toHighResFileName(externalPath);
            String targetNameHighRes = IconHelper.toHighResFileName(targetName);

            addImageFile(externalPathHighRes, targetNameHighRes);
            addImageFile(IconHelper.toDarkFileName(externalPath), IconHelper.toDarkFileName(targetName));
            addImageFile(IconHelper.toDarkFileName(externalPathHighRes), IconHelper.toDarkFileName(targetNameHighRes));

            return targetName;
        } else {
            return canonicalTargetName;
        }
    }

    /**
     * Optional variants are added only when the file exists, so missing high-res or dark images
     * are not an error.
     */
    private void addImageFile(String originalFileName, String fileName) {
        File file = new File(originalFileName);
        if (file.exists()) {
            compiler.getLogger().verbose("Adding additional image file " + file.getAbsolutePath() + " as " + fileName);
            registerFile(file, fileName);
        }
    }

    /**
     * Records the bundle name together with the file so addExternalFile can reuse it for repeated
     * references.
     */
    private void registerFile(File file, String targetName) {
        outputSink.addFile(targetName, file, null, true);
        externalFileNames.put(file, targetName);
    }

    /**
     * Starts with "_" and the config checksum. For existing .ico, .png and .icns files, a content
     * checksum is added, so a changed image gets a new name. The original extension from the last
     * dot is kept. "logo.png" ends as "_<cfg>_<crc>.png", and a name without a dot keeps only the
     * checksum part.
     */
    private String buildFileSuffix(File externalFile) {
        String result = "_" + configChecksum;
        String fileName = externalFile.getName();
        if ((fileName.endsWith(".ico") || fileName.endsWith(".png") || fileName.endsWith(".icns")) && externalFile.exists()) {
            result = result + "_" + PathUtils.checksum(externalFile);
        }
        int idx = fileName.lastIndexOf('.');
        if (idx == -1) {
            return result;
        } else {
            return result + fileName.substring(idx);
        }
    }

    /**
     * Bean classes that implement SystemLoaded and sit in the com.install4j package tree, but
     * outside its extensions package, are not treated as extensions. For other classes the
     * extension jar is located, and each jar is processed once. It is unzipped into workingDir.
     * Depends-On jars named in its manifest, and in an optional META-INF/extensions.mf, are
     * unzipped too, and its message files are merged.
     */
    public void addExtensionClass(Class<?> beanClass) throws IOException {
        if (SystemLoaded.class.isAssignableFrom(beanClass) && beanClass.getName().startsWith("com.install4j.") && !beanClass.getName().startsWith("com.install4j.extensions.")) {
            // install4j's own SystemLoaded classes outside the extensions package are not added as extensions
            return;
        }
        ClassLocation classLocation = ClassLocation.of(beanClass);
        File extensionFile = getExtensionJar(classLocation);
        if (extensionFile == null) {
            return;
        }
        BuildLogger logger = getCompiler().getLogger();
        if (!addedExtensionFiles.add(extensionFile)) {
            return;
        }
        logger.info("Adding extension: " + extensionFile.getName());
        logger.indent("  ");
        try {
            InstallerResourceBuilder.extractZip(extensionFile, workingDir, logger);
            JarFile jarFile = new JarFile(extensionFile, false);
            addManifestFiles(beanClass, logger, jarFile.getManifest());
            ZipEntry extensionsMfEntry = jarFile.getEntry("META-INF/extensions.mf");
            if (extensionsMfEntry != null) {
                InputStream inputStream = jarFile.getInputStream(extensionsMfEntry);
                Manifest extensionManifest = new Manifest(inputStream);
                inputStream.close();
                addManifestFiles(beanClass, logger, extensionManifest);
            }
            addMessageFiles(jarFile, logger, null);
            jarFile.close();
        } finally {
            logger.unindent();
        }
    }

    /**
     * In a development tree, the class output directory is returned only when the class location
     * is the extensions directory itself. Otherwise a location path containing "extensions" is
     * mapped by EXTENSION_PATTERN to a jar name in the extensions directory. Null means the class
     * is not from an extension.
     */
    @Nullable
    private File getExtensionJar(ClassLocation classLocation) throws IOException {
        File extensionsDir = Install4JApplication.getInstance().getExtensionsDir();
        if (classLocation.isInDevelopmentTree()) {
            File outputDir = extensionsDir.getCanonicalFile();
            File locationDir = classLocation.getLocation().getCanonicalFile();
            if (outputDir.equals(locationDir)) {
                return classLocation.getOutputDir().getCanonicalFile();
            }
        } else {
            String path = classLocation.getLocation().getPath();
            if (path.contains("extensions")) {
                Matcher matcher = EXTENSION_PATTERN.matcher(path);
                if (matcher.find()) {
                    return new File(extensionsDir, matcher.group(1) + "-extension.jar");
                }
            }
        }
        return null;
    }

    /**
     * Depends-On is read from the main attributes and from the per-entry section named after the
     * class file. For class a.b.C that section is "a/b/C.class".
     */
    private void addManifestFiles(Class<?> beanClass, BuildLogger logger, Manifest manifest) throws IOException {
        File extensionsDir = Install4JApplication.getInstance().getExtensionsDir();
        addDependsOnFiles(manifest.getMainAttributes(), extensionsDir, logger);
        addDependsOnFiles(manifest.getAttributes(beanClass.getName().replace('.', '/') + ".class"), extensionsDir, logger);
    }

    /**
     * For "messages/messages_de.utf8" the language is "de", taken up to the last dot. Files in
     * subfolders of messages/ are ignored. Languages without a message entry are only logged.
     * resourceFile is used just for the log text.
     */
    public void addMessageFiles(JarFile jarFile, BuildLogger logger, File resourceFile) throws IOException {
        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements()) {
            JarEntry jarEntry = entries.nextElement();
            if (jarEntry.getName().startsWith(MESSAGES_PREFIX)) {
                String messageFileName = jarEntry.getName().substring(MESSAGES_PREFIX.length());
                if (!messageFileName.contains("/") && messageFileName.startsWith(MESSAGE_FILE_PREFIX) && (messageFileName.endsWith(UTF8_SUFFIX) || messageFileName.endsWith(PROPERTIES_SUFFIX))) {
                    String languageName = messageFileName.substring(MESSAGE_FILE_PREFIX.length(), messageFileName.lastIndexOf('.'));
                    logger.verbose("Found message file for language " + languageName + (resourceFile != null ? " in " + resourceFile : ""));
                    BundleEntry messageFile = messageFilesByLanguage.get(languageName);
                    if (messageFile != null) {
                        logger.verbose("Message file is included");
                        copyMessageFile(messageFile, jarFile, jarEntry, messageFileName);
                    } else {
                        logger.verbose("Message file is not included");
                    }
                }
            }
        }
    }

    /**
     * A .utf8 file is appended byte for byte. A .properties file is parsed and rewritten as
     * "name=value" lines in UTF-8, so escape sequences are decoded, and the lines follow the order
     * of stringPropertyNames.
     */
    private void copyMessageFile(BundleEntry messageFileEntry, JarFile extensionJar, JarEntry messageFilesEntry, String messageFileName) throws IOException {
        File targetMessageFileForWriting = createMessageFile(messageFileEntry);
        InputStream inputStream = extensionJar.getInputStream(messageFilesEntry);
        try (FileOutputStream outputStream = new FileOutputStream(targetMessageFileForWriting, true)) {
            outputStream.write("\n".getBytes(StandardCharsets.UTF_8));
            if (messageFileName.endsWith(UTF8_SUFFIX)) {
                IoUtils.copy(inputStream, outputStream);
            } else if (messageFileName.endsWith(PROPERTIES_SUFFIX)) {
                Properties extensionMessages = new Properties();
                extensionMessages.load(inputStream);
                for (String name : extensionMessages.stringPropertyNames()) {
                    outputStream.write((name + "=" + extensionMessages.get(name) + "\n").getBytes(StandardCharsets.UTF_8));
                }
            }
        }
    }

    /**
     * A bean descriptor may carry a minimumJavaVersion attribute. The build fails when the
     * project's effective minimum Java version is lower than it. Beans without the attribute are
     * not checked.
     */
    private void checkMinimumJavaVersion(BeanConfig bean, ConfigType configType) throws BuildException {
        String minJavaVersion = ObjectCopier.getAttribute((FeatureDescriptor) bean.getBeanInfo().getBeanDescriptor(), "minimumJavaVersion", (String) null);
        if (minJavaVersion != null) {
            String allowedVersion = getProject().getApplicationSettings().getEffectiveJavaMinVersion();
            if (!StringUtils.isVersionAtLeast(allowedVersion, minJavaVersion)) {
                throw new BuildException("The " + configType + " \"" + bean.getBeanInfo().getBeanDescriptor().getDisplayName() + "\" needs at least Java " + minJavaVersion + ". The project allows Java " + allowedVersion + ", please remove this " + configType + " or raise the minimum Java version.");
            }
        }
    }

    /**
     * A null attribute set or a missing Depends-On value does nothing. Names are split on spaces
     * and resolved as canonical files in the extensions directory, and each new one is unzipped
     * into workingDir.
     */
    private void addDependsOnFiles(Attributes mainAttributes, File extensionsDir, BuildLogger logger) throws IOException {
        if (mainAttributes == null) {
            return;
        }
        String dependsOn = mainAttributes.getValue(DEPENDS_ON);
        if (dependsOn == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(dependsOn, " ");
        while (st.hasMoreTokens()) {
            File depFile = new File(extensionsDir, st.nextToken()).getCanonicalFile();
            if (!dependsOnFiles.contains(depFile)) {
                dependsOnFiles.add(depFile);
                InstallerResourceBuilder.extractZip(depFile, workingDir, logger);
            }
        }
    }

    /**
     * A blank script compiles nothing and returns "". Otherwise the static members of the project
     * that owns the bean are compiled first if that project has no suffix yet. The script is then
     * compiled with that suffix, and the generated class name is returned. Compile errors become
     * BuildExceptions.
     */
    protected String compileScriptSource(String script, BeanConfig bean, ConfigType configType,
                                         String functionDescription, ComponentHolder componentHolder, BeanMode beanMode, Class returnType,
                                         ScriptParameter[] parameters)
            throws BuildException, IOException {
        String interceptorClassName = "";
        if (!script.trim().isEmpty()) {
            ProjectConfig config = (ProjectConfig) bean.getRoot();
            String mergeProjectSuffix = projectSuffixes.get(config);
            if (mergeProjectSuffix == null) {
                mergeProjectSuffix = compileMergedProject(config);
            }
            getCompiler().getLogger().verbose("Compiling script: " + script);
            ScriptCompiler scriptSession = ScriptCompiler.getInstance();
            try {
                JavaVersion desiredJavaVersion = getProject().getApplicationSettings().getJavaVersion();
                interceptorClassName = scriptSession.compileScript(script,
                        workingDir, bean, configType, functionDescription, componentHolder, beanMode, returnType, parameters, desiredJavaVersion, mergeProjectSuffix);
            } catch (ScriptCompileException e) {
                throw new BuildException(e);
            }
        }
        return interceptorClassName;
    }

    /**
     * Returns the Java home of the JDK the project resolves through a JdkLocator. Returns null
     * when no JDK is resolved or its directory does not exist.
     */
    private File getJreFile() throws BuildException {
        BuildLogger logger = compiler.getLogger();
        JdkLocator jdkLocator = new JdkLocator(logger, compiler.getCompilerContext());
        JdkConfig jdkConfig = getProject().getApplicationSettings().resolveJdk(jdkLocator, logger);
        if (jdkConfig != null) {
            File jdkFile = new File(jdkConfig.getJavaHome());
            if (jdkFile.exists()) {
                return jdkFile;
            }
        }
        return null;
    }

    /**
     * Overridable; the default returns the path unchanged.
     */
    protected String getLauncherFilePath(String launcherFile) throws IOException, BuildException {
        return launcherFile;
    }

    /**
     * The launcher ID comes from InstallerResourceBuilder for this project. An empty menu name
     * falls back to the configured name. The uninstaller attribute carries the launcher's
     * isConfigured value.
     */
    private void writeLauncherCommon(LauncherConfig launcherConfig, Element launcherElement) throws IOException, BuildException {
        XmlProperties.set(launcherElement, "id", InstallerResourceBuilder.launcherIdFor(getProject(), launcherConfig));
        XmlProperties.set(launcherElement, "customizedId", launcherConfig.getCustomId());
        String menuName;
        if (!launcherConfig.getMenuName(true).isEmpty()) {
            menuName = launcherConfig.getMenuName(true);
        } else {
            menuName = launcherConfig.getConfiguredName(true);
        }
        XmlProperties.set(launcherElement, "menuName", menuName);
        XmlProperties.set(launcherElement, "excludeFromMenu", launcherConfig.isExcludeFromMenu());
        XmlProperties.set(launcherElement, "uninstaller", launcherConfig.isConfigured());
        XmlProperties.set(launcherElement, "name", launcherConfig.getConfiguredName(true));
        XmlProperties.set(launcherElement, "file", getLauncherFile(launcherConfig));
    }

    /**
     * General attributes. The status attribute is present only when the license check reports no
     * license. JRE version is "" without a bundled JRE. LZMA follows the project setting, and the
     * pack200 flag is set only when running in the IDE. Both are off when packing is skipped. The
     * uninstaller path is resolved through project variables and uses forward slashes.
     */
    private void writeApplicationInfo(Element generalElement) {
        ProjectConfig project = getProject();
        ProjectSettings projectSettings = project.getApplicationSettings();

        XmlProperties.set(generalElement, "applicationName", projectSettings.getFullName(true));
        XmlProperties.set(generalElement, "applicationVersion", projectSettings.getVersion(true));
        XmlProperties.set(generalElement, "mediaSetId", projectType.getDisplayedId());
        XmlProperties.set(generalElement, "applicationId", projectSettings.getApplicationId(true));
        if (!GlobalSettings.getInstance().getLicenseInfo().isLicensed()) {
            XmlProperties.set(generalElement, "status", "LCOK");
        }
        XmlProperties.set(generalElement, "mediaName", compiler.getMediaFileName());
        String jreVersion;
        JreBundle jreBundle = compiler.getJreBundle();
        if (jreBundle != null) {
            jreVersion = jreBundle.getVersion();
        } else {
            jreVersion = "";
        }
        XmlProperties.set(generalElement, "jreVersion", jreVersion);
        XmlProperties.set(generalElement, "minJavaVersion", String.valueOf(getProject().getApplicationSettings().getEffectiveJavaMinVersion()));
        XmlProperties.set(generalElement, "publisherName", projectSettings.getPublisher(true));
        XmlProperties.set(generalElement, "publisherURL", projectSettings.getPublisherWeb(true));
        boolean skipPacking = compiler.getCompilerContext().getOptions().isSkipPacking();
        XmlProperties.set(generalElement, "lzmaCompression", projectSettings.isLzmaCompression() && !skipPacking);
        XmlProperties.set(generalElement, "pack200Compression", compiler.isRunningInIde() && !skipPacking);
        // installerType is stored as the enum ordinal, so reordering that enum changes the value
        // written.
        XmlProperties.set(generalElement, "installerType", project.getInstallerGuiConfig().getInstallerType().ordinal());
        XmlProperties.set(generalElement, "addOnAppId", project.getInstallerGuiConfig().getAddOnAppId(true));
        UninstallerApplication uninstallerApplication = ((UninstallerApplication) project.getInstallerGuiConfig().findApplicationByType(BeanMode.UNINSTALL).getOrInstantiateBean());
        ProjectConfig2 variableResolver = getProject().getVariables();
        XmlProperties.set(generalElement, "uninstallerFilename",
                variableResolver.resolve(
                        uninstallerApplication.getUsedExecutablePath(isDefaultTarget())).replace('\\', '/'));
        XmlProperties.set(generalElement, "uninstallerDirectory", uninstallerApplication.getUsedExecutableDirectory().replace('\\', '/'));
        // The download URL is written only when the compiler has a platform override, and the
        // default installation directory only for MediaFileSettings projects.
        if (compiler.hasPlatformOverride()) {
            XmlProperties.set(generalElement, "downloadURL", projectType.getDownloadURL(true));
        }
        if (projectType instanceof MediaFileSettings) {
            XmlProperties.set(generalElement, "defaultInstallationDirectory", getInstallerDirectory(((MediaFileSettings) projectType)));
        }
    }

    /**
     * Overridable; passed to the launcher and uninstaller path lookups. The default is false.
     */
    protected boolean isDefaultTarget() {
        return false;
    }

    /**
     * Built launchers are typed from their executable settings and get subclass setup. Skipped
     * launchers are written as "external" and get only the extras hook.
     */
    private void writeLaunchers(Element launchersElement) throws IOException, BuildException {
        for (LauncherConfig launcherConfig : compiler.getLauncherConfigs()) {
            Element launcherElement = new Element("launcher");
            XmlProperties.set(launcherElement, "type", getLauncherType(launcherConfig));
            writeLauncherCommon(launcherConfig, launcherElement);
            writeLauncherSetup(launcherElement, launcherConfig);
            launchersElement.addContent(launcherElement);
        }

        for (LauncherConfig launcherConfig : compiler.getSkippedLaunchers()) {
            Element launcherElement = new Element("launcher");
            XmlProperties.set(launcherElement, "type", "external");
            writeLauncherCommon(launcherConfig, launcherElement);
            writeLauncherExtras(launcherElement, launcherConfig);
            launchersElement.addContent(launcherElement);
        }
    }

    @NotNull
    private static String getLauncherType(LauncherConfig launcherConfig) {
        ExecutableType executableType = launcherConfig.getSettings().getExecutableSettings().getType();
        switch (executableType) {
            case CONSOLE: {
                return "console";
            }
            case GUI: {
                return "gui";
            }
            case SERVICE: {
                return "service";
            }
            default: {
                return launcherConfig.isValidated() ? "installerApplication" : "";
            }
        }
    }

    /**
     * Cross-platform look and feel writes theme settings and an integer UI scaling percentage:
     * "125" works, while "125%" stops the build. A custom look and feel writes only its handler
     * class name. Other types write only the type.
     */
    private void writeLookAndFeel(Element lookAndFeelElement) throws BuildException {
        LookAndFeelConfig lafSettings = projectType.getEffectiveLafSettings();
        LookAndFeelType type = lafSettings.getLookAndFeelType();
        XmlProperties.set(lookAndFeelElement, "type", type);
        switch (type) {
            case CROSS_PLATFORM:
                XmlProperties.set(lookAndFeelElement, "darkModeStrategy", lafSettings.getDarkModeStrategy());
                XmlProperties.set(lookAndFeelElement, "lightTheme", lafSettings.getLightTheme());
                XmlProperties.set(lookAndFeelElement, "darkTheme", lafSettings.getDarkTheme());
                XmlProperties.set(lookAndFeelElement, "customLightThemeName", lafSettings.getCustomLightThemeName());
                XmlProperties.set(lookAndFeelElement, "customDarkThemeName", lafSettings.getCustomDarkThemeName());
                String scalingFactorString = lafSettings.getUiScalingPercentage(true);
                try {
                    XmlProperties.set(lookAndFeelElement, "uiScalingPercentage", Integer.parseInt(scalingFactorString));
                } catch (NumberFormatException e) {
                    throw new BuildException("The UI scaling percentage \"" + scalingFactorString + "\" cannot be parsed as an integer");
                }
                break;
            case CUSTOM:
                XmlProperties.set(lookAndFeelElement, "lookAndFeelHandlerClassName", lafSettings.getLookAndFeelHandlerClassName());
                break;
        }
    }

    /**
     * Hook for skipped launchers; does nothing by default.
     */
    protected void writeLauncherExtras(Element launcherElement, LauncherConfig launcherConfig) {
    }

    /**
     * Hook for built launchers; does nothing by default.
     */
    protected void writeLauncherSetup(Element launcherElement, LauncherConfig launcherConfig) throws BuildException {
    }

    /**
     * Null gives "". External launchers keep the executable path as configured. All others get
     * getLauncherSuffix appended, which is "" unless a subclass overrides it.
     */
    protected final String getLauncherFile(LauncherConfig launcherConfig) throws IOException, BuildException {
        if (launcherConfig == null) {
            return "";
        }
        String result = launcherConfig.getExecutablePath(true, getCompiler(), true, isDefaultTarget());
        if (launcherConfig.isExternal()) {
            return result;
        }
        return result + getLauncherSuffix(launcherConfig);
    }

    protected String getLauncherSuffix(LauncherConfig launcherConfig) {
        return "";
    }

    /**
     * Overridable; by default component file paths are written unchanged.
     */
    protected String getResolvedPath(String sourceFile) {
        return sourceFile;
    }

    /**
     * The project is read from the compiler context on every call, unlike projectType, which is
     * captured once in the constructor.
     */
    protected final ProjectConfig getProject() {
        return compiler.getCompilerContext().getProject();
    }

    /**
     * With custom base "/opt" and install dir "app", the result is "/opt{/}app". With no custom
     * base, it is "{appdir}{/}app".
     */
    protected String getInstallerDirectory(MediaFileSettings mediaFileSettings) {
        String installBase = mediaFileSettings.getCustomBaseDir(true);
        String installDir = projectType.getInstallDir(true);
        if (!installBase.isEmpty()) {
            return installBase + "{/}" + installDir;
        }
        return "{appdir}{/}" + installDir;
    }

    public void addCustomCodeEntry(String customCodeEntry) {
        customCodeEntries.add(customCodeEntry);
    }

    /**
     * One derived style: its own ID, the ID of the style it builds on, and the beans that override
     * that style's actions, as returned by getOverriddenActions.
     */
    private static class OverriddenStyle {
        private String id;
        private String referenceId;
        private Map<String, BeanConfig> beans;

        public OverriddenStyle(String id, String referenceId, Map<String, BeanConfig> beans) {
            this.id = id;
            this.referenceId = referenceId;
            this.beans = beans;
        }

        public String getId() {
            return id;
        }

        public String getReferenceId() {
            return referenceId;
        }

        public Map<String, BeanConfig> getBeans() {
            return beans;
        }
    }
}
