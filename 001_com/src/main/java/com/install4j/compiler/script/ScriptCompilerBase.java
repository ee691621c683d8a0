/*
 * Adapts the generic source compiler to install4j scripts. Every jar in the application's lib
 * directory and each custom code entry of the project go on the compile class path. The Java level
 * is fixed at 1.8. Line counts are recorded on each script's origin, and bean names in script code
 * are expanded through the installer helper.
 */
package com.install4j.compiler.script;

import com.melmedor.b.settings.FileLocation;
import com.welneria.codeeditor.compiler.CodeSource;
import com.welneria.codeeditor.compiler.SourceCompiler;
import com.welneria.codeeditor.actions.JavaVersion;
import com.welneria.internal.util.StringUtil2;
import com.install4j.Install4JApplication;
import com.install4j.runtime.installer.config.ScriptClassOrigin;
import com.install4j.runtime.installer.helper.InstallerUtil;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;

public class ScriptCompilerBase extends SourceCompiler<ScriptClassOrigin> {
  public static final JavaVersion JAVA_VERSION = JavaVersion.JAVA_1_8;

  @Override
  protected void appendJarsToClasspath(StringBuffer sb) {
    // listFiles returns null when the lib directory is missing or cannot be read, and the check
    // below then adds no jars.
    File[] jars = Install4JApplication.getInstance().getLibDirectory().listFiles();
    if (jars != null) {
      for (File jar : jars) {
        // The suffix test ignores case, so LIB.JAR is added too. Each path is preceded by the
        // platform path separator, so it follows whatever the buffer already holds.
        if (jar.getName().toLowerCase().endsWith(".jar")) {
          sb.append(File.pathSeparatorChar);
          sb.append(jar.getPath());
        }
      }
    }
  }

  /**
   * The custom code entries of the project go on the class path of the scripts.
   */
  public void addResources(List<? extends FileLocation> entries) {
    for (FileLocation entry : entries) {
      // Each entry is resolved with "." before it is added as one class path element.
      addClasspath(entry.resolve("."));
    }
  }

  @Override
  protected JavaVersion getJavaVersion() {
    return JAVA_VERSION;
  }

  @Override
  protected void updateLineCounts(ScriptClassOrigin userData, CodeSource sourceObject) {
    super.updateLineCounts(userData, sourceObject);
    // Origins are optional; without one, only the superclass bookkeeping runs.
    if (userData != null) {
      // The last count is the number of newlines plus one, so "a\nb" counts 2 lines and empty text
      // counts 1.
      userData.setLineCounts(sourceObject.getHeaderLineCount(), sourceObject.getBodyLineCount(), StringUtil2.countOccurrences('\n', sourceObject.getText())+1);
    }
  }

  @Override
  protected String expandBeanNames(String scriptCode, LinkedHashMap<String, ScriptClassOrigin> classNameMapping) {
    return InstallerUtil.insertBeanNames(scriptCode, classNameMapping);
  }
}
