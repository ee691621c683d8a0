package com.welneria.codeeditor.analysis.eclipse.quickfix;

import com.welneria.codeeditor.analysis.RefactorResult;
import com.welneria.codeeditor.analysis.eclipse.SourceEdit;

import java.util.List;

/**
 * A refactoring result made on the Eclipse side: the edits, or an error message.
 */
public class ErrorResult extends RefactorResult {
    public static final ErrorResult INSTANCE = new ErrorResult(List.of());


    public ErrorResult(List<SourceEdit> edits) {
        super(edits, null);
    }

    private ErrorResult(String message) {
        super(List.of(), message);
    }

    public static ErrorResult error(String message) {
        return new ErrorResult(message);
    }
}
