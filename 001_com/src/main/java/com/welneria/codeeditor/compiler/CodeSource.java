package com.welneria.codeeditor.compiler;

import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.List;

/**
 * Generated Java source around user code: a package declaration, a preamble with the imports and
 * the class header, the user's code, a suffix and the closing text.
 */
public abstract class CodeSource {
    private final StringBuilder code = new StringBuilder();

    public abstract List<String> getImports();

    public abstract List<String> getStaticImports();

    protected abstract String getPackageDeclaration();

    protected abstract String getPreambleText();

    protected abstract String getSuffix();

    protected abstract String getClosingText();

    protected boolean usesDefaultPackage() {
        return true;
    }

    public boolean isStatic() {
        return false;
    }

    public void addCode(String text) {
        code.append(text);
    }

    public void setCode(String text) {
        code.setLength(0);
        code.append(text);
    }

    public String getCode() {
        return code.toString();
    }

    /**
     * The user's code as it is placed in the class body.
     */
    protected String getBody() {
        return getCode();
    }

    /**
     * The whole generated source.
     */
    public String getText() {
        return getPackageDeclaration() + getPreambleText() + getBody() + getSuffix() + getClosingText();
    }

    public String getSource() {
        return getText();
    }

    public int getHeaderLineCount() {
        return countLines(getPackageDeclaration() + getPreambleText());
    }

    public int getBodyLineCount() {
        return countLines(getBody()) + 1;
    }

    protected static int countLines(String text) {
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                count++;
            }
        }
        return count;
    }

    /**
     * "package a.b;\n" for "a.b.C", and an empty string for a class in the default package.
     */
    protected static String toPackageDeclaration(String className) {
        int index = className.lastIndexOf('.');
        return index < 0 ? "" : "package " + className.substring(0, index) + ";\n";
    }

    protected static String getSimpleClassName(String className) {
        return className.substring(className.lastIndexOf('.') + 1);
    }

    /**
     * An import line for each entry: a package gets a wildcard, an entry starting with "static"
     * imports the static members of a class.
     */
    protected String buildImports() {
        StringBuilder sb = new StringBuilder();
        for (String entry : getImports()) {
            sb.append("import ").append(entry).append(".*;\n");
        }
        for (String entry : getStaticImports()) {
            sb.append("import static ").append(entry).append(".*;\n");
        }
        return sb.toString();
    }

    /**
     * This source as the snippet that the code editor analyzes: the package and the imports come
     * before the edited text (whose own imports follow them), the rest of the generated header
     * after its imports, and the suffix and closing text after its body. An expression is returned
     * from the body; the members of a static source are never wrapped.
     */
    public CodeSnippet toSnippet() {
        return new CodeSnippet() {
            @Override
            public List<String> getImports() {
                return CodeSource.this.getImports();
            }

            @Override
            protected String getPreamble() {
                String imports = "\n" + CodeSource.this.buildImports();
                return CodeSource.this.getPackageDeclaration() + (CodeSource.this.getPreambleText().startsWith(imports) ? imports : "");
            }

            @Override
            protected String getInsertion() {
                String imports = "\n" + CodeSource.this.buildImports();
                String preambleText = CodeSource.this.getPreambleText();
                return preambleText.startsWith(imports) ? preambleText.substring(imports.length()) : preambleText;
            }

            @Override
            protected String getWrapperStart() {
                return "return ";
            }

            @Override
            protected String getEpilogue() {
                return CodeSource.this.getSuffix() + CodeSource.this.getClosingText();
            }

            @Override
            protected boolean canWrap() {
                return !CodeSource.this.isStatic();
            }
        };
    }
}
