/*
 * Holds a project's general settings: application identity, media file naming and compression
 * options, Java version bounds, JDK choice, and six nested configs (JDK search sequence, compiler
 * variables, merged projects, code signing, JRE bundles, languages). Scalar fields go through
 * setters that fire change events, and listeners added here are also passed to each nested config,
 * so one listener observes the whole tree. readFromElement and saveToElement move every field and
 * nested config to and from one XML element, while onLoad fills in an application id for new
 * projects. The rest derives effective Java versions, resolves a JDK for script compilation, and
 * writes an HTML summary.
 */
package com.install4j.config;

import com.melmedor.config.BaseSettings;
import com.melmedor.config.settings.RuntimeRequirements;
import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.codeeditor.actions.JavadocDefaults;
import com.welneria.codeeditor.actions.JdkMode;
import com.welneria.codeeditor.actions.SettingRenderer;
import com.welneria.codeeditor.actions.ModeHolder;
import com.welneria.internal.html.StringEscaper;
import com.welneria.internal.util.FeatureFlags;
import com.melmedor.BuildLogger;
import com.melmedor.config.settings.JdkSearchSequence;
import com.melmedor.b.settings.Language;
import com.melmedor.b.settings.LanguageSettings;
import com.melmedor.config.ConfigBean;
import com.melmedor.config.ElementConfig;
import com.melmedor.config.TransformableConfig;
import com.melmedor.d.c.searchsequence.SearchSequencePanel;
import com.melmedor.launcher.BuildException;
import com.install4j.Install4JApplication;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.concepts.GeneralSettingsStep;
import com.install4j.config.editor.JdkConfig;
import com.install4j.config.jre.JreBundleConfig;
import com.install4j.config.settings.CodeSigningConfig;
import com.install4j.config.settings.JdkProviderConfig;
import com.install4j.config.settings.JreBundlesConfig;
import com.install4j.config.advanced.MergedProjectList;
import com.install4j.config.variables.VariableList;
import com.install4j.jdk.JdkDownloadProgress;
import com.install4j.jdk.JdkDownloader;
import com.install4j.runtime.util.VersionCheck;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.Element;
import org.jetbrains.annotations.NotNull;

/**
 * Scalar settings are fields initialised from the matching default constants, which saveToElement
 * passes alongside each value. Nested configs are built in the constructor against the same root.
 */
@ConfigBean
public class ProjectSettings extends ElementConfig implements SettingRenderer<JdkConfig>, ModeHolder<JdkMode>, Cloneable {
  public static final String applicationIdKey = "applicationId";
  public static final String mediaDirKey = "mediaDir";
  public static final String mediaFilePatternKey = "mediaFilePattern";
  public static final String compressionKey = "compression";
  public static final String shortNameKey = "shortName";
  public static final String publisherKey = "publisher";
  public static final String publisherWebKey = "publisherWeb";
  public static final String versionKey = "version";
  public static final String fullNameKey = "name";
  public static final String allPathsRelativeKey = "allPathsRelative";
  public static final String backupOnSaveKey = "backupOnSave";
  public static final String autoSaveKey = "autoSave";
  public static final String convertDotsKey = "convertDotsToUnderscores";
  public static final String convertSpacesKey = "convertSpacesToUnderscores";
  public static final String javaMinVersionKey = "javaMinVersion";
  public static final String javaMaxVersionKey = "javaMaxVersion";
  public static final String allowBetaVmKey = "allowBetaVM";
  public static final String macSignatureKey = "macSignature";
  public static final String macVolumeIdKey = "macVolumeId";
  public static final String lzmaCompressionKey = "lzmaCompression";

  private static final String pack200CompressionKey = "pack200Compression";
  private static final String excludeSignedKey = "excludeSignedFromPacking";
  private static final String commonExternalFilesKey = "commonExternalFiles";
  private static final String createChecksumsKey = "createChecksums";
  private static final String shrinkRuntimeKey = "shrinkRuntime";
  private static final String jdkModeKey = "jdkMode";
  private static final String jdkNameKey = "jdkName";


  private static final String defaultApplicationId = "";
  private static final String defaultMediaDir = "";
  private static final String defaultMediaFilePattern = "${compiler:sys.shortName}_${compiler:sys.platform}_${compiler:sys.version}";
  private static final int defaultCompression = 6;
  private static final boolean defaultLzmaCompression = false;
  private static final boolean defaultPack200Compression = false;
  private static final boolean defaultExcludeSigned = true;
  private static final boolean defaultCommonExternalFiles = false;
  private static final boolean defaultCreateChecksums = true;
  private static final boolean defaultShrinkRuntime = true;
  private static final String defaultShortName = "";
  private static final String defaultPublisher = "";
  private static final String defaultPublisherWeb = "";
  private static final String defaultVersion = "";
  private static final boolean defaultAllPathsRelative = false;
  private static final boolean defaultBackupOnSave = false;
  private static final boolean defaultAutoSave = false;
  private static final boolean defaultConvertDots = true;
  private static final boolean defaultConvertSpaces = true;
  private static final String defaultMacSignature = "????";
  private static final String defaultJavaMinVersion = "";
  private static final String defaultJavaMaxVersion = "";
  private static final boolean defaultAllowBetaVm = false;
  private final static JdkMode defaultJdkMode = JdkMode.AUTO;
  private final static String defaultJdkName = "";

