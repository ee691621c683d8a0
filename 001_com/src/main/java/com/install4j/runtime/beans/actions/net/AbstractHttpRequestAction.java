package com.install4j.runtime.beans.actions.net;

public abstract class AbstractHttpRequestAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
