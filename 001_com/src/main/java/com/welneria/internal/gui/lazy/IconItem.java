/*
 * Tree or list item that shows one fixed icon next to its title, whatever the expanded flag, and
 * otherwise behaves as ItemBase, taking its view from a lazy holder.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.view.View2;
import com.welneria.internal.lazy.Lazy2;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IconItem<T extends View2> extends ItemBase<T> {
	@NotNull private final Icon icon;

	/**
	 * Wraps the bare factory in a new LazyHolder, so the item gets that holder's debug switches
	 * and event-thread routing.
	 */
	public IconItem(@Nls @NotNull String title, @NotNull Icon icon, @Nullable Class<? extends T> itemClass, @NotNull Lazy2.Factory<? extends T> holder) {
		this(title, icon, itemClass, new LazyHolder(holder));
	}

	public IconItem(@Nls @NotNull String title, @NotNull Icon icon, @Nullable Class<? extends T> itemClass, @NotNull LazyHolder<? extends T> holder) {
		super(title, itemClass, holder);
		this.icon = icon;
	}

	@Override
	public Icon getIcon(boolean expanded) {
		return icon;
	}
}
