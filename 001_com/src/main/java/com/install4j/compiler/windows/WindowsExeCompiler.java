/*
 * Static helpers for the Windows build: mapping architectures to platform names and bitness,
 * listing native library files, building launchers, and running post-processing and code signing
 * on executables. compileLauncher drives the main path. It builds the launcher through
 * WindowsLauncher into a temporary file, passes it to signExecutable, and then adds it and its
 * .vmoptions file to the file tree. signExecutable runs the optional post-processor command before
 * signing, so the signature covers the post-processed bytes. External commands share one static
 * lock, so at most one runs at a time in this JVM.
 */
package com.install4j.compiler.windows;

import com.welneria.internal.process.ProcessOutputCollector;
import com.welneria.internal.util.I18n;
import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.StringUtil2;
import com.melmedor.PathUtil;
import com.melmedor.ProgressListener;
import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.core.NameCheckException;
import com.melmedor.config.Architecture;
import com.melmedor.config.ExecutableConfig;
import com.melmedor.config.ExecutableType;
import com.install4j.config.associations.LauncherConfig;
import com.melmedor.config.win.VersionInfo;
import com.install4j.BitnessUtil;
import com.install4j.Install4JApplication;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.build.LauncherLocator;
import com.install4j.compiler.build.Platform;
import com.install4j.compiler.build.SignedFiles;
import com.install4j.compiler.build.VmOptionsWriter;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.entry.ConfigEntryChecker;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.WindowsPlatformConfig;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.beans.applications.CustomApplication;
import com.install4j.runtime.installer.config.Bitness;
import com.install4j.runtime.installer.platform.win32.Common;
import com.install4j.signing.CodeSigner;
import com.install4j.certificates.DigestAlgorithm;
import com.install4j.signing.SigningException;
import com.install4j.signing.Timestamper;
import com.install4j.signing.impl.ExternalSigner;
import com.install4j.signing.impl.SigningProcess;
import com.install4j.stream.AbstractArchiveStream;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;

import org.jetbrains.annotations.Nullable;

public class WindowsExeCompiler {

  public static final String msiExtension = ".msi";

  /**
   * A null architecture, and any constant not listed (such as X86_64), yields windows-x64. The
   * result is always one of the three names accepted by isWindowsPlatformName.
   */
  public static String getPlatformName(Architecture windowsArchitecture) {
    return switch (windowsArchitecture) {
      case X86_32 -> "windows-x32";
      case ARM64 -> "windows-arm64";
      case null, default -> "windows-x64";
    };
  }
  
  /**
   * An exact, case-sensitive match; a null argument throws NullPointerException.
   */
  public static boolean isWindowsPlatformName(String platformName) {
    return platformName.equals("windows-x64") ||
        platformName.equals("windows-x32") || 
        platformName.equals("windows-arm64");
  }

  /**
   * The loop only runs for index 0, so the result holds one library file and then the i4jdel.exe
   * entry. Each entry pairs an architecture-specific file in the var directory with the plain name
   * it gets in the output.
   */
  public static List<OutputFile> getLibraryFiles(Architecture windowsArchitecture) {
    File varDir = Install4JApplication.getInstance().getVarDir();
    List<OutputFile> result = new ArrayList<>();
    for (int i=0; i<1; i++) {
      final String fileName = Common.getWinLibraryFilename(i);
      result.add(new OutputFile(new File(varDir, fileName + windowsArchitecture.getLibrarySuffix()), fileName));
    }
    String i4jdel = "i4jdel.exe" + windowsArchitecture.getExecutableSuffix();
    result.add(new OutputFile(new File(varDir, i4jdel), "i4jdel.exe"));
    return result;
  }

