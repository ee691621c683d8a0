/*
 * Decides whether an install action runs: the result is true only when the installer variable
 * updaterDownloadFile names a file not ending in ".dmg".
 */
package com.install4j.script;

public class I4jScript_Internal_351 extends com.install4j.runtime.installer.helper.Script {
    private static final long serialVersionUID = 1;

    private boolean eval(com.install4j.api.context.InstallerContext context, com.install4j
            .api.actions.InstallAction action) throws Exception {
        return !((String) context.getVariable("updaterDownloadFile")).endsWith(".dmg");
    }

    @java.lang.Override
    protected Object evaluate(Object[] arguments) throws Exception {
        // The boolean is wrapped into an object because evaluate must return Object.
        return com.install4j.runtime.util
                .PrimitiveWrapper.wrap(eval((com.install4j.api.context.InstallerContext) arguments[0], (com.install4j.api.actions.InstallAction) arguments[1]));
    }
}
