/*
 * Abstract dialog that shows one element selector, created by the subclass, in its center panel
 * and gets or sets the list through that selector. The selector is built in setupControls, so the
 * item accessors, the center panel and the shown listener all depend on the base dialog running
 * that step first. When the dialog is shown, the selector's updateFocus is called. The lock flag
 * is only stored and reported here.
 */
package com.welneria.internal.gui.selector;

import com.welneria.internal.gui.BaseDialog2;
import com.welneria.internal.gui.selector2.ElementSelector;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * @param <T> the type of item managed by the selector
 * @param <S> the type of selector
 */
public abstract class ListEditorDialog<T, S extends ElementSelector<T>> extends BaseDialog2 {
	private S selector;
	private boolean locked;

	public ListEditorDialog(Window window) {
		super(window);
	}

	protected abstract S createSelector();

	public void lock() {
		locked = true;
	}

	public boolean isLocked() {
		return locked;
	}

	public void unlock() {
		locked = false;
	}

	public void setItems(List<T> items) {
		getSelector().setElements(items);
	}

	public List<T> getItems() {
		return getSelector().getElements();
	}

	protected S getSelector() {
		return selector;
	}

	@Override
	protected void setupControls() {
		super.setupControls();
		// Neither createCenterPanel nor the shown listener checks this field for null, so both
		// must run after this assignment.
		selector = createSelector();
	}

	@Override
	protected void setupEventHandlers() {
		super.setupEventHandlers();

		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				selector.updateFocus();
			}
		});
	}

	@Override
	protected JComponent createCenterPanel() {
		final JPanel component = new JPanel(new MigLayout("insets 3, wrap", "[fill, grow]"));
		component.add(selector, "grow, pushy");
		return component;
	}
}
