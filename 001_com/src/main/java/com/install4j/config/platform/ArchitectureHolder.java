package com.install4j.config.platform;

import com.install4j.config.entries.Architecture;

/**
 * A Windows media file built for one processor architecture.
 */
public interface ArchitectureHolder {
    Architecture getArchitecture();

    void setArchitecture(Architecture architecture);
}
