package com.install4j.runtime.beans.screens;

/**
 * Built-in form screen; its behaviour is added by the installer runtime.
 */
public class AdditionalConfirmationsScreen extends FormScreen {
}
