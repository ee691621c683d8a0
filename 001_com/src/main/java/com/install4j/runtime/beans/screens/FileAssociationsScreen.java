package com.install4j.runtime.beans.screens;

public class FileAssociationsScreen extends com.install4j.api.screens.AbstractInstallerScreen implements com.install4j.runtime.beans.SystemLoaded {
}
