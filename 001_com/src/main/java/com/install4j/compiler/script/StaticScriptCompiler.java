/*
 * Compiles the class that holds the static members regular scripts import. compileStatic derives
 * the fully qualified name from a suffix, and compileStaticClass compiles the code as a
 * StaticScriptSource under an origin labelled "Static members". One shared instance is reached
 * through getInstance.
 */
package com.install4j.compiler.script;

import com.welneria.codeeditor.compiler.CompilationException;
import com.welneria.codeeditor.actions.JavaVersion;
import com.install4j.runtime.installer.config.ScriptClassOrigin;

import java.io.File;
import java.io.IOException;

public class StaticScriptCompiler extends ScriptCompilerBase {
  public static final String DEFAULT_PREFIX = "";
  
  private static StaticScriptCompiler instance =  new StaticScriptCompiler();

  public static StaticScriptCompiler getInstance() {
    return instance;
  }
  
  public String compileStatic(String scriptCode, File classpathFile, JavaVersion javaVersion, String expectedScriptClassName) throws CompilationException, IOException {
    // The prefix matches the static import in ScriptSource.getImports, so a suffix of Foo gives
    // com.install4j.script.I4jScript_Internal_0Foo.
    String fullscriptClassName = "com.install4j.script.I4jScript_Internal_0" + expectedScriptClassName;
    compileStaticClass(scriptCode, classpathFile, javaVersion, fullscriptClassName);
    return fullscriptClassName;
  }


  public String compileStaticClass(String scriptCode, File classPathFile, JavaVersion javaVersion, String fullScriptClassName) throws IOException, CompilationException {
    // Apart from the class name and the label, every field of this origin is an empty string.
    compile(scriptCode, classPathFile, new StaticScriptSource(fullScriptClassName), fullScriptClassName, new ScriptClassOrigin(fullScriptClassName, "Static members", "", "", "", ""), javaVersion);
    return fullScriptClassName;
  }
}
