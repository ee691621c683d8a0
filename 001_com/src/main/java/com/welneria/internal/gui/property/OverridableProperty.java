/*
 * Table row for a property that has a default value from the subclass and may carry an override. A
 * null override means the default applies. Setting a value equal to the default stores null, so an
 * override exists only while it differs from the default. When the stored override changes,
 * onValueChanged, onOverrideChanged and the modification listener run in that order. The NAME cell
 * shows the display name, in bold when overridden. The VALUE cell shows the effective value passed
 * through toDisplayValue. Edits go through toStoredValue.
 */
package com.welneria.internal.gui.property;

import com.welneria.internal.gui.columns.EnumColumnRow;
import com.welneria.internal.util.ModificationListener;
import com.jidesoft.grid.CellStyle;

import java.awt.Font;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class OverridableProperty extends EnumColumnRow {
  /**
   * One shared style for all rows, used for the NAME cell while the row has an override.
   */
  private final static CellStyle BOLD_STYLE = createBoldStyle();
  private String overrideValue;
  private ModificationListener listener;

  @NotNull
  private static CellStyle createBoldStyle() {
    CellStyle boldStyle = new CellStyle();
    boldStyle.setFontStyle(Font.BOLD);
    return boldStyle;
  }

  public OverridableProperty(String overrideValue, ModificationListener listener) {
    this.overrideValue = overrideValue;
    this.listener = listener;
  }

  protected abstract String getDisplayName();
  protected abstract String getDefaultValue();
  protected abstract void onOverrideChanged();

  public String getOverrideValue() {
    return overrideValue;
  }

  public boolean hasOverride() {
    return overrideValue != null;
  }

  public void setOverrideValue(String value) {
    String old = this.overrideValue;
    // Example: with a default of "8", setting "8" stores null, setting "9" stores "9", and setting
    // null stores null.
    if (Objects.equals(getDefaultValue(), value)) {
      // no override
      this.overrideValue = null;
    }
    else {
      this.overrideValue = value;
    }

    // Callbacks run only when the stored override changes. Example: old null and a new value equal
    // to the default stays null, so nothing fires.
    if (!Objects.equals(old, this.overrideValue)) {
      onValueChanged(old, this.overrideValue);
      onOverrideChanged();
      notifyModified();
    }
  }

  protected void onValueChanged(String old, String newValue) {

  }

  protected Object getValueFor(PropertyColumn column) {
    Object value;
    switch (column) {
      case NAME: {
        value = getDisplayName();
        break;
      }
      case VALUE: {
        value = toDisplayValue(getEffectiveValue());
        break;
      }
      default:
        // PropertyColumn has only NAME and VALUE, so this branch is reached only if another
        // constant is added.
        throw new MatchException(null, null);
    }
    return value;
  }

  protected String toDisplayValue(String value) {
    return value;
  }

  private String getEffectiveValue() {
    if (hasOverride()) {
      return overrideValue;
    }
    return getDefaultValue();
  }

  protected void setValueFor(Object value, PropertyColumn column) {
    if (column == PropertyColumn.VALUE) {
      // A null value clears the override. Any other value is turned into a string and through
      // toStoredValue before it is compared with the default.
      setOverrideValue(value != null ? toStoredValue(value.toString()) : null);
    }
    else {
      // Only VALUE is editable; a NAME edit throws with the column's name.
      throw new RuntimeException(column.name());
    }
  }

  protected String toStoredValue(String value) {
    return value;
  }

  protected CellStyle getCellStyleFor(PropertyColumn column) {
    if (column == PropertyColumn.NAME && hasOverride()) {
      return BOLD_STYLE;
    }
    // The super call reaches the inherited getCellStyleAt rather than this class's override, so it
    // does not loop back into getCellStyleFor.
    return super.getCellStyleAt(column);
  }

  @Override
  protected Class<PropertyColumn> getColumnClass() {
    return PropertyColumn.class;
  }

  protected void notifyModified() {
    if (listener != null) {
      listener.modified();
    }
  }

  /**
   * These three overrides cast the generic column to PropertyColumn, which getColumnClass declares
   * as the column type.
   */
  @Override
  protected CellStyle getCellStyleAt(Enum column) {
    return getCellStyleFor((PropertyColumn) column);
  }

  @Override
  protected void setValueAt(Object value, Enum column) {
    setValueFor(value, (PropertyColumn) column);
  }

  @Override
  protected Object getValueAt(Enum column) {
    return getValueFor((PropertyColumn) column);
  }
}
