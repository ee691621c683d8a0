/*
 * Tree-table editor for a screen's form components and their groups, built on
 * BeanTreeTableSelector. It supplies the pieces the base class calls: the two renderers created in
 * setupControls, vertical and horizontal group creation, a transfer handler, the palette for
 * adding components, and an add menu that also offers groups and, where the form supports them,
 * tabbed panes. Tab groups are kept inside tabbed panes: canAddElement rejects a tab placed
 * elsewhere, and addSingleTab walks up from the selection to the enclosing pane. Every call to
 * modified also fires a change event on the owner's environment.
 */
package com.install4j.formcomponents;

import com.welneria.internal.gui.GuiConstants;
import com.welneria.internal.gui.quicksearch.QuickSearchRenderer;
import com.melmedor.undo.ActivatorProvider;
import com.melmedor.undo.ViewItemAction;
import com.install4j.Dialogs;
import com.install4j.api.beans.Bean;
import com.install4j.api.formcomponents.FormComponent;
import com.install4j.api.formcomponents.GroupType;
import com.install4j.beans.chooser.BeanTreeDialog;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.ExpandableRowHolder;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.config.GlobalSettings;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanMode;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.GroupConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.settings.IconSettings;
import com.install4j.editor.beans.actions.CreateGroupAction;
import com.install4j.formcomponents.groups.CreateHorizontalGroupAction;
import com.install4j.formcomponents.groups.CreateVerticalGroupAction;
import com.install4j.runtime.beans.formcomponents.FormEnvironmentContainer;
import com.install4j.runtime.beans.groups.FormComponentGroup;
import com.install4j.runtime.beans.groups.Group;
import com.install4j.runtime.beans.groups.HorizontalFormComponentGroup;
import com.install4j.runtime.beans.groups.TabGroup;
import com.install4j.runtime.beans.groups.TabbedPaneGroup;
import com.install4j.runtime.beans.groups.VerticalFormComponentGroup;
import com.jidesoft.grid.ExpandableRow;

import java.util.Arrays;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

public class FormComponentsView  extends BeanTreeTableSelector {

	/**
	 * owner gives access to the dialog and the form environment; the renderer fields are set by
	 * setupControls.
	 */
	private FormComponentsPanel2 owner;
	private FormComponentItem formComponentPanel ;
    /**
     * Holds the two renderers in a fixed order, the component renderer first and the group
     * renderer second.
     */
    private List<QuickSearchRenderer> subPanels;
	private FormComponentLabelRenderer groupPanel;

	public FormComponentsView(FormComponentsPanel2 owner) {
		super(owner);
		this.owner = owner;
		// Runs after owner is assigned, so overridden callbacks reached from here can use it.
		initSelector();
	}

	@Override
	protected IconSettings getIconSettings() {
		return GlobalSettings.getInstance().getFormComponents();
	}

	@Override
	protected void applyIconSize(boolean large) {
		// Both renderers must exist, so setupControls must already have run.
		formComponentPanel.applyIconSize(large);
		groupPanel.applyIconSize(large);
	}

	@Override
	protected Group createGroup(ConfigType rootConfig, Object type) {
		// Identity comparison against the GroupType constants; any other type, including null,
		// throws IllegalArgumentException with its string form, such as "null".
		if (type == GroupType.HORIZONTAL) {
			return new HorizontalFormComponentGroup();
		} else if (type == GroupType.VERTICAL) {
			return new VerticalFormComponentGroup();
		}
		throw new IllegalArgumentException(String.valueOf(type));
	}

	@Override
	protected ElementTransferHandler createActionSet() {
		return new FormComponentTransferHandler(this);
	}

	@Override
	protected void addActions(List<CreateGroupAction> groupActions) {
		groupActions.add(new CreateVerticalGroupAction(this));
		groupActions.add(new CreateHorizontalGroupAction(this));
	}

	@Override
    public QuickSearchRenderer findRow(Object o) {
        // Components get the icon renderer and groups get the label renderer; any other object
        // throws IllegalArgumentException.
        if (o instanceof FormComponentConfig) {
            return formComponentPanel;
        }
        if (o instanceof ActionItem) {
            return groupPanel;
        }
        throw new IllegalArgumentException();
    }

    @Override
    public List<QuickSearchRenderer> getRenderers() {
        return subPanels;
    }

    @Override
	protected void onElementAdding(BeanConfig config) {
		super.onElementAdding(config);
		// Components that need the form environment receive the owner's environment before they
		// are added.
		if (config.getOrInstantiateBean() instanceof FormEnvironmentContainer) {
			((FormEnvironmentContainer) config.getOrInstantiateBean()).setFormEnvironment(owner.getEnvironment());
		}
	}

	@Override
	protected boolean acceptsBean(Bean bean) {
		// Returns false for every bean passed in.
		return false;
	}

	@Override
	protected BeanTreeDialog createEditorPanel(ConfigType treeType, BeanMode phase) {
		// The palette title is taken from the form's components panel.
		String componentTitle = createIconSizeMenu().getComponentTitle();
        return new FormComponentPalette(getEditorContext(), componentTitle);
	}

	/**
	 * Requires a dialog on owner; buildAddPopupMenu checks for one before calling.
	 */
	private FormComponentsPanel createIconSizeMenu() {
		return owner.getDialog().getForm().getFormComponentPanel();
	}

	@Override
	protected BeanConfig createElement(Bean bean, ExpandableRowHolder rootConfig) {
		// The cast assumes the chosen bean is a FormComponent; the config is created for the main
		// frame's project.
		return new FormComponentConfig(getMainFrame().getProject(), (FormComponent) bean);
	}

	@Override
	public void modified() {
		super.modified();
		// Notifies the environment's listeners after the base class has handled the change.
		owner.getEnvironment().fireChangeEvent();
	}

