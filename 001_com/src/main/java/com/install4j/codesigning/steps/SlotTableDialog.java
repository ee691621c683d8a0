/*
 * Shows PKCS#11 slots in a selectable, filterable table. SlotRow.ofSlots wraps each SlotInfo in a
 * row. The SlotColumn constants define three columns, each with a label, width and value class.
 * The dialog hands rows and columns to TableSelectionDialog at a size of 700 by 400, and each row
 * reads its cell values straight from the wrapped SlotInfo through the column enum.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.TableSelectionDialog;
import com.welneria.internal.gui.columns.ColumnSpec;
import com.welneria.internal.gui.columns.ColumnSpecProvider;
import com.welneria.internal.gui.columns.EnumColumnRow;
import com.install4j.signer.keys.pkcs11.SlotInfo;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

public class SlotTableDialog extends TableSelectionDialog<SlotTableDialog.SlotRow> {
    public SlotTableDialog(Window owner, List<SlotRow> rows, String title, String prompt) {
        super(owner, rows, title, prompt, 700, 400);
    }

    @Override
    protected ColumnSpecProvider[] getColumns() {
        return SlotColumn.values();
    }

    @Override
    protected int[] getFilterColumns() {
        // Filter columns are given by ordinal, so reordering the SlotColumn constants changes
        // which columns the filter searches. The index column is not filtered.
        return new int[]{SlotColumn.DESCRIPTION.ordinal(), SlotColumn.MANUFACTURER.ordinal()};
    }

    public enum SlotColumn implements ColumnSpecProvider {
        INDEX(new ColumnSpec().setLabel("Slot Index").setPreferredWidth(80).setValueClass(Long.class)),
        DESCRIPTION(new ColumnSpec().setLabel("Description").setPreferredWidth(310).setValueClass(String.class)),
        MANUFACTURER(new ColumnSpec().setLabel("Manufacturer").setPreferredWidth(310).setValueClass(String.class));

        private final ColumnSpec spec;

        SlotColumn(ColumnSpec spec) {
            this.spec = spec;
        }

        @Override
        public ColumnSpec getColumnSpec() {
            return spec;
        }

        @Override
        public String toString() {
            return spec.getLabel();
        }
    }

    public static class SlotRow extends EnumColumnRow {
        private final SlotInfo slot;

        public static List<SlotRow> ofSlots(List<SlotInfo> slots) {
            // Keeps the input order with one row per slot; an empty list gives an empty table.
            return slots.stream().map(SlotRow::new).collect(Collectors.toList());
        }

        public SlotRow(SlotInfo slot) {
            this.slot = slot;
        }

        public SlotInfo getSlot() {
            return slot;
        }

        protected Object getValue(SlotColumn column) {
            return switch (column) {
                case INDEX -> slot.getIndex();
                case DESCRIPTION -> slot.getDescription();
                case MANUFACTURER -> slot.getManufacturer();
            };
        }

        @Override
        protected Class<SlotColumn> getColumnClass() {
            return SlotColumn.class;
        }

        @Override
        protected Object getValueAt(Enum e) {
            // The base class passes a plain Enum, and the cast assumes it is a SlotColumn,
            // matching getColumnClass. Any other enum type throws ClassCastException.
            return getValue((SlotColumn) e);
        }
    }
}
