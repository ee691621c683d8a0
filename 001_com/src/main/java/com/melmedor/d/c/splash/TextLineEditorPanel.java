/*
 * A Swing panel for editing one splash-screen text line: its text, with a variables button, plus X
 * and Y position, bold flag, font size and colour. populate loads a TextLine into the controls and
 * saveTo writes them back, with the colour converted to and from an RGB value through ColorUtils.
 * The X, Y and colour accessors let the visual positioning dialog read the current values and
 * write back new positions. The constructor builds, lays out and wires the controls in that order,
 * since layout and listeners both need the controls to exist.
 */
package com.melmedor.d.c.splash;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ColorSwatch;
import com.welneria.internal.gui.ColorUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.w.UndoableTextField;
import com.melmedor.b.settings.TextLine;
import com.melmedor.ui.config.ConfigPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

public class TextLineEditorPanel extends JPanel implements ActionListener {

    /**
     * Used both as the character width of each spinner's editor and as the smallest allowed font
     * size.
     */
    private static final int COLUMNS = 4;
    private static final int MAX_FONT_SIZE = 72;

    private JTextField textField;
    private JSpinner xSpinner;
    private JSpinner ySpinner;
    private JCheckBox boldBox;
    private JSpinner sizeSpinner;
    private JLabel previewLabel;
    private ColorSwatch colorSwatch;
    private JButton colorButton;
    private ConfigPanel configPanel;
    private String label;
    private String name;
    @Localizable
    private String helpText;

    public TextLineEditorPanel(final ConfigPanel configPanel, String label, String name, @Localizable String helpText) {
        this.configPanel = configPanel;
        this.label = label;
        this.name = name;
        this.helpText = helpText;
        buildControls();
        layoutControls();
        attachListeners();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Only the colour button is registered with this listener, so other sources are ignored.
        if(e.getSource() == colorButton) {
            chooseColor();
        }
    }

    public void populate(TextLine textLine) {
        textField.setText(textLine.getText(false));
        xSpinner.setValue(textLine.getX());
        ySpinner.setValue(textLine.getY());
        boldBox.setSelected(textLine.isBold());
        sizeSpinner.setValue(textLine.getSize());
        colorSwatch.setColor(ColorUtils.toColor(textLine.getColor()));
    }

    public void saveTo(TextLine textLine) {
       textLine.setText(textField.getText());
       // The casts hold because each spinner model starts with an Integer value and gets Integer
       // bounds from createSpinner.
       textLine.setX((Integer)xSpinner.getValue());
       textLine.setY((Integer)ySpinner.getValue());
       textLine.setBold(boldBox.isSelected());
       textLine.setSize((Integer)sizeSpinner.getValue());
       textLine.setColor(ColorUtils.toRgb(colorSwatch.getColor()));
    }

    public Color getColor() {
        return colorSwatch.getColor();
    }

    public int getTextX() {
        return (Integer)xSpinner.getValue();
    }

    public void setTextX(int x) {
        // Called by the positioning dialog on OK; the new value reaches a TextLine only when
        // saveTo runs.
        xSpinner.setValue(Integer.valueOf(x));
    }

    public int getTextY() {
        return (Integer)ySpinner.getValue();
    }

    public void setTextY(int y) {
        ySpinner.setValue(Integer.valueOf(y));
    }

    @Override
    public void setEnabled(boolean b) {
        // Each input control is switched on its own; the preview label is not touched.
        textField.setEnabled(b);
        xSpinner.setEnabled(b);
        ySpinner.setEnabled(b);
        boldBox.setEnabled(b);
        sizeSpinner.setEnabled(b);
        colorButton.setEnabled(b);
    }

    private void buildControls() {
        textField = new UndoableTextField();
        textField.putClientProperty("showI18nVariables", Boolean.TRUE);
        // Both coordinates range from 0 to 1000 in steps of 1.
        xSpinner = createSpinner(0, 1000, 1);
        ySpinner = createSpinner(0, 1000, 1);
        boldBox = new JCheckBox("Bold");
        // Font sizes range from 4 to 72 points.
        sizeSpinner = createSpinner(COLUMNS, MAX_FONT_SIZE, 1);
        // The swatch is kept in a field and also serves as the preview label's icon, so changing
        // its colour and repainting the label updates the preview.
        previewLabel = new JLabel(colorSwatch = createColorSwatch());
        colorButton = ColorUtils.createColorButton();
    }

    private JSpinner createSpinner(int min, int max, int stepSize) {
        // The no-argument model starts at Integer 0, and the int bounds box to Integer, so every
        // value the spinner holds is an Integer.
        SpinnerNumberModel sm = new SpinnerNumberModel(); 
        sm.setMinimum(min);
        sm.setMaximum(max);
        sm.setStepSize(stepSize);
        JSpinner spinner = new JSpinner(sm);
        ((JSpinner.DefaultEditor)spinner.getEditor()).getTextField().setColumns(COLUMNS);
        return spinner;
    }

    private void attachListeners() {
        colorButton.addActionListener(this);
    }

    private void layoutControls() {
        setLayout(new MigLayout("insets 0","[][grow]","[][][]"));

        boolean haveHelp = helpText != null;
        add(BorderUtils.pair(new JLabel(label),textField));
        // The variables button is bound to the text field.
        JComponent variableButton = configPanel.getVariableButtonFactory().createVariableButton(textField);
        // With help text the button is added through ComponentUtils.attachHelp using the same
        // growx constraint; without it the button is added directly.
        if(haveHelp) {
            ComponentUtils.attachHelp(variableButton,"growx",this,helpText);
        } else {
            add(variableButton,"growx");
        }
        // Second layout row: the X and Y position spinners.
        add(BorderUtils.pair(new JLabel("Position:"),xSpinner),"newline");
        add(BorderUtils.wrap(BorderUtils.pair(new JLabel("X ="),xSpinner)),"split");
        add(xSpinner);
        add(BorderUtils.wrap(BorderUtils.pair(new JLabel("Y ="),ySpinner)),"gapleft 10");
        ComponentUtils.attachHelp(ySpinner,this,"The origin of the coordinate system is the top left corner of the splash screen window.<p>Use the \"Position Text Lines Visually\" button below to position the "
                + "text line interactively on the splash screen image.</p>");
        // Third layout row: font size, bold flag and colour.
        add(BorderUtils.pair((JComponent)new JLabel("Font:"),(JComponent)boldBox),"newline");
        add(sizeSpinner,"split");
        add(BorderUtils.pair(new JLabel("pt "),sizeSpinner),"split");
        add(boldBox,"split, gapleft unrel");
        add(BorderUtils.pair(new JLabel("Color:"),colorButton),"gapleft para");
        add(previewLabel);
        add(colorButton);
    }

    private void chooseColor() {
        Color color = JColorChooser.showDialog(configPanel.getParentWindow(), "Choose color for the " + name, colorSwatch.getColor());
        // showDialog returns null when the chooser is cancelled, so the old colour is kept.
        if(color != null) {
            colorSwatch.setColor(color);
        }
        // The label repaints on every call, whether or not the colour changed.
        previewLabel.repaint();
    }

    private ColorSwatch createColorSwatch() {
        ColorSwatch colorSwatch = new ColorSwatch(Color.BLACK, Color.BLACK);
        // The swatch is a square two pixels shorter than a one-space text field, so a field 20
        // pixels high gives an 18 by 18 swatch.
        int size = new UndoableTextField(" ").getPreferredSize().height - 2;
        colorSwatch.setWidth(size);
        colorSwatch.setHeight(size);
        return colorSwatch;
    }
}
