/*
 * Compiles one user script into a generated class. compileScript picks a class name and wraps the
 * script in a ScriptSource that declares its parameters. It then hands both to the inherited
 * compile, together with a ScriptClassOrigin that records where the script came from.
 */
package com.install4j.compiler.script;

import com.welneria.codeeditor.compiler.CompilationException;
import com.welneria.codeeditor.actions.JavaVersion;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.ComponentHolder;
import com.install4j.runtime.installer.config.ScriptClassOrigin;

import java.io.File;
import java.io.IOException;

public class ScriptCompiler extends ScriptCompilerBase {
    private static ScriptCompiler INSTANCE = new ScriptCompiler();
    /**
     * Numbering starts at 1, so names made here never clash with the I4jScript_Internal_0 prefix
     * used for static member classes.
     */
    private int scriptCounter = 1;

    public static ScriptCompiler getInstance() {
        return INSTANCE;
    }

    public String compileScript(String script, File dir, BeanConfig action, ConfigType configType, String name, ComponentHolder target, BeanMode applicationType, Class baseClass, ScriptParameter[] additionalParameters, JavaVersion javaVersion, String staticClassSuffix) throws CompilationException, IOException {
        // With an action, each call takes the next number, so the first two scripts become
        // I4jScript_Internal_1 and I4jScript_Internal_2. Without an action, the fixed name
        // code.Completion is reused.
        String scriptClassName = action != null ? "com.install4j.script.I4jScript_Internal_" + scriptCounter++ : "code.Completion";
        // The origin holds the config type and the action, or "current" when there is none. It
        // also holds the action's displayed id or an empty string, the name, and the target or an
        // empty string.
        compile(script, dir, new ScriptSource(scriptClassName, configType, applicationType, baseClass, additionalParameters, staticClassSuffix), scriptClassName, new ScriptClassOrigin(scriptClassName, configType.toString(), action == null ? "current" : action.toString(), action == null ? "" : action.getDisplayedId(), name, target != null ? target.toString() : ""), javaVersion);
        return scriptClassName;
    }

}
