import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.beans.actions.control.RunScriptAction;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.runtime.beans.formcomponents.ActionComponent;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentImpl;
import com.install4j.script.I4jScript_Internal_351;
import com.install4j.script.I4jScript_Internal_352;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.swing.JButton;

/**
 * The installer runtime's part for the compiled scripts (005_script): it calls a script with the
 * parameters of its script property, the context first: an action's condition with the action, a
 * button component's initialization script with the component, its form environment and its
 * button. The context is an update installation that has downloaded a disk image.
 */
public class Scripts {
    public static void main(String[] args) throws Exception {
        Map<String, Object> variables = Map.of("updaterDownloadFile", "/tmp/app_2_0.dmg");
        InstallerContext context = (InstallerContext)Proxy.newProxyInstance(Scripts.class.getClassLoader(), new Class<?>[] {InstallerContext.class},
                (proxy, method, arguments) -> switch (method.getName()) {
                    case "getVariable" -> variables.get((String)arguments[0]);
                    case "isUpdateInstallation" -> true;
                    case "getMessage" -> Map.of("ButtonUpdate", "Update").get((String)arguments[0]);
                    default -> throw new UnsupportedOperationException(method.getName());
                });

        Object condition = new I4jScript_Internal_351().execute(context, new RunScriptAction());
        System.out.println("Scripts: condition of the action for " + variables.get("updaterDownloadFile") + " returned " + condition);

        ActionComponent component = new ActionComponent();
        component.setButtonText("Install");
        JButton button = (JButton)component.createCenterComponent();
        FormEnvironmentImpl environment = new FormEnvironmentImpl(null, new FormComponent[] {component}, new String[] {"update"}, new String[0], null, null, false);
        new I4jScript_Internal_352().execute(context, component, environment, button);
        System.out.println("Scripts: the button's text is now \"" + button.getText() + "\"");
    }
}
