// Stands in for com.jidesoft.plaf.basic.ExComboBoxPopup of the commercial JIDE Grids (not served): a combo
// box popup shown in a jide-oss JidePopup under the combo box, holding the ExComboBox's PopupPanel or a list
// of the model's values.
package com.jidesoft.plaf.basic;

import com.jidesoft.combobox.ExComboBox;
import com.jidesoft.combobox.PopupPanel;
import com.jidesoft.popup.JidePopup;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.plaf.basic.ComboPopup;
import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class ExComboBoxPopup implements ComboPopup {
    protected final JComboBox comboBox;
    private final JList<Object> list = new JList<>();
    private JidePopup popup;

    public ExComboBoxPopup(JComboBox comboBox) {
        this.comboBox = comboBox;
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                comboBox.setSelectedItem(list.getSelectedValue());
                hide();
            }
        });
    }

    protected JidePopup createPopupWindow() {
        return new JidePopup();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void show() {
        popup = createPopupWindow();
        popup.setOwner(comboBox);
        PopupPanel panel = comboBox instanceof ExComboBox ex ? ex.createPopupComponent() : null;
        popup.getContentPane().setLayout(new BorderLayout());
        if (panel != null) {
            panel.initSelectedObject(comboBox.getSelectedItem());
            panel.addItemListener(e -> {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    comboBox.setSelectedItem(e.getItem());
                    hide();
                }
            });
            popup.getContentPane().add(panel, BorderLayout.CENTER);
        } else {
            list.setModel(comboBox.getModel());
            list.setCellRenderer(comboBox.getRenderer());
            list.setSelectedValue(comboBox.getSelectedItem(), true);
            popup.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        }
        popup.showPopup(0, comboBox.getHeight(), comboBox);
    }

    @Override
    public void hide() {
        if (popup != null) {
            popup.hidePopup();
            popup = null;
        }
    }

    @Override
    public boolean isVisible() {
        return popup != null && popup.isPopupVisible();
    }

    @Override
    public JList getList() {
        return list;
    }

    @Override
    public MouseListener getMouseListener() {
        return new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (isVisible()) {
                    hide();
                } else if (comboBox.isEnabled()) {
                    show();
                }
            }
        };
    }

    @Override
    public MouseMotionListener getMouseMotionListener() {
        return null;
    }

    @Override
    public KeyListener getKeyListener() {
        return null;
    }

    @Override
    public void uninstallingUI() {
        hide();
    }
}
