/*
 * Item that, when its holder reports a new value, checks the view's exact class, builds its
 * component and then calls the onViewCreated hook.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.view.View2;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class ViewItem<T extends View2> extends ItemBase<T> {
	public ViewItem(@NotNull @Nls String header, @NotNull Class<? extends T> itemClass, @NotNull LazyHolder<? extends T> value) {
		super(header, itemClass, value);
		value.subscribe(-100, newValue -> {
			// The class must match exactly, so a subclass of itemClass is rejected as well.
			if (newValue.getClass() != itemClass) {
				throw new RuntimeException("Expected view class " + itemClass.getName() + ", got " + newValue.getClass().getName());
			}
			getComponent();
			onViewCreated(newValue);
		});
	}

	protected void onViewCreated(T newValue) {
	}
}