  /**
   * Captures the leading run of digits, so "17.0.2" yields group "17"; a string that does not
   * start with a digit does not match.
   */
  private static final Pattern versionNumberPattern = Pattern.compile("^(\\d+).*");

  /**
   * Shared by the macVolumeId initialiser, which draws from it unseeded at construction, and by
   * generateId, which reseeds it before each use.
   */
  private Random random = new Random();

  private String applicationId = defaultApplicationId;
  private String mediaDir = defaultMediaDir;
  private String mediaFilePattern = defaultMediaFilePattern;
  private int compression = defaultCompression;
  private boolean lzmaCompression = defaultLzmaCompression;
  private boolean pack200Compression = defaultPack200Compression;
  private boolean excludeSignedFromPacking = defaultExcludeSigned;
  private boolean commonExternalFiles = defaultCommonExternalFiles;
  private boolean createChecksums = defaultCreateChecksums;
  private boolean shrinkRuntime = defaultShrinkRuntime;
  private String shortName = defaultShortName;
  private String publisher = defaultPublisher;
  private String publisherWeb = defaultPublisherWeb;
  private String version = defaultVersion;
  private boolean allPathsRelative = defaultAllPathsRelative;
  private boolean backupOnSave = defaultBackupOnSave;
  private boolean autoSave = defaultAutoSave;
  private boolean convertDotsToUnderscores = defaultConvertDots;
  private boolean convertSpacesToUnderscores = defaultConvertSpaces;
  private String macSignature = defaultMacSignature;
  /**
   * Random per instance. It is saved without a default and read back with the current value as
   * fallback, so a loaded project keeps its stored id and only projects without one get this fresh
   * value.
   */
  private String macVolumeId = Long.toHexString(random.nextLong());
  private String javaMinVersion = defaultJavaMinVersion;
  private String javaMaxVersion = defaultJavaMaxVersion;
  private boolean allowBetaVm = defaultAllowBetaVm;
  private JdkSearchSequence jdkSearch;
  private JdkMode jdkMode = defaultJdkMode;
  private String jdkName = defaultJdkName;

  private VariableList compilerVariables;
  private MergedProjectList mergedProjects;
  private CodeSigningConfig codeSigning;
  private JreBundlesConfig jreBundles;
  /**
   * Major version of the last script JDK download attempt. It stays set after a failure, so
   * resolveJdk does not retry the same version, and it is cleared after a success.
   */
  private Integer scriptJdkVersion;
  /**
   * JDK name that the missing-JDK warning was last logged for, so repeated resolveJdk calls with
   * the same name warn only once.
   */
  private String lastScriptJdkName;
  private LanguageSettings languageSettings;

  /**
   * Every nested config is created against this settings object's root, and each must exist before
   * listeners are added or the element is read.
   */
  public ProjectSettings(TransformableConfig root) {
    super(root);

    jdkSearch = new JdkSearchSequence(getRoot());
    compilerVariables = new VariableList(getRoot());
    mergedProjects = new MergedProjectList(getRoot());
    codeSigning = new CodeSigningConfig(getRoot());
    jreBundles = new JreBundlesConfig(getRoot());
    languageSettings = new LanguageSettings(getRoot());
  }

  public LanguageSettings getLanguageSettings() {
    return languageSettings;
  }

  /** The full name of the application is the name of these settings. */
  public String getFullName(boolean resolve) {
    return resolveValue(getName(), resolve);
  }

  public void setFullName(String fullName) {
    setName(fullName);
  }

  public void generateApplicationId() {
    setApplicationId(generateId());
  }

  // four dash-separated groups of four random digits
  @NotNull
  public String generateId() {
    StringBuilder idString = new StringBuilder();
    // Reseeding mixes this object's hash, the root's hash and the current time, so ids made at
    // different moments or for different projects differ. The result is always 19 characters, for
    // example "4821-0937-1564-2290".
    random.setSeed(hashCode() ^ getRoot().hashCode() ^ System.currentTimeMillis());
    for (int i = 0; i < 4; i++) {
      if (i > 0) {
        idString.append('-');
      }
      for (int j = 0; j < 4; j++) {
        idString.append(random.nextInt(10));
      }
    }
    return idString.toString();
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener l) {
    // Each nested config gets the same listener so a change anywhere in the settings tree reaches
    // it. removePropertyChangeListener must mirror this list exactly.
    super.addPropertyChangeListener(l);
    jdkSearch.addPropertyChangeListener(l);
    compilerVariables.addPropertyChangeListener(l);
    mergedProjects.addPropertyChangeListener(l);
    codeSigning.addPropertyChangeListener(l);
    jreBundles.addPropertyChangeListener(l);
    languageSettings.addPropertyChangeListener(l);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener l) {
    super.removePropertyChangeListener(l);
    jdkSearch.removePropertyChangeListener(l);
    compilerVariables.removePropertyChangeListener(l);
    mergedProjects.removePropertyChangeListener(l);
    codeSigning.removePropertyChangeListener(l);
    jreBundles.removePropertyChangeListener(l);
    languageSettings.removePropertyChangeListener(l);
  }

