/*
 * Editor action that forwards to the ScriptEditor's insertReferencedId when triggered. The
 * constructor sets its tooltip, an icon and a two-word toolbar caption.
 */
package com.install4j.b.d.e.h.c.gallery;

import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.Dialogs;
import com.install4j.ui.code.script.ScriptEditor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class InsertIdAction extends EditorAction<ScriptEditor> {

    /**
     * Loaded once for the class and applied to each instance in the constructor.
     */
    private static final SvgIcon insertIdIcon = Dialogs.loadSvgIcon("insert_id.svg");

    public InsertIdAction(ScriptEditor comp) {
        super(comp);

        putValue(Action.SHORT_DESCRIPTION, "Insert the ID of a configuration component, like a file set or an installation component");

        insertIdIcon.applyTo(this);

        putValue("toolbarText", new String[]{"Insert", "ID"});
    }

    @NotNull
    @Nls
    @Override
    protected String getActionKey() {
        return "Insert ID Of Configuration Component";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // The editor does the ID lookup and insertion, so the event's own contents are not used.
        getEditor().insertReferencedId();
    }
}
