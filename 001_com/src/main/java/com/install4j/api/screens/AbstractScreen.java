package com.install4j.api.screens;

public abstract class AbstractScreen extends com.install4j.api.beans.AbstractBean implements com.install4j.api.screens.Screen {
}
