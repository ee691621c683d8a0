/*
 * Script viewer for snippet previews that declares context and formEnvironment as its predefined
 * variable names.
 */
package com.install4j.b.d.e.h.c.snippet;

import com.welneria.codeeditor.script.ScriptViewer;

import java.util.Arrays;
import java.util.List;

public class CodeSnippetVariables extends ScriptViewer {

    @Override
    protected List<String> getVariableNames() {
        return Arrays.asList("context", "formEnvironment");
    }
}
