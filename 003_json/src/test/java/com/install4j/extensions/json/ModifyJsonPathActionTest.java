/*
 * Exercises the JSON path action on real files in a temporary directory, through a dynamic proxy
 * that implements the installer context. Its variables come from a map, the installation directory
 * is the temporary folder, and the replacement script is a function each test can swap. The tests
 * cover setting values in several files with a variable in the path; adding to arrays, deleting
 * values, adding keys, renaming keys and replacing values through the script; and the cases where
 * install returns false.
 */
package com.install4j.extensions.json;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.install4j.api.context.InstallerContext;
import com.install4j.runtime.installer.InstallerVariables;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the action as the installer runtime does: the runtime resolves the bean's installer
 * variables through its context and calls install(context). The context here is the host's
 * part: variables, the installation directory and the script that a replacement runs.
 */
class ModifyJsonPathActionTest {

    /**
     * JUnit gives each test a fresh folder, and the proxy returns it as the installation
     * directory.
     */
    @TempDir
    Path dir;

    /**
     * The proxy reads this map at call time, so a variable put here before install is visible to
     * the action.
     */
    private final Map<String, Object> variables = new HashMap<>();
    /**
     * The script is the identity by default. The proxy reads this field on every call, so
     * reassigning it changes the replacement for later installs.
     */
    private Function<Object, Object> script = value -> value;

    private InstallerContext context() {
        // Only the methods the action uses are answered. Any other call throws, so an unexpected
        // use of the context makes the test fail.
        InstallerContext context = (InstallerContext)Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {InstallerContext.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "getVariable" -> variables.get((String)args[0]);
                    case "getVariableNames" -> variables.keySet();
                    case "getInstallationDirectory" -> dir.toFile();
                    // The third argument of runScript is treated as an argument array, and its
                    // first element is the matched value that the function transforms.
                    case "runScript" -> script.apply(((Object[])args[2])[0]);
                    // hashCode and equals are answered by identity so that these calls do not
                    // reach the throwing default branch.
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> throw new UnsupportedOperationException(method.getName());
                });
        // Installer variables in the bean's properties are resolved through this static context,
        // so it is set here as well as passed to install.
        InstallerVariables.setContext(context);
        return context;
    }

    @AfterEach
    void resetContext() {
        // The context is static, so clearing it keeps one test's proxy and variables out of the
        // next test.
        InstallerVariables.setContext(null);
    }

    private ModifyJsonPathAction action(String jsonPath, JsonModificationType type, String... files) {
        ModifyJsonPathAction action = new ModifyJsonPathAction();
        // File names are passed as given. The test expects a relative name such as a.json to be
        // found in the installation directory.
        File[] fileArray = new File[files.length];
        for (int i = 0; i < files.length; i++) {
            fileArray[i] = new File(files[i]);
        }
        action.setFiles(fileArray);
        action.setJsonPath(jsonPath);
        action.setModificationType(type);
        return action;
    }

    @Test
    void setsValuesInSeveralFiles() throws Exception {
        Files.writeString(dir.resolve("a.json"), "{\"server\":{\"port\":80}}");
        Files.writeString(dir.resolve("b.json"), "{\"server\":{\"port\":81,\"host\":\"x\"}}");
        variables.put("portKey", "port");
        // ${installer:portKey} expands to port, giving the path $.server.port. The first file is
        // given as a relative name, the second as an absolute path.
        ModifyJsonPathAction action = action("$.server.${installer:portKey}", JsonModificationType.SET_VALUES, "a.json", dir.resolve("b.json").toString());
        action.setJsonValueText("8080");
        action.setPrettyPrint(true);

        assertTrue(action.install(context()));
        // Both files change: 80 in a.json and 81 in b.json both become 8080.
        assertEquals(8080, readPort("a.json"));
        assertEquals(8080, readPort("b.json"));
        // Pretty printing shows up as line breaks. Without it the output stays on one line, as the
        // compact text in the next test shows.
        assertTrue(Files.readString(dir.resolve("a.json")).contains("\n"), "pretty printed");
    }

    @Test
    void modifiesArraysAndKeys() throws Exception {
        Path file = Files.writeString(dir.resolve("c.json"), "{\"list\":[1],\"obj\":{\"old\":true,\"gone\":1}}");
        InstallerContext context = context();
        ModifyJsonPathAction add = action("$.list", JsonModificationType.ADD_TO_ARRAYS, "c.json");
        // The variable holds JSON text, so the element added to the array is an object, not a
        // string.
        variables.put("value", "{\"n\":2}");
        add.setJsonValueSource(JsonValueSource.VARIABLE);
        add.setJsonValueVariableName("value");
        assertTrue(add.install(context));
        // Each action reads the file the previous one wrote, so the steps build on each other.
        assertTrue(action("$.obj.gone", JsonModificationType.DELETE_VALUES, "c.json").install(context));
        ModifyJsonPathAction put = action("$.obj", JsonModificationType.ADD_OR_UPDATE_KEYS, "c.json");
        put.setKeyName("added");
        // The value text is parsed as JSON, so the quotes make it the string yes.
        put.setJsonValueText("\"yes\"");
        assertTrue(put.install(context));
        ModifyJsonPathAction rename = action("$.obj", JsonModificationType.RENAME_KEYS, "c.json");
        rename.setKeyName("old");
        rename.setNewKeyName("new");
        // Renaming moves the key to the end: obj goes from old, added to added, new, and the value
        // true is kept.
        assertTrue(rename.install(context));
        // The script now multiplies the matched number by ten, so list[0] changes from 1 to 10.
        script = value -> ((Number)value).intValue() * 10;
        assertTrue(action("$.list[0]", JsonModificationType.REPLACE_VALUES, "c.json").install(context));

        // Traced step by step: the object is appended after 1, gone is deleted, added is appended,
        // old is renamed to new, and finally the first list element is scaled.
        assertEquals("{\"list\":[10,{\"n\":2}],\"obj\":{\"added\":\"yes\",\"new\":true}}", Files.readString(file));
    }

    @Test
    void failsAsItsOptionsSay() throws Exception {
        Path file = Files.writeString(dir.resolve("d.json"), "{\"a\":1}");
        InstallerContext context = context();
        ModifyJsonPathAction noMatch = action("$.missing", JsonModificationType.DELETE_VALUES, "d.json");
        // Deleting a path that matches nothing counts as a failure only with this option set.
        noMatch.setFailIfNoReplacement(true);
        assertFalse(noMatch.install(context));

        // The variable is stored as an Integer rather than as JSON text, and the test expects
        // setting a value from it to fail.
        variables.put("number", 5);
        ModifyJsonPathAction notJson = action("$.a", JsonModificationType.SET_VALUES, "d.json");
        notJson.setJsonValueSource(JsonValueSource.VARIABLE);
        notJson.setJsonValueVariableName("number");
        assertFalse(notJson.install(context));

        // A file that does not exist also makes install return false.
        assertFalse(action("$.a", JsonModificationType.DELETE_VALUES, "missing.json").install(context));
        // None of the failing runs wrote to d.json.
        assertEquals("{\"a\":1}", Files.readString(file));
    }

    /**
     * Finds the first port number after removing all whitespace, so pretty-printed and compact
     * files parse alike. The offset 7 is the length of "port": with its quotes and colon.
     */
    private int readPort(String name) throws Exception {
        String json = Files.readString(dir.resolve(name)).replaceAll("\\s", "");
        int start = json.indexOf("\"port\":") + 7;
        int end = start;
        while (end < json.length() && Character.isDigit(json.charAt(end))) {
            end++;
        }
        return Integer.parseInt(json.substring(start, end));
    }
}
