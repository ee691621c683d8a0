package com.welneria.codeeditor.analysis;

import java.io.Serializable;
import java.util.List;

/**
 * The imports of the source after organizing them.
 */
public class AnalysisResult implements Serializable {
    private final List<String> imports;

    public AnalysisResult(List<String> imports) {
        this.imports = imports;
    }

    public List<String> getImports() {
        return imports;
    }
}
