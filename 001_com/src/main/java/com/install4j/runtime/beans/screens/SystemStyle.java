package com.install4j.runtime.beans.screens;

public abstract class SystemStyle extends com.install4j.api.beans.AbstractBean implements com.install4j.api.styles.Style, com.install4j.runtime.beans.SystemLoaded {
}
