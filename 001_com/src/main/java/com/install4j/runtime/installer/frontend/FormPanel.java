package com.install4j.runtime.installer.frontend;

public class FormPanel extends javax.swing.JPanel {
}
