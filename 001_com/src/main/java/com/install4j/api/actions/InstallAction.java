package com.install4j.api.actions;

public interface InstallAction extends com.install4j.api.actions.Action {
}
