package com.install4j.runtime.installer.platform.unix;

/**
 * A freedesktop.org desktop entry file that starts an application.
 */
public class DesktopFile extends UnixConfigFile {

    public DesktopFile() {
    }

    public DesktopFile(String name, String exec) {
        addToMain("Type", "Application");
        addToMain("Name", name);
        addToMain("Exec", exec);
    }

    @Override
    protected String getMainSection() {
        return "Desktop Entry";
    }
}
