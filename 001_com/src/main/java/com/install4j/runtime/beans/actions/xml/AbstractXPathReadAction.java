package com.install4j.runtime.beans.actions.xml;

public abstract class AbstractXPathReadAction extends com.install4j.api.actions.AbstractInstallAction implements com.install4j.runtime.beans.SystemLoaded {
}
