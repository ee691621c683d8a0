// Stands in for com.jidesoft.combobox.InsetsChooserPanel of the commercial JIDE Grids (not served): four
// spinners (top, left, bottom, right) with OK and Cancel.
package com.jidesoft.combobox;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;

public class InsetsChooserPanel extends PopupPanel {
    private static final String[] LABELS = {"Top:", "Left:", "Bottom:", "Right:"};

    private final Action okAction;
    private final Action cancelAction;
    private final JSpinner[] spinners = new JSpinner[4];

    public InsetsChooserPanel(Action okAction, Action cancelAction) {
        this.okAction = okAction;
        this.cancelAction = cancelAction;
        initComponents();
    }

    protected void initComponents() {
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
        for (int i = 0; i < 4; i++) {
            spinners[i] = createSpinner(new SpinnerNumberModel(0, -10000, 10000, 1));
            fields.add(new JLabel(LABELS[i]));
            fields.add(spinners[i]);
        }
        add(fields, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            prepareSelectedObject();
            if (okAction != null) {
                okAction.actionPerformed(e);
            }
        });
        buttons.add(ok);
        if (cancelAction != null) {
            JButton cancel = new JButton(cancelAction);
            cancel.setText("Cancel");
            buttons.add(cancel);
        }
        add(buttons, BorderLayout.SOUTH);
        setDefaultFocusComponent(spinners[0]);
    }

    protected JSpinner createSpinner(SpinnerModel spinnerModel) {
        return new JSpinner(spinnerModel);
    }

    /** Reads the spinners into the selected Insets. */
    protected void prepareSelectedObject() {
        setSelectedObject(new Insets(value(0), value(1), value(2), value(3)));
    }

    private int value(int i) {
        return ((Number)spinners[i].getValue()).intValue();
    }

    @Override
    public void initSelectedObject(Object selectedObject) {
        super.initSelectedObject(selectedObject);
        Insets insets = selectedObject instanceof Insets in ? in : new Insets(0, 0, 0, 0);
        spinners[0].setValue(insets.top);
        spinners[1].setValue(insets.left);
        spinners[2].setValue(insets.bottom);
        spinners[3].setValue(insets.right);
    }
}
