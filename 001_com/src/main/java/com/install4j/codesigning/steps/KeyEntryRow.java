/*
 * Wraps one KeyEntry as a table row. Cell values come from a switch over KeyEntryColumn: LABEL
 * reads the entry's label and ID reads its id. createRows maps a list of entries to rows, keeping
 * their order.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.install4j.signing.keystore.entries.KeyEntry;

import java.util.List;
import java.util.stream.Collectors;

public class KeyEntryRow extends EnumColumnRow {

  private KeyEntry keyEntry;

  /**
   * One row per entry, in input order. An empty input gives an empty list.
   */
  public static List<KeyEntryRow> createRows(List<? extends KeyEntry> keyEntryList) {
    return keyEntryList.stream()
            .map(KeyEntryRow::new)
            .collect(Collectors.toList());
  }

  public KeyEntryRow(KeyEntry keyEntry) {
    this.keyEntry = keyEntry;
  }

  public KeyEntry getKeyEntry() {
    return keyEntry;
  }

  protected Object getColumnValue(KeyEntryColumn column) {
    return switch (column) {
      case LABEL -> keyEntry.getLabel();
      case ID -> keyEntry.getId();
    };
  }

  @Override
  protected Class<KeyEntryColumn> getColumnClass() {
    return KeyEntryColumn.class;
  }

  @Override
  protected Object getValueAt(Enum element) {
    // The cast relies on the base class passing only KeyEntryColumn constants, matching
    // getColumnClass.
    return getColumnValue((KeyEntryColumn) element);
  }
}
