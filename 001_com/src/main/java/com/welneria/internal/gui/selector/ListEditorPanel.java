/*
 * Abstract Swing panel for editing a list: it wraps the subclass's display component in a scroll
 * pane beside a vertical toolbar of add, edit, duplicate, remove, enable/disable and move actions,
 * and offers the same actions as keyboard shortcuts and a right-click menu. Unless a subclass opts
 * out, the constructor runs initSelector, which builds actions, controls, accelerators, layout and
 * listeners in that order, because each step reads fields set by the earlier ones. The
 * is...Supported hooks decide which actions are shown. The public commands pass through
 * allowAction, call a do... hook, then refresh enabled state.
 */
package com.welneria.internal.gui.selector;

import com.welneria.internal.AppServices;
import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.AppPopupMenu;
import com.welneria.internal.gui.Answer;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.Icons;
import com.welneria.internal.gui.MenuButton;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.ToolBarAction;
import com.welneria.internal.gui.p.action.AddItemAction;
import com.welneria.internal.gui.p.action.DisableSelectedAction;
import com.welneria.internal.gui.p.action.MoveDownAction;
import com.welneria.internal.gui.p.action.DuplicateAction;
import com.welneria.internal.gui.p.action.EditAction;
import com.welneria.internal.gui.p.action.EnableSelectedAction;
import com.welneria.internal.gui.p.action.RemoveAction;
import com.welneria.internal.gui.p.action.MoveUpAction;
import com.welneria.internal.gui.toolbar.MenuBuilder;
import com.welneria.internal.gui.toolbar.ToolBarBuilder;
import com.welneria.internal.util.ModificationListener;
import com.welneria.internal.util.StringUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * E is the item type, used here only by the undo-text methods.
 */
public abstract class ListEditorPanel<E> extends JPanel implements ModificationListener {
	public static final String ENABLE_ACTIONS_BUTTON_NAME = "enableActionsButton";

	private BaseScrollPane scrollPane;
	/**
	 * Holds either the plain toolbar button for addAction or a MenuButton when hasAddPopupMenu is
	 * true; it stays null when add is unsupported or isAddButtons returns false.
	 */
	private Component addButton;
	/**
	 * Built on the first popup trigger and reused afterwards, so later changes in the
	 * is...Supported hooks do not change its items.
	 */
	private JPopupMenu popupMenu;
	private MenuButton btnEnableActions;
	private AddItemAction addAction;
	private EditAction editAction;
	private DuplicateAction duplicateAction;
	private RemoveAction removeAction;
	private MoveUpAction upAction;
	private MoveDownAction downAction;
	private EnableSelectedAction enableAction;
	private DisableSelectedAction disableAction;
	private AppPopupMenu addPopupMenu;
	private Component parentComponent;

	/**
	 * Calling initSelector here runs overridden hooks before subclass fields are initialized. A
	 * subclass that needs its own fields first can return false from isAutoInitSelector and call
	 * initSelector itself.
	 */
	protected ListEditorPanel(Component parentComponent) {
		this.parentComponent = parentComponent;
		if (isAutoInitSelector()) {
			initSelector();
		}
	}

	public abstract JComponent getDisplayComponent();

	protected abstract void doRemove();

	protected abstract void doUp();

	protected abstract void doDown();

	/**
	 * Does nothing while the panel itself is disabled, so a disabled panel keeps its controls as
	 * they are. The base version only toggles the add button by isEditable; it is protected so
	 * subclasses can add selection-dependent actions.
	 */
	protected void checkEnabledStatus() {
		if (!isEnabled()) {
			return;
		}

		if (addButton != null) {
			addButton.setEnabled(isEditable());
		}
	}

	/**
	 * Should select the item under the point and report whether there was one; popup shows the
	 * menu only when this returns true.
	 */
	protected abstract boolean selectAt(Point point);

	/**
	 * Accelerators and the toolbar need the actions, setupComponent adds the scroll pane made in
	 * setupControls, and the final checkEnabledStatus needs the addButton created by buildToolbar.
	 */
	protected void initSelector() {
		setupActions();
		setupControls();
		setupAccelerators();
		setupComponent();
		setupEventHandlers();

		checkEnabledStatus();
	}

	protected boolean isAutoInitSelector() {
		return true;
	}

	/**
	 * Checked by the add, edit, duplicate, remove and move commands; returning false makes them do
	 * nothing.
	 */
	protected boolean allowAction() {
		return true;
	}

