package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.internal.util.ClassPathUtil;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Class loader on the application class path without the Eclipse bundles, which are
 * resolved by the parent loader.
 */
class IsolatedClassLoader extends URLClassLoader {

    private static final String hostPrefix;
    private static final String hostPackage;

    static {
        String className = IsolatedClassLoader.class.getName();
        // For this class's name this gives "com.welneria." (the first two segments), and hostPackage
        // gives "com.welneria.codeeditor.analysis.eclipse.".
        hostPrefix = className.substring(0, className.indexOf('.', className.indexOf('.') + 1) + 1);
        hostPackage = className.substring(0, className.lastIndexOf('.') + 1);
    }

    public IsolatedClassLoader(File bundleDir, ClassLoader parentLoader) {
        super(bundleUrls(bundleDir), parentLoader);
    }

    private static URL[] bundleUrls(File bundleDir) {
        // bundleDir must be a readable directory, or listFiles returns null and this throws. A
        // class path URL is dropped when it contains the name of any file in it.
        List<String> bundleNames = Arrays.stream(Objects.requireNonNull(bundleDir.listFiles()))
                .map(File::getName).toList();
        List<URL> res = new ArrayList<>();
        for (URL url : ClassPathUtil.getClassPathUrls()) {
            String urlText = url.toString();
            if (bundleNames.stream().noneMatch(urlText::contains)) {
                res.add(url);
            }
        }
        return res.toArray(new URL[0]);
    }

    /**
     * Override super impl to return host classes for host packages that were not included
     * in the plugin classloader
     *
     * @param name the binary name of the class
     */
    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Classes under the host prefix but outside this package come from the system loader.
        // Classes in this package, and all others, go through normal delegation to the runtime
        // loader and then these URLs.
        if (name.startsWith(hostPrefix) && !name.startsWith(hostPackage)) {
            return getSystemClassLoader().loadClass(name);
        }
        return super.loadClass(name);
    }
}
