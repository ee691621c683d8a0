/*
 * Bases a dialog whose editor is a plain text panel rather than a code editor. It keeps the config
 * source and help id given at construction. The config source is returned as the action provider
 * and the help id is returned for help lookup. createEditor builds an EditorTextPanel with both
 * through createPanel, which subclasses may override to supply another panel.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.ConfigSource;

import java.awt.Window;

public abstract class AbstractKeyboardDialog
    extends EditorDialog
    {

    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private ConfigSource settings;
    private String helpId;


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    public AbstractKeyboardDialog(Window parentWindow, ConfigSource settings, String helpId)
        {
        super(parentWindow);
        this.settings = settings;
        this.helpId = helpId;
        }


    // ----------------------------------------------------------------------
    // SECTION: PUBLIC INTERFACE
    // ----------------------------------------------------------------------

    @Override
    public ConfigSource createActionProvider()
        {
        // The action provider is the config source itself.
        return settings;
        }


    // ----------------------------------------------------------------------
    // SECTION: OVERRIDES
    // ----------------------------------------------------------------------

    @Override
    protected String getHelpId()
        {
        return helpId;
        }

    /**
     * createEditor delegates here, so overriding this method swaps the panel while the same
     * settings and help id stay available.
     */
    protected EditorTextPanel createPanel() {
        return new EditorTextPanel(settings, helpId);
    }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    @Override
    protected EditorComponent createEditor()
        {
        return createPanel();
        }

    }
