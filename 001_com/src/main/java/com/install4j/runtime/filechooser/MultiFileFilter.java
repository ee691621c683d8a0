package com.install4j.runtime.filechooser;

public class MultiFileFilter extends javax.swing.filechooser.FileFilter implements java.io.FileFilter {
}
