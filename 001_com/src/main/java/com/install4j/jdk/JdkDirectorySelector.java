package com.install4j.jdk;

import java.io.File;

/**
 * Selects a JDK installed on this machine by its home folder.
 */
public interface JdkDirectorySelector extends JdkSelector, LocalJdk {
    File getJdkDirectory();

    @Override
    default File getFile() {
        return getJdkDirectory();
    }
}
