package com.install4j.propertyeditor;

import com.welneria.internal.gui.MultiLineLabel;
import com.jidesoft.grid.Property;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The property table of a bean with the description of the selected property below it.
 */
public class PropertyDescriptionPane extends JPanel {

    private final OverridablePropertyTable propertyTable;
    private final MultiLineLabel descriptionLabel;

    public PropertyDescriptionPane(OverridablePropertyTable propertyTable) {
        super(new BorderLayout(0, 4));
        this.propertyTable = propertyTable;
        descriptionLabel = new MultiLineLabel();
        JScrollPane descriptionScrollPane = new JScrollPane(descriptionLabel);
        descriptionScrollPane.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        descriptionScrollPane.setPreferredSize(new Dimension(100, 70));
        add(new JScrollPane(propertyTable), BorderLayout.CENTER);
        add(descriptionScrollPane, BorderLayout.SOUTH);
        propertyTable.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                showDescription(propertyTable.getSelectedProperty());
            }
        });
    }

    private void showDescription(Property property) {
        String description = property == null ? null : property.getDescription();
        descriptionLabel.setText(description == null ? "" : description);
    }

    /**
     * Clears the description, for example after another bean was loaded.
     */
    public void resetDescription() {
        showDescription(null);
    }

    /**
     * Ends an edit in the property table and keeps its value.
     */
    public void stopEditing() {
        if (propertyTable.isEditing()) {
            propertyTable.getCellEditor().stopCellEditing();
        }
    }
}
