/*
 * A frame provider that can also return a window.
 */
package com.install4j.propertyeditor;

import com.install4j.dialog.FrameProvider;

import java.awt.Window;

public interface ScriptEditorHost extends FrameProvider {
    Window getWindow();
}
