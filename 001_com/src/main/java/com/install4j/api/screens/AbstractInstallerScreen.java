package com.install4j.api.screens;

public abstract class AbstractInstallerScreen extends com.install4j.api.screens.AbstractScreen implements com.install4j.api.screens.InstallerScreen {
}
