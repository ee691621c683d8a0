package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.Reference;
import com.welneria.codeeditor.analysis.SuggestionPopup;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.ILocalVariable;

/**
 * What can be done at an offset: the element there, which can be renamed when it is a local
 * variable, and the code templates for the typed prefix when asked for explicitly.
 */
class CompletionComputer {

    private CompletionComputer() {
    }

    static SuggestionPopup compute(int offset, boolean explicit, AstSession session) throws Exception {
        session.reloadCompilationUnit();
        IJavaElement element = EclipseUtils.findElementAt(offset, session);
        SuggestionPopup.AnalysisResult analysisResult = new SuggestionPopup.AnalysisResult(
                element != null ? element.getElementName() : null, element instanceof ILocalVariable);
        List<Reference> templates = new ArrayList<>();
        if (explicit) {
            for (Reference reference : com.welneria.codeeditor.analysis.eclipse.references.ReferenceFinder.findReferences(offset, true, false, session)) {
                if (reference.getKind() == Reference.TEMPLATE) {
                    templates.add(reference);
                }
            }
        }
        return new SuggestionPopup(analysisResult, templates);
    }
}
