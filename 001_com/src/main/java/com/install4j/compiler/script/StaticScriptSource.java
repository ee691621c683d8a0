/*
 * Source wrapper for the class that holds a project's static script members. The class sits in the
 * package taken from its class name and imports the same default packages as ordinary scripts. The
 * user code is enclosed between a generated class header and a closing brace.
 */
package com.install4j.compiler.script;

import com.welneria.codeeditor.compiler.CodeSource;

import java.util.List;

public class StaticScriptSource extends CodeSource {
  private String packageDecl;
  private String preamble;
  private final String className;

  public StaticScriptSource(String className) {
    this.className = className;
    packageDecl = toPackageDeclaration(className);
    // The header is built once, inside the constructor, so getImports is called during
    // construction; it only reads a static list.
    preamble = buildHeader();
  }

  @Override
  protected boolean usesDefaultPackage() {
    return false;
  }

  @Override
  public boolean isStatic() {
    return true;
  }

  @Override
  public List<String> getImports() {
    return ScriptSource.DEFAULT_IMPORTS;
  }

  @Override
  public List<String> getStaticImports() {
    return ScriptSource.NO_STATIC_IMPORTS;
  }

  @Override
  protected String getPackageDeclaration() {
    return packageDecl;
  }

  @Override
  protected String getPreambleText() {
    return preamble;
  }

  @Override
  protected String getSuffix() {
    return "";
  }

  @Override
  protected String getClosingText() {
    // Closes the class opened in buildHeader; getSuffix adds nothing before it.
    return "\n}\n";
  }

  private String buildHeader() {
    StringBuilder sb = new StringBuilder();
    sb.append("\n");
    // Each default package becomes a wildcard import, such as "import java.util.*;".
    for (String i : getImports()) {
      sb.append("import ");
      sb.append(i);
      sb.append(".*;\n");
    }
    sb.append("public class ").append(getSimpleClassName(className)).append(" {\n");
    sb.append("    ").append("private static final long serialVersionUID = 1L;\n");
    return sb.toString();
  }
}
