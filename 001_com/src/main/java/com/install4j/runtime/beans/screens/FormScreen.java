package com.install4j.runtime.beans.screens;

public class FormScreen extends com.install4j.api.screens.AbstractInstallerScreen implements com.install4j.api.screens.FormPanelContainer, com.install4j.runtime.beans.SystemLoaded {
}
