/*
 * Adapts the icon-mode selector to a ConfigSource. The selector reads and writes the icon mode
 * through the delegate's getConfig and setConfig and reports the context name "editor". The class
 * also implements ActionListener, and since it defines no actionPerformed of its own, that
 * handling is inherited from the superclass.
 */
package com.welneria.codeeditor.editor;

import com.welneria.codeeditor.actions.ConfigSource;
import com.welneria.internal.gui.IconModeSelector;
import com.welneria.internal.util.IconMode;

import java.awt.event.ActionListener;

public class EditorAdapter
    extends IconModeSelector
        implements ActionListener
    {

    // ----------------------------------------------------------------------
    // SECTION: PRIVATE DATA
    // ----------------------------------------------------------------------

    private ConfigSource delegate;


    // ----------------------------------------------------------------------
    // SECTION: CONSTRUCTION AND INITIALIZATION
    // ----------------------------------------------------------------------

    public EditorAdapter(ConfigSource delegate)
        {
        this.delegate = delegate;
        }


    // ----------------------------------------------------------------------
    // SECTION: CALLBACKS FOR SUBCLASSES
    // ----------------------------------------------------------------------

    @Override
    protected void setIconMode(IconMode config)
        {
        // Changes go straight to the config source and nothing is cached here, so getIconMode
        // always reflects the delegate.
        delegate.setConfig(config);
        }

    @Override
    protected IconMode getIconMode()
        {
        return delegate.getConfig();
        }

    @Override
    protected String getContextName()
        {
        return "editor";
        }

    }
