package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.EditContext;
import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.eclipse.quickfix.EditCollector;
import com.welneria.codeeditor.analysis.eclipse.quickfix.ErrorResult;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.Map;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.text.edits.TextEdit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Formats ranges of the snippet code with the Eclipse code formatter.
 */
class RangeFormatter {

    private static final char CLOSE_BRACE = '}';
    private static final char NEW_LINE = '\n';

    /**
     * Format the given selection range according the formatting settings passed in
     *
     * @param selectionContext current selection context
     * @param options Formatting options
     * @return formatter result
     * @throws Exception if there is an error formatting
     */
    static RefactorResult formatSelection(@Nullable EditContext selectionContext,
                            Map<String, String> options, AstSession astSession) throws Exception {
        ICompilationUnit cu = astSession.getCompilationUnit();
        CodeSnippet codeSnippet = astSession.getSnippet();

        EditContext observedEditRange = toFullRange(selectionContext, codeSnippet);
        return format(cu, observedEditRange, options, codeSnippet);
    }

    /**
     * Format according to the current edit position and character
     *
     * @param position current edit caret position
     * @param ch current edit newly entered character
     * @param options Formatting options
     * @return formatter result
     * @throws Exception if there is an error formatting
     */
    static RefactorResult formatAfterChar(int position, String ch, Map<String, String> options, AstSession session) throws Exception {
        ICompilationUnit cu = session.getCompilationUnit();
        CodeSnippet codeSnippet = session.getSnippet();

        EditContext observedEditRange = findRegion(cu, position, ch, codeSnippet);
        if (observedEditRange != null) {
            return format(cu, observedEditRange, options, codeSnippet);
        }
        return ErrorResult.INSTANCE;
    }

    /**
     * Converts the selection, or the source after the imports if there is none, to offsets in the full text.
     *
     * @return range to format in full text offsets
     */
    @NotNull
    private static EditContext toFullRange(@Nullable EditContext selectionContext, CodeSnippet codeSnippet) {
        // With no selection, the range runs from the end of the imports to the end of the source.
        // Both ends are then mapped to full-text offsets because the formatter sees the full text.
        EditContext observedEditRange = selectionContext != null ? selectionContext :
                EditContext.create(codeSnippet.getImportsEnd(), codeSnippet.getSource().length());
        return EditContext.create(codeSnippet.toFullOffset(observedEditRange.getStart()), codeSnippet.toFullOffset(observedEditRange.getEnd()));
    }

    /**
     * Do the actual format using Eclipse formatter
     */
    private static RefactorResult format(@NotNull ICompilationUnit cu, @NotNull EditContext observedEditRange, Map<String, String> options, CodeSnippet codeSnippet) {
        // The unit's options are the base, and the caller's options override matching keys.
        Map<String, String> codeFormatterOptions = cu.getOptions(true);
        codeFormatterOptions.putAll(options);
        CodeFormatter formatter = ToolFactory.createCodeFormatter(codeFormatterOptions);
        // The whole unit is parsed, including comments; edits are limited to the range, with
        // indentation 0 and "\n" line endings.
        int kind = CodeFormatter.K_COMPILATION_UNIT | CodeFormatter.F_INCLUDE_COMMENTS;
        TextEdit formatResult = formatter.format(kind, codeSnippet.getFullText(),
                observedEditRange.getStart(), observedEditRange.getLength(), 0, "\n");
        return EditCollector.convertEdit(formatResult, codeSnippet);
    }

    /**
     * Finds the region to format: the lines of the node closed by a brace, otherwise the
     * current line up to the caret.
     * @return region to format
     */
    @Nullable
    private static EditContext findRegion(ICompilationUnit cu, int position, String ch, CodeSnippet codeSnippet) {
        int pos = codeSnippet.toFullOffset(position);
        String text = codeSnippet.getFullText();
        Document doc = new Document(text);
        try {
            int lineNum = doc.getLineOfOffset(pos);
            int lineStart = doc.getLineOffset(lineNum);
            int column = pos - lineStart;
            char c;
            // With no typed character, the character at the caret decides. At the end of the text
            // this throws BadLocationException, and the method returns null.
            if (ch == null || ch.isEmpty()) {
                c = doc.getChar(lineStart + column);
            } else {
                c = ch.charAt(0);
                // When a newline was typed and the document does not show it at the caret, or the
                // caret is at column 0, the region moves to the end of the previous line. Column
                // then equals that line's length.
                if ((NEW_LINE == c) && (doc.getChar(lineStart + column) != c || column == 0) && lineNum > 0) {
                    lineNum--;
                    lineStart = doc.getLineOffset(lineNum);
                    column = doc.getLineLength(lineNum);
                }
            }
            boolean onlyWhitespace = false;
            if (NEW_LINE == c) {
                // Scans the current line, then the previous one, for the last non-whitespace
                // character.
                int[] lines = lineNum > 0 ? new int[]{lineNum, lineNum - 1} : new int[]{lineNum};

                // just take the last non-ws char
                search:
                for (int lnum : lines) {
                    int lineOffset = doc.getLineOffset(lnum);
                    int ll = doc.getLineLength(lnum);
                    int llw = ll - 1;
                    onlyWhitespace = false;
                    for (int i = llw; i >= 0; i--) {
                        char lc = doc.getChar(lineOffset + i);
                        if (Character.isWhitespace(lc)) continue;
                        // After a closing brace the column sits just past it. Otherwise it is the
                        // line's last index.
                        column = CLOSE_BRACE == lc ? i + 1 : llw;
                        lineStart = lineOffset;
                        c = lc;
                        break search;
                    }
                    // Stays true only when every scanned line is blank; finding content on a later
                    // line resets it.
                    onlyWhitespace = true;
                }
            }
            if (CLOSE_BRACE == c) {
                CompilationUnit astRoot = EclipseUtils.parse(cu);
                if (astRoot == null) return null;
                // The column is used as the length, so the search covers line start through the
                // brace.
                NodeFinder nf = new NodeFinder(astRoot, lineStart, column);
                ASTNode newObject = nf.getCoveredNode();
                if (newObject == null) {
                    newObject = nf.getCoveringNode();
                }
                if (newObject != null) {
                    int stmtStart = newObject.getStartPosition();
                    lineStart = doc.getLineOffset(doc.getLineOfOffset(stmtStart));
                    int end = doc.getLineOfOffset(stmtStart + newObject.getLength());
                    int endLineStart = doc.getLineOffset(end);
                    int len = doc.getLineLength(end);
                    // Drops the trailing newline so the range ends on the last character of the
                    // node's final line.
                    if (doc.getChar(endLineStart + len - 1) == NEW_LINE) {
                        len--;
                    }
                    return EditContext.create(lineStart, doc.getLineOffset(end) + len);
                }
                return null;
            } else if (onlyWhitespace) {
                // Blank lines give nothing to format.
                return null;
            }
            return EditContext.create(lineStart, lineStart + column);

        } catch (BadLocationException e) {
            // Bad offsets yield null, which formatAfterChar turns into ErrorResult.INSTANCE.
            e.printStackTrace();
            return null;
        }
    }
}
