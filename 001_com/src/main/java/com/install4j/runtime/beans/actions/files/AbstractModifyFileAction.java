package com.install4j.runtime.beans.actions.files;

public abstract class AbstractModifyFileAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
