package com.install4j.api.events;

public interface InstallerEventListener {
}
