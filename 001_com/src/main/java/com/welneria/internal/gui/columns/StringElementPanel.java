/*
 * List panel whose values are plain strings, with the element name used as the value both ways.
 * The normalize and toValue hooks pass text through unchanged unless a subclass overrides them,
 * and values passed in must be Strings because toText casts them.
 */
package com.welneria.internal.gui.columns;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

public abstract class StringElementPanel<E extends NamedElement> extends ElementListPanel {

	public StringElementPanel(Component label) {
		super(label);
	}

	protected @NotNull String toValue(@NotNull String name) {
		return name;
	}

	protected @NotNull String normalize(@NotNull String s) {
		return s;
	}

	@Override
	protected @NotNull Object fromText(@NotNull String name) {
		return toValue(name);
	}

	@Override
	protected @NotNull String toText(@NotNull Object value) {
		return normalize((String)value);
	}
}
