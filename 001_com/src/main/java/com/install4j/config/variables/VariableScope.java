/*
 * Defines the kinds of variables the editor can insert, each with a plural and singular label, a
 * mnemonic, an icon and an insert-action label. formatReference builds the "${prefix:name}"
 * placeholder for text fields, and resolveText builds a Java expression that reads the value
 * through "context" in script code. For I18N, both forms add one placeholder argument per argument
 * of the message format found in the variable's description.
 */
package com.install4j.config.variables;

import javax.swing.Icon;
import com.install4j.Dialogs;
import com.install4j.runtime.installer.InstallerVariables;

import java.text.MessageFormat;

import org.jetbrains.annotations.NotNull;

public enum VariableScope {
    INSTALLER_RUNTIME("Installer runtime variables", "installer runtime variable", 'i', "installer",
        "getVariable", "variable_runtime.svg", "Insert Installer Runtime Variable"),
    LAUNCHER_RUNTIME("Launcher runtime variables", "launcher runtime variable", 'l', "launcher",
        null, "variable_launcher_runtime.svg", "Insert Launcher Variable"),
    COMPILER("Compiler variables", "compiler variable", 'c', "compiler",
        "getCompilerVariable", "variable_system.svg", "Insert Compiler Variable"),
    I18N("I18N message", "I18N message", 'm', "i18n",
        "getMessage", "variable_i18n.svg", "Insert I18N Message"),
    /**
     * The empty prefix makes formatReference write "${name}" with no scope part.
     */
    RUNTIME_ENVIRONMENT("Runtime environment variables", "runtime environment variable", 'e',
        "", null, "variable_environment.svg", "Insert Environment Variable");

    private final String label;
    private final String singularLabel;
    private final char keyChar;
    private final String prefix;
    private final String methodName;
    private final String insertLabel;
    /**
     * Loaded once per constant in the constructor, when the enum is initialised.
     */
    private final Icon icon;

    VariableScope(String label, String singularLabel, char keyChar, String prefix,
                 String methodName, String iconFile, @NotNull String insertLabel) {
        this.label = label;
        this.singularLabel = singularLabel;
        this.prefix = prefix;
        this.keyChar = keyChar;
        this.methodName = methodName;
        this.insertLabel = insertLabel;
        icon = Dialogs.loadIcon(iconFile);
    }

    public String getPrefix() {
        return prefix;
    }

    @Override
    public String toString() {
        return label;
    }

    public String getDisplayName() {
        return singularLabel;
    }

    public char getMnemonic() {
        return keyChar;
    }

    public Icon getIcon() {
        return icon;
    }

    public @NotNull String getInsertLabel() {
        return insertLabel;
    }

    /**
     * Example: an INSTALLER_RUNTIME variable "dir" gives "${installer:dir}"; an I18N message whose
     * description is "{0} of {1}" gives "${i18n:key("arg 0", "arg 1")}".
     */
    public String formatReference(ValueContext variableVO) {
        StringBuilder sb = new StringBuilder();
        sb.append("${");
        if (!prefix.isEmpty()) {
            sb.append(prefix);
            sb.append(":");
        }
        sb.append(variableVO.getName());
        if (this == I18N) {
            appendArguments(sb, variableVO, "(", ")");
        }
        sb.append("}");
        return sb.toString();
    }

    public String resolveText(ValueContext variableVO) {
        StringBuilder sb = new StringBuilder();
        // A local copy of the field, so the Boolean switch below only changes this call's result.
        String methodName = this.methodName;
        if (variableVO instanceof JavaTypedVariable) {
            Class javaClass = ((JavaTypedVariable) variableVO).getJavaType();
            // Non-Boolean types get a cast before the call, so an Integer variable "count" in
            // INSTALLER_RUNTIME yields "(Integer)context.getVariable("count")"; Boolean uses
            // getBooleanVariable with no cast.
            if (javaClass != null && javaClass != Boolean.class) {
                sb.append("(");
                sb.append(javaClass.getSimpleName());
                sb.append(")");
            } else if (javaClass == Boolean.class) {
                methodName = "getBooleanVariable";
            }
        }
        sb.append("context.");
        sb.append(methodName);
        sb.append("(\"");
        sb.append(variableVO.getName());
        sb.append("\"");
        if (this == I18N) {
            appendArguments(sb, variableVO, ", new Object[] {", "}");
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * With zero arguments nothing is appended, so a message without format arguments gets no
     * parentheses or array.
     */
    private void appendArguments(StringBuilder sb, ValueContext variableVO, String prefix, String suffix) {
        int argCount = countMessageArgs(variableVO.getDescription());
        if (argCount > 0) {
            sb.append(prefix);
            for (int i = 0; i < argCount; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append("\"arg ");
                sb.append(i);
                sb.append("\"");
            }
            sb.append(suffix);
        }
    }

    /**
     * The array length is the highest argument index plus one, so a description containing only
     * "{2}" counts three arguments.
     */
    private int countMessageArgs(String description) {
        // variable references are removed so that only message format arguments are counted
        return new MessageFormat(InstallerVariables.removeVariables(description)).getFormatsByArgumentIndex().length;
    }

}
