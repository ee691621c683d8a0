package com.melmedor.ui.config;

import com.melmedor.ui.variables.VariableButtonFactory;

import java.awt.Window;

/**
 * A wizard page that editor panels on it reach for their dialogs' owner and for variable buttons
 * beside their text fields.
 */
public interface ConfigPanel {
    Window getParentWindow();

    VariableButtonFactory getVariableButtonFactory();
}
