package com.install4j.runtime.beans.actions.misc;

public abstract class AbstractWriteResponseFileAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
