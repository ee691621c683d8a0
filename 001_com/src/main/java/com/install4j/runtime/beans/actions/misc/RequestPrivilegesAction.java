package com.install4j.runtime.beans.actions.misc;

public class RequestPrivilegesAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
