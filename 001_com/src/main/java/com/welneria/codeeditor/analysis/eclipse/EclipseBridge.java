/*
 * Starts an embedded Eclipse runtime once and keeps the resulting CodeAssistant in static state
 * until it is shut down. startEclipse creates a temporary area with a configuration directory and
 * a locked workspace directory, lists the jars of the type-check directory as OSGi bundles, starts
 * Eclipse, then loads CodeAssistantImpl through an IsolatedClassLoader whose parent is the loader
 * the Eclipse application returns. getInstance gives null until startup finishes and again after a
 * successful shutdown; shutdown also deletes the temporary directory, while stop leaves it in
 * place.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.analysis.CodeAssistant;
import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.ProgressRunner;
import com.welneria.internal.io.ExcludeMatcher;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.osgi.internal.location.LocationHelper;
import org.eclipse.osgi.internal.location.Locker;

/**
 * Entry point to loading internal Eclipse classes at runtime.
 */
public class EclipseBridge {

    /**
     * Set only as the last step of startEclipse, so isStarted is true only after configure has
     * also run.
     */
    private static CodeAssistant instance;
    private static Locker locker; // lock on the workspace directory
    private static File tempDir;
    /**
     * True only if tempDir was made by mkdir in the temp-file loop; the working-directory fallback
     * is never deleted by deleteTempDir.
     */
    private static boolean tempCreated;

    public static boolean isStarted() {
        return instance != null;
    }

    public static CodeAssistant getInstance() {
        return instance;
    }

    public static void shutdown() {
        ProgressRunner.runWithProgress(()->{ shutdownFramework(); deleteTempDir(); return null; },
                EditorMessages.getString("shutting.down.label"), BaseFrame.getActiveFrame());
    }

    public static void deleteTempDir() {
        if (tempCreated) {
            ExcludeMatcher.deleteRecursively(tempDir);
        }
    }

    public static void stop() {
        shutdownFramework();
    }

    private static void shutdownFramework() {
        try {
            EclipseStarter.shutdown();
            if (locker != null) {
                locker.release();
            }
            // Cleared only after shutdown and lock release both succeed; if either throws, the
            // trace is printed and isStarted stays true.
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startEclipse(File workingDir, File typeCheckDir, List<String> classPath, List<Snippet> unitList) throws Exception {
        // A second call while an instance exists does nothing, even with a different classpath or
        // unit list.
        if (instance != null) return;

        // create a unique temp dir, falling back to the working directory
        int retry = 0;
        // Each try asks the JVM for a unique temp file name and adds ".dir"; mkdir failing and
        // retry++ < 20 repeats it, giving at most 21 attempts.
        do {
            File templ = File.createTempFile("ejt", ".eclipse");
            tempDir = new File(templ.getAbsolutePath() + ".dir");
            templ.deleteOnExit();
        } while (!(tempCreated = tempDir.mkdir()) && (retry++ < 20));
        // After 21 failed attempts the fallback is workingDir/eclipse, and tempCreated stays
        // false.
        if (!tempCreated) {
            tempDir = new File(workingDir, "eclipse");
            tempDir.mkdirs();
        }
        File configDir = new File(tempDir, "configuration");
        configDir.mkdirs();
        retry = 0;
        String workspacePath = tempDir + "/workspace";
        File workspaceDir = new File(workspacePath);
        workspaceDir.mkdir();

        // While another lock holds the directory, the next name is tried: workspace, then
        // workspace1, workspace2 and so on, with no upper bound.
        while (!(locker = LocationHelper.createLocker(new File(workspaceDir, "lock"), null, true)).lock()) {
            workspaceDir = new File(workspacePath + ++retry);
            workspaceDir.mkdir();
        }

        final File libDir = new File(typeCheckDir, "lib/eclipse");
        // Every .jar in lib/eclipse becomes a file URI in a comma-joined list; equinox.common and
        // core.runtime get "@2:start", felix.scr gets "@4:start", and others get no suffix; a
        // missing lib/eclipse throws NullPointerException from requireNonNull.
        System.setProperty("osgi.bundles", Arrays.stream(Objects.requireNonNull(libDir.listFiles()))
                .filter(f -> f.getName().endsWith(".jar")).map(f -> {
                    String s = f.toURI().toString();
                    if (s.contains("org.eclipse.equinox.common-") || s.contains("org.eclipse.core.runtime-")) {
                        s = s + "@2:start";
                    } else if (s.contains("org.apache.felix.scr-")) {
                        s = s + "@4:start";
                    }
                    return s;
                })
                .collect(Collectors.joining(",")));
        // Bundles listed without a start level use level 4.
        System.setProperty("osgi.bundles.defaultStartLevel", "4");
        // force eclipse load of xerces sax parser
        System.setProperty("javax.xml.parsers.SAXParserFactory", "com.sun.org.apache.xerces.internal.jaxp.SAXParserFactoryImpl");

        // start Eclipse
        EclipseStarter.startup(new String[]{
                        "-application", "com.welneria.codeeditor.application", "-data", workspaceDir.toString(), "-configuration", configDir.toString()},
                null);

        // finish loading code assistant implementation inside the Eclipse runtime
        ClassLoader runtimeLoader = (ClassLoader)EclipseStarter.run(null);
        // The loader is built over the application class path minus the bundle jars, with the
        // Eclipse runtime loader as parent, so the Eclipse classes come from the runtime.
        ClassLoader cl = new IsolatedClassLoader(libDir, runtimeLoader);
        Constructor<?> constructor = cl.loadClass("com.welneria.codeeditor.analysis.eclipse.CodeAssistantImpl")
                .getDeclaredConstructor();
        // CodeAssistantImpl is package-private and loaded by another loader, so it sits in a
        // different runtime package and its constructor needs setAccessible.
        constructor.setAccessible(true);
        instance = (CodeAssistant) constructor.newInstance();
        // The new instance gets the classpath and units before it is published for getInstance to
        // return.
        instance.configure(classPath, unitList);
    }
}
