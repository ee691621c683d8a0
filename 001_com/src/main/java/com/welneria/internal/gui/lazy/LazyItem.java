/*
 * ViewItem backed by a LateInitHolder. Icon, prefix icon and selectability come from instantiate,
 * which builds the view without lateInit or listener events. The ItemBase forwards such as
 * getComponent and load go through getOrCreate and so run lateInit.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.view.View2;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class LazyItem<T extends View2> extends ViewItem<T> {
	public LazyItem(@NotNull @Nls String title, @NotNull Class<? extends T> itemClass, @NotNull LateInitHolder<? extends T> holder) {
		super(title, itemClass, holder);
	}

	public LateInitHolder<? extends T> getFactory() {
		// The constructor only accepts a LateInitHolder, which this cast relies on.
		return (LateInitHolder) super.getLazyHolder();
	}

	@Override
	public boolean isSelectable() {
		return getHolderValue().isSelectable();
	}

	@Override
	public Icon getIcon(boolean hasFocus) {
		return getHolderValue().getIcon(hasFocus);
	}

	@Override
	public Icon getPrefixIcon() {
		return getHolderValue().getPrefixIcon();
	}

	protected T getHolderValue() {
		return (T) getFactory().instantiate();
	}

	@Override
	public LazyHolder getLazyHolder() {
		return getFactory();
	}
}