	@Override
	protected ActionItem createGroupElement(Group group) {
		// The cast holds for the groups that createGroup and addTabbedPane produce, which are all
		// FormComponentGroup types.
		return new GroupConfig(getEditorContext().getFrame().getProject(), (FormComponentGroup) group);
	}

	@Override
	protected void setupControls() {
		super.setupControls();
		// Icon size is read from the form-component icon settings when the renderers are created.
		boolean large = getIconSettings().isLargeIcons();
		formComponentPanel = new FormComponentItem(large, this);
		groupPanel = new FormComponentLabelRenderer(large, this);
		subPanels = Arrays.asList(new QuickSearchRenderer[]{formComponentPanel, groupPanel});
	}

	@Override
	protected void buildAddPopupMenu(JPopupMenu menuToAddTo) {
		menuToAddTo.add(createAddMenuItem(ConfigType.FORM_COMPONENT));
		menuToAddTo.add(createSearchMenuItem(ConfigType.FORM_COMPONENT));

		JMenu groupMenu = new GuiConstants("Groups");
		groupMenu.add("Add Vertical Group").addActionListener(e -> addGroup(GroupType.VERTICAL));
		groupMenu.add("Add Horizontal Group").addActionListener(e -> addGroup(GroupType.HORIZONTAL));
		menuToAddTo.add(groupMenu);

		// The tabbed-pane actions need the form's panel, so they are offered only when a dialog
		// exists and that panel reports supportsComponents().
		if (owner.getDialog() != null) {
			FormComponentsPanel model = createIconSizeMenu();
			if (model.supportsComponents()) {
				JMenu tabbedPaneMenu = new GuiConstants("Tabbed Panes");
				tabbedPaneMenu.add("Add Tabbed Pane").addActionListener(event -> addTabbedPane());
				tabbedPaneMenu.add("Add Single Tab For Tabbed Pane").addActionListener(event -> addSingleTab());
				menuToAddTo.add(tabbedPaneMenu);
			}
		}


	}

	@Override
	public ExpandableRow getCategoryRoot(ConfigType config) {
		ExpandableRow root = getSelectedOrRootRow();
		// When the selected or root row is a tabbed pane, its parent is returned instead.
		if (isTabbedPaneRow(root)) {
			root = (ExpandableRow) root.getParent();
		}
		return root;
	}

	@Override
	protected boolean canAddElement(BeanConfig config, ExpandableRow root) {
		if (!super.canAddElement(config, root)) {
			return false;
		}

		// A tab group may only go directly into a tabbed-pane row; otherwise a warning is shown
		// and false is returned.
		if (config.getOrInstantiateBean() instanceof TabGroup && !isTabbedPaneRow(root)) {
			showSingleTabError();
			return false;
		}
		return true;
	}

	@Override
	public BeanMode getActionPhase(ExpandableRow root) {
		// Needs owner to have a dialog, whose phase is returned for any root.
		return owner.getDialog().getPhase();
	}

	@Override
	protected boolean hasGroupSupport() {
		return true;
	}

	private void addGroup(GroupType type) {
		addGroupElement((FormComponentGroup) createGroup(ConfigType.FORM_COMPONENT, type));
	}

	private void addTabbedPane() {
		addGroupElement(new TabbedPaneGroup());
	}

	private void addSingleTab() {
		// Created before the target is known; if no tabbed pane encloses the selection, it is
		// dropped and a warning is shown.
		GroupConfig configItem = new GroupConfig(getEditorContext().getFrame().getProject(), new TabGroup());

		ExpandableRow rowToAddTo = getSelectedOrRootRow();

		// walk up to the enclosing tabbed pane
		while (rowToAddTo instanceof PropertyRow && !isTabbedPaneRow(rowToAddTo)) {
			rowToAddTo = (ExpandableRow) rowToAddTo.getParent();
		}
		// The loop stops at the first tabbed pane or at the first row that is not a PropertyRow,
		// such as the root; this check tells the two cases apart.
		if (isTabbedPaneRow(rowToAddTo)) {
			addElement(configItem, true, rowToAddTo);
		} else {
			showSingleTabError();
		}
	}

	private void showSingleTabError() {
		Dialogs.showInfoDialog(getParentWindow(), "A single tab can only be added to a tabbed pane.", null, JOptionPane.WARNING_MESSAGE);
	}

	private boolean isTabbedPaneRow(ExpandableRow rowToAddTo) {
		// A row counts only if it is a PropertyRow whose bean instance is a TabbedPaneGroup; null
		// and non-property rows give false.
		return rowToAddTo instanceof PropertyRow && ((PropertyRow) rowToAddTo).getProperty().getOrInstantiateBean() instanceof TabbedPaneGroup;
	}

	private void addGroupElement(FormComponentGroup group) {
		GroupConfig configItem = new GroupConfig(getEditorContext().getFrame().getProject(), group);
		ExpandableRow rowToAddTo = getSelectedOrRootRow();
		// Nothing is added when neither a selected row nor a root row is found.
		if (rowToAddTo != null) {
			addElement(configItem, true, rowToAddTo);
		}
	}

	private ExpandableRow getSelectedOrRootRow() {
		// Prefers the selected form-component row. The fallback calls super.getCategoryRoot,
		// because this class's override calls back into this method and would recurse endlessly
		// when nothing is selected.
		ExpandableRow rowToAddTo = findSelectedRowOfType(ConfigType.FORM_COMPONENT);
		if (rowToAddTo == null) {
			rowToAddTo = super.getCategoryRoot(ConfigType.FORM_COMPONENT);
		}
		return rowToAddTo;
	}

	@Override
	public ActivatorProvider activatorProvider() {
		// Returns a no-op activator provider.
		return ViewItemAction.noop();
	}
}
