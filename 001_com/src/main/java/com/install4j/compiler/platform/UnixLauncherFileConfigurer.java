/*
 * Adds Unix launcher file content to the launcher XML. Each startFileEntries text comes from a
 * DesktopFile or ServiceFile built from the launcher's configured content, and the
 * platform-specific element adds nothing.
 */
package com.install4j.compiler.platform;

import com.welneria.internal.util.XmlUtil;
import com.melmedor.config.ExecutableType;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.runtime.installer.platform.unix.DesktopFile;
import com.install4j.runtime.installer.platform.unix.ServiceFile;
import com.install4j.runtime.installer.platform.unix.UnixConfigFile;

import org.jdom2.Element;

public class UnixLauncherFileConfigurer extends PlatformConfigurer {

    public UnixLauncherFileConfigurer(MediaSetCompiler compiler) {
        super(compiler);
    }

    @Override
    protected void addPlatformSpecificElement(Element rootElement) {
    }

    @Override
    protected void addDesktopStartEntries(Element rootElement, LauncherConfig checker) {
        // The base entries are written first, then one startFileEntries element built only from
        // the launcher's own desktop file content.
        super.addDesktopStartEntries(rootElement, checker);

        DesktopFile file = new DesktopFile();
        file.addContent(checker.getDesktopFile().getContent(true));

        XmlUtil.addTextElement(rootElement, "startFileEntries", file.getAsAdditional());
    }

    @Override
    protected void addConfigElements(Element rootElement, LauncherConfig checker) {
        UnixConfigFile configFile;
        // Service launchers use their service file content alone.
        if (checker.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            ServiceFile serviceFile = new ServiceFile();
            serviceFile.addContent(checker.getServiceFile().getContent(true));
            configFile = serviceFile;
        } else {
            DesktopFile desktopFile = new DesktopFile();
            // Other launchers get StartupWMClass from the launcher support and, when the compiler
            // property mimeType.<displayed id> is set, a MimeType key, before their own desktop
            // content is added; an unset property adds no key.
            desktopFile.addToMain("StartupWMClass", getCompiler().getLauncherSupport().getStartupWmClass(checker));
            String mimeType = getCompiler().getCompilerContext().getStringProperty("mimeType." + checker.getDisplayedId(), null);
            if (mimeType != null) {
                desktopFile.addToMain("MimeType", mimeType);
            }
            desktopFile.addContent(checker.getDesktopFile().getContent(true));
            configFile = desktopFile;
        }
        XmlUtil.addTextElement(rootElement, "startFileEntries", configFile.getAsAdditional());
    }

}
