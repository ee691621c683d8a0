/*
 * Dialog for editing a script property. setProperty builds the list of variables the script can
 * use and an HTML header that links the context, target, parameters and script type. It then loads
 * a code.Completion snippet and the code gallery ids for the property. A check compiles the
 * project's static members as code.CompletionStatic into a temporary directory, compiles the
 * script into the same directory, and then deletes the directory. The edited text is returned
 * wrapped in a ScriptProperty.
 */
package com.install4j.propertyeditor;

import com.welneria.codeeditor.snippet.ScriptCompileException;
import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.EditorComponent;
import com.welneria.internal.util.ObjectCopier;
import com.install4j.Install4JApplication;
import com.install4j.api.actions.InstallAction;
import com.install4j.api.actions.UninstallAction;
import com.install4j.api.beaninfo.ScriptParameter;
import com.install4j.api.beans.ScriptProperty;
import com.install4j.api.context.Context;
import com.install4j.api.context.InstallerContext;
import com.install4j.api.context.UninstallerContext;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.screens.InstallerScreen;
import com.install4j.api.screens.UninstallerScreen;
import com.install4j.compiler.script.ScriptCompiler;
import com.install4j.compiler.script.ScriptCompilerBase;
import com.install4j.compiler.script.ScriptSource;
import com.install4j.compiler.script.StaticScriptCompiler;
import com.install4j.compiler.script.StaticScriptSource;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.CustomCodeConfig;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.PropertyPanel;
import com.install4j.beans.propertypanel.StyleProperty;
import com.jidesoft.grid.Property;

import java.beans.BeanInfo;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

public class ScriptPropertyDialog extends ScriptEditorDialogBase implements ValueEditor {
  /**
   * Default for codeGalleryTags when the descriptor does not define the attribute.
   */
  private static final String[] EMPTY_STRINGS = new String[0];

  private Property property;
  private ElementEditorPanel projectContext;
  private ScriptEditorContext editorContext;

  public ScriptPropertyDialog(ElementEditorPanel projectContext) {
    super(projectContext.getOwnerWindow(), projectContext);
      initEclipse(projectContext.getOwnerWindow());
    this.projectContext = projectContext;
    initDialog();
  }

  @Override
  public void setValue(Object o) {
    // A null value clears the text by passing null.
    setText(o == null ? null : o.toString());
  }

  @Override
  public Object getEditedValue() {
    return new ScriptProperty(getEditedText());
  }

  @Override
  public void setProperty(Property property) {
    this.property = property;
    projectContext.updateElements();
    setMessage(property.getDisplayName() + ":");
    // The editor context must be set before the variable helpers run, because
    // collectScriptParameters reads its parameters. The cast fails if the property carries any
    // other editor context.
    this.editorContext = (ScriptEditorContext) property.getEditorContext();
    List<String> vars = new ArrayList<>();
    StringBuilder extraStatementsScript = new StringBuilder();
    extraStatementsScript.append("<html>");

    addContextVariable(extraStatementsScript, vars);
    addTargetVariable(extraStatementsScript, vars);
    addParameterVariables(extraStatementsScript, vars);
    appendType(extraStatementsScript, this.editorContext.getScriptType());

    Class scriptType = editorContext.getScriptType();

      // The snippet uses the same class name, config type, bean mode, script type and parameters
      // as compileScript, so the completion view matches what is compiled.
      setScript(new ScriptSource("code.Completion", currentConfigType(), currentBeanMode(), scriptType, collectScriptParameters(), "").toSnippet(), vars, extraStatementsScript.toString());

    getEditor().setAvailableIds(collectAvailableIds(), property.getDisplayName());
  }

  @Override
  protected EditorComponent createEditorComponent() {
    return createScriptEditor();
  }

  private void addContextVariable(StringBuilder extraStatementsScript, List<String> vars) {
    BeanMode beanMode = currentBeanMode();
    // Install and custom phases get the installer context, the uninstall phase gets the
    // uninstaller context, and ANY gets the common Context type.
    Class contextClass = switch (beanMode) {
      case INSTALL, CUSTOM -> InstallerContext.class;
      case UNINSTALL -> UninstallerContext.class;
      case ANY -> Context.class;
    };
    appendTypeLink(extraStatementsScript, contextClass, "context", vars);
  }

  private void addTargetVariable(StringBuilder extraStatementsScript, List<String> vars) {
    Class contextClass;
    String contextVar;
    BeanMode beanMode = currentBeanMode();
    ConfigType configType = currentConfigType();
    // Actions and screens pick an install or uninstall type from the phase, and the ANY phase
    // throws an AssertionError here. Groups and applications get no target variable. Because
    // currentConfigType maps an ActionItem to GROUP, action items get none either.
    switch (configType) {
      case ACTION:
        switch (beanMode) {
          case INSTALL:
          case CUSTOM:
            contextClass = InstallAction.class;
            break;
          case UNINSTALL:
            contextClass = UninstallAction.class;
            break;
          default:
            throw new AssertionError(beanMode);
        }
        contextVar = "action";
        break;
      case SCREEN:
        switch (beanMode) {
          case INSTALL:
          case CUSTOM:
            contextClass = InstallerScreen.class;
            break;
          case UNINSTALL:
            contextClass = UninstallerScreen.class;
            break;
          default:
            throw new AssertionError(beanMode);
        }
        contextVar = "screen";
        break;
      case FORM_COMPONENT:
        contextClass = FormComponent.class;
        contextVar = "component";
        break;
      case GROUP:
      case APPLICATION:
        return;
      default:
        throw new AssertionError(configType);
    }
    appendTypeLink(extraStatementsScript, contextClass, contextVar, vars);
  }

