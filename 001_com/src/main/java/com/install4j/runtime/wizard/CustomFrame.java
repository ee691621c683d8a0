package com.install4j.runtime.wizard;

import javax.swing.JFrame;

/**
 * Base of the frames that installer code opens; the IDE tells them apart from its own windows.
 */
public class CustomFrame extends JFrame {
}
