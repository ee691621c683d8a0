package com.install4j.runtime.beans.styles;

public class FormStyle extends com.install4j.runtime.beans.screens.SystemStyle implements com.install4j.api.screens.FormPanelContainer {
}
