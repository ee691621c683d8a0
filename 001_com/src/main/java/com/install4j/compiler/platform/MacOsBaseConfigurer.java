/*
 * Holds the macOS behaviour shared by launcher configurers. GUI launcher file names get a platform
 * suffix chosen by the subclass's getPlatformSuffix. The root element gets a macSpecific child
 * that the subclass fills through addBundleElements. Service launchers get their serialized
 * Info.plist as plistContent.
 */
package com.install4j.compiler.platform;

import com.welneria.internal.util.XmlUtil;
import com.melmedor.config.ExecutableType;
import com.melmedor.core.NameCheckException;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.ConfigSerializer;
import com.install4j.config.associations.LauncherConfig;

import java.util.HashMap;
import java.util.Map;

import org.jdom2.Element;

public abstract class MacOsBaseConfigurer extends PlatformConfigurer {

    /**
     * Built on first use from the compiler's launchers and never rebuilt, so it reflects the
     * launcher list at that moment.
     */
    private Map<String, LauncherConfig> launchersByName;

    protected MacOsBaseConfigurer(MediaSetCompiler compiler) {
        super(compiler);
    }

    @Override
    protected String appendPlatformSuffix(String filename) {
        if (launchersByName == null) {
            launchersByName = new HashMap<>();
            for (LauncherConfig checker : getCompiler().getLauncherConfigs()) {
                if (!checker.isExternal() && checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI) {
                    // Both path variants of each internal GUI launcher map to it, so either form
                    // of the name receives the suffix.
                    launchersByName.put(checker.getExecutablePath(true, getCompiler(), true, true), checker);
                    launchersByName.put(checker.getExecutablePath(true, getCompiler(), false, true), checker);
                }
            }
        }
        LauncherConfig checker = launchersByName.get(filename);
        // A name already ending in .app, in any case, is returned unchanged so the suffix is not
        // doubled; names that match no launcher pass through too.
        if (checker != null && !filename.toLowerCase().endsWith(".app")) {
            return filename+getPlatformSuffix(checker);
        } else {
            return filename;
        }
    }


    protected abstract void addBundleElements(Element bundleElement) throws NameCheckException;

    @Override
    protected void addPlatformSpecificElement(Element rootElement) throws NameCheckException {
        Element macSpecificElement = new Element("macSpecific");

        // Filled before it is attached, and attached even when the subclass adds nothing.
        addBundleElements(macSpecificElement);
        rootElement.addContent(macSpecificElement);
    }

    @Override
    protected void addConfigElements(Element rootElement, LauncherConfig checker) throws NameCheckException {
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            XmlUtil.addTextElement(rootElement, "plistContent", ConfigSerializer.serialize(checker.getInfoPlist()));
        }
    }

    @Override
    protected boolean isMacBundle() {
        return true;
    }

}
