/*
 * Panel that reports a bean configuration whose class could not be instantiated. An HTML hint
 * naming the element type and bean class sits above a read-only, scrollable text area holding the
 * stack trace. showInstantiationError fills both parts from the BeanConfig, reading its config
 * type, class name and recorded error.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.util.StringUtils;
import com.install4j.config.beans.BeanConfig;

import java.awt.EventQueue;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class InstantiationErrorPanel extends JPanel {
    private HintComponent messageLabel;
    private JTextArea stackTraceArea;
    private BaseScrollPane stackTraceScroll;

    public InstantiationErrorPanel() {
        // Single column with wrap, so the hint and the scroll pane stack vertically; an unrelated
        // gap separates them and only the stack trace row grows with spare height.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[]unrel[grow]"));
        stackTraceArea = new JTextArea();
        stackTraceArea.setEditable(false);
        // Uses the default JTextField font size, read from a throwaway field, so the monospaced
        // trace matches the size of ordinary text fields.
        Font monospaced = new Font("Monospaced", Font.PLAIN, new JTextField().getFont().getSize());
        stackTraceArea.setFont(monospaced);

        stackTraceScroll = new BaseScrollPane(stackTraceArea);
        messageLabel = new HintComponent("");

        add(messageLabel, "growx");
        add(stackTraceScroll, "grow");
    }

    public void showInstantiationError(BeanConfig config) {
        String typeName = config.getConfigType().getLabel(false);

        // The message is HTML, so "->" and "&" are written as the entities &gt; and &amp;.
        messageLabel.setText("This " + " " + typeName + " of class <tt>" + config.getBeanClassName() + "</tt> could not be instantiated." +
                "<br/><br/>" +
                "Please check the stack trace below. If a class was not found, check the class path in the <b>Installer-&gt;Custom code &amp; resources</b> step.");
        stackTraceArea.setText(StringUtils.getStackTraceText(config.getError()));
        // The scroll request is queued with invokeLater, so it runs after the new text has been
        // set and laid out.
        EventQueue.invokeLater(() -> stackTraceArea.scrollRectToVisible(BorderUtils.SCROLL_RECT));
    }
}
