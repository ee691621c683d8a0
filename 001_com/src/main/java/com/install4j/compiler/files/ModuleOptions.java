package com.install4j.compiler.files;

import com.melmedor.config.ClasspathMode;
import com.melmedor.config.JreSettings;

import java.util.Optional;

/**
 * The module options a launcher passes to the JVM when its main class is in a module on the
 * module path ("module/package.MainClass"): the module is added to the resolved modules and the
 * package of the main class is opened to the launcher runtime on the class path.
 */
public class ModuleOptions {
    private ModuleOptions() {
    }

    public static Optional<String> getAddModules(JreSettings jreSettings) {
        String mainClass = getModularMainClass(jreSettings);
        return mainClass == null ? Optional.empty() : Optional.of(mainClass.substring(0, mainClass.indexOf('/')));
    }

    public static Optional<String> getAddOpens(JreSettings jreSettings) {
        String mainClass = getModularMainClass(jreSettings);
        if (mainClass == null) {
            return Optional.empty();
        }
        int slashPos = mainClass.indexOf('/');
        String className = mainClass.substring(slashPos + 1);
        int dotPos = className.lastIndexOf('.');
        if (dotPos <= 0) {
            return Optional.empty();
        }
        return Optional.of(mainClass.substring(0, slashPos) + "/" + className.substring(0, dotPos) + "=ALL-UNNAMED");
    }

    private static String getModularMainClass(JreSettings jreSettings) {
        if (!jreSettings.usesModulePath() || jreSettings.getMainMode() != ClasspathMode.MODULE) {
            return null;
        }
        String mainClass = jreSettings.getMainClass(true);
        int slashPos = mainClass == null ? -1 : mainClass.indexOf('/');
        return slashPos > 0 && slashPos < mainClass.length() - 1 ? mainClass : null;
    }
}
