package com.welneria.internal.gui.commandlink;

import com.welneria.internal.gui.HintComponent;

/**
 * The description line under a command link's title.
 */
public class HintLabel extends HintComponent {
    public HintLabel(String text) {
        super(text);
        setFocusable(false);
    }
}
