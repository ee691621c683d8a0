/*
 * Renders a tree table cell by handing it to the renderer that the selector model finds for the
 * cell value. Every state change made on this renderer (variable height, search configuration,
 * reset) is applied to itself first and then fanned out to each renderer the model lists, so all
 * delegates share the same search and height state.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.quicksearch.SearchContext;
import com.welneria.internal.gui.quicksearch.SearchRenderer;
import com.jidesoft.grid.Row;
import com.jidesoft.grid.TreeTable;

import java.awt.Component;
import java.util.List;

import javax.swing.JTable;

public class CompositeCellRenderer extends SearchRenderer {

    private BeanTreeTableSelector model;

    public CompositeCellRenderer(BeanTreeTableSelector model) {
        this.model = model;
    }

    @Override
    public void setVariableHeight(boolean heightVariable) {
        super.setVariableHeight(heightVariable);
        // The raw double cast lets the model's renderer list be iterated as SearchRenderer; an
        // element of another type fails with a ClassCastException here.
        for (SearchRenderer r : (List<SearchRenderer>) (List) model.getRenderers()) {
            r.setVariableHeight(heightVariable);
        }
    }

    @Override
    public void configure(SearchContext model, Row row) {
        super.configure(model, row);
        for (SearchRenderer r : (List<SearchRenderer>) (List) this.model.getRenderers()) {
            r.configure(model, row);
        }
    }

    @Override
    public void reset() {
        super.reset();
        for (SearchRenderer r : (List<SearchRenderer>) (List) model.getRenderers()) {
            r.reset();
        }
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Object actualValue;
        // For row -1 the given value is rendered as is; for any other row it is replaced by the
        // tree table's row object at that index.
        if (row == -1) {
            actualValue = value;
        } else {
            actualValue = ((TreeTable)table).getRowAt(row);
        }
        // When either value is null, this renderer itself is returned, set up only by the super
        // calls.
        if (value != null && actualValue != null) {
            // The delegate is chosen from the original value, but it renders the row object.
            SearchRenderer renderer = (SearchRenderer) model.findRow(value);
            return renderer.getTableCellRendererComponent(table, actualValue, isSelected, hasFocus, row, column);
        } else {
            return this;
        }
    }
}
