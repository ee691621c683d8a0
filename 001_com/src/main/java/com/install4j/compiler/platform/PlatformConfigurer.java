/*
 * Maps the generic hooks of ConfigXmlWriter onto platform-named hooks that subclasses override.
 * Each override delegates to a protected method whose default does nothing, returns an empty
 * suffix or returns the name unchanged. Only the platform section is abstract, so every subclass
 * must supply it.
 */
package com.install4j.compiler.platform;

import com.melmedor.core.NameCheckException;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.params.ConfigXmlWriter;
import com.install4j.config.associations.LauncherConfig;

import org.jdom2.Element;

/**
 * The config file writer of a media file for one platform: the platform section, the suffix of
 * launcher files (".exe", ".app") and what the launchers of the platform add to the config.
 */
public abstract class PlatformConfigurer extends ConfigXmlWriter {

    protected PlatformConfigurer(MediaSetCompiler compiler) {
        super(compiler);
    }

    /**
     * Called from writeCustomSection to add the platform's own section to the config.
     */
    protected abstract void addPlatformSpecificElement(Element rootElement) throws NameCheckException;

    @Override
    protected void writeCustomSection(Element parent) throws BuildException {
        addPlatformSpecificElement(parent);
    }

    protected String getPlatformSuffix(LauncherConfig launcherConfig) {
        // No suffix by default, so launcher names stay as configured.
        return "";
    }

    @Override
    protected String getLauncherSuffix(LauncherConfig launcherConfig) {
        return getPlatformSuffix(launcherConfig);
    }

    protected String appendPlatformSuffix(String filename) {
        // Identity by default, so getLauncherFilePath leaves paths unchanged unless a subclass
        // adds a suffix.
        return filename;
    }

    @Override
    protected String getLauncherFilePath(String launcherFile) {
        return appendPlatformSuffix(launcherFile);
    }

    protected String appendExeExtension(String filename) {
        return filename;
    }

    protected boolean isMacBundle() {
        return false;
    }

    @Override
    protected boolean isDefaultTarget() {
        // A platform is the default target exactly when it builds macOS bundles.
        return isMacBundle();
    }

    /**
     * Empty by default; subclasses add launcher config elements here.
     */
    protected void addConfigElements(Element rootElement, LauncherConfig launcherConfig) throws NameCheckException {
    }

    @Override
    protected void writeLauncherSetup(Element launcherElement, LauncherConfig launcherConfig) throws BuildException {
        addConfigElements(launcherElement, launcherConfig);
    }

    /**
     * Empty by default; subclasses add desktop start entries here.
     */
    protected void addDesktopStartEntries(Element rootElement, LauncherConfig launcherConfig) {
    }

    @Override
    protected void writeLauncherExtras(Element launcherElement, LauncherConfig launcherConfig) {
        addDesktopStartEntries(launcherElement, launcherConfig);
    }
}
