/*
 * Links a JRE with jlink. link turns the spec's modules into module names and a module path, then
 * runs the JDK's own jlink binary or, without one, the running JDK's jlink tool. A nonzero exit
 * becomes a JreBundleException that carries jlink's output.
 */
package com.install4j.compiler.jre;

import com.install4j.config.advanced.ModuleList;
import com.install4j.jdk.JdkLocation;
import com.install4j.jdk.ModuleResolverKt;
import com.melmedor.config.RootedConfig;
import com.melmedor.launcher.PathUtils;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.spi.ToolProvider;
import java.util.stream.Collectors;

/**
 * Creates the JRE of a bundle with jlink from the jmods of a JDK: the jlink of that JDK when it
 * has one (jmods only link with the jlink of their own version), else the running JDK's.
 */
public class JreLinker {

    public static void link(File jmodsDir, File outputHome, JdkLocation jdkLocation, JreBundleSpec config, File tempDir) throws IOException, JreBundleException {
        // Names come one of three ways: none without a module list. When every entry is a
        // RootedConfig (an empty list counts), they are resolved against the JDK home, the parent
        // of jmodsDir. Otherwise they are the describe text of ModuleEntry items other than
        // DefaultModules, kept only when it looks like a module name: "java.sql" stays, a path
        // does not.
        List<String> modules = config.getModules() == null ? List.of() : config.getModules().stream().allMatch(RootedConfig.class::isInstance)
                ? ModuleResolverKt.resolveModuleNames(jmodsDir.getParentFile(), (List<RootedConfig>) config.getModules()) : config.getModules().stream()
                .filter(entry -> entry instanceof ModuleList.ModuleEntry && !(entry instanceof ModuleList.DefaultModules))
                .map(entry -> ((ModuleList.ModuleEntry) entry).describe())
                .filter(name -> name != null && name.matches("[\\p{Alpha}_][\\w.]*"))
                .collect(Collectors.toList());
        // jmod files and directories of the modules come on the module path before the JDK's jmods
        List<String> modulePath = new ArrayList<>();
        if (config.getModules() != null) {
            for (Object entry : config.getModules()) {
                if (entry instanceof ModuleList.JModBase jmod) {
                    // Each jmod file or directory entry is resolved against its own entry and
                    // placed ahead of the JDK's jmods: entries A.jmod and libs give
                    // "A.jmod:libs:<jdk>/jmods" on Unix.
                    modulePath.add(PathUtils.resolveFile(jmod.getPath(true), jmod).getPath());
                }
            }
        }
        modulePath.add(jmodsDir.getPath());
        // With no names, --add-modules gets ALL-MODULE-PATH, so every module on the path goes in.
        List<String> arguments = new ArrayList<>(List.of("--module-path", String.join(File.pathSeparator, modulePath),
                "--add-modules", modules.isEmpty() ? "ALL-MODULE-PATH" : String.join(",", modules),
                "--output", outputHome.getPath(), "--strip-debug", "--no-header-files", "--no-man-pages"));
        File jlink = new File(jmodsDir.getParentFile(), "bin/jlink" + (System.getProperty("os.name").startsWith("Windows") ? ".exe" : ""));
        // Checked before either jlink runs, so nothing is linked into an existing folder.
        if (outputHome.exists()) {
            throw new JreBundleException("The output directory " + outputHome + " exists already.");
        }
        if (jlink.canExecute()) {
            List<String> command = new ArrayList<>();
            command.add(jlink.getPath());
            command.addAll(arguments);
            Process process = new ProcessBuilder(command).redirectErrorStream(true).directory(tempDir).start();
            // Error output is merged in and read to the end before waitFor, so jlink can't stall
            // on a full pipe.
            String output = new String(process.getInputStream().readAllBytes());
            try {
                if (process.waitFor() != 0) {
                    throw new JreBundleException("jlink failed:\n" + output);
                }
            } catch (InterruptedException e) {
                // An interrupt stops jlink and comes out as an IOException.
                process.destroy();
                throw new IOException("jlink was interrupted", e);
            }
        } else {
            // Fallback: the jlink of the JVM running this code, with its output kept in memory for
            // the error message.
            ToolProvider tool = ToolProvider.findFirst("jlink").orElseThrow(() -> new JreBundleException("No jlink tool found."));
            StringWriter output = new StringWriter();
            PrintWriter writer = new PrintWriter(output);
            if (tool.run(writer, writer, arguments.toArray(new String[0])) != 0) {
                throw new JreBundleException("jlink failed:\n" + output);
            }
        }
    }
}
