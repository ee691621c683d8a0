package com.install4j.api.actions;

public interface UninstallAction extends com.install4j.api.actions.Action {
}
