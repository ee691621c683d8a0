/*
 * Compiles macOS folder media by reusing the DMG compiler flow. Each launcher is turned into an
 * installer bundle through MacBundleBuilder.createInstallerBundle and registered as a created
 * file. The notarization key is looked up per bundle and is null when notarization is off. Bundled
 * JREs are searched under the hidden jre.bundle Home directory.
 */
package com.install4j.compiler.macos;

import com.welneria.internal.util.ProgressRange;
import com.melmedor.launcher.BuildException;
import com.install4j.codesign.apple.KeyHolder;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.compiler.platform.MacOsExecutableConfigurer;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.service.MacOsFolderInstallerFile;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jooq.lambda.fi.util.function.CheckedConsumer;

public class MacosFolderCompiler extends MacosDmgCompiler {
    public MacosFolderCompiler(MacOsFolderInstallerFile macOsFolderInstallerFile, CompilerContext compiler) {
        super(macOsFolderInstallerFile, compiler);
    }

    @Override
    protected ConfigXmlWriter createInstallerBuilder() throws BuildException {
        // Installer configuration is written by MacOsExecutableConfigurer, built with this
        // compiler.
        return new MacOsExecutableConfigurer(this);
    }

    @Override
    protected void compileLauncher(LauncherConfig config, ProgressRange progress, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        // A single launcher becomes an installer bundle, signed and notarized with the current key
        // or none.
        addCreatedFile(MacBundleBuilder.createInstallerBundle(config, this, getNotarizationKey(), vmOptionsFileNames, externalLauncherPaths));
    }

    @Override
    protected void compileLaunchers(ProgressRange progress, List<String> vmOptionsFileNames, Map<String, String> externalLauncherPaths) throws BuildException, InterruptedException, IOException {
        // The base class runs first. Then every launcher gets its own installer bundle, bracketed
        // by startLauncher and finishLauncher.
        super.compileLaunchers(progress, vmOptionsFileNames, externalLauncherPaths);
        forEachLauncher((CheckedConsumer<LauncherConfig>) launcherConfig -> {
            startLauncher(launcherConfig);
            addCreatedFile(MacBundleBuilder.createInstallerBundle(launcherConfig, this, getNotarizationKey(), vmOptionsFileNames, externalLauncherPaths));
            finishLauncher(launcherConfig);
        });
    }

    @Override
    protected List<String> getRequiredJreNames() {
        // The JRE may sit directly in Contents/Home or in its jre subdirectory, so both paths are
        // returned.
        final String dir = ".install4j/jre.bundle/Contents/Home";
        return Arrays.asList(dir, dir + "/jre");
    }

    private KeyHolder getNotarizationKey() throws BuildException {
        // Returns null when notarization is disabled, and createInstallerBundle then receives no
        // key.
        return MacBundleBuilder.isNotarizationEnabled(getMediaCompiler()) ? getMediaCompiler().getNotarizer(getMediaFile(), getLogger()) : null;
    }
}
