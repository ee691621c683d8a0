/*
 * Centers a message in one growing MigLayout cell. Text starting with "<html>" is shown in a
 * HintComponent, and any other text in a MultiLineLabel with line wrapping turned off. message
 * must be non-null because startsWith is called on it.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.MultiLineLabel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class MessagePanel extends JPanel {
    public MessagePanel(@Localizable String message) {
        setLayout(new MigLayout("", "[grow]", "[grow]"));
        if (message.startsWith("<html>")) {
            add(new HintComponent(message), "align 50% 50%");
        } else {
            MultiLineLabel messageWrapperLabel = new MultiLineLabel(message);
            messageWrapperLabel.setLineWrap(false);
            add(messageWrapperLabel, "align 50% 50%");
        }
    }
}
