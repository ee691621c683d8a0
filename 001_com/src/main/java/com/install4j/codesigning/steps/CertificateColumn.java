/*
 * Defines the columns of a certificate table as enum constants, each carrying one prebuilt
 * ColumnSpec with label, preferred width and value class. The two validity-date columns go through
 * configureDateColumn, which fixes their width at 120 and attaches DateCellRenderer so Date values
 * show as year-month-day text. The other four are String columns, 150 or 200 wide. toString yields
 * the column label, so a constant reads as its heading wherever it is printed.
 */
package com.install4j.codesigning.steps;

import com.jidesoft.grid.StyledTableCellRenderer;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JTable;

public enum CertificateColumn implements ColumnSpecProvider {
    LABEL(new ColumnSpec().setLabel("Label").setPreferredWidth(150).setValueClass(String.class)),
    SUBJECT(new ColumnSpec().setLabel("Subject").setPreferredWidth(200).setValueClass(String.class)),
    ISSUER(new ColumnSpec().setLabel("Issuer").setPreferredWidth(200).setValueClass(String.class)),
    NOT_BEFORE(configureDateColumn(new ColumnSpec().setLabel("Not Before"))),
    NOT_AFTER(configureDateColumn(new ColumnSpec().setLabel("Not After"))),
    SERIAL(new ColumnSpec().setLabel("Serial").setPreferredWidth(200).setValueClass(String.class));

    private final ColumnSpec columnSpec;

    private CertificateColumn(ColumnSpec columnSpec) {
        this.columnSpec = columnSpec;
    }

    @Override
    public ColumnSpec getColumnSpec() {
        return columnSpec;
    }

    @Override
    public String toString() {
        return columnSpec.getLabel();
    }

    /**
     * Mutates and returns the same spec. Setting max width equal to preferred width (120) keeps
     * date columns from widening.
     */
    private static ColumnSpec configureDateColumn(ColumnSpec columnSpec) {
        columnSpec.setPreferredWidth(120)
                .setMaxWidth(120)
                .setValueClass(Date.class)
                .setRendererClass(DateCellRenderer.class);
        return columnSpec;
    }

    public static class DateCellRenderer extends StyledTableCellRenderer {
        private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        @Override
        protected void customizeStyledLabel(JTable table, Object value, boolean selected, boolean focused, int row, int column) {
            if (value instanceof Date date) {
                value = dateFormat.format(date);
            }
            // Values that are not a Date pass through unchanged. focused is forced to false so the
            // cell is drawn without focus styling.
            super.customizeStyledLabel(table, value, selected, false, row, column);
        }
    }
}