  /**
   * Rewrites stored relative paths when the project directory moves: the media directory, the
   * custom localization file of the principal and each additional language, and paths held by
   * merged projects and code signing. JRE bundles copy their files to the new directory instead of
   * having paths rewritten.
   */
  public void relocateFiles(File oldProjectDir, File newProjectDir) {
    setMediaDir(ProjectConfig.relativizePath(mediaDir, oldProjectDir, newProjectDir));
    LanguageSettings ls = getLanguageSettings();
    relocateLanguage(ls.getPrincipalLanguage(), oldProjectDir, newProjectDir);
    for (Language language : ls.getAdditionalLanguages()) {
      relocateLanguage(language, oldProjectDir, newProjectDir);
    }
    mergedProjects.relocatePaths(oldProjectDir, newProjectDir);
    codeSigning.relocatePaths(oldProjectDir, newProjectDir);
    jreBundles.copyFiles(oldProjectDir, newProjectDir);
  }

  private void relocateLanguage(Language language, File oldProjectDir, File newProjectDir) {
    language.setCustomLocalizationFile(ProjectConfig.relativizePath(language.getCustomLocalizationFile(false), oldProjectDir, newProjectDir));
  }

  public String getApplicationId(boolean resolve) {
    return resolveValue(applicationId, resolve);
  }

  public void setApplicationId(String applicationId) {
    // The event fires before the field is assigned, so a listener that reads the getter during the
    // event still sees the old value. Every setter below follows this order.
    fireChange(applicationIdKey, this.applicationId, applicationId);
    this.applicationId = applicationId;
  }

  public String getMediaDir(boolean resolve) {
    return resolveValue(mediaDir, resolve);
  }

  public void setMediaDir(String mediaDir) {
    fireChange(mediaDirKey, this.mediaDir, mediaDir);
    this.mediaDir = mediaDir;
  }

  public String getMediaFilePattern(boolean resolve) {
    return resolveValue(mediaFilePattern, resolve);
  }

  public void setMediaFilePattern(String mediaFilePattern) {
    fireChange(mediaFilePatternKey, this.mediaFilePattern, mediaFilePattern);
    this.mediaFilePattern = mediaFilePattern;
  }

  public int getCompression() {
    return compression;
  }

  public void setCompression(int compression) {
    fireChange(compressionKey, this.compression, compression);
    this.compression = compression;
  }

  public boolean isPack200Compression() {
    return pack200Compression;
  }

  public void setPack200Compression(boolean pack200Compression) {
    fireChange(pack200CompressionKey, this.pack200Compression, pack200Compression);
    this.pack200Compression = pack200Compression;
  }

  public boolean isCommonExternalFiles() {
    return commonExternalFiles;
  }

  public void setCommonExternalFiles(boolean commonExternalFiles) {
    fireChange(commonExternalFilesKey, this.commonExternalFiles, commonExternalFiles);
    this.commonExternalFiles = commonExternalFiles;
  }

  public boolean isCreateChecksums() {
    return createChecksums;
  }

  public void setCreateChecksums(boolean createChecksums) {
    fireChange(createChecksumsKey, this.createChecksums, createChecksums);
    this.createChecksums = createChecksums;
  }

  public boolean isShrinkRuntime() {
    return shrinkRuntime;
  }

  public void setShrinkRuntime(boolean shrinkRuntime) {
    fireChange(shrinkRuntimeKey, this.shrinkRuntime, shrinkRuntime);
    this.shrinkRuntime = shrinkRuntime;
  }

  public boolean isLzmaCompression() {
    return lzmaCompression;
  }

  public void setLzmaCompression(boolean lzmaCompression) {
    fireChange(lzmaCompressionKey, this.lzmaCompression, lzmaCompression);
    this.lzmaCompression = lzmaCompression;
  }

  public String getShortName(boolean resolve) {
    return resolveValue(shortName, resolve);
  }

  public void setShortName(String shortName) {
    fireChange(shortNameKey, this.shortName, shortName);
    this.shortName = shortName;
  }

  public String getMacSignature(boolean resolve) {
    return resolveValue(macSignature, resolve);
  }

  public void setMacSignature(String macSignature) {
    fireChange(macSignatureKey, this.macSignature, macSignature);
    this.macSignature = macSignature;
  }

  public String getPublisher(boolean resolve) {
    return resolveValue(publisher, resolve);
  }

  public void setPublisher(String publisher) {
    fireChange(publisherKey, this.publisher, publisher);
    this.publisher = publisher;
  }

  public String getPublisherWeb(boolean resolve) {
    return resolveValue(publisherWeb, resolve);
  }

  public void setPublisherWeb(String publisherWeb) {
    fireChange(publisherWebKey, this.publisherWeb, publisherWeb);
    this.publisherWeb = publisherWeb;
  }

  public String getVersion(boolean resolve) {
    return resolveValue(version, resolve);
  }

  public void setVersion(String version) {
    fireChange(versionKey, this.version, version);
    this.version = version;
  }

  public boolean isAllPathsRelative() {
    return allPathsRelative;
  }

  public void setAllPathsRelative(boolean allPathsRelative) {
    fireChange(allPathsRelativeKey, this.allPathsRelative, allPathsRelative);
    this.allPathsRelative = allPathsRelative;
  }

  public boolean isBackupOnSave() {
    return backupOnSave;
  }

  public void setBackupOnSave(boolean backupOnSave) {
    fireChange(backupOnSaveKey, this.backupOnSave, backupOnSave);
    this.backupOnSave = backupOnSave;
  }

  public boolean isAutoSave() {
    return autoSave;
  }

