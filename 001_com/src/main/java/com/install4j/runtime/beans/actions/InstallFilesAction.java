package com.install4j.runtime.beans.actions;

public class InstallFilesAction extends com.install4j.runtime.beans.actions.AbstractInstallFilesAction {
}
