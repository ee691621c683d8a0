/*
 * Supplies the main frame to code that holds only this interface.
 */
package com.install4j.dialog;

import com.install4j.ui.MainFrame;

public interface FrameProvider {
    MainFrame getFrame();
}
