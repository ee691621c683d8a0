package com.install4j.runtime.beans.actions;

public abstract class AbstractInstallFilesAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
