package com.install4j.runtime.beans.screens;

public class SystemProgressScreen extends com.install4j.runtime.beans.screens.FormScreen {
}
