/*
 * Builds a macOS folder archive on top of the bundle compiler base by filling in its hooks. Each
 * launcher is turned into an installer bundle by MacBundleBuilder, signed with the key holder from
 * the media compiler, and registered as a created file. MacOsExecutableConfigurer writes the
 * config. The JRE is looked up under .install4j/jre.bundle.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.MacOsExecutableConfigurer;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.service.MacOsFolderArchiveFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Archive of a macOS folder: every launcher is packaged as its own app bundle next to the
 * installed files, without an installer. The bundled JRE is expected under .install4j/jre.bundle.
 */
public class MacosFolderArchiveCompiler extends MacosBundleCompiler {

    public MacosFolderArchiveCompiler(MacOsFolderArchiveFile folderArchiveFile, CompilerContext mediaCompiler) {
        super(folderArchiveFile, mediaCompiler);
    }

    public MacOsFolderArchiveFile getFolderArchiveFile() {
        return (MacOsFolderArchiveFile) getMacOsArchive();
    }

    @Override
    protected void compileLauncher(LauncherConfig launcherConfig, ProgressRange progress,
                                   List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        // The key holder is requested again for each launcher and handed straight to bundle
        // creation.
        KeyHolder keyHolder = getMediaCompiler().getNotarizer(getFolderArchiveFile(), getLogger());
        addCreatedFile(MacBundleBuilder.createInstallerBundle(launcherConfig, this, keyHolder, vmOptionsFileNames, externalLauncherPaths));
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        return new MacOsExecutableConfigurer(this);
    }

    @Override
    protected List<String> getRequiredJreNames() {
        String jreDir = ".install4j/jre.bundle/Contents/Home";
        // Two accepted JRE locations: the Home directory itself and a nested jre folder inside it.
        return Arrays.asList(jreDir, jreDir + "/jre");
    }

    @Override
    public String getOutputId() {
        // An application id "abc" becomes "com.install4j.abc" before sanitizing.
        return MacInstallerBase.sanitizeBundleName("com.install4j." + getProjectConfig().getApplicationSettings().getApplicationId(true));
    }

    @Override
    protected String getJrePath() {
        // The base path and ".install4j/" are joined without adding a separator.
        return getBasePath() + ".install4j/" + JRE_BUNDLE_PREFIX;
    }
}
