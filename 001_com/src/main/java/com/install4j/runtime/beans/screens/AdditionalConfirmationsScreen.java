package com.install4j.runtime.beans.screens;

public class AdditionalConfirmationsScreen extends com.install4j.runtime.beans.screens.FormScreen {
}
