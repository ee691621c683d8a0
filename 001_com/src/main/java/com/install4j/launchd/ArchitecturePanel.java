/*
 * Swing panel with one radio button per Architecture constant that moves the chosen value between
 * the buttons and a macOS media config. Owners call loadFromConfig to show a config's value and
 * saveToConfig to write the selection back, and they call the static addSummaryRow to add the HTML
 * summary row without needing an instance.
 */
package com.install4j.launchd;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.EnumRadioButtonGroup;
import com.welneria.internal.html.StringEscaper;
import com.install4j.config.entries.Architecture;
import com.install4j.config.entries.MacosMediaCommon;

import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Titled panel with one radio button per Architecture value. It reads and writes the
 * architecture of a DMG config.
 */
public class ArchitecturePanel extends JPanel {
    /**
     * Built from Architecture.values(), so each constant of the enum gets a button with no change
     * here.
     */
    private EnumRadioButtonGroup<Architecture> architectureSelector = new EnumRadioButtonGroup<Architecture>(Architecture.values());

    public ArchitecturePanel() {
        BorderUtils.applyTitle(this, "Architecture");
        setLayout(new MigLayout("insets 0, wrap", "[grow]"));

        architectureSelector.addButtons(this);
    }

    public void loadFromConfig(MacosMediaCommon config) {
        this.architectureSelector.select(config.getArchitecture());
    }

    public void saveToConfig(MacosMediaCommon config) {
        config.setArchitecture(architectureSelector.getSelected());
    }

    public static void addSummaryRow(List<String[]> tableRows, MacosMediaCommon config) {
        // The value is escaped because the rows are written into an HTML summary table.
        tableRows.add(new String[]{"Architecture", StringEscaper.escape(config.getArchitecture().toString())});
    }
}
