package com.install4j.api.screens;

public interface InstallerScreen extends com.install4j.api.screens.Screen {
}
