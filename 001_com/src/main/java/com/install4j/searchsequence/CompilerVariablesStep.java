/*
 * A project settings page that hosts a CompilerVariablesEditorPane and forwards its life-cycle
 * calls to it. Enabling reloads the pane with the enabled flag, refresh flushes pending edits,
 * reloadContents reloads with false, and stopEditing ends editing in the pane's tree. The pane is
 * created in setupScroll and placed in applyStyle, so those must run before the other hooks.
 */
package com.install4j.searchsequence;

import com.install4j.ui.MainFrame;
import com.install4j.concepts.AutoInitPage;
import com.install4j.compilervariables.ui.CompilerVariablesEditorPane;
import com.install4j.compilervariables.ui.CompilerVariablesPane;

import net.miginfocom.swing.MigLayout;

public class CompilerVariablesStep extends AutoInitPage {

    public static final String TITLE = "Compiler Variables";

    private static final String HELP_TOPIC = "install4j.concepts.variables";

    private CompilerVariablesEditorPane variablesEditor;

    public CompilerVariablesStep(MainFrame frame, boolean enabled) {
        super(frame, enabled);
    }

    @Override
    public String getTitle() {
        // Returns the same text as TITLE.
        return "Compiler Variables";
    }

    @Override
    public String getDescription() {
        return "install4j provides a number of predefined compiler variables. In this step, you can define your own compiler variables. Compiler variables can be used in many places in the install4j GUI to customize your build process.";
    }

    @Override
    protected void onEnabledChanged(boolean enabled) {
        super.onEnabledChanged(enabled);
        variablesEditor.reload(enabled);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        variablesEditor.flushChanges();
    }

    @Override
    public String getConceptId() {
        return HELP_TOPIC;
    }

    @Override
    protected void setupScroll() {
        super.setupScroll();
        variablesEditor = new CompilerVariablesEditorPane(getFrame(), this, this);
    }

    @Override
    protected void applyStyle() {
        super.applyStyle();
        // One growing column and a growing first row let the pane take all the available space.
        setLayout(new MigLayout("insets 0", "[grow]", "[grow][]"));
        add(variablesEditor, "grow");
    }

    @Override
    public void reloadContents() {
        super.reloadContents();
        variablesEditor.reload(false);
    }

    @Override
    public void stopEditing() {
        // The tree's own editing is stopped next; the cast requires getTree to return a
        // CompilerVariablesPane.
        super.stopEditing();
        ((CompilerVariablesPane) variablesEditor.getTree()).stopEditing();
    }
}
