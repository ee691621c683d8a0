package com.install4j.runtime.beans.screens;

public class UninstallationScreen extends com.install4j.api.screens.AbstractScreen implements com.install4j.api.screens.UninstallerScreen, com.install4j.runtime.beans.SystemLoaded {
}
