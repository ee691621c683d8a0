/*
 * Provides the editor action behind "Override System Message". It has a description, an SVG icon
 * and a two-part toolbar label, and when triggered it calls PropertiesCodeEditor.insertMessage on
 * its editor.
 */
package com.install4j.ui.code.properties.actions;

import com.welneria.codeeditor.actions2.EditorAction;
import com.welneria.internal.gui.SvgIcon;
import com.install4j.Dialogs;
import com.install4j.ui.code.properties.PropertiesCodeEditor;

import java.awt.event.ActionEvent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class OverrideSystemMessageAction extends EditorAction<PropertiesCodeEditor> {

    /**
     * Loaded once and shared by all instances, and setupAction applies it to each action.
     */
    private static final SvgIcon ICON = Dialogs.loadSvgIcon("message_override.svg");

    public OverrideSystemMessageAction(PropertiesCodeEditor editor) {
        super(editor);
        putValue(SHORT_DESCRIPTION, "Override a system message with your own message");
        ICON.setupAction(this);
        // The two strings give the toolbar label "Override" and "Message".
        putValue("toolbarText", new String[]{"Override", "Message"});
    }

    @Override
    @NotNull
    @Nls
    protected String getActionKey() {
        // Must equal the key that OverrideSystemMessageEditor registers with InputHandler.
        return "Override System Message";
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        getEditor().insertMessage();
    }
}
