/*
 * Generates the macOS launcher files for one launcher configuration: the Info.plist XML, a
 * properties-format launcher config file and a copy of the native stub binary, with the two files
 * created in the build context's temp directory. writeInfoPlist is the main path; it writes the
 * plist header, calls the overridable writeBundleKeys, emits the JVM keys, the JRE search
 * sequence, the writeAdditionalKeys hook and finally the class and module paths. Path handling is
 * shared across these steps: backslashes become slashes, semicolons become colons, and relative
 * entries get the application-root placeholder prefix. Subclasses can change output through
 * writeBundleKeys, writeAdditionalKeys and getInstall4jDirPath.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.io.ExcludeMatcher;
import com.welneria.internal.io.TextPrintWriter;
import com.welneria.internal.util.StringUtils;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.JreSettings;
import com.melmedor.config.RootedConfig;
import com.melmedor.b.settings.JavaOption;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.ClassPathItem;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.melmedor.config.settings.entries.EnvVarConfig;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.CompilerUtil;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.ModuleOptions;
import com.install4j.config.GlobalSettings;
import com.install4j.config.ProjectSettings;
import com.install4j.config.InstallerType;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.runtime.installer.platform.macos.PlistHelper;
import com.install4j.runtime.launcher.MacLauncher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;

public abstract class MacInstallerBase {
  /**
   * Written literally into plist paths; relative native library, class path and module path
   * entries get APP_ROOT_DIR_PREFIX, while entries starting with "/" are left as they are.
   */
  protected static final String APP_ROOT_DIR_PLACEHOLDER = "${launcher:sys.appRootDir}";
  protected static final String APP_ROOT_DIR_PREFIX = APP_ROOT_DIR_PLACEHOLDER + "/";

  protected final LauncherConfig config;
  protected final MacBuildContext compiler;
  /**
   * Taken from compiler in the constructor, so both fields always refer to the same build.
   */
  protected final MediaCompiler compilerContext;

  public MacInstallerBase(LauncherConfig config, MacBuildContext compiler) {
    this.config = config;
    this.compiler = compiler;
    compilerContext = compiler.getMediaCompiler();
  }

  /**
   * A custom identifier is used only when the config flags it as custom and it is not blank after
   * trimming; otherwise it is built from a fixed prefix, the project application id and the
   * launcher id, and the result is sanitized either way.
   */
  @NotNull
  protected String getBundleIdentifier() {
    String bundleIdentifier = null;

    if (config.isCustomMacBundleIdentifier()) {
      bundleIdentifier = config.getMacBundleIdentifier(true);
    }

    if (bundleIdentifier == null || bundleIdentifier.trim().isEmpty()) {
      final ProjectSettings projectSettings = compilerContext.getProjectConfig().getProjectSettings();
      bundleIdentifier = "com.install4j." + projectSettings.getApplicationId(true) + "." + config.getId();
    }

    bundleIdentifier = sanitizeBundleName(bundleIdentifier);
    return bundleIdentifier;
  }

  @NotNull
  public static String sanitizeBundleName(@NotNull String bundleName) {
    bundleName = bundleName.replace('_', '-');
    bundleName = bundleName.replace(' ', '-');
    return bundleName;
  }

  /**
   * Writes the properties from MacLauncherSettings in Properties.store format to a new temp file;
   * the stream is closed by try-with-resources even when store fails, and the returned file
   * belongs to the caller.
   */
  protected File createLauncherConfigFile(BundleEntry executableFile) throws BuildException, IOException {
    final File configFile = File.createTempFile("launcher", ".config", getTempDir());
    try (OutputStream out = Files.newOutputStream(configFile.toPath())) {
      new MacLauncherSettings(config, GlobalSettings.getInstance(), compilerContext.getProjectConfig().getProjectSettings().getVersion(true), compiler, executableFile).createProperties().store(out, "install4j launcher config");
    }
    return configFile;
  }

  /**
   * writeInstallerEntry decides whether an installations entry in the search sequence is written
   * as "I"; with false it is dropped and every other entry is still written.
   */
  protected void writeInfoPlist(OutputStream out, boolean writeInstallerEntry) throws BuildException {
    PrintWriter writer = new TextPrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));

    final ProjectSettings projectSettings = compilerContext.getProjectConfig().getProjectSettings();
    final String bundleName = CompilerUtil.toBundleName(config.getExecutableName(true, true));

    writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
    writer.println("<!DOCTYPE plist SYSTEM \"file://localhost/System/Library/DTDs/PropertyList.dtd\">");
    writer.println("<plist version=\"0.9\">");
    writer.println("<dict>");

    final JreSettings jreSettings = config.getSettings().getJreSettings();
    final String vmParameters = jreSettings.getVmParameters(true);

    // Bundle keys come first in the top-level dict, and overrides receive the custom Info.plist
    // content and the raw VM parameter line.
    writeBundleKeys(writer, config.getInfoPlist().getContent(true), vmParameters);

    writer.println("<key>i4j.appId</key>");
    String appId = projectSettings.getApplicationId(true);
    // For add-on installers the add-on application id replaces the project's own id.
    if (compilerContext.getProjectConfig().getInstallerGuiConfig().getInstallerType() == InstallerType.ADD_ON) {
      appId = compilerContext.getProjectConfig().getInstallerGuiConfig().getAddOnAppId(true);
    }
    writer.println("<string>" + appId + "</string>");

    writer.println("<key>i4j.allowPassthrough</key>");
    // String concatenation of the boolean yields the plist elements <true/> or <false/>.
    writer.println("<" + jreSettings.isAllowPassthrough() + "/>");

    writer.println("<key>i4j.minVersion</key>");
    writer.println("<string>" + jreSettings.getMinVersion() + "</string>");

    writer.println("<key>i4j.maxVersion</key>");
    writer.println("<string>" + jreSettings.getMaxVersion() + "</string>");

    if (jreSettings.isAllowBeta()) {
      writer.println("<key>i4j.allowBeta</key>");
      writer.println("<true/>");
    }
    // JavaVM is a nested dict, and MainClass always names MacLauncher rather than anything from
    // the project settings.
    writer.println("<key>JavaVM</key>");
    writer.println("<dict>");
    writer.println("<key>MainClass</key>");
    writer.println("<string>" + MacLauncher.class.getName() + "</string>");

    final String libraryPath = buildLibraryPath(jreSettings);

    writer.println("<key>VMOptionArray</key>");
    writer.println("<array>");
    // The encoding option is always written first, ahead of all user VM options.
    writer.println("<string>-Dfile.encoding=UTF-8</string>");
    // The returned tokens let the SWT check match whole options, so "-Xmx1g -XstartOnFirstThread"
    // yields two tokens and the flag is not written a second time.
    final List<String> vmOptions = writeVmOptions(writer, vmParameters);
    if (config.isSwtApp()) {
      // add -XstartOnFirstThread unless the VM options already contain it
      if (!vmOptions.contains("-XstartOnFirstThread")) {
        writer.println("<string>-XstartOnFirstThread</string>");
      }
    }

    // buildLibraryPath returns null when there are no native library directories, so the option is
    // left out entirely.
    if (libraryPath != null) {
      writer.println("<string>-Djava.library.path=" + libraryPath + "</string>");
    }
    ModuleOptions.getAddOpens(jreSettings).ifPresent(s -> {
      writer.println("<string>--add-opens</string>");
      writer.println("<string>" + s + "</string>");
    });
    ModuleOptions.getAddModules(jreSettings).ifPresent(s -> {
      writer.println("<string>--add-modules</string>");
      writer.println("<string>" + s + "</string>");
    });
    writer.println("</array>");

    // Each entry is written as its version string followed by a nested array holding that option
    // line split into tokens.
    List<JavaOption> specificOptions = jreSettings.getVersionSpecificOptions().getOptions();

    if (!specificOptions.isEmpty()) {
      writer.println("<key>VersionSpecificVMOptions</key>");
      writer.println("<array>");
      for (JavaOption specificOption : specificOptions) {
        writer.println("<string>" + specificOption.getVersion(true) + "</string>");
        writer.println("<array>");
        writeVmOptions(writer, specificOption.getLine(true));
        writer.println("</array>");
      }
      writer.println("</array>");
    }
    writer.println("<key>ArgumentArray</key>");
    writer.println("<array>");

    // The argument line is trimmed before splitting, and each argument is XML-escaped separately.
    for (String arg : StringUtils.splitArguments(jreSettings.getArguments(true).trim())) {
      writer.println("<string>" + PlistHelper.quoteCharacters(arg) + "</string>");
    }
    writer.println("</array>");

    ExecutableSettings exeSettings = config.getSettings().getExecutableSettings();

    List<RootedConfig> searchSequence = jreSettings.getSearchSequence().getEntries();

    writer.println("<key>SearchSequence</key>");
    writer.println("<array>");
    // Entries are encoded as one-letter codes: "Y" for registry, "I" for installations, "R" plus a
    // path for a directory and "E" plus a variable name for an environment variable; disabled
    // directories and any other entry types write nothing.
    for (RootedConfig rootedConfig : searchSequence) {
      if (rootedConfig instanceof SearchSequenceEntry.RegistryEntry) {
        writer.println("<string>Y</string>");
      } else if (rootedConfig instanceof SearchSequenceEntry.InstallationsEntry) {
        if (writeInstallerEntry) {
          writer.println("<string>I</string>");
        }
      } else if (rootedConfig instanceof SearchSequenceEntry.DirectoryEntry) {
        SearchSequenceEntry.DirectoryEntry directoryEntry = (SearchSequenceEntry.DirectoryEntry)rootedConfig;
        if (!directoryEntry.isDisabled()) {
          String path = directoryEntry.getDirectory(true);
          // A relative directory is placed under the executable directory and the launcher
          // directory placeholder, so executable directory "bin" and path "jre" give
          // "${launcher:sys.launcherDirectory}/bin/jre" once backslashes are replaced.
          if (!path.startsWith("/") && !path.startsWith("${") && !path.startsWith("%")) {
            path = "${launcher:sys.launcherDirectory}/" + new File(exeSettings.getExecutableDirectory(), path).getPath();
          }
          writer.println("<string>R" + PlistHelper.quoteCharacters(path.replace('\\', '/')) + "</string>");
        }
      } else if (rootedConfig instanceof SearchSequenceEntry.EnvVarEntry) {
        writer.println("<string>E" + PlistHelper.quoteCharacters(((SearchSequenceEntry.EnvVarEntry)rootedConfig).getVariableName(true)) + "</string>");
      }
    }
    writer.println("</array>");

    // Hook between the search sequence and ClassPath, still inside the JavaVM dict; the base
    // version writes nothing.
    writeAdditionalKeys(writer);

    writer.println("<key>ClassPath</key>");
    writer.print("<string>");
    writer.print(PlistHelper.quoteCharacters(buildClassPath(jreSettings.getClassPath(), false)));
    writer.println("</string>");

    // ModulePath is written only for modular launchers, and that is also when buildClassPath
    // places the runtime jar there instead of on the class path.
    if (jreSettings.isModular()) {
      writer.println("<key>ModulePath</key>");
      writer.print("<string>");
      writer.print(PlistHelper.quoteCharacters(buildClassPath(jreSettings.getModulePath(), true)));
      writer.println("</string>");
    }

    if (exeSettings.isChangeWorkingDirectory()) {
      writer.println("<key>WorkingDirectory</key>");
      writer.println("<string>" + PlistHelper.quoteCharacters(normalizePath(exeSettings.getWorkingDirectory(true))) + "</string>");
    }

    // The first tag closes the JavaVM dict and the second closes the top-level dict.
    writer.println("</dict>");
    writer.println("</dict>");
    writer.println("</plist>");

    writer.close();
  }

  protected void writeAdditionalKeys(PrintWriter writer) {
  }

  /**
   * Writes the executable directory with forward slashes and the single-bundle flag as a plist
   * boolean; overrides that add keys can call this first to keep both.
   */
  protected void writeBundleKeys(PrintWriter writer, String customInfoPlist, String vmParameters) throws BuildException {
    writer.println("<key>i4j.baseDir</key>");
    writer.println("<string>" + PlistHelper.quoteCharacters(config.getSettings().getExecutableSettings().getExecutableDirectory(true).replace('\\', '/')) + "</string>");

    writer.println("<key>i4j.inSingleBundle</key>");
    writer.println(PlistHelper.getBooleanValue(compiler.isSingleBundle()));
  }

  /**
   * Splits the line with StringUtils.splitArguments and writes each token XML-escaped, but returns
   * the tokens unescaped so callers compare against the raw values.
   */
  private List<String> writeVmOptions(PrintWriter writer, String vmOptions) {
    final List<String> vmOptionsList = StringUtils.splitArguments(vmOptions);
    for (String vmOption : vmOptionsList) {
      writer.println("<string>" + PlistHelper.quoteCharacters(vmOption) + "</string>");
    }
    return vmOptionsList;
  }

  /**
   * Joins the native library directories with ":", escaping each entry as it is appended; for
   * example, "lib" and "/opt/x" give "${launcher:sys.appRootDir}/lib:/opt/x".
   */
  private String buildLibraryPath(JreSettings jreSettings) {
    StringBuilder result = new StringBuilder();

    for (String p : jreSettings.getNativeLibraryDirectories()) {
      if (!result.isEmpty()) {
        result.append(":");
      }

      p = p.replace('\\', '/');
      if (p.startsWith("/")) {
        // absolute path
        result.append(PlistHelper.quoteCharacters(p));
      } else {
        result.append(PlistHelper.quoteCharacters(APP_ROOT_DIR_PREFIX + p));
      }
    }

    return result.isEmpty() ? null : result.toString();
  }

  private String buildClassPath(ArchiveSettings archiveConfig, boolean forModulePath) {
    StringBuilder vmParameters = new StringBuilder();

    final boolean isModularJre = config.getSettings().getJreSettings().isModular();

    // the runtime jar goes on the module path for modular launchers and on the class path otherwise
    if (isModularJre && forModulePath || !isModularJre && !forModulePath) {
      vmParameters.append(getInstall4jDirPath()).append("i4jruntime.jar");
    }

    BundleEntry exePath = compiler.getBuildContext().getExecutableEntry();

    for (XmlProperties rootedConfig : archiveConfig.getEntries(true)) {
      if (rootedConfig instanceof ArchiveConfig) {
        String archivePath = normalizePath(((ArchiveConfig) rootedConfig).getPath(true));
        StringTokenizer st = new StringTokenizer(archivePath, ":");
        while (st.hasMoreTokens()) {
          String t = st.nextToken();
          appendSeparator(vmParameters).append(t.startsWith("/") ? "" : APP_ROOT_DIR_PREFIX).append(t);
        }
      } else if (rootedConfig instanceof DirectoryConfig || forModulePath && rootedConfig instanceof DirectoryScanConfig) {
        String path = normalizePath(((ClassPathItem) rootedConfig).getPath(true));
        if (!path.endsWith("/")) {
          path = path + "/";
        }
        appendSeparator(vmParameters).append(path.startsWith("/") ? "" : APP_ROOT_DIR_PREFIX).append(path);
      } else if (rootedConfig instanceof DirectoryScanConfig) {
        String path = normalizePath(((DirectoryScanConfig) rootedConfig).getPath(true));
        if (!path.endsWith("/")) {
          path = path + "/";
        }
        appendSeparator(vmParameters).append(path.startsWith("/") ? "" : APP_ROOT_DIR_PREFIX).append(path).append("*");
      } else if (rootedConfig instanceof EnvVarConfig) {
        appendSeparator(vmParameters).append("$").append(((EnvVarConfig) rootedConfig).getVariableName(true));
      }
    }

    return vmParameters.toString();
  }

  /**
   * Only non-empty builders get a separator, so a path without the runtime jar does not start with
   * ":".
   */
  private static StringBuilder appendSeparator(StringBuilder result) {
    if (!result.isEmpty()) {
      result.append(":");
    }
    return result;
  }

  /**
   * Ends with "/" so callers can append a file name directly, as buildClassPath does with
   * i4jruntime.jar.
   */
  protected String getInstall4jDirPath() {
    return APP_ROOT_DIR_PREFIX + ".install4j/";
  }

  /**
   * Chooses the headless or GUI stub by resource name plus the architecture's binary suffix. It
   * throws FileNotFoundException when the resolved file is missing, and otherwise returns a fresh
   * temp copy that the caller may modify.
   */
  protected File createSignedStub(boolean headless) throws IOException {
    File stubFile = File.createTempFile("macho", "signed", getTempDir());

    final String suffix = compiler.getArchitecture().getBinarySuffix();
    String resourceName;
    if (headless) {
      resourceName = "mac_installer" + suffix;
    } else {
      resourceName = "JavaApplicationStub" + suffix;
    }

    File templateFile = MacBundleBuilder.resolveMacPath(resourceName);
    if (!templateFile.isFile()) {
      throw new FileNotFoundException("The launcher stub " + templateFile + " is missing from this installation.");
    }
    ExcludeMatcher.copy(templateFile, stubFile);
    return stubFile;
  }

  protected File getTempDir() {
    return compiler.getBuildContext().getTempDir();
  }

  /**
   * Converts Windows-style separators to Unix ones, so "lib\a.jar;lib\b.jar" becomes
   * "lib/a.jar:lib/b.jar", which callers then split on ":".
   */
  protected static String normalizePath(String path) {
    return path.replace('\\', '/').replace(';', ':');
  }
}
