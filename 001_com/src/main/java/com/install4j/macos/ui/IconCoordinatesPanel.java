/*
 * The X and Y spinners sit on one shared row, and each label and spinner is passed to
 * BorderUtils.linkEnabled with the check box as trigger. When showCheckBox is false, a plain label
 * with the check box text is shown instead, and resetValues leaves the hidden check box selected.
 * The static helpers addCoordinates, addSpinner and createSpinner build the same row for other
 * panels.
 */
package com.install4j.macos.ui;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.KeyMappings;
import com.install4j.config.entries.IconLocation;

import java.awt.Dimension;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Check box plus X and Y spinners for an icon position in the Finder window, loaded from and saved
 * to IconLocation. It is not a component itself; layoutPanel adds its parts to a parent panel.
 */
public class IconCoordinatesPanel {
    public static final String X_SPINNER_NAME = "spinnerX";
    public static final String Y_SPINNER_NAME = "spinnerY";
    public static final String BUFFER_NOTE = "<p><b>Always leave some buffer space</b> for icons relative to your background images. " +
            "The actual location of the icon my be shifted somewhat by the Finder.</p>";
    public static final String COORDINATES_NOTE = "The icon coordinates are specified in pixels relative to the top-left corner of the Finder window.";

    /**
     * Chooses between a visible check box and a label with the same text, and decides which state
     * resetValues gives the check box.
     */
    private final boolean showCheckBox;
    /**
     * Created even when only its text is shown, because it is the trigger for the linked labels
     * and spinners and saveValues reads the use-location flag from it.
     */
    private JCheckBox coordinatesCheckBox;
    private JSpinner xSpinner;
    private JSpinner ySpinner;

    public IconCoordinatesPanel(boolean showCheckBox) {
        this.showCheckBox = showCheckBox;
        coordinatesCheckBox = new JCheckBox("Set icon coordinates:");
        xSpinner = createSpinner(X_SPINNER_NAME);
        ySpinner = createSpinner(Y_SPINNER_NAME);
    }

    public void layoutPanel(JPanel parent) {
        parent.add(showCheckBox ? coordinatesCheckBox : new JLabel(coordinatesCheckBox.getText()), "newline");
        addCoordinates(parent, xSpinner, ySpinner, coordinatesCheckBox, COORDINATES_NOTE + BUFFER_NOTE +
                        "<p>This setting has no effect if you disable DMG styling.</p>",
                "");
    }

    /**
     * Lays out X and then Y. The first label's "spanx, split" starts a split cell, so the
     * following components share that row. The key mappings component is added only when
     * keyContext is non-null, using extraConstraints.
     */
    public static void addCoordinates(JPanel parent, JSpinner xSpinner, JSpinner ySpinner, JToggleButton triggerButton, @Localizable @Nullable String keyContext, String extraConstraints) {
        addSpinner(parent, "X", xSpinner, triggerButton, "spanx, split");
        addSpinner(parent, "Y", ySpinner, triggerButton, "");
        if (keyContext != null) {
            parent.add(BorderUtils.linkEnabled(new KeyMappings(keyContext, new JComponent[]{triggerButton, xSpinner, ySpinner}), triggerButton), extraConstraints);
        }
    }

    public static void addSpinner(JPanel parent, String label, JSpinner spinner, JToggleButton triggerButton, String spannerConstraints) {
        parent.add(BorderUtils.linkEnabled(createAxisLabel(label), triggerButton), spannerConstraints);
        parent.add(BorderUtils.linkEnabled(spinner, triggerButton), "gapright para");
    }

    @NotNull
    private static JLabel createAxisLabel(String label) {
        // sized like a "W" label so that the axis labels have the same width
        JLabel xLabel = new JLabel("W");
        Dimension size = xLabel.getPreferredSize();
        xLabel.setText(label);
        // Without the fixed size, each label would size to its own text.
        xLabel.setPreferredSize(size);
        return xLabel;
    }

    public void loadValues(@NotNull IconLocation coordinates) {
        coordinatesCheckBox.setSelected(coordinates.isUseIconLocation());
        xSpinner.setValue(coordinates.getIconX());
        ySpinner.setValue(coordinates.getIconY());
    }

    public void saveValues(@NotNull IconLocation coordinates) {
        coordinates.setUseIconLocation(coordinatesCheckBox.isSelected());
        // These casts work because the default SpinnerNumberModel holds Integer values.
        coordinates.setIconX((Integer) xSpinner.getValue());
        coordinates.setIconY((Integer) ySpinner.getValue());
    }

    @NotNull
    public static JSpinner createSpinner(String name) {
        // The no-argument model starts at Integer 0 with step 1 and has no minimum or maximum, so
        // negative coordinates are accepted.
        JSpinner result = new JSpinner(new SpinnerNumberModel());
        result.setName(name);
        ((JSpinner.DefaultEditor)result.getEditor()).getTextField().setColumns(4);
        return result;
    }

    /**
     * Always returns true; callers combine it with their own checks.
     */
    public boolean isValid() {
        return true;
    }

    public void resetValues() {
        // With showCheckBox false the check box ends up selected, so saveValues stores the
        // location as used; with showCheckBox true it is cleared. Both coordinates return to 0.
        coordinatesCheckBox.setSelected(!showCheckBox);
        xSpinner.setValue(0);
        ySpinner.setValue(0);
    }

}
