// Stands in for com.jidesoft.combobox.InsetsExComboBox of the commercial JIDE Grids (not served): an
// ExComboBox for Insets, typed as "top, left, bottom, right" (jide-oss InsetsConverter), with an
// InsetsChooserPanel as popup.
package com.jidesoft.combobox;

import javax.swing.AbstractAction;
import javax.swing.Action;
import java.awt.Insets;
import java.awt.event.ActionEvent;

public class InsetsExComboBox extends ExComboBox {
    public InsetsExComboBox() {
        setType(Insets.class);
        setEditable(true);
    }

    protected PopupPanel createInsetsChooserPanel(Action okAction, Action cancelAction) {
        return new InsetsChooserPanel(okAction, cancelAction);
    }

    @Override
    public PopupPanel createPopupComponent() {
        Action ok = new AbstractAction("OK") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        };
        Action cancel = new AbstractAction("Cancel") {
            @Override
            public void actionPerformed(ActionEvent e) {
                hidePopup();
            }
        };
        return createInsetsChooserPanel(ok, cancel);
    }
}