  /**
   * The config must be a WindowsPlatformConfig, or the cast throws ClassCastException. Its
   * architecture is copied into the executable config before the builder reads it.
   */
  public static void compileLauncher(ConfigEntryChecker entryChecker, ProgressCalculator progressCalculator, CompilerTask context, MediaInstallerConfig config, List<String> files) throws NameCheckException, InterruptedException, IOException {
    LauncherConfig launcherSettings = entryChecker.getLauncherConfig();
    ExecutableConfig exeConfig = launcherSettings.getExecutableConfig();
    exeConfig.setArchitecture(((WindowsPlatformConfig) config).getArchitecture());

    // The .exe suffix is used only when a post-processor command or an external signer will
    // receive this file; otherwise the temporary file ends in .bin.
    File launcherFile = File.createTempFile("launcher", isExecutableLauncher(context) ? ".exe" : ".bin", context.getTempDir());
    ExecutableBuilder builder = createLauncherBuilder(entryChecker, progressCalculator, context.getProgressListener(), context, context.getFileTree());
    // The second directory is named after the entry id, so launchers for different entries get
    // separate directories in the temp dir.
    builder.build(launcherFile, new File(context.getTempDir(), "launcher" + entryChecker.getId()));
    // Signing happens before the file is added to the tree, so the tree entry points at the final,
    // signed bytes.
    signExecutable(launcherFile, context);
    FileTreeEntry tree = LauncherLocator.getLauncherEntry(entryChecker, context, context.getFileTree());

    tree.addPath(exeConfig.getExecutableName(true) + ".exe", launcherFile, null, true);
    String vmOptionsName = exeConfig.getExecutableName(true) + ".vmoptions";
    // The .vmoptions path is reported to the caller only when the writer returns true.
    if (new VmOptionsWriter(context).write(tree, entryChecker, vmOptionsName, true)) {
      files.add(tree.getChild(vmOptionsName).getPath());
    }
  }

  private static ExecutableBuilder createLauncherBuilder(ConfigEntryChecker toCheck, ProgressCalculator progressCalculator, ProgressListener rawListener, CompilerTask context, FileTreeEntry compileContext) {
    ProgressListener listener = rawListener;
    // Without a calculator, the raw listener is passed through unfiltered.
    if (progressCalculator != null) {
      listener = new FilteredProgressListener(rawListener, progressCalculator, true);
    }
    CompilerContext settings = context.getCompilerContext();
	  return new WindowsLauncher(toCheck, BitnessUtil.is64Bit(context.getJreBitness()), listener, settings, compileContext);
  }

  /**
   * Starts with a space so it can be appended directly to an existing option string.
   */
  public static final String addOpensOption = " --add-opens java.desktop/sun.awt.windows=ALL-UNNAMED";

  private static boolean hasPostProcessor(CompilerTask context) {
    final MediaInstallerConfig config = context.getPlatformConfig();
    // The command counts only when the post-processor is enabled and the command is non-blank
    // after trimming.
    return config.isPostProcessorEnabled() && !config.getPostProcessorCommand(true).trim().isEmpty();
  }

  private static boolean isExecutableLauncher(CompilerTask context) throws NameCheckException {
    return hasPostProcessor(context) || context.getCompilerContext().getCodeSigner(Platform.WINDOWS, context.getProgressListener()) instanceof ExternalSigner;
  }

  /**
   * Placeholders replaced inside every argument of a post-processor or sign command.
   */
  private static final String executablePlaceholder = "$EXECUTABLE";
  private static final String outputPlaceholder = "$OUTFILE";

  private static void runPostProcessor(File executable, CompilerTask context) throws NameCheckException, IOException {
    if (!hasPostProcessor(context)) {
      return;
    }
    final MediaInstallerConfig config = context.getPlatformConfig();

    final String name = "post-processor";
    context.getProgressListener().info("Running " + name);
    runLocked(executable, context, config.getPostProcessorCommand(true).trim(), name, config.isPostProcessorFailBuild());

  }

  /**
   * Static, so it is shared by all callers in the JVM. Both the post-processor and the sign
   * command run under it one at a time.
   */
  private static final ReentrantLock postProcessLock = new ReentrantLock();

