package com.install4j.runtime.installer.frontend;

public class ScreenEnvelope extends javax.swing.JPanel {
}
