package com.welneria.codeeditor.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * What can be done at an offset: the element there, for renaming, and the code templates whose
 * trigger matches the typed prefix.
 */
public class SuggestionPopup implements Serializable {
    private final AnalysisResult analysisResult;
    private final List<Reference> templates;

    public SuggestionPopup(AnalysisResult analysisResult, List<Reference> templates) {
        this.analysisResult = analysisResult;
        this.templates = templates;
    }

    public AnalysisResult getAnalysisResult() {
        return analysisResult;
    }

    public List<Reference> getTemplates() {
        return templates;
    }

    /**
     * The element at the offset and whether it can be renamed there.
     */
    public static class AnalysisResult implements Serializable {
        private final String elementName;
        private final boolean renamable;

        public AnalysisResult(String elementName, boolean renamable) {
            this.elementName = elementName;
            this.renamable = renamable;
        }

        public String getElementName() {
            return elementName;
        }

        public boolean canRename() {
            return renamable;
        }
    }
}
