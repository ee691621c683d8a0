package com.install4j.runtime.beans.actions.control;

public class RunScriptAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
