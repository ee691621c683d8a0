package com.install4j.runtime.util;

public class CustomDialog extends javax.swing.JDialog {
}
