/*
 * Swing panel that shows a centred HTML hint saying a configuration element is disabled and left
 * out of the installer, with steps to enable it again. The hint is created empty and gets its text
 * only when showDisabledMessage is called with the element's ConfigType.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.BasePanel;
import com.welneria.internal.gui.HintComponent;
import com.install4j.config.beans.ConfigType;

import net.miginfocom.swing.MigLayout;

public class DisabledElementPanel extends BasePanel {
    private HintComponent messageLabel;

    public DisabledElementPanel() {
        // One growing column and one growing row, so the hint placed with "align 50% 50%" stays
        // centred in the whole panel.
        setLayout(new MigLayout("", "[grow]", "[grow]"));
        messageLabel = new HintComponent("");

        add(messageLabel, "align 50% 50%");
    }

    public void showDisabledMessage(ConfigType configType) {
        // Singular label form, because the message refers to one element.
        String typeName = configType.getLabel(false);

        messageLabel.setText("<div align=\"center\">" +
                "This " + " " + typeName + " is <b>disabled</b> and is not included in the installer." +
                "<br/><br/>" +
                "To enable it, please right-click the " + typeName + " and choose" +
                "<br/>" +
                "<b>Enable Selected</b> from the context menu." +
                "</div>");
    }
}
