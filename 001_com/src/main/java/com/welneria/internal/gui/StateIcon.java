package com.welneria.internal.gui;

import javax.swing.Icon;

/**
 * An icon with variants for the disabled and the selected state.
 */
public interface StateIcon extends Icon {
    Icon getDisabledIcon();

    Icon getSelectedIcon();
}
