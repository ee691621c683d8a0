import com.install4j.api.context.InstallerContext;
import com.install4j.extensions.json.ModifyJsonPathAction;
import com.install4j.runtime.installer.InstallerVariables;

import java.beans.XMLDecoder;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.jdom2.xpath.XPathFactory;

/**
 * The installer runtime's part for the JSON action (003_json): install4jc writes the installer's
 * bean config (i4jparams.conf) for json.install4j; the action is decoded from it as the runtime
 * decodes its beans and installed with a context whose installation directory holds server.json
 * and client.json and whose variable "port" is set. Arguments: the installation folder, the work folder.
 */
public class JsonAction {
    public static void main(String[] args) throws Exception {
        Path work = Path.of(args[1]);
        // -p keeps the build's staging folder, which holds the installer config (i4jparams.conf) as params*.conf.
        File log = work.resolve("install4jc.log").toFile();
        new ProcessBuilder(args[0] + "/bin/install4jc", "-J-Djava.io.tmpdir=" + work, "-p", "-d", work.resolve("media").toString(), "json.install4j")
                .redirectErrorStream(true).redirectOutput(log).start().waitFor();
        Path config;
        try (Stream<Path> files = Files.walk(work)) {
            config = files.filter(file -> file.getFileName().toString().matches("params.*\\.conf")).findFirst()
                    .orElseThrow(() -> new IllegalStateException("install4jc wrote no installer config, see " + log));
        }
        Element bean = XPathFactory.instance().compile("//action/java[object/@class='" + ModifyJsonPathAction.class.getName() + "']", Filters.element())
                .evaluateFirst(new SAXBuilder().build(config.toFile()));
        ModifyJsonPathAction action;
        try (XMLDecoder decoder = new XMLDecoder(new ByteArrayInputStream(new XMLOutputter().outputString(bean).getBytes(StandardCharsets.UTF_8)))) {
            action = (ModifyJsonPathAction)decoder.readObject();
        }
        System.out.println("JsonAction: decoded from " + config + ": files " + List.of(action.getFiles()) + ", JSONPath " + action.getJsonPath());

        Path installationDir = Files.createDirectories(work.resolve("installation"));
        for (String name : List.of("server.json", "client.json")) {
            Files.copy(Path.of(name), installationDir.resolve(name));
        }
        Map<String, Object> variables = Map.of("port", "8080");
        InstallerContext context = (InstallerContext)Proxy.newProxyInstance(JsonAction.class.getClassLoader(), new Class<?>[] {InstallerContext.class},
                (proxy, method, arguments) -> switch (method.getName()) {
                    case "getVariable" -> variables.get((String)arguments[0]);
                    case "getVariableNames" -> variables.keySet();
                    case "getInstallationDirectory" -> installationDir.toFile();
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == arguments[0];
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        // The runtime resolves the beans' ${installer:...} variables through its context.
        InstallerVariables.setContext(context);
        System.out.println("JsonAction: install() returned " + action.install(context));
        for (String name : List.of("server.json", "client.json")) {
            System.out.println("JsonAction: " + name + ":\n" + Files.readString(installationDir.resolve(name)));
        }
    }
}
