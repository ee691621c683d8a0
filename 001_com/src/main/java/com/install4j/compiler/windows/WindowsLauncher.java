/*
 * Supplies the Windows-specific choices that ExecutableBuilder asks for while building a launcher.
 * Most answers come from boolean compiler properties, or from the checked entry such as its
 * installer or uninstaller role. It also creates the icon file, writing an ICO from the configured
 * images when no icon file is given. The static helpers let other code read the same properties
 * without an instance.
 */
package com.install4j.compiler.windows;

import com.melmedor.PathUtil;
import com.melmedor.ProgressListener;
import com.melmedor.launcher.ExecutableBuilder;
import com.melmedor.core.NameCheckException;
import com.melmedor.config.ExecutableConfig;
import com.melmedor.config.LauncherDefaults;
import com.melmedor.config.win.FileTree;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.build.FileTreeEntry;
import com.install4j.compiler.build.IconImages;
import com.install4j.compiler.windows.icon.IcoWriter;
import com.install4j.config.ConfigConstants;
import com.install4j.config.ProjectConfig;
import com.install4j.config.entry.ConfigEntryChecker;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class WindowsLauncher extends ExecutableBuilder {

  private final CompilerContext settings;
  private static final String iconFileName = "app.ico";
  private final FileTreeEntry compileContext;
  /**
   * The entry being built; it decides installer and uninstaller behavior and supplies the icon
   * images.
   */
  private ConfigEntryChecker config;

  public WindowsLauncher(ConfigEntryChecker ownExecutable, boolean is64BitJre, ProgressListener listener, CompilerContext settings, FileTreeEntry compileContext) {
    super(ownExecutable.getLauncherConfig(), is64BitJre, listener);
    this.config = ownExecutable;
    this.settings = settings;
    this.compileContext = compileContext;
  }

  @Override
  protected FileTree.Node getFileTree() {
    return compileContext;
  }

  @Override
  protected File createIconFile() throws IOException, NameCheckException {
    ExecutableConfig exeConfig = getLauncherConfig().getExecutableConfig();
    if (!exeConfig.isIconEnabled()) {
      return null;
    }
    if (!exeConfig.getIconFile(true).trim().isEmpty()) {
      return super.createIconFile();
    }

    listener.info("Creating application icon");
    List<File> iconFiles = IconImages.collectIconFiles(config.getIconImages(), config);
    File result = new File(outputDir, iconFileName);
    if (WindowsExeCompiler.checkIconImages(iconFiles, listener)) {
      listener.verbose("output file is " + PathUtil.quote(result.getPath()));
      IcoWriter.write(result, iconFiles);
      return result;
    }
    return null;
  }

  @Override
  protected boolean isDebugMode() {
    return this.settings.isDebugMode();
  }

  @Override
  protected boolean isInstaller() {
    return config.isInstaller();
  }

  @Override
  protected boolean isExplicitDpiAwareness() {
    return settings.getBooleanProperty("explicitDpiAwareness", false);
  }

  @Override
  protected LauncherDefaults getLauncherDefaults() {
    return ConfigConstants.getLauncherDefaults();
  }

  @Override
  protected String getVersion() {
    // The entry's owner must be a ProjectConfig, or the cast throws ClassCastException.
    return ((ProjectConfig)config.getOwner()).getGeneralSettings().getVersion(true);
  }

  @Override
  protected boolean isJdkOnly() {
    return settings.isJdkOnly();
  }

  @Override
  protected boolean isAllowBetaJre() {
    return settings.isAllowBetaJre();
  }

  @Override
  protected boolean isPreferAppDataEnabled() {
    return prefersAppData(settings);
  }

  @Override
  protected boolean isReducePathEnabled() {
    return isReducePath(this.settings);
  }

  @Override
  protected boolean isAddOpens() {
    return this.settings.isAddOpens(this.config);
  }

  @Override
  protected boolean isDontTestDirectoryLocations() {
    return this.settings.getBooleanProperty("winDontTestDirectoryLocations", false);
  }

  @Override
  protected boolean isRestrictDlls() {
    return this.settings.getBooleanProperty("winRestrictDlls", false);
  }

  @Override
  protected boolean isRemoveGuardCf() {
    // Applies only to entries that are neither installer nor uninstaller, and only when the
    // removeGuardCf property is true.
    return !this.config.isInstaller() && !this.config.isUninstaller() && this.settings.getBooleanProperty("removeGuardCf", false);
  }

  /**
   * Defaults to false when winReducePath is unset.
   */
  public static boolean isReducePath(CompilerContext settings) {
    return settings.getBooleanProperty("winReducePath", false);
  }

  /**
   * Unlike the other properties here, winPreferAppData defaults to true, so it must be set to
   * false explicitly to turn it off.
   */
  public static boolean prefersAppData(CompilerContext settings) {
    return settings.getBooleanProperty("winPreferAppData", true);
  }
}