  public void setAutoSave(boolean autoSave) {
    fireChange(autoSaveKey, this.autoSave, autoSave);
    this.autoSave = autoSave;
  }

  public boolean isConvertDotsToUnderscores() {
    return convertDotsToUnderscores;
  }

  public void setConvertDotsToUnderscores(boolean convertDotsToUnderscores) {
    fireChange(convertDotsKey, this.convertDotsToUnderscores, convertDotsToUnderscores);
    this.convertDotsToUnderscores = convertDotsToUnderscores;
  }

  public boolean isConvertSpacesToUnderscores() {
    return convertSpacesToUnderscores;
  }

  public void setConvertSpacesToUnderscores(boolean convertSpacesToUnderscores) {
    fireChange(convertSpacesKey, this.convertSpacesToUnderscores, convertSpacesToUnderscores);
    this.convertSpacesToUnderscores = convertSpacesToUnderscores;
  }

  /**
   * Returns a live adapter, not a snapshot: each getter reads this object's current fields. Only
   * clone detaches, by cloning the ProjectSettings and wrapping the copy. isRequireJdk always
   * answers false, and runtime requirements are rebuilt on each call from allowBetaVm and the
   * shared jdkSearch.
   */
  public BaseSettings toBaseSettings() {
    return new BaseSettings() {
      @Override
      public Object clone() {
        return ((ProjectSettings) ProjectSettings.this.clone()).toBaseSettings();
      }

      @Override
      public void setName(String name) {
        ProjectSettings.this.setName(name);
      }

      @Override
      public String getApplicationName(boolean resolve) {
        return getFullName(resolve);
      }

      @Override
      public String getVersion(boolean resolve) {
        return ProjectSettings.this.getVersion(resolve);
      }

      @Override
      public String getJavaMinVersion() {
        return getEffectiveJavaMinVersion();
      }

      @Override
      public String getJavaMaxVersion() {
        return getEffectiveJavaMaxVersion();
      }

      @Override
      public RuntimeRequirements getRuntimeRequirements() {
        return new RuntimeRequirements(allowBetaVm, jdkSearch);
      }

      @Override
      public boolean isRequireJdk() {
        return false;
      }
    };
  }

  /**
   * Builds the characters to replace in media file names, in the fixed order dot then space. Both
   * flags on gives [".", " "]; both off gives an empty array.
   */
  public String[] getMediaFileNameSearch() {
    List<String> search = new ArrayList<>();
    if (convertDotsToUnderscores) {
      search.add(".");
    }
    if (convertSpacesToUnderscores) {
      search.add(" ");
    }
    return search.toArray(new String[0]);
  }

  public String[] getMediaFileNameReplacement() {
    // The replacement array is sized by calling the search method again, so both arrays always
    // have equal length and pair up index by index; every entry is "_".
    String[] replacement = new String[getMediaFileNameSearch().length];
    Arrays.fill(replacement, "_");
    return replacement;
  }

  /**
   * Never blank: an empty or incompatible setting falls back to the version derived from the
   * active JDK, and otherwise to "1.8".
   */
  public String getEffectiveJavaMinVersion() {
    return resolveJavaVersion(getJavaMinVersion(true), "1.8");
  }

  public String getEffectiveJavaMaxVersion() {
    // May be blank: with no usable setting and no derivable JDK version it returns the empty
    // default, meaning no upper bound is given.
    return resolveJavaVersion(getJavaMaxVersion(true), "");
  }

  @NotNull
  private String resolveJavaVersion(String resolvedSetting, String newDefaultResolved) {
    // A non-blank setting that passes the compatibility check against "1.8" is returned unchanged.
    // Otherwise the minimum version falls back to "1.8" at once, while the maximum version, whose
    // default is blank, goes on to the JDK-derived value.
    if (!resolvedSetting.trim().isEmpty()) {
      if (VersionCheck.checkCompatible("1.8", resolvedSetting)) {
        return resolvedSetting;
      } else {
        // setting is not compatible with 1.8, fall back to the given default if there is one
        if (!newDefaultResolved.isBlank()) {
          return newDefaultResolved;
        }
      }
    }
    // Passing false makes this use only the active JDK config's release string, without falling
    // back to the minimum-version setting.
    int majorJavaVersion = getMajorJavaVersion(false);
    if (majorJavaVersion > 0) {
      // Majors below 9 use the old "1.x" form, so 8 gives "1.8" while 17 gives "17".
      if (majorJavaVersion < 9) {
        return "1." + majorJavaVersion;
      } else {
        return String.valueOf(majorJavaVersion);
      }
    }
    return newDefaultResolved;
  }

  public String getJavaMinVersion(boolean resolve) {
    return resolveValue(javaMinVersion, resolve);
  }

  public JavaVersion getJavaVersion() {
    // Uses the effective minimum, which is never blank, so the parser always receives a version
    // string.
    return JavaVersion.fromVersionString(getEffectiveJavaMinVersion());
  }

  public void setJavaMinVersion(String javaMinVersion) {
    fireChange(javaMinVersionKey, this.javaMinVersion, javaMinVersion);
    this.javaMinVersion = javaMinVersion;
  }

  public String getJavaMaxVersion(boolean resolve) {
    return resolveValue(javaMaxVersion, resolve);
  }

