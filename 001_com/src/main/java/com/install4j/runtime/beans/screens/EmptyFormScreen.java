package com.install4j.runtime.beans.screens;

public class EmptyFormScreen extends com.install4j.runtime.beans.screens.FormScreen {
}
