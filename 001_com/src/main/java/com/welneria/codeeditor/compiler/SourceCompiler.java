package com.welneria.codeeditor.compiler;

import com.welneria.codeeditor.EclipseCompiler;
import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.codeeditor.snippet.ScriptCompileException;
import com.welneria.codeeditor.snippet.ScriptCompileResult;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Generates the sources of scripts into a directory and compiles them there in one batch with the
 * Eclipse compiler. T is what is recorded for each class, e.g. where its script comes from.
 */
public abstract class SourceCompiler<T> {
    private final LinkedHashMap<String, T> pending = new LinkedHashMap<>();
    private final List<File> sourceFiles = new ArrayList<>();
    private final List<String> classpath = new ArrayList<>();
    private final Map<String, String> variables = new LinkedHashMap<>();
    private File jdkHome;
    private URLClassLoader classLoader;

    protected abstract void appendJarsToClasspath(StringBuffer sb);

    protected abstract JavaVersion getJavaVersion();

    protected void updateLineCounts(T userData, CodeSource source) {
    }

    /**
     * Replaces class names in compiler messages with something the user recognizes.
     */
    protected String expandBeanNames(String text, LinkedHashMap<String, T> classNameMapping) {
        return text;
    }

    public void addClasspath(String entry) {
        classpath.add(entry);
    }

    /**
     * The JDK the sources are compiled against, and the compiler variables that scripts may use as
     * ${compiler:name}.
     */
    public void addJdk(File jdkHome, Map<String, ?> variables) {
        this.jdkHome = jdkHome;
        this.variables.clear();
        variables.forEach((name, value) -> this.variables.put(name, String.valueOf(value)));
    }

    /**
     * Starts a new batch.
     */
    public void compile() {
        pending.clear();
        sourceFiles.clear();
    }

    public void setClassLoader(URLClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    public URLClassLoader getClassLoader() {
        return classLoader;
    }

    /**
     * Writes the source of a class, with the user's code in it, into the directory; it is compiled
     * with the batch.
     */
    protected void compile(String code, File dir, CodeSource source, String className, T userData, JavaVersion javaVersion) throws CompilationException, IOException {
        source.setCode(expandVariables(code));
        File sourceFile = new File(dir, className.replace('.', File.separatorChar) + ".java");
        Files.createDirectories(sourceFile.getParentFile().toPath());
        Files.writeString(sourceFile.toPath(), source.getText(), StandardCharsets.UTF_8);
        sourceFiles.add(sourceFile);
        pending.put(className, userData);
        updateLineCounts(userData, source);
    }

    private String expandVariables(String code) {
        for (Map.Entry<String, String> entry : variables.entrySet()) {
            code = code.replace("${compiler:" + entry.getKey() + "}", entry.getValue());
        }
        return code;
    }

    /**
     * Compiles the batch into the directory. Flags are extra compiler options, separated by
     * spaces.
     */
    public ScriptCompileResult<T> compileFile(JavaVersion javaVersion, File dir, String flags) throws ScriptCompileException, IOException {
        List<T> origins = new ArrayList<>(pending.values());
        if (sourceFiles.isEmpty()) {
            return new ScriptCompileResult<>("", origins);
        }
        JavaVersion version = javaVersion != null ? javaVersion : getJavaVersion();
        StringBuffer cp = new StringBuffer(dir.getPath());
        for (String entry : classpath) {
            cp.append(File.pathSeparatorChar).append(entry);
        }
        appendJarsToClasspath(cp);
        List<String> options = new ArrayList<>(List.of("-encoding", "UTF-8", "-nowarn",
                "-" + version.getVersionString(), "-d", dir.getPath(), "-cp", cp.toString()));
        if (jdkHome != null && new File(jdkHome, "lib/modules").isFile()) {
            options.addAll(List.of("--system", jdkHome.getPath()));
        }
        if (flags != null && !flags.isBlank()) {
            options.addAll(List.of(flags.trim().split("\\s+")));
        }
        for (File file : sourceFiles) {
            options.add(file.getPath());
        }
        CharArrayWriter errors = new CharArrayWriter();
        boolean success = new EclipseCompiler().compile(options.toArray(new String[0]), errors);
        // The compiler names the source files; they are named by their class, which expandBeanNames replaces.
        String messages = errors.toString();
        for (String className : pending.keySet()) {
            messages = messages.replace(new File(dir, className.replace('.', File.separatorChar) + ".java").getPath(), className);
        }
        messages = expandBeanNames(messages, pending);
        compile();
        if (!success) {
            throw new ScriptCompileException(messages);
        }
        return new ScriptCompileResult<>(messages, origins);
    }
}