  public void setJavaMaxVersion(String javaMaxVersion) {
    fireChange(javaMaxVersionKey, this.javaMaxVersion, javaMaxVersion);
    this.javaMaxVersion = javaMaxVersion;
  }

  public void setAllowBetaVm(boolean allowBetaVm) {
    fireChange(allowBetaVmKey, this.allowBetaVm, allowBetaVm);
    this.allowBetaVm = allowBetaVm;
  }

  public String getMacVolumeId(boolean resolve) {
    return resolveValue(macVolumeId, resolve);
  }

  public boolean isAllowBetaVm() {
    return allowBetaVm;
  }

  public JdkSearchSequence getJdkSearch() {
    return jdkSearch;
  }

  public VariableList getCompilerVariables() {
    return compilerVariables;
  }

  public MergedProjectList getMergedProjects() {
    return mergedProjects;
  }

  public CodeSigningConfig getCodeSigning() {
    return codeSigning;
  }

  public JreBundlesConfig getJreBundles() {
    return jreBundles;
  }

  public JdkMode getMode() {
    return jdkMode;
  }

  public void setMode(JdkMode jdkMode) {
    fireChange(jdkModeKey, this.jdkMode, jdkMode);
    this.jdkMode = jdkMode;
  }

  @Override
  public String getJdkName() {
    return jdkName;
  }

  @Override
  public String getDefaultJdkName() {
    return defaultJdkName;
  }

  public void setJdkName(JdkConfig jdkName) {
    // Only the JDK's name is stored; null clears the selection to the empty default name.
    String newValue = jdkName != null ? jdkName.getName() : defaultJdkName;
    fireChange(jdkNameKey, this.jdkName, newValue);
    this.jdkName = newValue;
  }

  /**
   * Returns a JDK for script compilation or null. In JDK mode it first tries the named JDK from
   * global settings, then a system property named after the JDK. If neither works it logs a
   * warning and falls through to the same download path used in other modes. Null comes back when
   * no major version can be derived, when that version was already attempted and failed, or when
   * the download throws.
   */
  public JdkConfig resolveJdk(@NotNull JdkDownloadProgress progress, @NotNull BuildLogger buildLogger) throws BuildException {
    if (jdkMode == JdkMode.JDK) {
      JdkConfig jdkConfig = GlobalSettings.getInstance().findJdk(jdkName);
      if (jdkConfig != null) {
        return jdkConfig;
      }
      // Spaces become underscores to form the property name, so a JDK named "My JDK 17" is looked
      // up as -DMy_JDK_17. A blank name skips the property lookup but still leads to the warning
      // below.
      String environmentName = jdkName.replace(" ", "_");
      if (!environmentName.isBlank()) {
        String systemProperty = System.getProperty(environmentName);
        if (systemProperty != null) {
          if (new File(systemProperty).exists()) {
            JdkConfig propertyJdkConfig = new JdkConfig();
            propertyJdkConfig.setJavaHome(systemProperty);
            // A JDK given by system property has no version of its own, so it takes the derived
            // major version. With resolve true this falls back to the minimum-version setting; if
            // that is also blank the result is -1 and the version is left unset.
            int majorJavaVersion = getMajorJavaVersion(true);
            if (majorJavaVersion > 0) {
              propertyJdkConfig.setVersion(String.valueOf(majorJavaVersion));
            }
            return propertyJdkConfig;
          } else {
            buildLogger.warning("The JDK defined via the system property " + environmentName + " does not exist. It will not be used.", "namedJdkMissing");
          }
        }
      }
      // Warns once per distinct name; a later call with a changed name warns again.
      if (lastScriptJdkName == null || !lastScriptJdkName.equals(jdkName)) {
        lastScriptJdkName = jdkName;
        buildLogger.warning(buildMissingJdkMessage(environmentName), "scriptJdkMissing");
      }
    }
    int majorJavaVersion = getMajorJavaVersion(true);
    // Skips the download when the derived major equals the last attempted one. The field is
    // recorded before downloading so that a failure blocks retries of that version.
    if (majorJavaVersion > 0 && (scriptJdkVersion == null || scriptJdkVersion != majorJavaVersion)) {
      scriptJdkVersion = majorJavaVersion;
      JreBundlesConfig jreBundles = getJreBundles();
      File jdk = null;
      try {
        jdk = JdkDownloader.download(jreBundles.getProviderId(), jreBundles.getRelease(true), majorJavaVersion, progress);
      } catch (Exception e) {
        // A download failure is downgraded to a warning that includes the running JRE's
        // java.version, and the method then returns null.
        buildLogger.warning("Cannot download JDK for script editor. The error message was: " + e.getMessage() + "\n" +
                "The current JRE will be used for script compilation, this may fail if the Java version \"" + System.getProperty("java.version") + "\" is not suitable for your project.\n" +
                "If you do not have internet connectivity, configure a JDK in the script editor under Settings->Java Editor Settings",
                "scriptJdkAutoDownloadFailed");
      }
      if (jdk != null) {
        // Cleared on success so a later call for the same major version downloads again instead of
        // being skipped.
        scriptJdkVersion = null;
        return new JdkConfig(jdk.getPath(), String.valueOf(majorJavaVersion), JavadocDefaults.getJavadocLocation(majorJavaVersion));
      }
    }
    return null;
  }

