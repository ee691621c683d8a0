package com.welneria.internal.gui.text;

import javax.swing.JTextField;

/**
 * A text field used as a cell editor.
 */
public class EditorTextField extends JTextField {
}
