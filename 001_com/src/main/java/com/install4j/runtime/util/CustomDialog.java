package com.install4j.runtime.util;

import javax.swing.JDialog;

/**
 * Base of the dialogs that installer code opens; the IDE tells them apart from its own windows.
 */
public class CustomDialog extends JDialog {
}
