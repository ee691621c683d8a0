package com.install4j.runtime.beans.actions;

public class UninstallFilesAction extends com.install4j.api.actions.AbstractUninstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
