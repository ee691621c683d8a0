/*
 * Relabels a form button for update runs: in an installer context reporting an update
 * installation, the button shows the localized "ButtonUpdate" message, and otherwise it keeps its
 * text.
 */
package com.install4j.script;

public class I4jScript_Internal_352 extends com.install4j.runtime.installer.helper.Script {
    private static final long serialVersionUID = 1;

    private void eval(com.install4j.api.context.Context context, com.install4j
            .api.formcomponents.FormComponent component, com.install4j.api.formcomponents.FormEnvironment env, javax.swing.JButton button) throws Exception {
        // The instanceof test runs first, so the cast never meets a context of another type.
        if (context instanceof com.install4j
                .api.context.InstallerContext && ((com.install4j.api.context.InstallerContext) context).isUpdateInstallation())
            button.setText(context.getMessage("ButtonUpdate"));
    }

    @java.lang.Override
    protected Object evaluate(Object[] arguments) throws Exception {
        // Arguments are positional: context, component, environment, then the button, and no value
        // is returned.
        eval((com.install4j.api.context.Context) arguments[0], (com.install4j.api.formcomponents.FormComponent) arguments[1], (com.install4j.api.formcomponents.FormEnvironment) arguments[2], (javax.swing.JButton) arguments[3]);
        return null;
    }
}
