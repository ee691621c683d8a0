package com.welneria.internal.gui.scroll;

import java.awt.Color;

/**
 * Content of a viewport pane that takes the colors of the current look and feel on request.
 */
public interface ViewportContent {
    void setBackground(Color color);

    void updateColors();
}
