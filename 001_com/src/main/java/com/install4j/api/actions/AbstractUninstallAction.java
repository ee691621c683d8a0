package com.install4j.api.actions;

public class AbstractUninstallAction extends com.install4j.api.beans.AbstractBean implements com.install4j.api.actions.UninstallAction {
}
