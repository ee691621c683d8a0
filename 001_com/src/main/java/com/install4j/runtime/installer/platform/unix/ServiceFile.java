package com.install4j.runtime.installer.platform.unix;

/**
 * A systemd unit file for a service launcher.
 */
public class ServiceFile extends UnixConfigFile {
    private static final String SECTION_UNIT = "Unit";
    private static final String SECTION_INSTALL = "Install";

    @Override
    protected String getMainSection() {
        return "Service";
    }

    /**
     * With forwarding mode the launcher runs the service in the foreground ("run"); otherwise it
     * daemonizes with "start" and is stopped with "stop".
     */
    public static ServiceFile createForServiceLauncher(String launcherPath, String displayName, boolean forwardingMode) {
        ServiceFile serviceFile = new ServiceFile();
        serviceFile.put(SECTION_UNIT, "Description", displayName);
        serviceFile.put(SECTION_UNIT, "After", "network.target");
        if (forwardingMode) {
            serviceFile.addToMain("Type", "simple");
            serviceFile.addToMain("ExecStart", "\"" + launcherPath + "\" run");
        } else {
            serviceFile.addToMain("Type", "forking");
            serviceFile.addToMain("ExecStart", "\"" + launcherPath + "\" start");
            serviceFile.addToMain("ExecStop", "\"" + launcherPath + "\" stop");
        }
        serviceFile.put(SECTION_INSTALL, "WantedBy", "multi-user.target");
        return serviceFile;
    }
}