  @NotNull
  private String buildMissingJdkMessage(String name) {
    // The message names the configured JDK, while the parameter supplies the -D property name
    // shown in the command-line hint. The last paragraph depends on whether the application runs
    // in GUI mode.
    return "The JDK with name \"" + jdkName + "\" has not been configured in this install4j installation (config file " + GlobalSettings.getInstance().getConfigFile() + ").\n" +
           "As a fallback, a suitable JDK will be downloaded with the settings from the \"General Settings->JRE Bundles\" step.\n\n" +
           (Install4JApplication.getInstance().isGuiMode() ?
           "To define the missing JDK, open a script editor, then select \"Settings->Java Editor Settings\" and click on \"Configure JDKs\".":
           "To set up the named JDK, add the line\n\n-D" + name + "=<path to JDK home>\n\nin the file " + Install4JApplication.getVmOptionsPath());
  }

  /**
   * Reads the leading digits of the active JDK config's version string, e.g. "17.0.2" gives 17 and
   * "1.8" gives 8, since a leading "1." is skipped. A digit run too long for an int makes parseInt
   * fail; this is ignored and treated like no match.
   */
  private int getMajorJavaVersion(boolean resolve) {
    String versionString = getActiveJdkConfig().getReleaseValue();
    if (versionString.startsWith("1.")) {
      versionString = versionString.substring(2);
    }
    Matcher matcher = versionNumberPattern.matcher(versionString);
    if (matcher.matches()) {
      try {
        return Integer.parseInt(matcher.group(1));
      } catch (NumberFormatException e) {
        // ignore
      }
    }
    // Reached only when the release string yields no number. With resolve true a non-blank
    // minimum-version setting is parsed instead, and any parse error gives 8. Without resolve, or
    // with a blank setting, the result is -1, which callers treat as unknown.
    if (resolve) {
      String javaMinVersion = getJavaMinVersion(true);
      if (!javaMinVersion.trim().isEmpty()) {
        try {
          return FeatureFlags.parseMajorVersion(javaMinVersion);
        } catch (Exception e) {
          return 8;
        }
      }
    }
    return -1;
  }

  /**
   * Prefers the JRE bundle config of the compiler currently attached to the project, if one exists
   * and reports itself usable, and otherwise uses this project's own JRE bundle settings. The
   * root's project must be a ProjectConfig2, or the cast throws.
   */
  private JdkProviderConfig getActiveJdkConfig() {
    MediaSetCompiler compiler = ((ProjectConfig2) getRoot().getProject()).getCompiler();
    if (compiler != null) {
      JreBundleConfig jreBundleConfig = compiler.getProject().getJreBundleConfig();
      if (jreBundleConfig.isUsable()) {
        return jreBundleConfig;
      }
    }
    return getJreBundles();
  }

  @Override
  public Object clone() {
    try {
      // The class implements Cloneable, so the superclass clone proceeds; resetCopy is then
      // applied to the copy before it is returned.
      ProjectSettings clone = (ProjectSettings)super.clone();
      clone.resetCopy();
      return clone;
    } catch (CloneNotSupportedException e) {
      // will not happen
      return null;
    }
  }

  @Override
  protected void saveToElement(Element element) {
    // Each scalar is written with its default constant beside it. The order here matches
    // readFromElement.
    writeString(element, applicationIdKey, applicationId, defaultApplicationId);
    writeString(element, mediaDirKey, mediaDir, defaultMediaDir);
    writeString(element, mediaFilePatternKey, mediaFilePattern, defaultMediaFilePattern);
    writeValue(element, compressionKey, compression, defaultCompression);
    writeBoolean(element, lzmaCompressionKey, lzmaCompression, defaultLzmaCompression);
    writeBoolean(element, pack200CompressionKey, pack200Compression, defaultPack200Compression);
    writeBoolean(element, excludeSignedKey, excludeSignedFromPacking, defaultExcludeSigned);
    writeBoolean(element, commonExternalFilesKey, commonExternalFiles, defaultCommonExternalFiles);
    writeBoolean(element, createChecksumsKey, createChecksums, defaultCreateChecksums);
    writeBoolean(element, shrinkRuntimeKey, shrinkRuntime, defaultShrinkRuntime);
    writeString(element, shortNameKey, shortName, defaultShortName);
    writeString(element, publisherKey, publisher, defaultPublisher);
    writeString(element, publisherWebKey, publisherWeb, defaultPublisherWeb);
    writeString(element, versionKey, version, defaultVersion);
    writeBoolean(element, allPathsRelativeKey, allPathsRelative, defaultAllPathsRelative);
    writeBoolean(element, backupOnSaveKey, backupOnSave, defaultBackupOnSave);
    writeBoolean(element, autoSaveKey, autoSave, defaultAutoSave);
    writeBoolean(element, convertDotsKey, convertDotsToUnderscores, defaultConvertDots);
    writeBoolean(element, convertSpacesKey, convertSpacesToUnderscores, defaultConvertSpaces);
    writeString(element, macSignatureKey, macSignature, defaultMacSignature);
    // Written without a default because the value is random per instance and must be stored to
    // stay the same across loads.
    writeValue(element, macVolumeIdKey, macVolumeId);
    writeString(element, javaMinVersionKey, javaMinVersion, defaultJavaMinVersion);
    writeString(element, javaMaxVersionKey, javaMaxVersion, defaultJavaMaxVersion);
    writeBoolean(element, allowBetaVmKey, allowBetaVm, defaultAllowBetaVm);
    writeEnum(element, jdkModeKey, jdkMode, defaultJdkMode);
    writeString(element, jdkNameKey, jdkName, defaultJdkName);

    // Nested configs write into the same element after the scalars, and the full name is written
    // last, taken from the base name.
    jdkSearch.saveToElement(element);
    compilerVariables.write(element);
    mergedProjects.saveToElement(element);
    codeSigning.saveToElement(element);
    jreBundles.writeTo(element);
    languageSettings.write(element);
    writeString(element, fullNameKey, getName(), "");
  }

