/*
 * Shared base for Unix media builders. It produces shell launcher scripts with their vmoptions
 * files and adds non-generated launchers, static resources and the JRE to the archive. It also
 * keeps the Installables built once launchers are ready. addLauncherFiles runs the archive side:
 * resources are copied first, launcher entries follow unless the build is a dry run, and static
 * resources come last.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.PathUtil;
import com.melmedor.launcher.BuildException;
import com.install4j.JreBundle;
import com.install4j.archive.IconFile;
import com.install4j.stream.TarReader;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.build.Installables;
import com.install4j.compiler.files.ConfigPathResolver;
import com.install4j.compiler.files.VmOptionsWriter;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.shell.ShellLauncherWriter;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.compiler.macos.MacBundleBuilder;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public abstract class UnixInstallerBuilder extends AbstractMediaCompiler {
  private static final String PLATFORM = "unix";

  private Installables installables;

  protected UnixInstallerBuilder(MediaInstallerConfig unixConfig, CompilerContext compilerContext) {
    super(unixConfig, compilerContext, '/');
  }

  @Override
  protected void compileLauncher(LauncherConfig launcher, ProgressRange progressCalculator, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException {
    try {
      getLogger().info("Generating launcher script file");
      // The resolved launcher path becomes the entry name. The script itself is generated into the
      // temp directory before the dry-run check, so it is produced even on a dry run.
      String launcherScriptContent = ConfigPathResolver.getLauncherPath(launcher, this);
      File launcherFile = new ShellLauncherWriter(launcher, this).generate(getTempDir());
      if (getCompilerContext().getOptions().getBuildMode() != BuildMode.DRY_RUN) {
        String launcherFileName = getRootEntry().addFile(launcherScriptContent, launcherFile, null, true).getRelativePath();
        // The vmoptions file sits next to the launcher, so bin/app gives bin/app.vmoptions. It is
        // listed only when write returns true.
        String vmOptionsFileName = launcherFileName + ".vmoptions";
        VmOptionsWriter vmOptionsScriptWriter = new VmOptionsWriter(this);
        if (vmOptionsScriptWriter.write(getRootEntry(), launcher, vmOptionsFileName, false)) {
          vmOptionsFileNames.add(vmOptionsFileName);
        }
      } else {
        getLogger().verbose(PathUtil.highlight("Dry run only.")+" Executable is not copied to final destination.");
      }
    } catch (IOException ioe) {
      // IO failures become a BuildException that carries only the message.
      throw new BuildException("Error creating script: "+ioe.getMessage());
    }
  }

  protected void writeResource(LauncherConfig launcherConfig) throws IOException, BuildException, InterruptedException {
    String fileName = ConfigPathResolver.resolvePath(launcherConfig, null);
    // The Unix mode string is parsed as octal, so "755" becomes 493; a string that is not octal
    // throws NumberFormatException.
    getArchiveWriter().addEntry(new FileArchiveEntry(resolvePath(fileName), Integer.parseInt(launcherConfig.getUnixMode(), 8), findLauncherFile(launcherConfig)));
  }

  /**
   * Empty hook that receives each generated launcher that has a file; subclasses can override it.
   */
  protected void prepareScriptFiles(LauncherConfig launcherConfig) {
  }

  private void writeLauncherEntries() throws IOException, BuildException, InterruptedException {
    for (LauncherConfig launcherConfig : getLauncherConfigs()) {
      // Launchers whose file cannot be found are skipped. Non-generated launchers are all written
      // before any generated one reaches prepareScriptFiles.
      if (!launcherConfig.isGenerated() && findLauncherFile(launcherConfig) != null) {
        writeResource(launcherConfig);
      }
    }
    for (LauncherConfig launcherConfig : getLauncherConfigs()) {
      if (launcherConfig.isGenerated() && findLauncherFile(launcherConfig) != null) {
        prepareScriptFiles(launcherConfig);
      }
    }
  }

  @Override
  protected TarReader.NameMapper createJreFileFilter(JreBundle jreBundle) throws BuildException {
    // Wraps the default JRE filter from the superclass.
    return MacBundleBuilder.withJreHomePrefix(super.createJreFileFilter(jreBundle), jreBundle);
  }

  @Override
  protected void addLauncherFiles() throws BuildException, IOException, InterruptedException {
    copyResources();
    if (getCompilerContext().getOptions().getBuildMode() != BuildMode.DRY_RUN) {
      writeLauncherEntries();
    }
    // Static resources are copied even on a dry run, unlike launcher entries.
    for (StaticResources.Entry part : StaticResources.list()) {
      copyResource(part.getSource(), part.getTarget());
    }
  }

  private void copyResource(File source, String target) throws IOException, InterruptedException {
    // Targets are placed under the install directory name. A file gets mode 0755 if its source is
    // executable, and 0644 otherwise.
    getArchiveWriter().add(new IconFile(resolvePath(INSTALL_DIR_NAME + target), source.canExecute() ? 0755 : 0644, source));
  }

  @Override
  public String getPlatformSuffix() {
    // The platform suffix and the installer type are both the string unix.
    return PLATFORM;
  }

  @Override
  public String getInstallerType() {
    return PLATFORM;
  }

  @Override
  protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
    return new com.install4j.compiler.platform.UnixLauncherFileConfigurer(this);
  }

  @Override
  protected void onLaunchersReady(List<LauncherConfig> installerResources) throws IOException, BuildException {
    // getInstallables returns null until this has run.
    installables = new Installables(this, installerResources);
  }

  protected Installables getInstallables() {
    return installables;
  }

  @NotNull
  public String getAppDirectory() {
    return getMediaConfig().getInstallDir(true);
  }

}
