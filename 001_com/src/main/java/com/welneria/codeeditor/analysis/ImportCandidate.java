package com.welneria.codeeditor.analysis;

import java.io.Serializable;

/**
 * A compiler problem in the source, with offsets in the user's source.
 */
public interface ImportCandidate extends Serializable {
    String[] getArguments();

    int getId();

    String getMessage();

    int getStartOffset();

    int getEndOffset();

    boolean isError();

    boolean isWarning();
}
