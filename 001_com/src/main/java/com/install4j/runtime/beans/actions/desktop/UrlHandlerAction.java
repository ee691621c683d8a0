package com.install4j.runtime.beans.actions.desktop;

public class UrlHandlerAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
