/*
 * Insets cell editor whose popup commits any text typed into its spinners before the chosen insets
 * are taken. createExComboBox supplies an InsetsComboBox, which builds a SpinnerCommitChooserPanel
 * as its popup. That panel records each spinner made through createSpinner, and in
 * prepareSelectedObject it calls commitEdit on each one.
 */
package com.install4j.beans.propertypanel;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.InsetsChooserPanel;
import com.jidesoft.combobox.InsetsExComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.grid.InsetsCellEditor;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;

public class SpinnerInsetsCellEditor extends InsetsCellEditor {

    public ExComboBox createExComboBox() {
        return new InsetsComboBox();
    }

    public static class InsetsComboBox extends InsetsExComboBox {
        protected InsetsComboBox() {
        }

        protected PopupPanel createInsetsChooserPanel(Action okAction, Action cancelAction) {
            return new SpinnerCommitChooserPanel(okAction, cancelAction);
        }
    }

    public static class SpinnerCommitChooserPanel extends InsetsChooserPanel {

        private List<JSpinner> spinners;

        public SpinnerCommitChooserPanel(final Action okAction, final Action cancelAction) {
            super(okAction, cancelAction);
        }

        @Override
        protected void initComponents() {
            // The list is created here, before super.initComponents, rather than in a field
            // initializer; createSpinner adds to it and would fail on a null list.
            spinners = new ArrayList<>();
            super.initComponents();
        }

        @Override
        protected JSpinner createSpinner(SpinnerModel spinnerModel) {
            JSpinner spinner = super.createSpinner(spinnerModel);
            // Keeps every spinner the superclass creates, so prepareSelectedObject can later
            // commit each one.
            spinners.add(spinner);
            return spinner;
        }

        @Override
        protected void prepareSelectedObject() {
            super.prepareSelectedObject();

            // A spinner whose typed text cannot be parsed throws ParseException; the trace is
            // printed and that spinner keeps its last valid value while the loop moves on.
            for (JSpinner spinner : spinners) {
                try {
                    spinner.commitEdit();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
