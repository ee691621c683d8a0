/*
 * Navigation item whose view object comes from a LazyHolder. The title and optional class are
 * fixed at construction. Component, load, refresh, save and navigation history are each forwarded
 * to the object returned by the holder's getOrCreate, so each of these calls goes through
 * getOrCreate. Enablement reads only hasValue. Children, icon, selectability and dirty state have
 * constant defaults for subclasses to override.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.undo.UndoRedoActions;
import com.welneria.internal.gui.view.View2;

import java.awt.event.MouseEvent;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemBase<T extends View2> implements com.welneria.internal.gui.view.Item {
	private String title;
	private Class<? extends T> itemClass;
	private LazyHolder<? extends T> holder;

	public ItemBase(@NotNull @Nls String title, @NotNull LazyHolder<? extends T> holder) {
		this(title, null, holder);
	}

	public ItemBase(@NotNull @Nls String title, @Nullable Class<? extends T> itemClass, @NotNull LazyHolder<? extends T> holder) {
		this.title = title;
		this.itemClass = itemClass;
		this.holder = holder;
	}

	@Override
	public boolean isEnabled() {
		// Follows holder.hasValue; for a LateInitHolder, this also requires the view to have
		// finished its late initialization.
		return holder.hasValue();
	}

	public T getValue() {
		// Unchecked cast: the holder's wildcard type only guarantees some subtype of T.
		return (T) holder.getOrCreate();
	}

	public LazyHolder<? extends T> getLazyHolder() {
		return holder;
	}

	@Override
	public Collection<? extends com.welneria.internal.gui.view.View2> getChildren() {
		return null;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Icon getIcon(boolean selected) {
		return null;
	}

	@Override
	public JComponent getComponent() {
		return holder.getOrCreate().getComponent();
	}

	@Override
	public void load() {
		holder.getOrCreate().load();
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public void refresh() {
		holder.getOrCreate().refresh();
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void save() {
		holder.getOrCreate().save();
	}

	@Override
	public Class<?> getItemClass() {
		// A null itemClass falls back to the interface's default.
		if (itemClass != null) {
			return itemClass;
		}
		return com.welneria.internal.gui.view.Item.super.getItemClass();
	}

	@Override
	public UndoRedoActions getNavigationHistory(MouseEvent event) {
		return holder.getOrCreate().getNavigationHistory(event);
	}

	@Override
	public Object getValueObject() {
		return getValue();
	}
}