	public void valueChanged(ListSelectionEvent e) {
		checkEnabledStatus();
	}

	public void updateFocus() {
		getDisplayComponent().requestFocus();
	}

	/**
	 * Throws when add is unsupported, because buildToolbar then never creates addButton.
	 */
	public void focusAddButton() {
		if (!isAddSupported()) {
			throw new UnsupportedOperationException();
		}
		addButton.requestFocus();
	}

	protected String getItemName(boolean plural) {
		return plural ? "items" : "item";
	}

	/**
	 * Empty by default; addItem skips it whenever hasAddPopupMenu is true, leaving adding to the
	 * items that buildAddPopupMenu puts in the popup.
	 */
	protected void doAdd() {
	}

	protected void buildAddPopupMenu(JPopupMenu popupMenu) {
	}

	protected boolean hasAddPopupMenu() {
		return false;
	}

	protected void doEdit() {
	}

	protected void doDuplicate() {
	}

	@Override
	public void modified() {
	}

	protected AddItemAction getAddAction() {
		return addAction;
	}

	protected EditAction getEditAction() {
		return editAction;
	}

	public DuplicateAction getDuplicateAction() {
		return duplicateAction;
	}

	protected MoveUpAction getUpAction() {
		return upAction;
	}

	protected MoveDownAction getDownAction() {
		return downAction;
	}

	protected RemoveAction getRemoveAction() {
		return removeAction;
	}

	protected EnableSelectedAction getEnableAction() {
		return enableAction;
	}

	protected DisableSelectedAction getDisableAction() {
		return disableAction;
	}

	protected JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	protected JScrollPane getScrollPane() {
		return scrollPane;
	}

	protected JButton getEnableActionsButton() {
		return btnEnableActions;
	}

	/**
	 * When the application is not localized, labels are English strings built with getItemName;
	 * the duplicate name and description always come from message bundles. Every action is created
	 * even when unsupported, so the getters return non-null values after initialization.
	 */
	protected void setupActions() {
		boolean localized = AppServices.getInstance().isLocalized();
		addAction = new AddItemAction(this, localized ? getAddActionName() : getNonLocalizedAddActionName(),
				localized ? getAddActionDescription() : getNonLocalizedAddActionDescription());

		editAction = new EditAction(this, getEditActionName(),
				localized ? getEditActionDescription() : getNonLocalizedEditActionDescription());

		duplicateAction = new DuplicateAction(this, Messages2.getMessage("duplicate.action"), getDuplicateActionDescription());

		removeAction = new RemoveAction(this);

		upAction = new MoveUpAction(this);
		downAction = new MoveDownAction(this);

		enableAction = new EnableSelectedAction(this);
		disableAction = new DisableSelectedAction(this);
	}

	@NotNull
	protected @Nls
	String getAddActionName() {
		return Messages2.getMessage("add.item.action");
	}

	@NotNull
	protected String getNonLocalizedAddActionName() {
		return "Add " + getItemName(false);
	}

	@NotNull
	protected @Nls
	String getAddActionDescription() {
		return Messages2.getMessage("add.item.description");
	}

	@NotNull
	protected String getNonLocalizedAddActionDescription() {
		String itemName = getItemName(false);
		return "Add " + StringUtils.getIndefiniteArticle(itemName) + " " + itemName;
	}

	/**
	 * The enable/disable button exists only when isDisableSupported is true, and buildToolbar and
	 * setupAccelerators check the same flag before using the disable-related members.
	 * getDisplayComponent must already return a component here, because it is wrapped in the
	 * scroll pane.
	 */
	protected void setupControls() {
		if (isDisableSupported()) {
			AppPopupMenu popupMenu = new AppPopupMenu();
			popupMenu.add(createMenuItem(enableAction));
			popupMenu.add(createMenuItem(disableAction));
			btnEnableActions = new MenuButton(null, Icons.ENABLE_ACTIONS, popupMenu);
			btnEnableActions.setToolTipText(Messages2.getMessage("enable.and.disable.description"));
			btnEnableActions.setName(ENABLE_ACTIONS_BUTTON_NAME);
		}

		scrollPane = new BaseScrollPane(getDisplayComponent());
		configureScrollPane(scrollPane);
	}

	protected boolean isDisableSupported() {
		return false;
	}

