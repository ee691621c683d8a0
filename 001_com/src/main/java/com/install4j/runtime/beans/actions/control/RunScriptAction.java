package com.install4j.runtime.beans.actions.control;

import com.install4j.api.actions.AbstractInstallAction;
import com.install4j.runtime.beans.SystemLoaded;

/**
 * Runs a script.
 */
public class RunScriptAction extends AbstractInstallAction implements SystemLoaded {
}
