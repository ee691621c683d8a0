package com.welneria.internal.gui;

import java.awt.Window;

/**
 * A window that names the window dialogs opened over it should belong to.
 */
public interface WindowOwnerProvider {
    Window resolveOwner();
}
