/*
 * Shows one hint text centered in a single grid cell that grows to fill the panel.
 */
package com.install4j.gui.beantree;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.HintComponent;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class CenteredPanel extends JPanel {
    public CenteredPanel(@Localizable String emptyText) {
        setLayout(new MigLayout("", "[grow]", "[grow]"));
        add(new HintComponent(emptyText), "align 50% 50%, flowy, split");
    }
}