  /**
   * Unlocking in finally releases the lock even when the command throws.
   */
  private static void runLocked(File executable, CompilerTask context, String command, String name, boolean failBuild) throws IOException, NameCheckException {
    postProcessLock.lock();
    try {
      executeCommand(executable, context, command, name, failBuild);
    } finally {
      postProcessLock.unlock();
    }
  }

  /**
   * Splits the command into arguments and substitutes the placeholders. It runs the process in the
   * project file's directory, or in the current directory when there is no project file. On
   * success, a $OUTFILE result replaces the executable. Example: 'tool $EXECUTABLE' on C:\t\a.exe
   * runs tool with C:\t\a.exe. Failures become warnings, and are thrown as NameCheckException only
   * when failBuild is set.
   */
  private static void executeCommand(File executable, CompilerTask context, String command, String name, boolean failBuild) throws IOException, NameCheckException {
    File projectFile = context.getCompilerContext().getProjectConfig().getProjectFile();
    File baseDir = null;
    if (projectFile != null) {
      baseDir = projectFile.getParentFile();
    }
    ProgressListener listener = context.getProgressListener();
    List<String> commandLine = new ArrayList<>();
    StringUtil2.splitCommandLine(commandLine, command);
    String substituted = executable.getAbsolutePath();
    String substitutedOut = executable.getAbsolutePath();
    ListIterator<String> iterator = commandLine.listIterator();
    File tmpOut = null;
    while (iterator.hasNext()) {
      String value = iterator.next();
      // a command that writes to $OUTFILE gets a temporary file that replaces the executable on success
      if (value.contains(outputPlaceholder)) {
        // The temporary output sits beside the executable, so the later renameTo stays in one
        // directory. It keeps the .msi or .exe extension of the input.
        tmpOut = File.createTempFile("signed", substituted.endsWith(msiExtension) ? msiExtension : ".exe", executable.getParentFile());
        substitutedOut = tmpOut.getAbsolutePath();
      }
      // The backslash escapes the regex meaning of $. quoteReplacement keeps the backslashes of
      // Windows paths literal in the replacement.
      iterator.set(
          value.replaceAll("\\" + executablePlaceholder, Matcher.quoteReplacement(substituted))
          .replaceAll("\\" + outputPlaceholder, Matcher.quoteReplacement(substitutedOut)));
    }
    
    final String i18nName = I18n.translate(name);
    listener.verbose(i18nName + " command is " + PathUtil.quote(StringUtil2.joinCommandLine(commandLine.toArray(new String[0]))));

    // Set by a non-zero exit code, an interrupt, or a failure to start the process.
    boolean error = false;

    try {
      Process process = new ProcessBuilder(commandLine).directory(baseDir).start();
      final StringBuffer stringBuffer = new StringBuffer();
      ProcessOutputCollector.collect(process, stringBuffer, false);
      try {
        int res = process.waitFor();
        if (res != 0) {
          listener.warning(i18nName + " returned " + res, "postProcessorExitCode");
          error = true;
        }
      } catch (InterruptedException ex) {
        listener.verbose(i18nName + " was interrupted");
        error = true;
        process.destroy();
        // Restores the interrupt status that waitFor cleared, so callers further up can still see
        // the interrupt.
        Thread.currentThread().interrupt();
        ex.printStackTrace();
      }

      if (!stringBuffer.isEmpty()) {
        // The captured output is shown at info level only when it will fail the build; otherwise
        // it appears only in verbose output.
        if (failBuild && error) {
          listener.info(stringBuffer.toString());
        } else {
          listener.verbose(stringBuffer.toString());
        }
      }
    } catch (IOException ex) {
      listener.warning("Could not run " + name + ": " + ex.getMessage(), "postProcessorNotExecuted");
      error = true;
    }

    // On any error the executable is left untouched. On success, a failed delete or rename throws
    // IOException, and the two steps are not atomic.
    if (!error && tmpOut != null) {
      if (!executable.delete()) {
        throw new IOException("Could not delete " + executable);
      }
      if (!tmpOut.renameTo(executable)) {
        throw new IOException("Could not rename " + tmpOut + " to " + executable);
      }
    }

    if (error && failBuild) {
      throw new NameCheckException(i18nName + " failed");
    }

  }

