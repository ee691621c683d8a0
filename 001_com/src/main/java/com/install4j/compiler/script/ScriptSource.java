/*
 * Describes the source of a script class whose parameters depend on where the script runs. The
 * constructor builds a parameter list: first a context, then an action, screen or component
 * parameter chosen by config type and bean mode, then any extras from the caller. It passes that
 * list to the parameterized base through initialize. The base then uses the hooks overridden here
 * for imports, wrapper class, parameter types and names, and the protected modifier. Imports also
 * take in the static members of a companion class, whose name comes from the constructor's last
 * argument.
 */
package com.install4j.compiler.script;

import com.welneria.codeeditor.compiler.ParameterizedSource;
import com.welneria.codeeditor.compiler.TypeDescriptor;
import com.install4j.api.actions.Action;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.Screen;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.runtime.installer.helper.Script;
import com.install4j.runtime.util.PrimitiveWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ScriptSource extends ParameterizedSource<ScriptParameter> {
  /**
   * Package names are given without a trailing ".*". StaticScriptSource shares this list and adds
   * ".*" when it writes its header.
   */
  static final List<String> DEFAULT_IMPORTS = List.of("java.util", "java.io", "javax.swing", "com.install4j.api", "com.install4j.api.beans", "com.install4j.api.context", "com.install4j.api.events", "com.install4j.api.screens", "com.install4j.api.actions", "com.install4j.api.formcomponents", "com.install4j.api.update", "com.install4j.api.windows", "com.install4j.api.unix");
  static final List<String> NO_STATIC_IMPORTS = Collections.emptyList();
  
  private final String scriptClassName;
  
  public ScriptSource(String className, ConfigType configType, BeanMode applicationType, Class baseClass, ScriptParameter[] additionalParameters, String clName) {
    super();
    // The last constructor argument feeds the static import in getImports, not className.
    // ScriptCompiler passes its staticClassSuffix here.
    this.scriptClassName = clName;
    List<ScriptParameter> parameterList = new ArrayList<>();
    // Order matters: context first, then the type-specific parameter, then the extras. For
    // example, an install-mode action script gets context, then action, then any additional
    // parameters.
    addTypeParameters(configType, applicationType, parameterList);
    if (additionalParameters != null) {
      parameterList.addAll(Arrays.asList(additionalParameters));
    }
    initialize(className, new TypeDescriptor(baseClass), parameterList);
  }
  
  
  /**
   * Calls addContextParameter first, then adds one parameter for ACTION or SCREEN, typed by mode;
   * INSTALL and CUSTOM share the installer types. FORM_COMPONENT gets a FormComponent in every
   * mode, and any other config type adds nothing more.
   */
  private void addTypeParameters(ConfigType configType, BeanMode applicationType, List<ScriptParameter> parameterList) {
    addContextParameter(applicationType, parameterList);
    switch (configType) {
      case ACTION:
        switch (applicationType) {
          case INSTALL:
          case CUSTOM:
            parameterList.add(new ScriptParameter("action", InstallAction.class));
            break;
          case UNINSTALL:
            parameterList.add(new ScriptParameter("action", UninstallAction.class));
            break;
          case ANY:
            parameterList.add(new ScriptParameter("action", Action.class));
            break;
          default:
            // addContextParameter runs first with the same mode and already throws for any mode
            // other than these four, so this branch only keeps the switch complete.
            throw new AssertionError(applicationType);
        }
        break;
      case SCREEN:
        switch (applicationType) {
          case INSTALL:
          case CUSTOM:
            parameterList.add(new ScriptParameter("screen", InstallerScreen.class));
            break;
          case UNINSTALL:
            parameterList.add(new ScriptParameter("screen", UninstallerScreen.class));
            break;
          case ANY:
            parameterList.add(new ScriptParameter("screen", Screen.class));
            break;
          default:
            throw new AssertionError(applicationType);
        }
        break;
      case FORM_COMPONENT:
        parameterList.add(new ScriptParameter("component", FormComponent.class));
        break;
    }
  }

  /**
   * The context type narrows with the mode: InstallerContext for INSTALL and CUSTOM,
   * UninstallerContext for UNINSTALL, and the general Context for ANY. Any other mode fails with
   * an AssertionError before other parameters are added.
   */
  private void addContextParameter(BeanMode applicationType, List<ScriptParameter> parameterList) {
    switch (applicationType) {
      case INSTALL:
      case CUSTOM:
        parameterList.add(new ScriptParameter("context", InstallerContext.class));
        break;
      case UNINSTALL:
        parameterList.add(new ScriptParameter("context", UninstallerContext.class));
        break;
      case ANY:
        parameterList.add(new ScriptParameter("context", Context.class));
        break;
      default:
        throw new AssertionError(applicationType);
    }
  }

  @Override
  public List<String> getImports() {
    // A new list is built on each call because DEFAULT_IMPORTS comes from List.of and cannot be
    // changed.
    List<String> result = new ArrayList<>(DEFAULT_IMPORTS);
    // Completion sources import code.CompletionStatic statically. Every other script imports
    // I4jScript_Internal_0 plus the suffix, the same name that StaticScriptCompiler.compileStatic
    // produces for that suffix.
    if (getClassName().equals("code.Completion")) {
      result.add("static code.CompletionStatic");
    } else {
      result.add("static com.install4j.script.I4jScript_Internal_0" + scriptClassName);
    }
    return result;
  }

  @Override
  public List<String> getStaticImports() {
    return NO_STATIC_IMPORTS;
  }

  @Override
  protected Class<?> getBaseClass() {
    return Script.class;
  }

  @Override
  protected boolean isHelperScript() {
    return true;
  }

  @Override
  protected Class<PrimitiveWrapper> getWrapperClass() {
    return PrimitiveWrapper.class;
  }

  @Override
  protected TypeDescriptor toParameterType(ScriptParameter scriptParameter) {
    // Each parameter's type comes straight from its ScriptParameter's class, for example
    // InstallerContext for the install-mode context.
    return new TypeDescriptor(scriptParameter.getParameterType());
  }

  @Override
  protected String getParameterVariableName(ScriptParameter scriptParameter) {
    // The declared name, such as context, action, screen or component, is used as the variable
    // name for that parameter.
    return scriptParameter.getParameterName();
  }

  @Override
  protected String getModifier() {
    return "protected";
  }
}
