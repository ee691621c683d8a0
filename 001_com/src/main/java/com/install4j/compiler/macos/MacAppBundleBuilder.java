/*
 * Assembles a macOS .app bundle inside a BundleEntry tree. It adds the signed launcher stub,
 * PkgInfo, a launcher config file, Info.plist, localized InfoPlist.strings files, the icon and
 * vmoptions.txt. build must run first because it stores outputDir, from which every directory and
 * path getter is derived. writeBundleKeys assigns bundleIdentifier, and writeAdditionalKeys, the
 * URL type entries, getInfoPlistBundleIdentifier and sign all read it later. sign code-signs the
 * executable under that identifier and keeps the returned team id in resultPath.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.UnixPrintWriter;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.PathUtils;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.SplashScreen2;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.install4j.certificates.CertificateAccessException;
import com.install4j.codesign.apple.CodeSigner;
import com.install4j.codesign.apple.FileProvider;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.FileListUtils;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectSettings;
import com.install4j.config.associations.Role;
import com.install4j.config.associations.FileAssociation;
import com.install4j.config.associations.HandlerRank;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.associations.UrlHandler;
import com.install4j.runtime.installer.helper.XmlHelper;
import com.install4j.runtime.installer.platform.macos.PlistHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Scanner;
import java.util.function.Consumer;
import java.util.zip.CRC32;

import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MacAppBundleBuilder extends MacInstallerBase {
    public static final String RESOURCES_DIR = "Resources";
    private static final String APP_ICON_FILE = "app.icns";
    private static final String PKG_INFO_FILE = "PkgInfo";
    public static final String MAIN_MENU_NIB = "MainMenu.nib";
    public static final String MACOS_DIR = "MacOS";

    /**
     * Fed first into the checksum written under VersionInfo, so changing these bytes changes every
     * emitted checksum.
     */
    private static final byte[] CRC_SEED = "_CFSTR_LKD".getBytes(StandardCharsets.UTF_8);
    /**
     * Holds the whole key tag, so only an actual key in the custom Info.plist text suppresses the
     * default appearance entry, not a value that merely mentions the name.
     */
    private static final String AQUA_APPEARANCE_KEY = "<key>NSRequiresAquaSystemAppearance</key>";
    private static final String DOCUMENT_TYPES_KEY = "CFBundleDocumentTypes";
    private static final String URL_TYPES_KEY = "CFBundleURLTypes";
    private final String appName;
    /**
     * Must be set through setInitialProgress before build. When true, installer bundles get an
     * i4j.initialProgress entry with the value false.
     */
    private boolean initialProgress;

    private final String baseName;
    private final BundleType bundleType;
    private final MacBundleKind bundleKind;

    /**
     * Set by build. Until then, getAppDirectory and every getter built on it throw
     * NullPointerException.
     */
    private BundleEntry outputDir;
    /**
     * Null until writeBundleKeys runs during Info.plist generation.
     */
    private String bundleIdentifier;
    /**
     * Assigned by prepareAppIcon. It is the explicit icns file, a generated temp icns file or the
     * default icon.
     */
    private File iconFile;
    /**
     * Team id from the most recent successful sign call, null before one.
     */
    private String resultPath;

    public MacAppBundleBuilder(String appName,
                               String baseName,
                               BundleType bundleType,
                               LauncherConfig config,
                               MacBuildContext compiler,
                               MacBundleKind bundleKind) {
        super(config, compiler);
        this.appName = appName;
        this.baseName = baseName;
        this.bundleType = bundleType;
        this.bundleKind = bundleKind;
    }

    /**
     * Order matters. The executable and nib go first, then PkgInfo and the launcher config for
     * fileInBundle. Info.plist writing assigns bundleIdentifier and may add association icons to
     * Resources. Localizations, the app icon and finally vmoptions.txt in Contents follow.
     */
    public void build(final BundleEntry dir, final BundleEntry fileInBundle) throws IOException, BuildException {
        this.outputDir = dir;

        copyExecutableAndNib();
        writePkgInfo();
        getResourcesDirectory().addFile("i4jlauncher.config", createLauncherConfigFile(fileInBundle));

        addInfoPlist();
        writeLocalizations();

        prepareAppIcon();
        new VmOptionsWriter(getBuildContext().getMediaSetCompiler()).write(getContentsDirectory(),
                config,
                "vmoptions.txt",
                false);
    }

    public void setInitialProgress(boolean initialProgress) {
        this.initialProgress = initialProgress;
    }

    /**
     * Adds the principal language and then each additional language under
     * Messages.bundle/Contents/Resources of dir. It passes false as the third flag, where
     * copyExecutableAndNib passes true.
     */
    public static void copyMessageBundles(final BundleEntry dir,
                                          final LanguageSettings languageSettings,
                                          boolean i4jLauncher,
                                          final File tempDir) throws IOException {
        final BundleEntry messageBundleDir = dir.getChild("Messages.bundle/Contents/Resources");
        MacLocalizationHelper.addLanguage(languageSettings.getPrincipalLanguage(), messageBundleDir, false, i4jLauncher, tempDir);
        for (Language language : languageSettings.getAdditionalLanguages()) {
            MacLocalizationHelper.addLanguage(language, messageBundleDir, false, i4jLauncher, tempDir);
        }
    }

    /**
     * The stub is created signed, and the INSTALLER kind selects which stub. Only installer
     * bundles get per-language resources, and MainMenu.nib is added only to the entry returned for
     * the principal language.
     */
    private void copyExecutableAndNib() throws IOException {
        boolean i4jLauncher = bundleKind == MacBundleKind.INSTALLER;
        final File acpExecutable = createSignedStub(i4jLauncher);
        getMacOsDirectory().addFile(config.getMacBundleBinary(true), acpExecutable);

        if (bundleKind == MacBundleKind.INSTALLER) {
            final LanguageSettings languageSettings = compilerContext.getProjectConfig().getProjectSettings().getLanguageSettings();
            boolean hasCustomUiBundle = compilerContext.hasCustomUiBundle();

            MacLocalizationHelper.addLanguage(languageSettings.getPrincipalLanguage(), getResourcesDirectory(), true, hasCustomUiBundle, getTempDir())
                    .addFile(MAIN_MENU_NIB, MacBundleBuilder.resolveMacPath(MAIN_MENU_NIB));
            for (Language language : languageSettings.getAdditionalLanguages()) {
                MacLocalizationHelper.addLanguage(language, getResourcesDirectory(), true, hasCustomUiBundle, getTempDir());
            }
        }
    }

    /**
     * Writes "APPL" followed by the project's Mac signature as the whole file content; for
     * example, signature "abcd" gives "APPLabcd". getBytes() uses the platform default charset.
     */
    private void writePkgInfo() throws IOException {
        final File pkgInfo = File.createTempFile(PKG_INFO_FILE, ".tmp", getTempDir());
        final OutputStream fileOutputStream = new FileOutputStream(pkgInfo);
        fileOutputStream.write(("APPL" + compilerContext.getProjectConfig().getProjectSettings().getMacSignature(true)).getBytes());
        fileOutputStream.close();
        getContentsDirectory().addFile(PKG_INFO_FILE, pkgInfo);
    }

    /**
     * A project with no additional languages gets no InfoPlist.strings at all. Otherwise the
     * principal language is processed too, so each language can carry its own name.
     */
    private void writeLocalizations() throws IOException {
        LanguageSettings languageSettings = compilerContext.getProjectConfig().getProjectSettings().getLanguageSettings();
        if (!languageSettings.getAdditionalLanguages().isEmpty()) {
            writeInfoPlistStrings(languageSettings.getPrincipalLanguage());
            for (Language language : languageSettings.getAdditionalLanguages()) {
                writeInfoPlistStrings(language);
            }
        }
    }

    /**
     * Writes <id>.lproj/InfoPlist.strings only when localizing baseName yields a different string.
     * Languages whose translation equals baseName get no file and fall back to CFBundleName from
     * Info.plist.
     */
    private void writeInfoPlistStrings(Language language) throws IOException {
        String languageId = language.getId();
        String translatedBundleName = config.getProjectConfig().getLocalizationResolver().localize(baseName, language);
        if (!Objects.equals(translatedBundleName, baseName)) {
            File infoPlistStrings = File.createTempFile("mac_" + languageId, ".lproj", getTempDir());
            try (FileOutputStream fileOutputStream = new FileOutputStream(infoPlistStrings)) {
                PrintWriter printWriter = new UnixPrintWriter(new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
                printWriter.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
                printWriter.println("<!DOCTYPE plist SYSTEM \"file://localhost/System/Library/DTDs/PropertyList.dtd\">");
                printWriter.println("<plist version=\"0.9\">");
                printWriter.println("<dict>");
                printWriter.println("<key>CFBundleName</key>");
                // The translated name is escaped with quoteCharacters so characters such as < or &
                // cannot break the XML.
                printWriter.println("<string>" + PlistHelper.quoteCharacters(translatedBundleName) + "</string>");
                printWriter.println("</dict>");
                printWriter.println("</plist>");
                // Closing the writer also closes fileOutputStream, and the later close by
                // try-with-resources is then a no-op.
                printWriter.close();
            }
            getResourcesDirectory().getChild(languageId + ".lproj")
                    .addFile("InfoPlist.strings", infoPlistStrings);
        }
    }

    /**
     * The installer flag passed to writeInfoPlist is true only for BundleType.INSTALLER,
     * independent of bundleKind.
     */
    private void addInfoPlist() throws IOException, BuildException {
        final File infoPlistFile = File.createTempFile("mac", "Info.plist", getTempDir());
        try (OutputStream outputStream = Files.newOutputStream(infoPlistFile.toPath())) {
            writeInfoPlist(outputStream, bundleType == BundleType.INSTALLER);
        }
        getContentsDirectory().addFile("Info.plist", infoPlistFile);
    }

    @Override
    protected void writeBundleKeys(final PrintWriter printWriter, final String customInfoPlist, final String vmOptions) throws BuildException {
        final ProjectSettings projectSettings = compilerContext.getProjectConfig().getProjectSettings();

        printWriter.println("<key>CFBundleName</key>");
        printWriter.println("<string>" + PlistHelper.quoteCharacters(appName) + "</string>");
        printWriter.println("<key>CFBundleExecutable</key>");

        String installerBundleBinary = config.getMacBundleBinary(true);
        // When the main class does not begin with the runtime package prefix, the bundleExecutable
        // property may rename CFBundleExecutable. Only the plist entry changes; the file added in
        // copyExecutableAndNib keeps the getMacBundleBinary name.
        if (!config.getSettings().getJreSettings().getMainClass(true).startsWith("com.install4j.runtime.")) {
            installerBundleBinary = compilerContext.getStringProperty("bundleExecutable", installerBundleBinary);
        }
        printWriter.println("<string>" + installerBundleBinary + "</string>");

        printWriter.println("<key>CFBundleIconName</key>");
        printWriter.println("<string>AppIcon</string>");

        printWriter.println("<key>CFBundleIconFile</key>");
        printWriter.println("<string>" + APP_ICON_FILE + "</string>");

        printWriter.println("<key>CFBundleInfoDictionaryVersion</key>");
        printWriter.println("<string>6.0</string>");

        printWriter.println("<key>CFBundlePackageType</key>");
        printWriter.println("<string>APPL</string>");

        printWriter.println("<key>CFBundleSignature</key>");
        printWriter.println("<string>" + projectSettings.getMacSignature(true) + "</string>");

        // Assigned here, before the custom content and association entries, because writeUrlType
        // and writeAdditionalKeys use it.
        bundleIdentifier = getBundleIdentifier();
        printWriter.println("<key>CFBundleIdentifier</key>");
        printWriter.println("<string>" + bundleIdentifier + "</string>");

        if (!customInfoPlist.contains("CFBundleVersion")) {
            printWriter.println("<key>CFBundleVersion</key>");
            printWriter.println("<string>" + MacBundleBuilder.formatBuildDate(compiler) + "</string>");
        }

        if (!customInfoPlist.contains("CFBundleShortVersionString")) {
            printWriter.println("<key>CFBundleShortVersionString</key>");
            // The CFBundleShortVersionString property wins. Otherwise the project version is
            // normalized to three numbers, for example "2.1-beta" becomes "2.1.0".
            String shortVersionString = compilerContext.getStringProperty("CFBundleShortVersionString",
                    normalizeVersion(projectSettings.getVersion(true)));
            printWriter.println("<string>" + shortVersionString + "</string>");
        }

        // LSUIElement is emitted only for the exact option string -Dapple.awt.UIElement=true, and
        // only if the custom content does not set it.
        if (vmOptions.contains("-Dapple.awt.UIElement=true") && !customInfoPlist.contains("LSUIElement")) {
            printWriter.println("<key>LSUIElement</key>");
            printWriter.println("<true/>");
        }

        if (compilerContext.getBooleanProperty("setDevelopmentRegion", true)) {
            Language language = projectSettings.getLanguageSettings().getPrincipalLanguage();
            printWriter.println("<key>CFBundleDevelopmentRegion</key>");
            printWriter.println("<string>" + language.getId() + "</string>");
        }

        if (!customInfoPlist.contains("NSHighResolutionCapable")) {
            printWriter.println("<key>NSHighResolutionCapable</key>");
            printWriter.println("<true/>");
        }
        if (!customInfoPlist.contains("LSHasLocalizedDisplayName")) {
            printWriter.println("<key>LSHasLocalizedDisplayName</key>");
            printWriter.println("<true/>");
        }

        // Custom content is inserted verbatim into the same dict, after the defaults it has not
        // suppressed.
        printWriter.print(customInfoPlist);

        String macApplicationCategory = config.getMacApplicationCategory(true);
        // A blank category writes nothing, as does a custom LSApplicationCategoryType.
        if (!macApplicationCategory.isBlank() && !customInfoPlist.contains("LSApplicationCategoryType")) {
            printWriter.println("<key>LSApplicationCategoryType</key>");
            printWriter.println("<string>" + macApplicationCategory + "</string>");
        }

        printWriter.println("<key>LSMinimumSystemVersion</key>");
        printWriter.println("<string>" + getMinimumSystemVersion(compilerContext) + "</string>");

        // Emits the document-type and URL-type arrays. It throws BuildException when static
        // associations exist and the custom content already has the matching array key.
        writeVmOptions(printWriter, customInfoPlist);

        final ExecutableSettings es = config.getSettings().getExecutableSettings();

        // Installer bundles get the nib, principal class and installer-specific keys. For other
        // kinds, FOLDER bundles defer to the base class and any other bundle type records the
        // launcher directory.
        if (bundleKind == MacBundleKind.INSTALLER) {
            printWriter.println("<key>NSMainNibFile</key>");
            printWriter.println("<string>MainMenu</string>");

            printWriter.println("<key>NSPrincipalClass</key>");
            printWriter.println("<string>NSApplication</string>");

            // Omitted when the custom text already has the key or the macUnsetAppearance property
            // is true; the property defaults to false.
            if (!customInfoPlist.contains(AQUA_APPEARANCE_KEY) && !compilerContext.getBooleanProperty("macUnsetAppearance", false)) {
                printWriter.println("<key>NSRequiresAquaSystemAppearance</key>");
                printWriter.println("<false/>");
            }
            printWriter.println("<key>i4j.jreUncompressedSize</key>");
            printWriter.println("<integer>" + es.getJreUncompressedSize() + "</integer>");

            if (initialProgress) {
                printWriter.println("<key>i4j.initialProgress</key>");
                printWriter.println("<false/>");
            }
        } else {
            if (bundleType == BundleType.FOLDER) {
                super.writeBundleKeys(printWriter, customInfoPlist, vmOptions);
            } else {
                printWriter.println("<key>i4j.launcherDir</key>");
                printWriter.println("<string>" + PlistHelper.quoteCharacters(normalizePath(es.getExecutableDirectory(true))) + "</string>");
            }
        }
    }

    @Override
    protected void writeAdditionalKeys(final PrintWriter printWriter) {
        printWriter.println("<key>VersionInfo</key>");
        // expiration time in seconds, followed by a checksum over seed, bundle identifier and expiration time
        long expirationInSeconds = 0;
        if (GlobalSettings.getInstance().getLicenseInfo().isTimeLimited()) {
            // The remaining days plus one are added, in seconds, to the current epoch seconds; for
            // example, 3 remaining days at 1,000,000 s gives 1,000,000 + 4 × 86,400 = 1,345,600.
            expirationInSeconds = System.currentTimeMillis() / 1000 + (GlobalSettings.getInstance().getLicenseInfo().getRemainingDays() + 1L) * 24L * 60L * 60L;
        }
        // The CRC covers the seed, the UTF-8 bundle identifier and the decimal expiration text, in
        // that order. getValue returns the unsigned 32-bit result as a long.
        CRC32 crc = new CRC32();
        crc.update(CRC_SEED);
        crc.update(bundleIdentifier.getBytes(StandardCharsets.UTF_8));
        crc.update(Long.toString(expirationInSeconds).getBytes(StandardCharsets.UTF_8));
        printWriter.println("<string>" + expirationInSeconds + '_' + crc.getValue() + "</string>");

        SplashScreen2 splashScreen2 = getConfig().getSettings().getSplashScreen();
        // SplashFile is written only when single bundles are allowed. Only the image's file name
        // is kept, prefixed with getInstall4jDirPath, which differs for installer bundles.
        if (MacBundleBuilder.isSingleBundleAllowed(getBuildContext().getMediaSetCompiler(), config)) {
            printWriter.println("<key>SplashFile</key>");
            printWriter.println("<string>" + PlistHelper.quoteCharacters(
                    getInstall4jDirPath() + new File(splashScreen2.getImageName()).getName()) + "</string>");
        }
    }

    @NotNull
    private static String normalizeVersion(String shortVersion) {
        String[] s = shortVersion.replace("-", ".").replace("_", ".").replace(",", ".").split("\\.");
        StringBuilder versionBuilder = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                versionBuilder.append(".");
            }
            int value = 0;
            if (s.length > i) {
                try {
                    value = new Scanner(s[i]).nextInt();
                } catch (Exception ignore) {
                    // ignore
                }
            }
            versionBuilder.append(value);
        }
        return versionBuilder.toString();
    }

    public static String getMinimumSystemVersion(MediaCompiler compilerContext) {
        // The macMinVersion property takes precedence over macosMinVersion. The fallback is 10.15.
        return compilerContext.getStringProperty("macMinVersion", compilerContext.getStringProperty("macosMinVersion", "10.15"));
    }

    @NotNull
    public static String getIdentifierPrefix(MacBuildContext buildContext) {
        // The application id and media file id are joined and the whole string is passed through
        // sanitizeBundleName.
        return sanitizeBundleName("com.install4j." + buildContext.getMediaCompiler().getProjectConfig().getProjectSettings().getApplicationId(true) + "." + buildContext.getMediaFile().getId());
    }

    public static String getJdkBundleName(MacBuildContext buildContext) {
        // Only the application id is sanitized; the fixed prefix and the "jdk" suffix are added
        // around it.
        return "install4j." + sanitizeBundleName(buildContext.getMediaFile().getProjectConfig().getProjectSettings().getApplicationId(true)) + "." + "jdk";
    }

    private void writeVmOptions(final PrintWriter printWriter, final String customInfoPlist) throws BuildException {
        // Despite its name, this writes the static file associations as CFBundleDocumentTypes and
        // the URL handlers as CFBundleURLTypes.
        writeArrayEntries(printWriter, DOCUMENT_TYPES_KEY, customInfoPlist,
                config.getMacStaticAssociationsOfType(FileAssociation.class),
                (association) -> {
                    final String description = association.getDescription(true);
                    final String extension = association.getExtension(true);
                    final String iconPath = association.getIconFile(true);
                    final File iconFile;
                    // An association icon must resolve to an existing file after variable
                    // resolution, or the build fails with RuntimeException. Associations without
                    // an icon point at the bundle's app.icns.
                    if (!iconPath.isBlank()) {
                        final File icon = PathUtils.resolveFile(compilerContext.getProjectConfig().getVariableResolver().resolve(iconPath),
                                getBuildContext().getMediaSetCompiler().getProject());
                        if (!icon.isFile()) {
                            throw new RuntimeException("file not found: " + icon.getAbsolutePath());
                        }
                        // The resource name is derived from the extension list; for example,
                        // ".foo,.bar" becomes ".foo_.bar" and then "_foo__bar", giving
                        // assoc__foo__bar.icns.
                        iconFile = new File("assoc_" + extension.replace(',', '_').replace('.', '_') + ".icns");
                        getResourcesDirectory().addFile(iconFile.getName(), icon);
                    } else {
                        iconFile = new File(APP_ICON_FILE);
                    }
                    final Role role = association.getRole();
                    final HandlerRank handlerRank = association.getHandlerRank();
                    writeDocumentType(printWriter, extension, description, iconFile, role, handlerRank);
                });
        writeArrayEntries(printWriter, URL_TYPES_KEY, customInfoPlist,
                config.getMacStaticAssociationsOfType(UrlHandler.class),
                (urlHandler) -> {
                    final Role role = urlHandler.getRole();
                    // A trailing colon is removed from the scheme, so "myapp:" is registered as
                    // "myapp".
                    writeUrlType(printWriter, stripTrailingColon(urlHandler.getScheme(true)), bundleIdentifier, role.toString());
                });
    }

    private static void writeDocumentType(final PrintWriter printWriter,
                                          final String docExtensions,
                                          final String label,
                                          final File iconFile,
                                          final Role right,
                                          final HandlerRank handlerRank) {
        printWriter.println("<dict>");
        printWriter.println("<key>CFBundleTypeExtensions</key>");
        printWriter.println("<array>");
        for (String ext : splitCommaList(docExtensions)) {
            printWriter.println("<string>" + stripLeadingDot(ext) + "</string>");
        }
        printWriter.println("</array>");
        printWriter.println("<key>CFBundleTypeName</key>");
        printWriter.println("<string>" + XmlHelper.escapeXmlText(label) + "</string>");
        if (iconFile != null) {
            printWriter.println("<key>CFBundleTypeIconFile</key>");
            printWriter.println("<string>" + iconFile.getName() + "</string>");
        }
        printWriter.println("<key>CFBundleTypeRole</key>");
        printWriter.println("<string>" + right + "</string>");
        printWriter.println("<key>LSHandlerRank</key>");
        printWriter.println("<string>" + handlerRank + "</string>");

        printWriter.println("</dict>");
    }

    private static String[] splitCommaList(String str) {
        // Returns null for null input. Otherwise it returns the trimmed comma-separated pieces,
        // and an empty string gives a single empty element.
        if (str == null) {
            return null;
        }
        final String[] groups = str.split(",");
        for (int i = 0; i < groups.length; i++) {
            groups[i] = groups[i].trim();
        }
        return groups;
    }

    @NotNull
    private static String stripLeadingDot(String ext) {
        if (ext.startsWith(".")) {
            ext = ext.substring(1);
        }
        return ext;
    }

    private static void writeUrlType(final PrintWriter printWriter,
                                     final String scheme,
                                     final String bundleIdentifier,
                                     final String role) {
        printWriter.println("<dict>");
        printWriter.println("<key>CFBundleURLName</key>");
        printWriter.println("<string>" + bundleIdentifier + ".url." + scheme + "</string>");
        printWriter.println("<key>CFBundleTypeRole</key>");
        printWriter.println("<string>" + role + "</string>");
        printWriter.println("<key>CFBundleURLSchemes</key>");
        printWriter.println("<array>");
        printWriter.println("<string>" + scheme + "</string>");
        printWriter.println("</array>");
        printWriter.println("</dict>");
    }

    private String stripTrailingColon(String str) {
        if (str.endsWith(":")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }

    private <T extends RootedConfig> void writeArrayEntries(final PrintWriter printWriter,
                                                            final String key,
                                                            final String customInfoPlist,
                                                            final List<T> confs,
                                                            final Consumer<T> consumer) throws BuildException {
        if (!confs.isEmpty()) {
            if (customInfoPlist.contains(key)) {
                throw new BuildException("Custom Info.plist content contains " + key + ". Static associations cannot be added.");
            }
            printWriter.println("<key>" + key + "</key>");
            printWriter.println("<array>");
            confs.forEach(consumer::accept);
            printWriter.println("</array>");
        }
    }

    public String getInfoPlistBundleIdentifier() {
        return bundleIdentifier;
    }

    public File getIconFile() {
        return iconFile;
    }

    private void prepareAppIcon() throws IOException {
        // An explicit icns file takes precedence, then an icns built from the icon images, then
        // the default icon. With icons disabled, the default is used without a warning. An
        // explicit path must exist or FileNotFoundException is thrown.
        final boolean iconsEnabled = config.getSettings().getExecutableSettings().isIconEnabled();
        final String icnsFilePath = iconsEnabled ? config.getIcnsFile(true) : "";
        final List iconImages = iconsEnabled ? FileListUtils.normalizeFiles(config.getIconImageFiles(), config) : Collections.emptyList();
        if (icnsFilePath.isEmpty()) {
            if (iconImages.isEmpty()) {
                // get default icon
                iconFile = getDefaultIcon();
                if (iconsEnabled)
                    MacBundleBuilder.warnNoIconImages(getBuildContext());
            } else {
                iconFile = File.createTempFile("mac", "icns", getTempDir());
                MacBundleBuilder.addIcons(iconFile, iconImages, getBuildContext());
            }
        } else {
            iconFile = PathUtils.resolveFile(icnsFilePath, config).getCanonicalFile();
            if (!iconFile.exists()) {
                throw new FileNotFoundException(iconFile.getAbsolutePath());
            }
        }
        getResourcesDirectory().addFile(APP_ICON_FILE, iconFile);
        // Assets.car is added next to app.icns only when findAssetsCar returns a file for the
        // chosen icon.
        final File assetsFile = MacBundleBuilder.findAssetsCar(iconFile);
        if (assetsFile != null) {
            getResourcesDirectory().addFile("Assets.car", assetsFile);
        }
    }

    public static File getDefaultIcon() {
        return MacBundleBuilder.resolveMacPath(APP_ICON_FILE);
    }

    public BundleEntry getAppDirectory() {
        // The app directory is outputDir/<appName>.app, and the Contents, Resources and MacOS
        // getters build on it.
        return outputDir.getChild(getAppBundleName());
    }

    public BundleEntry getContentsDirectory() {
        return getAppDirectory().getChild("Contents");
    }

    public BundleEntry getResourcesDirectory() {
        return getContentsDirectory().getChild(RESOURCES_DIR);
    }

    public BundleEntry getMacOsDirectory() {
        return getContentsDirectory().getChild(MACOS_DIR);
    }

    public String getAppBundleName() {
        return appName + ".app";
    }

    public String getContentsPath() {
        // These string paths are relative to outputDir; for example, appName "Foo" gives
        // "Foo.app/Contents/Resources/app".
        return getAppBundlePrefix() + "Contents";
    }

    public String getLibraryPath() {
        return getAppBundlePrefix() + "Contents/Library";
    }

    public String getAppResourcesPath() {
        return getAppBundlePrefix() + "Contents/Resources/app";
    }

    public String getAppBundlePrefix() {
        return getAppBundleName() + "/";
    }

    public LauncherConfig getConfig() {
        return config;
    }

    public MacBuildContext getBuildContext() {
        return compiler;
    }

    public File getExecutableFile() {
        // Looks up the stub added in copyExecutableAndNib by the configured binary name, so it
        // only works after build.
        return getMacOsDirectory().getEntry(getConfig().getMacBundleBinary(true)).getFile();
    }

    public String getResultPath() {
        return resultPath;
    }

    public File sign(final @Nullable KeyHolder keyHolder, final FileProvider fileProvider, boolean disableHardenedRuntime) throws BuildException {
        // Needs build to have run, since it uses bundleIdentifier and the written Info.plist. The
        // identifier goes to createSigningConfig only when hardened runtime is disabled.
        // Entitlements are loaded only for a non-blank path. IO and certificate failures are
        // rethrown as BuildException.
        try {
            final CodeSigner signingConfig = MacBundleBuilder.createSigningConfig(keyHolder, getBuildContext(), true, disableHardenedRuntime ? getInfoPlistBundleIdentifier() : null, true);
            signingConfig.setIdentifier(getInfoPlistBundleIdentifier());
            final File bundleFile = fileProvider.getFile();
            signingConfig.setResourceDirFile(bundleFile);
            signingConfig.setEmbeddedPlistFile(getContentsDirectory().getEntry("Info.plist").getFile());
            String macEntitlementsFile = getConfig().getMacEntitlementsFile(true);
            if (macEntitlementsFile != null && !macEntitlementsFile.trim().isEmpty()) {
                signingConfig.loadEntitlements(PathUtils.resolveFile(macEntitlementsFile, getConfig()));
            }
            signingConfig.sign(getExecutableFile());
            // The signer's team id is kept for getResultPath. The file from fileProvider is
            // returned as it was given.
            resultPath = signingConfig.getTeamId();
            return bundleFile;
        } catch (IOException | CertificateAccessException e) {
            throw new BuildException(e);
        }
    }

    @Override
    protected String getInstall4jDirPath() {
        // Installer bundles reference files through the launcher app-root variable; the other
        // bundle types use the base class path.
        if (bundleType == BundleType.INSTALLER) {
            return "${launcher:sys.appRootDir}/";
        } else {
            return super.getInstall4jDirPath();
        }
    }

    public enum BundleType {
        SINGLE, FOLDER, INSTALLER
    }

    public static BundleType toBundleType(boolean singleBundle) {
        // Never yields INSTALLER; that type is only passed in directly by callers.
        return singleBundle ? BundleType.SINGLE : BundleType.FOLDER;
    }
}
