package com.install4j.api.events;

import java.util.EventObject;

/**
 * Receives the events of an installer, for example when a file is installed.
 */
public interface InstallerEventListener {
    void installerEvent(EventObject event);
}
