package com.welneria.ssh.match;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the OpenSSH client configuration: the user's ~/.ssh/config, then the system-wide file
 * (/etc/ssh/ssh_config, or %PROGRAMDATA%\ssh\ssh_config on Windows).
 */
public class ConfigFileLocator {
    private final Path defaultFile;

    private ConfigFileLocator(Path defaultFile) {
        this.defaultFile = defaultFile;
    }

    /**
     * The searched locations, in order.
     */
    public static List<Path> listConfigFiles() {
        List<Path> files = new ArrayList<>();
        files.add(Paths.get(System.getProperty("user.home"), ".ssh", "config"));
        String programData = System.getenv("PROGRAMDATA");
        if (System.getProperty("os.name", "").startsWith("Windows") && programData != null) {
            files.add(Paths.get(programData, "ssh", "ssh_config"));
        } else {
            files.add(Paths.get("/etc", "ssh", "ssh_config"));
        }
        return files;
    }

    /**
     * A locator for the first existing file, or null when there is none.
     */
    public static ConfigFileLocator find() {
        for (Path file : listConfigFiles()) {
            if (Files.isRegularFile(file)) {
                return new ConfigFileLocator(file);
            }
        }
        return null;
    }

    public Path getDefaultFile() {
        return defaultFile;
    }
}
