/*
 * Builds a Debian package and the maintainer shell scripts that go with it. createArchiveWriter
 * opens each script's guard on the dpkg action argument and sets up a DebArchiveWriter from
 * project settings and compiler properties. getIncludedComponentIds wraps the post-removal
 * commands in their own remove-only block. finishScripts closes the open if blocks with fi and
 * exit 0, so it has to run after createArchiveWriter.
 */
package com.install4j.compiler.unix;

import com.welneria.internal.util.ProgressCalculator;
import com.welneria.internal.util.ProgressRange;
import com.install4j.archive.ByteEncoder;
import com.install4j.compiler.CompilerContext;
import com.install4j.config.ProjectSettings;
import com.install4j.config.installer.DebianArchiveFile;
import com.install4j.stream.deb.DebArchiveWriter;

import java.io.IOException;
import java.io.OutputStream;

public class DebInstallerBuilder extends UnixScriptBuilder {
  private static final String REMOVE_CHECK_HEADER = "if [ \"$1\" = \"remove\" ]; then\n";

  public DebInstallerBuilder(DebianArchiveFile unixConfig, CompilerContext compilerContext) {
    super(unixConfig, compilerContext);
  }

  @Override
  protected void appendPrologue(StringBuffer sb, boolean writeChDir) {
    sb.append("#!/bin/sh\n");
    // The install directory is stored without its trailing slash in I4J_INSTALL_LOCATION, which
    // the rest of each script can refer to.
    sb.append("I4J_INSTALL_LOCATION=\"" + stripTrailingSlash(getUnixConfig().getInstallDir(true)) + "\"\n");
    if (writeChDir) sb.append("cd \"$I4J_INSTALL_LOCATION\"\n");
  }

  @Override
  protected ByteEncoder createArchiveWriter(OutputStream out, ProgressRange progressRange) throws IOException {
    String updateCommands;
    // When debUninstallUpgrade is true (the default), the guard passed to appendToScripts matches
    // upgrade as well as remove. When it is false, the guard matches remove only.
    if (writeExternalResources()) {
      updateCommands = "if [ \"$1\" = \"upgrade\" ] || [ \"$1\" = \"remove\" ]; then\n";
    } else {
      updateCommands = REMOVE_CHECK_HEADER;
    }
    appendToScripts(updateCommands);
    // The install script runs its body only for the configure step. The matching fi is added in
    // finishScripts, after installCommands.
    installScript.append("if [ \"$1\" = \"configure\" ]; then\n");
    ProjectSettings inst = getProjectConfig().getApplicationSettings();
    DebianArchiveFile debconfig = (DebianArchiveFile) getUnixConfig();
    // Without an explicit architecture, the package is marked "all".
    String arch = "all";
    if (debconfig.isArchitectureSet()) {
      arch = debconfig.getArchitecture(true);
    }
    // The useConfigFiles property overrides the project setting that treats never-overwritten
    // files as config files. The revision defaults to an empty string and the section to null.
    boolean useConfigFiles = getCompilerContext().getBooleanProperty("useConfigFiles", getUnixConfig().isOverwriteNeverAsConfigFiles());
    String debRevision = getCompilerContext().getStringProperty("debRevision", "");
    DebArchiveWriter writer = new DebArchiveWriter(out, new ProgressCalculator(0, 1, progressRange), getCompilerContext(), getProgressListener(), debconfig.getPackageName(), inst.getShortName(true), inst.getVersion(true), debRevision, inst.getPublisher(true), debconfig.getMaintainerEmail(true), getCompilerContext().getStringProperty("debSection", null), debconfig.getDependencies(true), arch, getInstallables(), useConfigFiles);
    writer.setDescription(debconfig.getDescription(true));
    writer.setAdditionalControlEntries(getCompilerContext().getStringProperty("debAdditionalControlFileEntries", ""));
    return writer;
  }

  @Override
  protected void getIncludedComponentIds() {
    // The commands added by the superclass call sit inside this remove-only block, which is closed
    // right after that call.
    postUninstallScript.append("if [ \"$1\" = \"remove\" ]; then\n");
    super.getIncludedComponentIds();
    postUninstallScript.append("fi\n");
  }

  @Override
  protected boolean writeExternalResources() {
    return getCompilerContext().getBooleanProperty("debUninstallUpgrade", true);
  }

  @Override
  protected boolean validateMediaFileName() {
    return true;
  }

  @Override
  protected void finishScripts() {
    // installCommands go inside the configure block opened in createArchiveWriter. Each of the
    // three scripts then closes its guard and exits with 0.
    installScript.append(installCommands);
    installScript.append("fi\n");
    installScript.append("exit 0\n");
    uninstallScript.append("fi\n");
    uninstallScript.append("exit 0\n");
    postUninstallScript.append("fi\n");
    postUninstallScript.append("exit 0\n");
  }

  @Override
  protected String getBaseName() {
    return getMediaFileName()+".deb";
  }
}
