/*
 * Table row holding a single trimmed name, owned by the list panel that created it. Reading,
 * writing and validating a cell work only for the owner's name column. Name checks reject blank
 * text and names the owner already holds, and a name change tells the owner it was modified.
 */
package com.welneria.internal.gui.columns;

import com.jidesoft.validation.ValidationResult;

public abstract class NamedElement<T extends Enum<T> & ColumnSpecProvider>
											extends EnumColumnRow<T> {
	
	private String name;
	private ElementListPanel owner;
	
	public NamedElement(String name, ElementListPanel owner) {
		this.name = name;
		this.owner = owner;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		// Trims first, so " a " and "a" count as the same name; a null name throws here.
		String newName = name.trim();
		// The owner is marked modified only when the trimmed name actually changes.
		if (!newName.equals(this.name)) {
			owner.modified();
			this.name = newName;
		}
	}
	
	protected ElementListPanel getOwner() {
		return owner;
	}
	
	@Override
	protected Object getValueAt(T colIndex) {
		// Only the owner's name column exists in this row; any other column throws on read or
		// write.
		if (colIndex == owner.getColumnSpecProvider()) {
			return getName();
		}
		throw new RuntimeException(colIndex.toString());
	}
	
	@Override
	protected ValidationResult validate(Object oldValue, Object newValue, T colIndex,
	                                    DataTablePanel configurationPanel) {
		if (colIndex == owner.getColumnSpecProvider()) {
			return checkValue(oldValue, newValue);
		}
		return ValidationResult.OK;
	}
	
	@Override
	protected void setValueAt(Object aValue, T colIndex) {
		if (colIndex == owner.getColumnSpecProvider()) {
			setName((String)aValue);
		} else {
			throw new RuntimeException(colIndex.toString());
		}
	}
	
	public ValidationResult validateName() {
		return checkValue(null, name);
	}
	
	/**
	 * Blank or whitespace-only text fails first; the duplicate check is skipped when the text
	 * equals the old value, so committing an unchanged name does not report itself.
	 */
	private ValidationResult checkValue(Object oldValue, Object newValue) {
		String str = (String)newValue;
		String name = str.trim();
		
		if (name.isEmpty()) {
			return new ValidationResult(
					0, false, 1, ("The value must not be empty."));
		}
		
		if (!str.equals(oldValue) && owner.containsName(name)) {
			return new ValidationResult(
					0, false, 1,
					("This value has already been added."));
		}
		
		return ValidationResult.OK;
	}
}