	/**
	 * Icons are removed so that menu items show text only.
	 */
	protected JMenuItem createMenuItem(ToolBarAction action) {
		JMenuItem menuItem = action.createMenuItem();
		menuItem.setIcon(null);
		return menuItem;
	}

	@Nls
	@NotNull
	protected String getEditActionName() {
		return Messages2.getMessage("edit.action");
	}

	@Nls
	@NotNull
	protected String getEditActionDescription() {
		return Messages2.getMessage("edit.description");
	}

	@NotNull
	protected String getNonLocalizedEditActionDescription() {
		return "Edit the selected " + getItemName(false);
	}

	@Nls
	@NotNull
	protected String getDuplicateActionDescription() {
		return Messages2.getMessage("duplicate.description");
	}

	protected void configureScrollPane(BaseScrollPane scrollPane) {
	}

	/**
	 * Keys are bound on the display component with WHEN_FOCUSED, so the shortcuts work only while
	 * that component has focus.
	 */
	protected void setupAccelerators() {
		if (isAddSupported()) {
			addAccelerator(addAction);
		}

		if (isEditSupported()) {
			addAccelerator(editAction);
		}

		if (isDuplicateSupported()) {
			addAccelerator(duplicateAction);
		}

		if (isRemoveSupported()) {
			addAccelerator(removeAction);
		}

		if (isReorderSupported()) {
			addAccelerator(upAction);
			addAccelerator(downAction);
		}

		if (isDisableSupported()) {
			addAccelerator(enableAction);
			addAccelerator(disableAction);
		}
	}

	protected void addAccelerator(Action action) {
		ActionBindings.bindAction(JComponent.WHEN_FOCUSED, getDisplayComponent(), action);
	}

	protected void setupComponent() {
		// Two columns, the scroll pane filling and growing and the toolbar box next to it after a
		// 1-pixel gap; with no wrap, both go into the first row.
		setLayout(new MigLayout("insets 0", "[fill, grow]1[]", "[fill, grow]0[]"));

		add(scrollPane);

		if (isAddButtons()) {
			ToolBarBuilder toolBar = new ToolBarBuilder(false);
			buildToolbar(toolBar);
			add(toolBar.createVerticalBox());
		}
	}

	/**
	 * Edit-type buttons use LEADING_PRIORITY, the glue LATE_PRIORITY and the move buttons
	 * TRAILING_PRIORITY, which groups them apart in the vertical box.
	 */
	protected void buildToolbar(ToolBarBuilder toolBar) {
		if (isAddSupported()) {
			appendAddAction(toolBar, ToolBarBuilder.LEADING_PRIORITY);
		}

		if (isEditSupported()) {
			toolBar.appendButton(editAction, ToolBarBuilder.LEADING_PRIORITY);
		}

		if (isDuplicateSupported()) {
			toolBar.appendButton(duplicateAction, ToolBarBuilder.LEADING_PRIORITY);
		}

		if (isRemoveSupported()) {
			toolBar.appendButton(removeAction, ToolBarBuilder.LEADING_PRIORITY);
		}

		if (isDisableSupported()) {
			toolBar.appendComponent(btnEnableActions, ToolBarBuilder.LEADING_PRIORITY);
		}

		toolBar.appendGlue(ToolBarBuilder.LATE_PRIORITY);

		if (isReorderSupported()) {
			toolBar.appendButton(upAction, ToolBarBuilder.TRAILING_PRIORITY);
			toolBar.appendButton(downAction, ToolBarBuilder.TRAILING_PRIORITY);
		}
	}

	/**
	 * With an add popup menu, a MenuButton takes the place of the plain button. It takes the add
	 * action's tooltip, and the action's accelerator is bound on the display component to click
	 * that button, so the shortcut opens the menu instead of calling addItem.
	 */
	protected void appendAddAction(ToolBarBuilder toolBar, Integer priority) {
		if (hasAddPopupMenu()) {
			addPopupMenu = new AppPopupMenu();
			buildAddPopupMenu(addPopupMenu);
			final MenuButton menuButton = new MenuButton(null, Icons.ADD, addPopupMenu);
			menuButton.setName(AddItemAction.class.getName());
			ToolBarAction.adjustTooltip(menuButton, addAction);
			KeyStroke keyStroke = (KeyStroke) addAction.getValue(Action.ACCELERATOR_KEY);
			ActionBindings.bindKeyStroke(JComponent.WHEN_FOCUSED, menuButton, getDisplayComponent(), event -> menuButton.doClick(), keyStroke);
			addButton = menuButton;
			toolBar.appendComponent(menuButton, priority);
		} else {
			addButton = toolBar.appendButton(addAction, priority);
		}
	}

