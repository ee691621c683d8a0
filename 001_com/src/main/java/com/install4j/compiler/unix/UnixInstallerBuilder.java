package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.melmedor.PathUtil;
import com.melmedor.core.NameCheckException;
import com.install4j.MediaOptions;
import com.install4j.compiler.AbstractMediaCompiler;
import com.install4j.compiler.BuildMode;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.build.Installables;
import com.install4j.compiler.build.LauncherPaths;
import com.install4j.compiler.build.VmOptionsFileWriter;
import com.install4j.compiler.platform.PlatformConfigurer;
import com.install4j.compiler.shell.ShellLauncherWriter;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.TarReader;
import com.install4j.compiler.macos.MacResourceLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Base for Unix media builders. It generates launcher scripts with their vmoptions files and
 * copies resources and static resources into the media.
 */
public abstract class UnixInstallerBuilder extends AbstractMediaCompiler {
  private static final String PLATFORM = "unix";

  protected UnixInstallerBuilder(MediaInstallerConfig unixConfig, CompilerContext compilerContext) {
    // '/' is the path separator used inside the media.
    super(unixConfig, compilerContext, '/');
  }

  @Override
  protected void buildLauncher(LauncherConfig launcher, ProgressCalculator progressCalculator, List<String> additionalZipEntries, Map<String, String> interestingLinesInOutput) throws NameCheckException, InterruptedException {
    try {
      getLogger().info("Generating launcher script file");
      // Relative path of the launcher within the installation, used as the target in the file
      // tree.
      String launcherScriptContent = LauncherPaths.getRelativePath(launcher, this);
      File launcherFile = new ShellLauncherWriter(launcher, this).generate(getTempDir());
      // In a dry run the script is still generated in the temp directory but is not added to the
      // file tree.
      if (getCompilerContext().getBuildSettings().getBuildMode() != BuildMode.DRY_RUN) {
        String launcherFileName = getFileTree().addFile(launcherScriptContent, launcherFile, null, true).getRelativePath();
        // The vmoptions file sits next to the launcher under the launcher's name plus
        // ".vmoptions". It is listed as an extra zip entry only when write returns true.
        String vmOptionsFileName = launcherFileName + ".vmoptions";
        VmOptionsFileWriter vmOptionsScriptWriter = new VmOptionsFileWriter(this);
        if (vmOptionsScriptWriter.write(getFileTree(), launcher, vmOptionsFileName, false)) {
          additionalZipEntries.add(vmOptionsFileName);
        }
      } else {
        getLogger().verbose(PathUtil.highlight("Dry run only.")+" Executable is not copied to final destination.");
      }
    } catch (IOException ioe) {
      // Only the message of the IOException is kept.
      throw new NameCheckException("Error creating script: "+ioe.getMessage());
    }
  }

  protected void writeResource(LauncherConfig componentId) throws IOException, NameCheckException, InterruptedException {
    String fileName = LauncherPaths.getRelativePath(componentId, null);
    // The file mode is an octal string, so "755" becomes 493. A string that is not octal throws
    // NumberFormatException.
    getArchiveWriter().addEntry(new FileArchiveEntry(resolvePath(fileName), Integer.parseInt(componentId.getFileMode(), 8), getLauncherFile(componentId)));
  }

  /**
   * Empty hook called for additional launchers that have a generated file.
   */
  protected void prepareScriptFiles(LauncherConfig componentId) {
  }

  private void writeLauncherEntries() throws IOException, NameCheckException, InterruptedException {
    for (LauncherConfig componentId : getLaunchers()) {
      // Launchers without a generated file are skipped. Main launchers go into the archive
      // directly, while additional ones only go to prepareScriptFiles.
      if (getLauncherFile(componentId) != null) {
        writeResource(componentId);
      }
    }
    for (LauncherConfig componentId : getAdditionalLaunchers()) {
      if (getLauncherFile(componentId) != null) {
        prepareScriptFiles(componentId);
      }
    }
  }

  @Override
  protected TarReader.NameMapper createNameMapper(MediaOptions options) throws NameCheckException {
    // Wraps the default name mapper from the superclass.
    return MacResourceLoader.createNameMapper(super.createNameMapper(options), options);
  }

  @Override
  protected void writeBundledFiles() throws NameCheckException, IOException, InterruptedException {
    writeResources();
    // Launcher entries are skipped in a dry run, as in buildLauncher. Resources and static
    // resources are still copied.
    if (getCompilerContext().getBuildSettings().getBuildMode() != BuildMode.DRY_RUN) {
      writeLauncherEntries();
    }
    for (StaticResources.Entry part : StaticResources.list()) {
      copyResource(part.getSource(), part.getTarget());
    }
  }

  @Override
  public String getPlatformName() {
    return PLATFORM;
  }

  @Override
  protected PlatformConfigurer createPackager() throws NameCheckException {
    return new com.install4j.compiler.platform.UnixLauncherFileConfigurer(this);
  }

  @Override
  protected void setUpInstallables(List<LauncherConfig> installerResources) throws IOException, NameCheckException {
    installables = new Installables(this, installerResources);
  }

  @NotNull
  @Override
  public String getAppDirectory() {
    return getMediaConfig().getInstallerSettings().getDirectoryName(true);
  }

}
