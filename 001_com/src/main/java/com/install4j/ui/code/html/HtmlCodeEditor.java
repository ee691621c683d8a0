/*
 * Provides an HTML code editor on top of AbstractCodeEditor. The constructor stores the project
 * frame and the variable scopes, then calls initialize(). configureEditor adds an HTML token
 * marker after the base setup. createActions returns a VariableEditorDelegate built from the
 * stored frame and scopes, and variable values are formatted as references through
 * VariableScope.formatReference.
 */
package com.install4j.ui.code.html;

import com.welneria.codeeditor.editor.AbstractCodeEditor;
import com.welneria.codeeditor.editor.BaseEditorActions;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.VariableScope;
import com.install4j.ui.MainFrame;
import com.install4j.editor.variable.VariableEditorDelegate;
import com.install4j.editor.variable.VariableValueFormatter;
import com.install4j.propertyeditor.CodeEditorSupport;
import com.install4j.editor.variables.VariableDialogFactory;
import com.jidesoft.editor.tokenmarker.HTMLTokenMarker;

import java.awt.Window;
import java.util.Set;

public class HtmlCodeEditor extends AbstractCodeEditor implements VariableValueFormatter {
    private VariableDialogFactory context;
    private Set<VariableScope> variables;

    public HtmlCodeEditor(MainFrame context, Window window, String helpTopic, Set<VariableScope> variables) {
        super(window, CodeEditorSupport.getInstance(), helpTopic);
        this.context = context;
        this.variables = variables;
        // Runs last, so createActions and usesSimpleMetrics find context and variables already set
        // if initialization reaches them.
        initialize();
    }

    @Override
    public String formatValue(VariableScope scope, ValueContext valueContext) {
        return scope.formatReference(valueContext);
    }

    protected VariableEditorDelegate usesSimpleMetrics() {
        return new VariableEditorDelegate(this, context, variables);
    }

    @Override
    protected void configureEditor() {
        super.configureEditor();
        // Set after the base configuration, so the HTML token marker is the one that stays in
        // place.
        setTokenMarker(new HTMLTokenMarker());
    }

    @Override
    protected BaseEditorActions createActions() {
        return usesSimpleMetrics();
    }
}
