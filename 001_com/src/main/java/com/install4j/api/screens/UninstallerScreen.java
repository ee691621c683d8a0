package com.install4j.api.screens;

public interface UninstallerScreen extends com.install4j.api.screens.Screen {
}
