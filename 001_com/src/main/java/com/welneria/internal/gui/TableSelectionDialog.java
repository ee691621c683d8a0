/*
 * Lets the user pick one row from a list of rows shown as a sortable, filterable table. The
 * constructor copies the rows and stores the settings before initDialog, because the overridden
 * hooks read them. setupControls builds the model, sorter and filter field, and setupEventHandlers
 * then wires them up, so it must run after setupControls. Selection drives the OK button, a double
 * click accepts, and typing narrows rows through the sorter's row filter.
 */
package com.welneria.internal.gui;

import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.EnumColumnRow;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SortOrder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that lets the user pick one row of a table. The columns come from the column specs;
 * a filter field shows only rows whose filter columns contain the typed text; a double click
 * chooses a row.
 */
public abstract class TableSelectionDialog<R extends EnumColumnRow> extends BaseDialog2 {

    /** The dialog's table; rows can be sorted by a column. */
    public static class SelectionTable extends JTable {
        SelectionTable(AbstractTableModel model) {
            super(model);
        }

        /**
         * The index is a model column. Without a row sorter the call does nothing.
         */
        public void sortColumn(int column) {
            if (getRowSorter() != null) {
                getRowSorter().setSortKeys(List.of(new javax.swing.RowSorter.SortKey(column, SortOrder.ASCENDING)));
            }
        }
    }

    private final List<R> rows;
    private final String titleText;
    private final String prompt;
    private final int width;
    private final int height;
    private SelectionTable table;
    private TableRowSorter<AbstractTableModel> sorter;
    private JTextField filterField;

    /**
     * initDialog runs here, before a subclass constructor body. Overrides of getColumns and
     * getVisibleColumns must not read subclass instance fields, since those are still unset.
     */
    protected TableSelectionDialog(Window owner, List<R> rows, String title, String prompt, int width, int height) {
        super(owner);
        this.rows = new ArrayList<>(rows);
        this.titleText = title;
        this.prompt = prompt;
        this.width = width;
        this.height = height;
        initDialog();
    }

    protected ColumnSpecProvider[] getColumnSpecsProviders() {
        return getColumns();
    }

    protected ColumnSpecProvider[] getColumns() {
        return new ColumnSpecProvider[0];
    }

    /** The model indices of the columns shown, by default all. */
    protected int[] getVisibleColumns() {
        int[] all = new int[getColumnSpecsProviders().length];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        return all;
    }

    /** The columns the filter text is searched in, by default the visible ones. */
    protected int[] getFilterColumns() {
        return getVisibleColumns();
    }

    @Override
    protected String getTitleText() {
        return titleText;
    }

    @Override
    protected int getFrameWidth() {
        return width;
    }

    @Override
    protected int getFrameHeight() {
        return height;
    }

    public SelectionTable getTable() {
        return table;
    }

    @SuppressWarnings("unchecked")
    public R getSelectedItem() {
        // The view row is mapped back to the model because sorting and filtering reorder rows. For
        // example, view row 0 may be model row 3.
        int viewRow = table == null ? -1 : table.getSelectedRow();
        return viewRow < 0 ? null : rows.get(table.convertRowIndexToModel(viewRow));
    }

    /** OK is enabled while a row is selected. */
    protected void refreshButtons() {
        // Runs at setup and on every selection change, so OK stays disabled until a row is chosen.
        getOkButton().setEnabled(getSelectedItem() != null);
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        ColumnSpecProvider[] providers = getColumnSpecsProviders();
        AbstractTableModel model = new AbstractTableModel() {
            @Override
            public int getRowCount() {
                return rows.size();
            }

            @Override
            public int getColumnCount() {
                return providers.length;
            }

            @Override
            public String getColumnName(int column) {
                return providers[column].getColumnSpec().getLabel();
            }

            @Override
            public Object getValueAt(int row, int column) {
                return rows.get(row).getValueAt(column);
            }
        };
        table = new SelectionTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sorter = new TableRowSorter<>(model);
        table.setRowSorter(sorter);
        List<Integer> visible = new ArrayList<>();
        for (int column : getVisibleColumns()) {
            visible.add(column);
        }
        // Columns are removed from the highest index down, so the columns not yet visited keep
        // view index equal to model index. With 4 providers and visible {0, 2}, it removes 3 and
        // then 1.
        for (int column = providers.length - 1; column >= 0; column--) {
            if (!visible.contains(column)) {
                table.removeColumn(table.getColumnModel().getColumn(column));
            }
        }
        for (int i = 0; i < table.getColumnModel().getColumnCount(); i++) {
            // The view index is mapped back to the provider. A width of zero or less keeps the
            // table's default width.
            ColumnSpec spec = providers[table.convertColumnIndexToModel(i)].getColumnSpec();
            if (spec.getPreferredWidth() > 0) {
                table.getColumnModel().getColumn(i).setPreferredWidth(spec.getPreferredWidth());
            }
        }
        filterField = new JTextField();
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        table.getSelectionModel().addListSelectionListener(e -> refreshButtons());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click accepts only when OK is enabled, so it obeys the same rule as the
                // button.
                if (e.getClickCount() == 2 && getSelectedItem() != null && getOkButton().isEnabled()) {
                    doOk();
                }
            }
        });
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
        refreshButtons();
    }

    private void applyFilter() {
        // The match ignores case: both sides are lowercased, so "ab" matches "xAbc". An empty text
        // removes the filter and shows all rows.
        String text = filterField.getText().toLowerCase();
        int[] columns = getFilterColumns();
        sorter.setRowFilter(text.isEmpty() ? null : new RowFilter<>() {
            @Override
            public boolean include(Entry<? extends AbstractTableModel, ? extends Integer> entry) {
                // The filter columns are model indices. A row stays when any of them contains the
                // text.
                for (int column : columns) {
                    if (entry.getStringValue(column).toLowerCase().contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap", "[grow]", "[][grow][]"));
        if (prompt != null) {
            panel.add(new JLabel(prompt));
        }
        // Only the table cell gets "grow"; the filter field fills the width below it.
        panel.add(new BaseScrollPane(table), "grow");
        panel.add(filterField, "growx");
        return panel;
    }
}
