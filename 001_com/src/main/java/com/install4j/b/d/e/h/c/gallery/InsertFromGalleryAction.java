/*
 * Editor action that, when triggered, asks the ScriptEditor to insert an entry from the code
 * gallery. The constructor gives it a tooltip, an icon and a two-word toolbar caption, and
 * getActionKey supplies its fixed action name.
 */
package com.install4j.b.d.e.h.c.gallery;

import com.welneria.codeeditor.Icons;
import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.ui.code.script.ScriptEditor;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class InsertFromGalleryAction extends EditorAction<ScriptEditor> {

    /**
     * Public and static so the snippet dialog's tree renderer can use the same image as its leaf
     * icon.
     */
    public static final SvgIcon galleryIcon = Icons.getImageDescriptor("gallery.svg");

    public InsertFromGalleryAction(ScriptEditor comp) {
        super(comp);

        putValue(Action.SHORT_DESCRIPTION, "Insert a code snippet from the code gallery");

        galleryIcon.applyTo(this);

        putValue("toolbarText", new String[]{"Code", "Gallery"});
    }

    @NotNull
    @Nls
    @Override
    protected String getActionKey() {
        return "Insert From Code Gallery";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getEditor().insertCodeGalleryEntry();
    }
}
