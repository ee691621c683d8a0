/*
 * Builds the hover text for an offset of the user's source as HTML, escaping problem messages and
 * element names; a problem wins over documentation, and the first matching problem in the AST's
 * order is used.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.DocumentAnalysis;
import com.welneria.codeeditor.snippet.CodeSnippet;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.compiler.IProblem;

/**
 * The hover at an offset: the message of a problem there, otherwise the documentation of the
 * element there.
 */
class DocumentAnalyzer {

    private DocumentAnalyzer() {
    }

    static DocumentAnalysis analyze(int offset, AstSession session) throws Exception {
        CodeSnippet snippet = session.getSnippet();
        int fullOffset = snippet.toFullOffset(offset);
        for (IProblem problem : session.getAstState().getProblemRequestor().getProblems()) {
            // The problem end is inclusive, so one past it still matches: a problem over full-text
            // offsets 10 to 14 matches 10 through 15, and the caret right after the word gets its
            // message.
            if (problem.getSourceStart() <= fullOffset && fullOffset <= problem.getSourceEnd() + 1) {
                return new DocumentAnalysis(escape(problem.getMessage()), snippet.toSourceOffset(problem.getSourceStart(), false),
                        snippet.toSourceOffset(problem.getSourceEnd() + 1, true));
            }
        }
        IJavaElement element = EclipseUtils.findElementAt(offset, session);
        if (element == null) {
            return null;
        }
        String documentation = HighlightResolver.getDocumentation(element);
        // An element hover covers no range: both offsets are the given one.
        return new DocumentAnalysis("<b>" + escape(element.getElementName()) + "</b>" + (documentation.isEmpty() ? "" : "<br/>" + documentation), offset, offset);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
