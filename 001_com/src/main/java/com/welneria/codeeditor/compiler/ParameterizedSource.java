/*
 * Builds the text of a generated script class around the user's code, in the order
 * CodeSource.getText joins it. That order is: the package line; the imports and the class header
 * that opens the eval method; the body; the suffix that closes eval; and closing text with an
 * optional evaluate method and the class's closing brace. initialize must run before any text is
 * generated, because every part reads className, returnType or parameters. The eval parameter list
 * and the casts in evaluate walk the same list, so element i of the arguments array reaches
 * parameter i.
 */
package com.welneria.codeeditor.compiler;

import java.util.List;

/**
 * Source of a script class: the user's code becomes the body of a private eval method with typed
 * parameters, and a helper script gets an evaluate method that casts its arguments and wraps the
 * result.
 */
public abstract class ParameterizedSource<P> extends CodeSource {
    private String className;
    private TypeDescriptor returnType;
    private List<P> parameters;

    protected void initialize(String className, TypeDescriptor returnType, List<P> parameters) {
        this.className = className;
        this.returnType = returnType;
        this.parameters = parameters;
    }

    public String getClassName() {
        return className;
    }

    protected abstract Class<?> getBaseClass();

    protected abstract boolean isHelperScript();

    protected abstract Class<?> getWrapperClass();

    protected abstract TypeDescriptor toParameterType(P parameter);

    protected abstract String getParameterVariableName(P parameter);

    protected abstract String getModifier();

    @Override
    protected String getPackageDeclaration() {
        // "Script1" in the default package gets no package line, and "a.b.Script1" gets "package
        // a.b;\n".
        return usesDefaultPackage() && className.indexOf('.') < 0 ? "" : toPackageDeclaration(className);
    }

    @Override
    protected String getPreambleText() {
        // The leading newline is part of what toSnippet looks for ("\n" plus the imports) when it
        // splits the preamble into imports and the rest.
        StringBuilder sb = new StringBuilder("\n").append(buildImports());
        sb.append("public class ").append(getSimpleClassName(className)).append(" extends ").append(getBaseClass().getCanonicalName()).append(" {\n");
        sb.append("    private static final long serialVersionUID = 1;\n\n");
        sb.append("    private ").append(returnType.getSourceName()).append(" eval(");
        for (int i = 0; i < parameters.size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(toParameterType(parameters.get(i)).getSourceName()).append(' ').append(getParameterVariableName(parameters.get(i)));
        }
        return sb.append(") throws Exception {\n").toString();
    }

    /**
     * A script that doesn't end with a statement or a block is an expression, and its value is
     * returned.
     */
    @Override
    protected String getBody() {
        String code = getCode();
        String trimmed = code.trim();
        // Code is kept as it is when nothing is returned, when it is empty, or when it ends like a
        // statement or block. With an int return type, "a + b" becomes "return (a + b\n);". The
        // newline before ")" keeps a trailing line comment in the code from commenting out the
        // closing parenthesis.
        if (returnType.isVoid() || trimmed.isEmpty() || trimmed.endsWith(";") || trimmed.endsWith("}")) {
            return code;
        }
        return "return (" + code + "\n);";
    }

    @Override
    protected String getSuffix() {
        // Closes the eval method that the preamble opened.
        return "\n    }\n";
    }

    @Override
    protected String getClosingText() {
        StringBuilder sb = new StringBuilder();
        // Only helper scripts get evaluate. For parameters of types String and int, the call reads
        // "eval((java.lang.String) arguments[0], (int) arguments[1])".
        if (isHelperScript()) {
            StringBuilder call = new StringBuilder("eval(");
            for (int i = 0; i < parameters.size(); i++) {
                if (i > 0) {
                    call.append(", ");
                }
                call.append('(').append(toParameterType(parameters.get(i)).getSourceName()).append(") arguments[").append(i).append(']');
            }
            call.append(')');
            sb.append("\n    @java.lang.Override\n    ").append(getModifier()).append(" Object evaluate(Object[] arguments) throws Exception {\n");
            // A void eval has no value to wrap, so evaluate calls it and returns null.
            if (returnType.isVoid()) {
                sb.append("        ").append(call).append(";\n        return null;\n");
            } else {
                sb.append("        return ").append(getWrapperClass().getCanonicalName()).append(".wrap(").append(call).append(");\n");
            }
            sb.append("    }\n");
        }
        return sb.append("}\n").toString();
    }
}
