/*
 * Import fixes for an AstSession: adding one import through ImportRewrite, and organizing all
 * imports. organizeImports runs Eclipse's organize-imports operation and turns its edit into
 * SourceEdits through EditCollector. It applies those edits to a copy of the snippet text and
 * stores the result as the session source, then reads back the resulting import names. The
 * session's compilation unit is reloaded at the end.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.ImportChange;
import com.welneria.codeeditor.analysis.AnalysisResult;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.analysis.eclipse.EclipseUtils;
import com.welneria.codeeditor.analysis.eclipse.SourceEdit;
import com.welneria.codeeditor.snippet.CodeSnippet;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.dom.rewrite.ImportRewrite;
import org.eclipse.jdt.core.manipulation.OrganizeImportsOperation;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jooq.lambda.Unchecked;

public class ImportFixes {
    /**
     * With refresh set, the compilation unit is reloaded first so the rewrite sees the current
     * source. The returned change pairs the name ImportRewrite says to use in code with the first
     * newly added import. That import is null when nothing new had to be added.
     */
    public static ImportChange createImport(String typeName, boolean refresh, AstSession session) throws Exception {
        if (refresh) session.reloadCompilationUnit();
        ImportRewrite rewrite = ImportRewrite.create(session.getAstRoot(), true);
        String name = rewrite.addImport(typeName);
        String added = Arrays.stream(rewrite.getAddedImports()).findFirst().orElse(null);
        return new ImportChange(name, added);
    }

    public static @Nullable AnalysisResult organizeImports(AstSession session) throws Exception {
        ICompilationUnit cu = session.reloadCompilationUnit();
        OrganizeImportsOperation op = new OrganizeImportsOperation(cu, EclipseUtils.parse(cu), true, false, true, null, false);
        TextEdit edit = op.createTextEdit(null);
        // An empty MultiTextEdit at offset 0 with no children means organize-imports found nothing
        // to change, and null is returned instead of a result.
        if (edit instanceof MultiTextEdit
                && edit.getOffset() == 0 && edit.getLength() == 0 && edit.getChildrenSize() == 0) {
            // No changes
            return null;
        }
        List<SourceEdit> edits = EditCollector.collectEdits(edit, session.getSnippet());
        List<String> imports = applyEditsAndGetImports(edits, session);
        return new AnalysisResult(imports);
    }

    /**
     * Edits are applied in list order with their offsets taken as-is, which matches EditCollector
     * recording each offset against the text as already changed by earlier edits. The session
     * source is replaced with the edited text, and its imports are read back.
     */
    public static @NotNull List<String> applyEditsAndGetImports(List<SourceEdit> edits, AstSession session) throws Exception {
        CodeSnippet snippet = session.getSnippet();
        PlainDocument doc = new PlainDocument();
        doc.insertString(0, snippet.getFullText(), null);
        for (SourceEdit edit : edits) {
            try {
                // A replacement whose range no longer fits the text is printed and skipped, and
                // the remaining edits are still applied.
                doc.replace(edit.getStartOffset(), edit.getFullSourceLength(), edit.getReplacementText(), null);
            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        }
        session.setSource(doc.getText(0, doc.getLength()));
        try {
            // Static imports get a "static " prefix, so a static import of java.lang.Math.max
            // becomes "static java.lang.Math.max".
            return Arrays.stream(session.getParseState().getCompilationUnit().getImports())
                    .map(Unchecked.function(i -> ((i.getFlags() & Flags.AccStatic) != 0 ? "static " : "") + i.getElementName()))
                    .toList();
        } finally {
            // The reload runs even when reading the imports fails, so the session's compilation
            // unit is always rebuilt from the new source.
            session.reloadCompilationUnit();
        }
    }
}
