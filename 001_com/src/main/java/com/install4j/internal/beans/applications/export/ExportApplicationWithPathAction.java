package com.install4j.internal.beans.applications.export;

import com.install4j.api.actions.AbstractInstallAction;

/**
 * Action of an export application with path (referenced by ExportApplicationWithPathBeanInfo.2
 * only).
 */
public class ExportApplicationWithPathAction extends AbstractInstallAction {
}
