package com.install4j.runtime.wizard;

public class CustomFrame extends javax.swing.JFrame {
}
