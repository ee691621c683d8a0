package com.install4j.extensions.json;

public abstract class AbstractJsonReadAction extends com.install4j.api.actions.AbstractInstallAction {
}