  @Override
  public void onLoad(Element parentElement) {
    super.onLoad(parentElement);
    // Generates an id only for a newly created config with an empty id, so a loaded project that
    // stores an empty id keeps it.
    if (applicationId.isEmpty() && getRoot().isNewConfig()) {
      generateApplicationId();
    }
  }

  @Override
  protected void readFromElement(Element element) {
    // Each read passes the current field as its fallback, so an absent attribute leaves the
    // default, or the random macVolumeId, in place.
    applicationId = readString(element, applicationIdKey, applicationId);
    mediaDir = readString(element, mediaDirKey, mediaDir);
    mediaFilePattern = readString(element, mediaFilePatternKey, mediaFilePattern);
    compression = readInt(element, compressionKey, compression);
    lzmaCompression = readBoolean(element, lzmaCompressionKey, lzmaCompression);
    pack200Compression = readBoolean(element, pack200CompressionKey, pack200Compression);
    excludeSignedFromPacking = readBoolean(element, excludeSignedKey, excludeSignedFromPacking);
    commonExternalFiles = readBoolean(element, commonExternalFilesKey, commonExternalFiles);
    createChecksums = readBoolean(element, createChecksumsKey, createChecksums);
    shrinkRuntime = readBoolean(element, shrinkRuntimeKey, shrinkRuntime);
    shortName = readString(element, shortNameKey, shortName);
    publisher = readString(element, publisherKey, publisher);
    publisherWeb = readString(element, publisherWebKey, publisherWeb);
    version = readString(element, versionKey, version);
    allPathsRelative = readBoolean(element, allPathsRelativeKey, allPathsRelative);
    backupOnSave = readBoolean(element, backupOnSaveKey, backupOnSave);
    autoSave = readBoolean(element, autoSaveKey, autoSave);
    convertDotsToUnderscores = readBoolean(element, convertDotsKey, convertDotsToUnderscores);
    convertSpacesToUnderscores = readBoolean(element, convertSpacesKey, convertSpacesToUnderscores);
    macSignature = readString(element, macSignatureKey, macSignature);
    macVolumeId = readString(element, macVolumeIdKey, macVolumeId);
    javaMinVersion = readString(element, javaMinVersionKey, javaMinVersion);
    javaMaxVersion = readString(element, javaMaxVersionKey, javaMaxVersion);
    allowBetaVm = readBoolean(element, allowBetaVmKey, allowBetaVm);
    jdkMode = (JdkMode)readEnum(element, jdkModeKey, jdkMode);
    jdkName = readString(element, jdkNameKey, jdkName);

    jdkSearch.readFromElement(element);
    compilerVariables.read(element);
    mergedProjects.readFromElement(element);
    codeSigning.readFromElement(element);
    jreBundles.readFrom(element);
    languageSettings.read(element);
    // The full name is stored as the base name, with the current name as fallback when the
    // attribute is absent.
    setName(readString(element, fullNameKey, getName()));
  }

