package com.install4j.runtime.util;

public class HtmlTextPane extends javax.swing.JEditorPane {
}
