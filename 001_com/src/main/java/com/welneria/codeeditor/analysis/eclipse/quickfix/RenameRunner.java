/*
 * Renames the Java element at a source offset through JDT's rename refactoring, supporting only
 * local variables. It reloads the compilation unit, picks a processor for the element, runs the
 * condition checks and change creation, and hands the change to EditCollector. The result keeps
 * only edits in user code. An element that cannot be renamed yields an error result with a
 * localized message.
 */
package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.EditorMessages;
import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.eclipse.AstSession;
import com.welneria.codeeditor.analysis.eclipse.EclipseUtils;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.internal.corext.refactoring.rename.JavaRenameProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameLocalVariableProcessor;
import org.eclipse.ltk.core.refactoring.CheckConditionsOperation;
import org.eclipse.ltk.core.refactoring.CreateChangeOperation;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;

public class RenameRunner {
    /**
     * The reload comes first so the element lookup sees the current source. The parse state is
     * refreshed after the new name is set and before the refactoring runs.
     */
    public static RefactorResult renameElement(int offset, String newName, AstSession session) throws Exception {
        session.reloadCompilationUnit();
        JavaRenameProcessor processor = createRenameProcessor(offset, session);
        if (processor == null) {
            return ErrorResult.error(EditorMessages.getString("cannot.be.renamed.alert"));
        } else {
            processor.setNewElementName(newName);
            session.getParseState().refresh();
            RenameRefactoring refactoring = new RenameRefactoring(processor);
            CheckConditionsOperation checkOp = new CheckConditionsOperation(refactoring, 6);
            CreateChangeOperation changeOp = new CreateChangeOperation(checkOp, 4);
            changeOp.run(new NullProgressMonitor());
            // A status severity of 4 or more aborts with a RuntimeException instead of returning
            // edits.
            if (checkOp.getStatus().getSeverity() >= 4) {
                throw new RuntimeException();
            }
            // Edits outside user code are dropped here by EditCollector's filtering.
            return EditCollector.convertChange(changeOp.getChange(), session.getSnippet());
        }
    }

    private static JavaRenameProcessor createRenameProcessor(int offset, AstSession session) throws Exception {
        IJavaElement elementAtOffset = EclipseUtils.findElementAt(offset, session);
        if (elementAtOffset == null) {
            return null;
        }
        // Only a local variable gets a processor. Any other element, like no element at all, gives
        // null and thus the error result in renameElement.
        return switch (elementAtOffset) {
            case ILocalVariable variable -> new RenameLocalVariableProcessor(variable);
            default -> null;
        };
    }
}