	/**
	 * When edit is supported, edit comes first and the move items follow after a spacer; otherwise
	 * the move items come first with a spacer after them. Add is never offered in this menu.
	 */
	protected void setupPopupMenu(MenuBuilder menuBuilder) {
		if (isEditSupported()) {
			menuBuilder.appendAction(editAction, MenuBuilder.MIDDLE_PRIORITY);

			if (isDuplicateSupported()) {
				menuBuilder.appendAction(duplicateAction, MenuBuilder.MIDDLE_PRIORITY);
			}

			if (isRemoveSupported()) {
				menuBuilder.appendAction(removeAction, MenuBuilder.MIDDLE_PRIORITY);
			}

			if (isReorderSupported()) {
				menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
				menuBuilder.appendAction(upAction, MenuBuilder.MIDDLE_PRIORITY);
				menuBuilder.appendAction(downAction, MenuBuilder.MIDDLE_PRIORITY);
			}
		} else {
			if (isReorderSupported()) {
				menuBuilder.appendAction(upAction, MenuBuilder.MIDDLE_PRIORITY);
				menuBuilder.appendAction(downAction, MenuBuilder.MIDDLE_PRIORITY);
				menuBuilder.appendSpacer(MenuBuilder.MIDDLE_PRIORITY);
			}

			if (isDuplicateSupported()) {
				menuBuilder.appendAction(duplicateAction, MenuBuilder.MIDDLE_PRIORITY);
			}

			if (isRemoveSupported()) {
				menuBuilder.appendAction(removeAction, MenuBuilder.MIDDLE_PRIORITY);
			}
		}

		if (isDisableSupported()) {
			menuBuilder.appendAction(enableAction, MenuBuilder.EARLY_PRIORITY);
			menuBuilder.appendAction(disableAction, MenuBuilder.EARLY_PRIORITY);
			menuBuilder.appendSpacer(MenuBuilder.EARLY_PRIORITY);
		}
	}

	protected boolean isAddButtons() {
		return true;
	}

	protected boolean isAddSupported() {
		return true;
	}

	public boolean isEditable() {
		return true;
	}

	protected boolean isRemoveSupported() {
		return true;
	}

	protected boolean isEditSupported() {
		return false;
	}

	protected boolean isDuplicateSupported() {
		return false;
	}

	protected boolean isReorderSupported() {
		return true;
	}