  /**
   * With no signer configured, only the post-processor runs. An ExternalSigner hands the file to
   * the configured sign command. Any other signer signs in-process with the chosen digest and
   * timestamper, and its SigningException is rethrown as NameCheckException.
   */
  public static void signExecutable(File executable, CompilerTask context) throws NameCheckException, IOException {
    runPostProcessor(executable, context);

    CompilerContext settings = context.getCompilerContext();
    CodeSigner signer = settings.getCodeSigner(Platform.WINDOWS, context.getProgressListener());
    if (signer != null) {
      context.getProgressListener().info("Signing executable");
      if (signer instanceof ExternalSigner) {
        signWithCodeSigner(executable, context);
        return;
      }
      try {
        DigestAlgorithm digest = getWinDigest(settings);
        signer.setDigestAlgorithm(digest);
        SigningProcess codeSigner = new SigningProcess(signer, digest, isCommercialSigning(settings), createTimestamper(settings), context.getProgressListener(), isAllowAllCertificates(settings));
        codeSigner.sign(executable);
      } catch (SigningException ex) {
        throw new NameCheckException(ex);
      }

    }

  }

  /**
   * Passes failBuild as true, so any failure of the sign command stops the build.
   */
  public static void signWithCodeSigner(File executable, CompilerTask context) throws IOException, NameCheckException {
    final ProjectConfig config = context.getCompilerContext().getProjectConfig();

    final String name = "code signing";
    runLocked(executable, context, config.getGeneralSettings().getWindowsSettings().getSignCommand(true).trim(), name, true);

  }

  /**
   * Resolved from winDigest, then install4j.winDigest, then the SHA2 id. For example, with neither
   * property set, the SHA2 algorithm is used.
   */
  static DigestAlgorithm getWinDigest(CompilerContext settings) {
    return DigestAlgorithm.fromId(settings.getStringProperty("winDigest", settings.getStringProperty("install4j.winDigest", DigestAlgorithm.SHA2.getId())));
  }

  static boolean isCommercialSigning(CompilerContext settings) {
    return settings.getBooleanProperty("commercialSigning", false);
  }

  static Timestamper createTimestamper(CompilerContext settings) {
    // Chooses protocol 1 in GUI mode and 3 otherwise.
    int protocol = Install4JApplication.getInstance().isGuiMode() ? 1 : 3;
    // The timestampUrl property overrides the default, which is a semicolon-separated list of
    // servers.
    String timestampUrl = settings.getStringProperty("timestampUrl", "http://timestamp.digicert.com;http://timestamp.globalsign.com/?signature=sha2");
    return new Timestamper(timestampUrl, settings, protocol);
  }

  /**
   * An empty list only produces a warning and false, so the caller falls back to the standard icon
   * instead of failing.
   */
  public static boolean checkIconImages(List<File> iconFiles, ProgressListener delegate) {
    if (iconFiles.isEmpty()) {
      delegate.warning("No icon images have been configured. Using standard icon.\nPlease add at least an image in the list of icons or use an ICO file.", "windowsNoIconImages");
      return false;
    }
    return true;
  }

  static void applyVersionInfo(ProjectConfig config, ExecutableConfig exeConfig, Application knownApplication) {
    VersionInfo vi = exeConfig.getVersionInfo();
    vi.setEnabled(true);
    vi.setCompanyName(config.getGeneralSettings().getPublisher(true));
    vi.setLegalCopyright(config.getGeneralSettings().getPublisher(true));
    vi.setFileDescription(config.getGeneralSettings().getFullName(true));
    vi.setInternalName(config.getGeneralSettings().getShortName(true));
    vi.setProductVersion(config.getGeneralSettings().getVersion(true));

    if (knownApplication.isCustomizeVersionInfo()) {
      String copyright = knownApplication.getVersionInfoCopyright().trim();
      if (!copyright.isEmpty()) {
        vi.setLegalCopyright(copyright);
      }
      String desc = knownApplication.getVersionInfoFileDescription().trim();
      if (!desc.isEmpty()) {
        vi.setFileDescription(desc);
      }
      String internalName = knownApplication.getVersionInfoInternalName().trim();
      if (!internalName.isEmpty()) {
        vi.setInternalName(internalName);
      }
      // File version and product name are set only from customized values; no default is applied
      // here.
      String fileVersion = knownApplication.getVersionInfoFileVersion().trim();
      if (!fileVersion.isEmpty()) {
        vi.setFileVersion(fileVersion);
      }
      String productName = knownApplication.getVersionInfoProductName().trim();
      if (!productName.isEmpty()) {
        vi.setProductName(productName);
      }
    }
  }

