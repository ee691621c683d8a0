package com.install4j.internal.beans.applications.export;

public class ExportApplicationWithPathAction extends com.install4j.api.actions.AbstractInstallAction {
}