  private void addParameterVariables(StringBuilder extraStatementsScript, List<String> vars) {
    for (ScriptParameter parameter : collectScriptParameters()) {
      addParameterVariable(parameter, extraStatementsScript, vars);
    }
  }

  private void addParameterVariable(ScriptParameter parameter, StringBuilder extraStatementsScript, List<String> vars) {
    appendParameter(extraStatementsScript, parameter.getParameterType().getTypeName(), parameter.getParameterName(), vars);
  }

  private Set<String> collectAvailableIds() {
    Set<String> ids = new HashSet<>();
    // The empty id is always included. A StyleProperty adds its own name, and any other property
    // adds the codeGalleryTags from its bean descriptor. For example, tags a and b give the set
    // "", a, b.
    ids.add("");
    BeanInfo elementBeanInfo = projectContext.getCurrentElement().getBeanInfo();
    String[] tags;
    if (property instanceof StyleProperty) {
      tags = new String[] {property.getName()};
    } else {
      tags = ObjectCopier.getAttribute(
              BeanPanel.findDescriptor(property.getName(), elementBeanInfo.getPropertyDescriptors()),
              "codeGalleryTags", EMPTY_STRINGS, String[].class);
    }

    ids.addAll(Arrays.asList(tags));
    return ids;
  }

  private BeanMode currentBeanMode() {
    return projectContext.getModel().getSelectedPhase();
  }

  private ConfigType currentConfigType() {
    BeanConfig currentElement = projectContext.getCurrentElement();
    // An ActionItem is treated as a group, whatever its descriptor says.
    return currentElement instanceof ActionItem ? ConfigType.GROUP : currentElement.getDescriptor();
  }

    /**
     * Compiles the static members of the project and then the script into a temporary directory,
     * which is deleted afterwards.
     */
    @Override
    protected void compileScript(String script) throws ScriptCompileException, IOException {
    File dir = Files.createTempDirectory("i4jscript").toFile();
    try {
      // The static class has to be compiled first, because the script, compiled as
      // code.Completion, imports it from the same directory.
      compileStaticCode(dir);
      compileScript(script, dir);
    } finally {
      // The directory is removed even when compilation fails.
      deleteTree(dir);
    }
  }

  private void compileScript(String script, File dir) throws ScriptCompileException, IOException {
      ScriptCompiler compiler = ScriptCompiler.getInstance();
      try {
          configureCompiler(compiler);
          Class scriptType = editorContext.getScriptType();
          // Without an action the script is compiled as code.Completion, which imports the static
          // members that compileStaticCode compiled as code.CompletionStatic.
          compiler.compileScript(script, dir, null, currentConfigType(), "", null, currentBeanMode(), scriptType, collectScriptParameters(), getSourceModel(), "");
          compiler.compileFile(getSourceModel(), dir, "");
      } finally {
          // Clearing the class loader in finally releases the loader set up for this batch, even
          // when compilation throws.
          compiler.setClassLoader(null);
      }
  }

  private static void deleteTree(File dir) throws IOException {
    if (!dir.exists()) {
      return;
    }
    // Paths are deleted deepest first, so each directory is already empty when its turn comes. The
    // try block closes the walk stream.
    try (Stream<Path> paths = Files.walk(dir.toPath())) {
      paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
    }
  }

  private ScriptParameter[] collectScriptParameters() {
    // Project-wide parameters come first, followed by those of the editor context. When the editor
    // context has none, only the project's parameters are returned.
    List<ScriptParameter> projectVariables = projectContext.getScriptParameters();
    ScriptParameter[] parameters = editorContext.getParameters();
    if (parameters == null) {
      return projectVariables.toArray(new ScriptParameter[0]);
    } else {
      return Stream.concat(projectVariables.stream(), Arrays.stream(parameters)).toArray(ScriptParameter[]::new);
    }
  }

    /**
     * Starts a new batch with the custom code of the project on the class path.
     */
    private void configureCompiler(ScriptCompilerBase compiler) {
    compiler.compile();
    compiler.addResources(customCodeConfig().collectEntries());
  }


  private CustomCodeConfig customCodeConfig() {
    return projectContext.getFrame().getProjectConfig().getInstallerGuiConfig().getCustomResources();
  }

    /**
     * Writes the compiled static members into the given directory, which compileScript then
     * reuses. The compiler's class loader is cleared in the finally block even on failure.
     */
    private void compileStaticCode(File dir) throws ScriptCompileException, IOException {
        StaticScriptCompiler staticCompiler = StaticScriptCompiler.getInstance();
        try {
            configureCompiler(staticCompiler);
            // The script is compiled as code.Completion, whose source imports code.CompletionStatic.
            staticCompiler.compileStaticClass(customCodeConfig().getStaticMembers().getCode(), dir, getSourceModel(), "code.CompletionStatic");
            staticCompiler.compileFile(getSourceModel(), dir, "");
        } finally {
            staticCompiler.setClassLoader(null);
        }
    }

  protected String buildStaticSource() {
    // Builds the source text of the same code.CompletionStatic class that compileStaticCode
    // compiles, without compiling it.
    StaticScriptSource codeSource = new StaticScriptSource("code.CompletionStatic");
    codeSource.addCode(customCodeConfig().getStaticMembers().getCode());
    return codeSource.getSource();
  }

  @Override
  protected AbstractCodeEditor createScriptEditor() {
    // The editor is a PropertyPanel over the project context, with this dialog passed in two of
    // its roles.
    return new PropertyPanel(projectContext, this, getFrame(), this, "install4j.concepts.scripts");
  }
}
