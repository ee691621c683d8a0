package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.ImportCandidate;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.internal.ui.text.correction.ProblemLocation;
import org.eclipse.jdt.ui.text.java.IProblemLocation;

/**
 * Helpers for the Eclipse side: parsing compilation units, mapping problems and reading the
 * names out of Eclipse's proposal labels.
 */
public class EclipseUtils {
    private static final Pattern QUOTED = Pattern.compile("'([^']*)'");

    private EclipseUtils() {
    }

    /**
     * Parses the unit with bindings resolved.
     */
    public static CompilationUnit createAst(ICompilationUnit cu) {
        ASTParser parser = ASTParser.newParser(AST.getJLSLatest());
        parser.setSource(cu);
        parser.setResolveBindings(true);
        parser.setStatementsRecovery(true);
        parser.setBindingsRecovery(true);
        return (CompilationUnit)parser.createAST(null);
    }

    public static CompilationUnit parse(ICompilationUnit cu) {
        return createAst(cu);
    }

    /**
     * Problems of the user's source as Eclipse problem locations in the full text.
     */
    public static List<IProblemLocation> toProblemLocations(List<ImportCandidate> problems, CodeSnippet snippet) {
        List<IProblemLocation> result = new ArrayList<>(problems.size());
        for (ImportCandidate problem : problems) {
            int start = snippet.toFullOffset(problem.getStartOffset());
            int end = snippet.toFullOffset(problem.getEndOffset());
            result.add(new ProblemLocation(start, end - start, problem.getId(), problem.getArguments(), problem.isError(), null));
        }
        return result;
    }

    /**
     * The Java element at an offset of the user's source, or null.
     */
    public static IJavaElement findElementAt(int offset, AstSession session) throws JavaModelException {
        IJavaElement[] elements = session.getCompilationUnit().codeSelect(session.getSnippet().toFullOffset(offset), 0);
        return elements.length > 0 ? elements[0] : null;
    }

    /**
     * Going back from start towards bound, skips the delimiter characters and returns the offset
     * after the last character that is not one.
     */
    public static int findDelimiterOffset(int start, int bound, String delimiters, ICompilationUnit cu) {
        try {
            String source = cu.getSource();
            int offset = Math.min(start, source.length());
            while (offset > bound && delimiters.indexOf(source.charAt(offset - 1)) >= 0) {
                offset--;
            }
            return offset;
        } catch (JavaModelException e) {
            return start;
        }
    }

    /**
     * The first quoted name of an Eclipse label, e.g. "x" for "Remove 'x'", or the label itself.
     */
    public static String extractElementName(String label) {
        Matcher matcher = QUOTED.matcher(label);
        return matcher.find() ? matcher.group(1) : label;
    }

    /**
     * Reads the variable and the type from a label such as "Change type of 'x' to 'String'", or
     * gives null.
     */
    public static TypeChangeInfo parseTypeChangeName(String label) {
        Matcher matcher = QUOTED.matcher(label);
        if (!matcher.find()) {
            return null;
        }
        String variableName = matcher.group(1);
        return matcher.find() ? new TypeChangeInfo(variableName, matcher.group(1)) : null;
    }

    public static class TypeChangeInfo {
        private final String variableName;
        private final String typeName;

        TypeChangeInfo(String variableName, String typeName) {
            this.variableName = variableName;
            this.typeName = typeName;
        }

        public String getVariableName() {
            return variableName;
        }

        public String getTypeName() {
            return typeName;
        }
    }
}
