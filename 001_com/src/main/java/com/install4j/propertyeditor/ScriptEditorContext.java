/*
 * Editor context named "script" that carries a script property's type and parameters. The
 * no-argument form leaves both of them null.
 */
package com.install4j.propertyeditor;

import com.install4j.api.beaninfo.ScriptParameter;
import com.jidesoft.grid.EditorContext;

public class ScriptEditorContext extends EditorContext {

	public final static String SCRIPT_TYPE = "script";

	private Class scriptType;
	private ScriptParameter[] parameters;

	public ScriptEditorContext() {
		this(null, null);
	}
	
	public ScriptEditorContext(Class scriptType, ScriptParameter[] parameters) {
		super(SCRIPT_TYPE);
		this.scriptType = scriptType;
		this.parameters = parameters;
	}

	public Class getScriptType() {
		return scriptType;
	}

	public ScriptParameter[] getParameters() {
		return parameters;
	}
}
