package com.install4j.internal.beans.applications.export;

import com.install4j.api.actions.AbstractInstallAction;

/**
 * Action of an export application (referenced by the reworded ExportApplicationBeanInfo.2 only).
 */
public class ExportApplicationAction extends AbstractInstallAction {
}