	protected void setupEventHandlers() {
		// All three events are routed to popup because platforms differ in which mouse event
		// reports isPopupTrigger.
		getDisplayComponent().addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				popup(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				popup(e);
			}
		});
	}

	public Component getParentComponent() {
		return parentComponent;
	}

	public void setParentComponent(Component parentComponent) {
		this.parentComponent = parentComponent;
	}

	/**
	 * Returns true without asking when isConfirmRemoval is false. The localized message gets 1 for
	 * plural and 0 for singular; any answer other than YES returns false.
	 */
	protected boolean confirmDeletion(boolean plural) {
		if (!isConfirmRemoval()) {
			return true;
		}

		return AppServices.getInstance().askChoice(this,
				Messages2.getMessage("confirm.delete.alert"),
				AppServices.getInstance().isLocalized() ? getDeleteMessage(plural ? 1 : 0) : getNonLocalizedDeleteMessage(plural),
				Answer.YES,
				Answer.NO,
				3) == Answer.YES;
	}

	@NotNull
	protected String getNonLocalizedDeleteMessage(boolean plural) {
		return "Really delete the selected " + getItemName(plural) + "?";
	}

	@NotNull
	protected @Nls
	String getDeleteMessage(int interval) {
		return Messages2.getMessage("delete.selected.items.alert", interval);
	}

	protected boolean isConfirmRemoval() {
		return true;
	}

	/**
	 * Returns early when only removal is offered and the remove action is disabled, when the event
	 * is not a popup trigger, or when selectAt finds nothing at the pointer.
	 */
	protected void popup(MouseEvent e) {
		if (!isAddSupported() && isRemoveSupported() && !removeAction.isEnabled()) {
			return;
		}

		if (!e.isPopupTrigger()) {
			return;
		}

		if (!selectAt(e.getPoint())) {
			return;
		}

		int x = e.getX();
		int y = e.getY();

		if (popupMenu == null) {
			popupMenu = new AppPopupMenu();
			MenuBuilder menuBuilder = new MenuBuilder();
			setupPopupMenu(menuBuilder);
			menuBuilder.addItemsTo(popupMenu);
		}

		// The menu can be empty, for example when edit, duplicate, remove, reorder and disable are
		// all unsupported.
		if (popupMenu.getComponentCount() == 0) {
			return;
		}

		beforeShowPopupMenu();
		// The coordinates are relative to the event source, which is the component passed to show.
		popupMenu.show((Component) e.getSource(), x, y);
	}

	protected void beforeShowPopupMenu() {
	}

	/**
	 * True only when every index is exactly one more than the previous one: {3,4,5} gives true,
	 * while {3,5}, {4,3} and {} give false. Indices are expected to be non-negative, since -1
	 * marks that no previous index has been seen.
	 */
	protected boolean isNonEmptySingleInterval(int[] indices) {
		if (indices.length == 0) return false;

		int last = -1;
		for (int index : indices) {
			if (last != -1) {
				if (index != last + 1) {
					return false;
				}
			}
			last = index;
		}

		return true;
	}

	/**
	 * Unlike the other commands, it does not call checkEnabledStatus afterwards.
	 */
	public void addItem() {
		if (allowAction()) {
			if (!hasAddPopupMenu()) {
				doAdd();
			}
		}
	}

	public void editItem() {
		if (allowAction()) {
			doEdit();
			checkEnabledStatus();
		}
	}

	public void duplicateItem() {
		if (allowAction()) {
			doDuplicate();
			checkEnabledStatus();
		}
	}

	public void removeItem() {
		if (allowAction()) {
			doRemove();
			checkEnabledStatus();
		}
	}

	/**
	 * Checks isReorderSupported itself, because the move actions exist even when they are neither
	 * shown nor bound to keys.
	 */
	public void moveItemUp() {
		if (!isReorderSupported()) {
			return;
		}

		if (allowAction()) {
			doUp();
			checkEnabledStatus();
		}
	}

	public void moveItemDown() {
		if (!isReorderSupported()) {
			return;
		}

		if (allowAction()) {
			doDown();
			checkEnabledStatus();
		}
	}

	/**
	 * Calls modified, which is empty in this class, and refreshes enabled state; changing the
	 * items themselves is left to changeEnabled.
	 */
	public void enableSelection(boolean enabled) {
		modified();
		checkEnabledStatus();
	}

	public void changeEnabled(int[] selectedIndices, boolean enabled) {
	}

	public @NotNull @Nls String getUndoAddedText(E addedItem) {
		return Messages2.getMessage("undo.text.added.item");
	}

	public @NotNull @Nls String getUndoRemovedText(int count, List<E> removedItems) {
		// A count above 1 uses the counted message with the count as its argument, for example 3
		// removed items; 1 or less, including 0, gives the singular message. None of the default
		// undo texts reads the item arguments.
		return count > 1 ? Messages2.getMessage("undo.text.removed.0.items", count) : Messages2.getMessage("undo.text.removed.item");
	}

	public @NotNull @Nls String getUndoMovedUpText(int count, List<E> movedItems) {
		return count > 1 ? Messages2.getMessage("undo.text.moved.up.0.items", count) : Messages2.getMessage("undo.text.moved.up.item");
	}

	public @NotNull @Nls String getUndoMovedDownText(int count, List<E> movedItems) {
		return count > 1 ? Messages2.getMessage("undo.text.moved.down.0.items", count) : Messages2.getMessage("undo.text.moved.down.item");
	}

	public @NotNull @Nls String getUndoEditedText(E editedItem) {
		return Messages2.getMessage("undo.text.edited.item");
	}

	public @NotNull @Nls String getUndoEnabledText(int count, List<E> enabledItems) {
		return count > 1 ? Messages2.getMessage("undo.text.enabled.0.items", count) : Messages2.getMessage("undo.text.enabled.item");
	}

	public @NotNull @Nls String getUndoDisabledText(int count, List<E> disabledItems) {
		return count > 1 ? Messages2.getMessage("undo.text.disabled.0.items", count) : Messages2.getMessage("undo.text.disabled.item");
	}
}
