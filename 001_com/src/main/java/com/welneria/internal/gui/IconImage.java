package com.welneria.internal.gui;

import java.awt.Color;

import javax.swing.Icon;

/**
 * An icon image that can be tinted: the main drawing and its marker separately.
 */
public interface IconImage extends Icon {
    IconImage withColor(Color color);

    IconImage withMarkerColor(Color color);
}
