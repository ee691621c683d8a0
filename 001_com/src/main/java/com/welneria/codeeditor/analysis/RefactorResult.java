package com.welneria.codeeditor.analysis;

import com.welneria.codeeditor.analysis.eclipse.SourceEdit;

import java.io.Serializable;
import java.util.List;

/**
 * The edits a formatting or refactoring produced, in the order they must be applied, or the
 * message saying why there are none.
 */
public class RefactorResult implements Serializable {
    private final List<SourceEdit> edits;
    private final String errorMessage;

    protected RefactorResult(List<SourceEdit> edits, String errorMessage) {
        this.edits = edits;
        this.errorMessage = errorMessage;
    }

    public List<SourceEdit> getEdits() {
        return edits;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isError() {
        return errorMessage != null;
    }
}
