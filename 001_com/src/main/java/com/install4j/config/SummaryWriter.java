/*
 * Declares one method for writing a summary, given the main frame.
 */
package com.install4j.config;

import com.install4j.ui.MainFrame;

import java.io.PrintWriter;

public interface SummaryWriter {

    void writeSummary(PrintWriter out, MainFrame mainFrame);

}
