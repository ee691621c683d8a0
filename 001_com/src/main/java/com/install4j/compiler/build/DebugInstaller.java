/*
 * Builds a runnable debug copy of an installer in a directory. The file tree and resource files
 * are written there, and install and uninstall launchers, batch files for Windows targets and
 * shell scripts otherwise, are generated from templates with VM parameters and arguments filled
 * in. Runtime libraries for the target platform are copied beside them. The directory comes from a
 * system property, or in debug mode from a fresh folder under the temporary directory; with
 * neither, nothing is written.
 */
package com.install4j.compiler.build;

import com.welneria.internal.io.StreamUtil;
import com.melmedor.PathUtil;
import com.melmedor.ProgressListener;
import com.install4j.Install4JApplication;
import com.install4j.api.Util;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.CompilerFile;
import com.install4j.compiler.CompilerTask;
import com.install4j.compiler.installer.LauncherBuilder;
import com.install4j.config.ProjectConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.runtime.beans.applications.Application;
import com.install4j.runtime.installer.platform.unix.Execution;
import com.install4j.runtime.installer.platform.win32.Common;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DebugInstaller {
  public static final String COPY_PROPERTY = "install4j.copy";
  private static final String DEBUG_INSTALLER_NAME = "debug_installer";
  private static final String DEBUG_UNINSTALLER_NAME = "debug_uninstaller";

  private static final Pattern VM_PARAMETERS_PATTERN = Pattern.compile("@VM_PARAMETERS@");
  private static final Pattern ARGUMENTS_PATTERN = Pattern.compile("@ARGUMENTS@");

  /**
   * The one entry name checked here gets mode 755. All others get null, which sets no explicit
   * mode.
   */
  public static final Function<FileTreeEntry, String> PERMISSIONS_FUNCTION = new Function<FileTreeEntry, String>() {
    @Override
    public String apply(FileTreeEntry entry) {
      if (entry.getName().equals("install4j")) {
        return "755";
      }
      return null;
    }
  };

  public static void createDebugInstaller(File tmpDir, CompilerTask compiler, String appIdentifier, List<CompilerFile> resourceFiles, FileTreeEntry treeRoot, String cpPrefix) throws IOException {
    ProgressListener logger = compiler.getProgressListener();
    // The cptemp property takes precedence over COPY_PROPERTY. Debug mode picks a directory only
    // when both are unset.
    String targetDir = System.getProperty("install4j.cptemp");
    CompilerContext compilerContext = compiler.getCompilerContext();
    if (targetDir == null) {
      targetDir = System.getProperty(COPY_PROPERTY);
    }
    if (targetDir == null && compilerContext.getOptions().isDebug()) {
      // Drops the last dot and what follows it, so app.exe gives the folder debug_app.
      int pointIdx = appIdentifier.lastIndexOf('.');
      if (pointIdx > -1) {
        appIdentifier = appIdentifier.substring(0, pointIdx);
      }
      final File debugDir = new File(tmpDir, "debug_" + appIdentifier).getCanonicalFile();
      targetDir = debugDir.getAbsolutePath();
      String relTargetPath = targetDir;
      logger.verbose("Deleting files in existing debug directory " + PathUtil.formatPath(relTargetPath));
      // Files in the old debug folder and its user subfolder are deleted before anything is
      // copied.
      StreamUtil.deleteFiles(debugDir);
      StreamUtil.deleteFiles(new File(debugDir, "user"));
    }
    if (targetDir != null) {
      File targetDirFile = new File(targetDir);
      logger.info("");
      if (compiler.isPack200Enabled() && !compilerContext.getBooleanProperty("suppress.pack200NotForDebugInstallers", false)) {
        compiler.getLogger().warning("Pack 200 will not be applied to all files when building debug installers.", "pack200NotForDebugInstallers");
      }
      logger.info("Copying debug installer to " + PathUtil.formatPath(targetDirFile.getPath()));
      targetDirFile.mkdirs();
      // Writes the tree with PERMISSIONS_FUNCTION, so the named entry gets executable mode.
      TreeWriter.writeTree(treeRoot, targetDirFile, true, PERMISSIONS_FUNCTION);
      for (CompilerFile resourceFile : resourceFiles) {
        File file = resourceFile.getFile();
        StreamUtil.copyFile(file, new File(targetDirFile, file.getName()));
      }
      // Each template's markers are replaced by the element at the same index of the launcher
      // arguments, so this array and buildLauncherArgs must keep the same order.
      Pattern[] targets = new Pattern[]{VM_PARAMETERS_PATTERN, ARGUMENTS_PATTERN};
      boolean windows = isWindowsTarget(compiler);
      fixPermissions(createLauncher(DEBUG_INSTALLER_NAME + getScriptExtension(windows), targetDirFile, targets, buildLauncherArgs(cpPrefix, compilerContext.getProjectConfig(), BeanMode.INSTALL)), windows);
      fixPermissions(createLauncher(DEBUG_UNINSTALLER_NAME + getScriptExtension(windows), targetDirFile, targets, buildLauncherArgs(cpPrefix, compilerContext.getProjectConfig(), BeanMode.UNINSTALL)), windows);
      copyRuntimeLibraries(targetDirFile, compiler);
      logger.info(PathUtil.formatMessage("Please see the debug launchers in that directory for more information."));
      logger.info("");
    }
  }

  /**
   * Copies the runtime jar, in its modular or non-modular form per the compiler context, as
   * i4jruntime.jar, then the native libraries. Windows targets get the .32, .64 and .arm64
   * variants, macOS targets get two library files, and other targets get only the jar.
   */
  public static void copyRuntimeLibraries(File targetDirFile, CompilerTask compiler) throws IOException {
    StreamUtil.copyFile(Install4JApplication.getInstance().getRuntimeJar(compiler.getCompilerContext().isModularRuntime()), new File(targetDirFile, "i4jruntime.jar"));
    boolean windows = isWindowsTarget(compiler);
    boolean macos = isMacos(compiler);
    if (windows) {
      for (int bits = 0; bits < 1; bits++) {
        // The plain resource is stored under the .32 name.
        copyResource(Common.getWinLibraryFilename(bits), Common.getWinLibraryFilename(bits) + ".32", targetDirFile);
        copyResource(Common.getWinLibraryFilename(bits) + ".64", Common.getWinLibraryFilename(bits) + ".64", targetDirFile);
        copyResource(Common.getWinLibraryFilename(bits) + ".arm64", Common.getWinLibraryFilename(bits) + ".arm64", targetDirFile);
      }
    } else if (macos) {
      for (int bits = 0; bits < 2; bits++) {
        copyResource("macos/" + Common.getMacLibraryFilename(bits), Common.getMacLibraryFilename(bits), targetDirFile);
      }
    }
  }

  public static boolean isMacos(CompilerTask compiler) {
    return "macos".equals(compiler.getInstallerType());
  }

  public static boolean isWindowsTarget(CompilerTask compiler) {
    return LauncherBuilder.isWindowsPlatform(compiler.getPlatformSuffix());
  }

  /**
   * Returns the VM parameters and the arguments for the application of the given mode. The class
   * path prefix is joined to the VM parameters with one space, or none when it is empty; -cp x and
   * -Xmx1g give -cp x -Xmx1g.
   */
  private static String[] buildLauncherArgs(String cpPrefix, ProjectConfig config, BeanMode applicationType) {
    Application runtimeApplication = (Application) config.getInstallerGuiConfig().findApplicationByType(applicationType).getOrInstantiateBean();
    return new String[]{expandAndQuote(cpPrefix + (cpPrefix.isEmpty() ? "" : " ") + runtimeApplication.getVmParameters(), config), expandAndQuote(runtimeApplication.getArguments(), config)};
  }

  /**
   * Variables are resolved, then quoted so that dollar signs and backslashes in the values stay
   * literal when they replace the template markers.
   */
  private static String expandAndQuote(String input, ProjectConfig config) {
    return Matcher.quoteReplacement(config.getVariables().resolve(input));
  }

  /**
   * Host and target may differ. A Windows host prepares a Unix launcher as a Unix script, and a
   * Unix host prepares a Windows launcher as a Windows script. A Unix launcher built on a Unix
   * host is made executable with chmod, and a failure there is only printed.
   */
  private static void fixPermissions(File launcher, boolean windows) throws IOException {
    if (Util.isWindows()) {
      if (!windows) {
        StreamUtil.prepareUnixScript(launcher);
      }
    } else {
      if (windows) {
        StreamUtil.prepareWindowsScript(launcher);
      } else {
        try {
          Execution.executeAndWait(new String[]{"chmod", "u+x", launcher.getAbsolutePath()}, null);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  private static String getScriptExtension(boolean windows) {
    return windows ? ".bat" : ".sh";
  }

  private static void copyResource(String resName, String fileName, File targetDirFile) throws IOException {
    StreamUtil.copyFile(CompilerContext.getResourceFile(resName), new File(targetDirFile, fileName));
  }

  /**
   * Template and output share the launcher name, for example debug_installer.sh.
   */
  private static File createLauncher(String launcherName, File targetDirFile, Pattern[] targets, String[] replacements) throws IOException {
    File templateFile = CompilerContext.getResourceFile(launcherName);
    File launcher = new File(targetDirFile, launcherName);
    StreamUtil.copyWithReplacements(templateFile, launcher, targets, replacements);
    return launcher;
  }
}
