/*
 * Edits a flat list of named elements as one-column table rows and converts between those rows and
 * a list of values. Subclasses supply the element factory, the conversion in both directions, and
 * the provider of the name column. setValues turns each value into text and then into a new
 * element, and getValues reverses this after committing any open edit.
 */
package com.welneria.internal.gui.columns;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ElementListPanel<
		E extends NamedElement, T> extends DataTablePanel<E> {
	
	public ElementListPanel(Component labelForComponent) {
		super(labelForComponent);
	}
	
	protected abstract E createElement(String name);
	
	protected abstract @NotNull String toText(@NotNull T value);
	
	protected abstract @NotNull T fromText(@NotNull String name);
	
	protected abstract @NotNull ColumnSpecProvider getColumnSpecProvider();
	
	@Override
	public void doAdd() {
		// New elements start with an empty name, and editing opens at once in the name column,
		// using the provider's ordinal as the column index.
		E element = createElement("");
		int idx = getColumnSpecProvider().ordinal();
		addAndEdit(element, idx);
	}
	
	/**
	 * Exact, case-sensitive match against stored names, with no trimming of the argument.
	 */
	public boolean containsName(String name) {
		for (E e : getElements()) {
			String eName = e.getName();
			if (eName.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	public void setValues(List<T> values) {
		List<E> elements = new ArrayList<>();
		// A null list is treated as empty and clears the elements.
		if (values != null) {
			for (T value : values) {
				elements.add(createElement(toText(value)));
			}
		}
		setElements(elements);
	}
	
	public List<T> getValues() {
		// Commits an open edit first, so text still being typed is included in the result.
		stopCellEditing();
		List<E> elements = getElements();
		List<T> values = new ArrayList<>(elements.size());
		for (E e : elements) {
			values.add(fromText(e.getName()));
		}
		return values;
	}
}
