/*
 * Runs two generated script classes through Script.execute, passing an InstallerContext built as a
 * dynamic proxy. The proxy answers only getVariable, isUpdateInstallation and getMessage and
 * throws for any other method, so a script that needs more from the context fails the test.
 */
package com.install4j.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.helper.Script;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.swing.JButton;

import org.junit.jupiter.api.Test;

/**
 * Runs the compiled scripts the way the installer runtime does: through Script.execute with the
 * script's parameters, the context first. The context is the host's part.
 */
class CompiledScriptsTest {

    private static InstallerContext context(Map<String, Object> variables, boolean updateInstallation) {
        // getVariable reads the map, giving null for an absent name. isUpdateInstallation returns
        // the flag. getMessage returns "Update" whatever key is asked for.
        return (InstallerContext)Proxy.newProxyInstance(CompiledScriptsTest.class.getClassLoader(), new Class<?>[] {InstallerContext.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getVariable" -> variables.get((String)args[0]);
                    case "isUpdateInstallation" -> updateInstallation;
                    case "getMessage" -> "Update";
                    default -> throw new UnsupportedOperationException(method.getName());
                });
    }

    @Test
    void conditionDependsOnDownloadFile() throws Exception {
        Script condition = new I4jScript_Internal_351();
        // With a download file ending in .exe the condition is TRUE, with .dmg it is FALSE. The
        // second parameter is null in both calls.
        assertEquals(Boolean.TRUE, condition.execute(context(Map.of("updaterDownloadFile", "setup.exe"), false), null));
        assertEquals(Boolean.FALSE, condition.execute(context(Map.of("updaterDownloadFile", "setup.dmg"), false), null));
    }

    @Test
    void buttonIsRelabelledForUpdates() throws Exception {
        Script script = new I4jScript_Internal_352();
        JButton button = new JButton("Install");
        // Two null parameters come before the button. With the flag false the label stays
        // "Install"; with it true the label becomes the proxy's getMessage value, "Update".
        script.execute(context(Map.of(), false), null, null, button);
        assertEquals("Install", button.getText());
        script.execute(context(Map.of(), true), null, null, button);
        assertEquals("Update", button.getText());
    }
}
