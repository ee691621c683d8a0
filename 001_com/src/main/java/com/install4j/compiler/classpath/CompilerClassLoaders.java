package com.install4j.compiler.classpath;

import com.install4j.compiler.script.ScriptCompiler;
import com.install4j.compiler.script.StaticScriptCompiler;

import java.net.URLClassLoader;

/**
 * The class loader the script compilers of a build compile against, set for both the script and
 * the static members compiler.
 */
public class CompilerClassLoaders {
    private static final CompilerClassLoaders INSTANCE = new CompilerClassLoaders();

    public static CompilerClassLoaders getInstance() {
        return INSTANCE;
    }

    public void setClassLoader(URLClassLoader classLoader) {
        ScriptCompiler.getInstance().setClassLoader(classLoader);
        StaticScriptCompiler.getInstance().setClassLoader(classLoader);
    }
}