  /**
   * Writes the summary as one HTML table made of sections, in this order: application info, Java
   * version, JRE bundles, languages, media file options, code signing, compiler variables, merged
   * projects and project options. The heading comes from the General Settings step's view in the
   * main frame.
   */
  public void writeSummary(PrintWriter w, MainFrame mainFrame) {
    HtmlReport.writeHeading(w, mainFrame.getContentPanel().getView(GeneralSettingsStep.class));

    HtmlReport.writeTableOpen(w);

    HtmlReport.writeSection(w, "Application Info", null);
    HtmlReport.writeTable(w, new String[][]{
            {"Full name", StringEscaper.escape(getFullName(false))},
            {"Short name", StringEscaper.escape(getShortName(false))},
            {"Version", getVersion(false)},
            {"Publisher", publisher},
            {"Publisher URL", publisherWeb}
    });
    HtmlReport.writeSectionEnd(w);

    HtmlReport.writeSection(w, "Java Version", null);
    HtmlReport.writeTable(w, new String[][]{
            {"Minimum version", javaMinVersion},
            {"Maximum version", javaMaxVersion},
            {"Allow JREs with a beta version number", String.valueOf(allowBetaVm)},
            {"Search sequence", getSearchSequenceText()},
            {"Design time JDK", getDesignTimeJdkText()}
    });
    HtmlReport.writeSectionEnd(w);
    writeSection("JRE bundles", jreBundles, w, mainFrame);

    HtmlReport.writeSection(w, "Languages", null);
    LanguageSettings languageSettings = getLanguageSettings();
    Language principalLanguage = languageSettings.getPrincipalLanguage();
    // Trimmed so that a whitespace-only path counts as none and shows "(none)".
    String customLocalizationFile = principalLanguage.getCustomLocalizationFile(false).trim();
    HtmlReport.writeTable(w, new String[][]{
            {"Principal language", principalLanguage.getLanguageInfo().getDisplayName()},
            {"Custom localization file", !customLocalizationFile.isEmpty() ? customLocalizationFile : "(none)"},
            {"Additional languages", getAdditionalLanguagesText()},
            {"Skip selection dialog if auto-detected", HtmlReport.checkBoxHtml((languageSettings.isSkipLanguageSelection()))},
            {"Language selection in principal language", HtmlReport.checkBoxHtml((languageSettings.isLanguageSelectionInPrincipalLanguage()))}
    });
    HtmlReport.writeSectionEnd(w);

    HtmlReport.writeSection(w, "Media File Options", null);
    HtmlReport.writeTable(w, new String[][]{
            {"Media output directory", StringEscaper.escape(mediaDir)},
            {"Media file pattern", StringEscaper.escape(mediaFilePattern)},
            {"Convert dots to underscores in media file names", HtmlReport.checkBoxHtml(convertDotsToUnderscores)},
            {"Convert spaces to underscores in media file names", HtmlReport.checkBoxHtml(convertSpacesToUnderscores)},
            {"Compression level", String.valueOf(compression)},
            {"Use LZMA compression", HtmlReport.checkBoxHtml(lzmaCompression)},
            {"Use Pack200 Jar compression", HtmlReport.checkBoxHtml(pack200Compression)},
            {"Exclude signed Jars from packing", HtmlReport.checkBoxHtml(excludeSignedFromPacking)},
            {"Create common data files where possible", HtmlReport.checkBoxHtml(commonExternalFiles)},
            {"Create check sums", HtmlReport.checkBoxHtml(createChecksums)},
            {"Shrink runtime", HtmlReport.checkBoxHtml(shrinkRuntime)}
    });
    HtmlReport.writeSectionEnd(w);
    writeSection("Code Signing", codeSigning, w, mainFrame);
    writeSection("Compiler Variables", compilerVariables, w, mainFrame);
    writeSection("Merged Projects", mergedProjects, w, mainFrame);

    HtmlReport.writeSection(w, "Project Options", null);
    HtmlReport.writeTable(w, new String[][]{
            {"make all paths relative when saving the project file", HtmlReport.checkBoxHtml(allPathsRelative)},
            {"create backup files when saving", HtmlReport.checkBoxHtml(backupOnSave)},
            {"auto save every 5 minutes", HtmlReport.checkBoxHtml(autoSave)}
    });
    HtmlReport.writeSectionEnd(w);

    HtmlReport.writeTableClose(w);
    HtmlReport.writeRule(w);
  }

  /**
   * Wraps a nested config's own summary output in a titled section, so it nests inside the table
   * opened by writeSummary.
   */
  private void writeSection(String title, SummaryWriter summaryWriter, PrintWriter w, MainFrame mainFrame) {
    HtmlReport.writeSection(w, title, null);
    summaryWriter.writeSummary(w, mainFrame);
    HtmlReport.writeSectionEnd(w);
  }

  /**
   * Returns "(no entries)" for an empty list, otherwise an HTML list with one item per language.
   * Each item adds its custom localization file only when the trimmed path is non-empty.
   */
  private String getAdditionalLanguagesText() {
    StringWriter out = new StringWriter();
    PrintWriter w = new PrintWriter(out);
    List<Language> languageList = getLanguageSettings().getAdditionalLanguages();
    if (languageList.isEmpty()) {
      w.println("(no entries)");
    } else {
      w.println("<ul>");
      for (Language language : languageList) {
        w.println("<li>");
        w.println(language.getLanguageInfo().getDisplayName());
        String localizationFile = language.getCustomLocalizationFile(false).trim();
        if (!localizationFile.isEmpty()) {
          w.println("<br>custom localization file: ");
          w.println(localizationFile);
        }
        w.println("</li>");
      }
      w.println("</ul>");
    }
    return out.toString();
  }

  private String getSearchSequenceText() {
    StringWriter out = new StringWriter();
    PrintWriter w = new PrintWriter(out);
    // Renders the search sequence entries with the same cell renderer the search sequence panel
    // uses, and flushes so the whole text is in the buffer before it is read.
    HtmlReport.writeListEntries(w, jdkSearch.getEntries(), new SearchSequencePanel.EntryCellRenderer());
    w.flush();
    return out.toString();
  }

  public boolean isExcludeSignedFromPacking() {
    return excludeSignedFromPacking;
  }

  public void setExcludeSignedFromPacking(boolean excludeSignedFromPacking) {
    fireChange(excludeSignedKey, this.excludeSignedFromPacking, excludeSignedFromPacking);
    this.excludeSignedFromPacking = excludeSignedFromPacking;
  }

  /**
   * Shows the configured JDK name only in JDK mode; any other mode is shown by its enum text. Both
   * are escaped for HTML.
   */
  public String getDesignTimeJdkText() {
    if (jdkMode == JdkMode.JDK) {
      return StringEscaper.escape(jdkName);
    } else {
      return StringEscaper.escape(jdkMode.toString());
    }
  }

  /**
   * Untyped bridge to setMode. Passing an enum of any type other than JdkMode throws
   * ClassCastException.
   */
  public void setJdkMode(Enum jdkMode) {
    setMode((JdkMode)jdkMode);
  }

  public Enum getJdkMode() {
    return getMode();
  }
}
