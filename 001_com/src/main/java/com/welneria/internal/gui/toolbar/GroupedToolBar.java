/*
 * Lays a toolbar out as a two-row MigLayout grid. Each added button or separator takes the next
 * column of row 0, and a group label read from a button's client property goes into row 1, under
 * the columns its group covers. cells records the row-0 components in order, so a component's list
 * index is its column. groupLabels tracks the labels so that setLabelsVisible can show or hide
 * them.
 */
package com.welneria.internal.gui.toolbar;

import com.welneria.internal.gui.BorderUtils;

import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class GroupedToolBar extends JToolBar {
    public static final String TOOL_BAR_NAME = "mainToolBar";

    private Font smallFont;

    private List<Component> cells = new ArrayList<Component>();
    private List<JLabel> groupLabels = new ArrayList<JLabel>();
    private boolean labelsVisible = true;

    public GroupedToolBar() {
        setFloatable(false);
        // hidemode 3 removes hidden components from the layout, so hiding the group labels
        // collapses the label row.
        setLayout(new MigLayout("insets 0, hidemode 3", "[]0", "[]0[]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        smallFont = UIManager.getFont("small.font"); //$NON-NLS-1$
        setName(TOOL_BAR_NAME);
        setOpaque(false);
        BorderUtils.configureToolBar(this);
    }

    @Override
    public Component add(Component comp) {
        int nextIx = cells.size();

        StringBuilder constraints = new StringBuilder();
        constraints.append("cell ").append(nextIx).append(" 0"); //$NON-NLS-1$ //$NON-NLS-2$
        // A separator that follows a button closing a group spans one column and two rows, as in
        // "cell 4 0 1 2", so it also divides the label row.
        if (comp instanceof JSeparator && lastCellHasGroup()) {
            constraints.append(" 1 2"); //$NON-NLS-1$
        }
        constraints.append(", growy"); //$NON-NLS-1$
        if (comp instanceof JSeparator) {
            constraints.append(", gap 3 3"); //$NON-NLS-1$
            // Pinning the minimum size to the preferred size keeps the layout from shrinking the
            // separator.
            comp.setMinimumSize(comp.getPreferredSize());
        }

        add(comp, constraints.toString());
        cells.add(comp);

        if (comp instanceof AbstractButton) {
            addGroupLabel((AbstractButton)comp);
        }

        return comp;
    }

    private void addGroupLabel(AbstractButton button) {
        // These keys match ToolBarBuilder.GROUP_PROPERTY and GROUP_END_PROPERTY. The label sits on
        // the group's last button, and groupEnd names the group's first button.
        ButtonGroupLabel groupLabel = (ButtonGroupLabel)button.getClientProperty("group"); //$NON-NLS-1$
        if (groupLabel != null) {
            JLabel groupLabelComp = createGroupLabel(groupLabel);
            AbstractButton groupEnd = (AbstractButton)button.getClientProperty("groupEnd"); //$NON-NLS-1$
            // This runs after the button has joined cells, so the span includes it. A group
            // starting at column 2 with this button at column 4 gives cells.size() of 5 and the
            // constraint "cell 2 1 3 1".
            int groupStartIx = cells.indexOf(groupEnd);
            add(groupLabelComp, "cell " + groupStartIx + " 1 " + (cells.size()-groupStartIx) + " 1, growx, gaptop 3"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            groupLabels.add(groupLabelComp);
        }
    }

    private JLabel createGroupLabel(ButtonGroupLabel groupLabel) {
        JLabel component = new JLabel(groupLabel.getText());
        component.setHorizontalAlignment(SwingConstants.CENTER);
        component.setFont(smallFont);
        component.setToolTipText(groupLabel.getTooltip());
        component.setEnabled(false);
        // New labels follow the current visibility setting, so labels added after the labels were
        // hidden stay hidden.
        component.setVisible(labelsVisible);
        return component;
    }

    private boolean lastCellHasGroup() {
        boolean hasGroup = false;
        if (getComponentCount() > 0) {
            Component last = cells.getLast();
            hasGroup = last instanceof AbstractButton && ((ButtonGroupLabel)(((AbstractButton)last).getClientProperty("group"))) != null;
        }
        return hasGroup;
    }

    public void setLabelsVisible(boolean visible) {
        labelsVisible = visible;
        for (JLabel label : groupLabels) {
            label.setVisible(visible);
        }
        revalidate();
    }

    @Override
    public void addSeparator() {
        add(new JSeparator(SwingConstants.VERTICAL));
    }

    @Override
    public void removeAll() {
        // Clearing cells restarts column numbering at 0 for the next add.
        super.removeAll();
        cells.clear();
        groupLabels.clear();
    }
}
