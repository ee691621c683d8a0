/*
 * Configures Windows launchers. It adds a windowsSpecific element, which carries the MSI scope
 * when the project is an MSI installer, and appends .exe to file names that are launcher
 * executable paths.
 */
package com.install4j.compiler.platform;

import com.welneria.internal.util.XmlUtil;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.WindowsInstallerFile;

import java.util.HashSet;
import java.util.Set;

import org.jdom2.Element;

public class WindowsSpecificConfigurer extends PlatformConfigurer {

    /**
     * Filled on first use from the compiler's internal launchers and not rebuilt afterwards.
     */
    private Set<String> executableNames;

    public WindowsSpecificConfigurer(MediaSetCompiler compiler) {
        super(compiler);
    }

    @Override
    protected void addPlatformSpecificElement(Element rootElement) {
        Element windowsSpecificElement = new Element("windowsSpecific");
        // The element is added in every case; only a WindowsInstallerFile project set to MSI gets
        // the msiScope child.
        if (getProjectType() instanceof WindowsInstallerFile windowsInstallerConfig && windowsInstallerConfig.isMsi()) {
            XmlUtil.addEnumElement(windowsSpecificElement, "msiScope", windowsInstallerConfig.getMsiScope());
        }
        rootElement.addContent(windowsSpecificElement);
    }

    @Override
    protected String getPlatformSuffix(LauncherConfig checker) {
        return ".exe";
    }

    @Override
    protected final String appendExeExtension(String filename) {
        return filename + ".exe";
    }

    @Override
    protected String appendPlatformSuffix(String filename) {
        if (executableNames == null) {
            executableNames = new HashSet<>();
            for (LauncherConfig checker : getCompiler().getLauncherConfigs()) {
                if (!checker.isExternal()) {
                    executableNames.add(checker.getExecutablePath(true, getCompiler(), false, false));
                    executableNames.add(checker.getExecutablePath(true, getCompiler(), true, false));
                }
            }
        }
        // Only known launcher paths change, e.g. bin/app becomes bin/app.exe; a name already
        // ending in .exe in any case is returned unchanged.
        if (executableNames.contains(filename) && !filename.toLowerCase().endsWith(".exe")) {
            filename = appendExeExtension(filename);
        }
        return filename;
    }

}
