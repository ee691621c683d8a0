package com.install4j.runtime.beans.screens;

public class StartupScreen extends com.install4j.api.screens.AbstractInstallerScreen implements com.install4j.runtime.beans.SystemLoaded {
}
