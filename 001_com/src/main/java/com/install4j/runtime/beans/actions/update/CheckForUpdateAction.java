package com.install4j.runtime.beans.actions.update;

public class CheckForUpdateAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