  static Bitness getBitness(@Nullable Architecture windowsArchitecture) {
    // A null architecture gives UNDEFINED; ARM64 counts as 64-bit, just like X86_64.
    return windowsArchitecture == null ? Bitness.UNDEFINED : switch (windowsArchitecture) {
      case X86_32 -> Bitness.BIT32;
      case X86_64, ARM64 -> Bitness.BIT64;
    };
  }

  public static void configureCustomApplication(CompilerContext context, ApplicationConfig applicationConfig, ConfigEntryChecker entryChecker) {
    CustomApplication customApplication = (CustomApplication)applicationConfig.getOrInstantiateBean();
    final LauncherConfig launcherSettings = entryChecker.getLauncherConfig();
    ExecutableConfig exeConfig = launcherSettings.getExecutableConfig();
    applyVersionInfo(context.getProjectConfig(), exeConfig, customApplication);
    // The customApplicationSingleInstance property, when set, takes precedence over the bean's own
    // single-instance flag.
    exeConfig.setSingleInstance(context.getBooleanProperty("customApplicationSingleInstance", customApplication.isSingleInstance()));
  }

  /**
   * Pairs a source file with the name it receives in the build output.
   */
  public static class OutputFile {

    private File file;
    private String name;

    public OutputFile(File file, String name) {
      this.file = file;
      this.name = name;
    }

    public File getFile() {
      return file;
    }

    public String getName() {
      return name;
    }
  }

  public static boolean isAllowAllCertificates(CompilerContext context) {
    return context.getBooleanProperty("allowAllCertificates", false);
  }

  public static ExecutableType getConsoleOrGuiType(Application knownApplication) {
    return knownApplication.isWindowsConsoleExecutable() ? ExecutableType.CONSOLE : ExecutableType.GUI;
  }

  /**
   * Returns null when no file patterns are configured for signing or when no signer exists. The
   * callback signs each regular archive entry that matches the patterns, working on the source
   * file that SignedFiles provides.
   */
  @Nullable
  public static AbstractArchiveStream.EntryProcessor createSignerCallback(CompilerTask context) throws NameCheckException {
    List executablesToSign = context.getProjectConfig().getGeneralSettings().getWindowsSettings().getFilesToSign(true);
    if (executablesToSign.isEmpty()) {
      return null;
    }
    AbstractArchiveStream.EntryProcessor processor = null;
    CompilerContext settings = context.getCompilerContext();
    ProgressListener buildContext = context.getProgressListener();

    CodeSigner signer = settings.getCodeSigner(Platform.WINDOWS, buildContext);
    if (signer != null) {
      processor = (fileArchiveContext, fileArchiveEntry) -> {
        String fileName = fileArchiveContext.getName();
        try {
          if (fileArchiveContext.getFile().isFile() && SignedFiles.isIncluded(executablesToSign, fileArchiveContext)) {
            File tempFile = SignedFiles.getSourceFile(context, fileArchiveContext);
            signExecutable(tempFile, context);
          }
        } catch (IOException | RuntimeException ex) {
          buildContext.info(PathUtil.highlight("Error signing " + fileName));
          throw ex;
        } catch (NameCheckException ex) {
          buildContext.info(PathUtil.highlight("Error signing " + fileName));
          throw new RuntimeException(ex);
        }
      };
    }
    return processor;
  }
}
