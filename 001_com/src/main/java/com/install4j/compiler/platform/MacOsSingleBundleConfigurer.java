/*
 * Configures a macOS archive built around one main launcher bundle. A GUI launcher becomes a
 * separate .app bundle only when all launchers are bundled or MacBundleBuilder does not allow it
 * in the single bundle. The macSpecific element records the ID and path of the single-bundle
 * launcher.
 */
package com.install4j.compiler.platform;

import com.welneria.internal.util.XmlUtil;
import com.melmedor.config.ExecutableType;
import com.melmedor.core.NameCheckException;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.compiler.macos.MacosArchiveCompiler;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.platform.LauncherIdHolder;

import org.jdom2.Element;

public class MacOsSingleBundleConfigurer extends MacOsBaseConfigurer {

    private final boolean bundleAllLaunchers;

    public MacOsSingleBundleConfigurer(MacosArchiveCompiler compiler) {
        super(compiler);
        // Read once from the compiler at construction.
        bundleAllLaunchers = compiler.shouldBundleLaunchers();
    }

    @Override
    protected String getPlatformSuffix(LauncherConfig checker) {
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI && (bundleAllLaunchers || !MacBundleBuilder.isSingleBundleAllowed(getCompiler(), checker))) {
            return ".app";
        } else {
            return "";
        }
    }

    private LauncherConfig getSingleBundleLauncher() throws NameCheckException {
        // The ID comes from the project type cast to LauncherIdHolder; a lookup that finds nothing
        // stops the build with a NameCheckException.
        LauncherConfig singleBundleLauncher = getProject().getLauncherSettings().findItemById(getLauncherId());
        if (singleBundleLauncher == null) {
            throw new NameCheckException("The launcher with ID "+getLauncherId()+" has been deleted.");
        }
        return singleBundleLauncher;
    }

    private String getLauncherId() {
        return ((LauncherIdHolder) getProjectType()).getLauncherId();
    }

    @Override
    protected void addBundleElements(Element bundleElement) throws NameCheckException {
        XmlUtil.addTextElement(bundleElement, "singleBundleLauncherId", getSingleBundleLauncher().getId());
        // The path is the executable path plus this class's suffix, so it ends in .app only when
        // that launcher is bundled separately.
        XmlUtil.addTextElement(bundleElement, "singleBundleLauncherPath", getSingleBundleLauncher().getExecutablePath(true, getCompiler(), false, true) + getPlatformSuffix(getSingleBundleLauncher()));
    }
}
