/*
 * Panel that shows bound variable names in a searchable list above a tree of the selected name's
 * bindings, in a vertical split. loadBindings builds a BoundVariableIndex on a SwingWorker thread
 * while a progress overlay covers the list. When the build finishes, done installs the collected
 * names as a new list model on the event thread. Selecting a name refills the bindings tree and,
 * when a listener is given, updates its OK state; double-clicking a row confirms.
 * getSelectedVariable and the cell renderer both derive a name's type from its bindings.
 */
package com.install4j.variables.editor.binding;

import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.ButtonSizes;
import com.welneria.internal.gui.quicksearch.QuickSearchList;
import com.welneria.internal.gui.quicksearch.QuickSearchListCellRenderer;
import com.install4j.config.beans.ApplicationConfig;
import com.install4j.config.variables.InstallerVariable;
import com.install4j.config.variables.NamedTypedVariable;
import com.install4j.config.variables.VariableScope;
import com.install4j.config.VariableSet;
import com.install4j.dialog.ShowIdsOption;
import com.install4j.gui.configtree.SelectionConsumer;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.InfiniteProgressPanel;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.StyledLabelBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

public class BoundVariableListPanel extends JPanel {
    private static final Color HINT_COLOR = ButtonSizes.GREY_TEXT;

    /**
     * Both of these are passed only to the bindings tree panel.
     */
    private ShowIdsOption treeContext;
    private SelectionConsumer treeOptions;
    /**
     * May be null, in which case no OK-state updates or double-click confirmations are wired.
     */
    private BoundVariableSelectionListener listener;

    private QuickSearchList<String> list;
    private DefaultOverlayable overlay;
    private BaseScrollPane listScrollPane;
    private InfiniteProgressPanel progress;
    private JPanel progressRow;
    private BindingsTreePanel bindingsPanel;
    /**
     * Null until a background load finishes, and null again while a new load runs or after reset.
     */
    private BoundVariableIndex index;
    private ApplicationConfig context;
    /**
     * Read by the background index build, so it must be set before loadBindings.
     */
    private boolean excludePredefined = false;
    private VariableSet variableSet;

    public BoundVariableListPanel(ShowIdsOption treeContext, SelectionConsumer treeOptions, BoundVariableSelectionListener listener) {
        this.treeContext = treeContext;
        this.treeOptions = treeOptions;
        this.listener = listener;
        createComponents();
        layoutPanel();
        bindListeners();
    }

    public void setExcludePredefined(boolean excludePredefined) {
        this.excludePredefined = excludePredefined;
    }

    private void createComponents() {
        list = new QuickSearchList<>(new DefaultListModel<>());
        list.setCellRenderer(new BindingLabelRenderer());
        listScrollPane = new BaseScrollPane(list);
        progressRow = new JPanel(new BorderLayout(5, 0));
        progressRow.setOpaque(false);
        progress = new InfiniteProgressPanel();
        progressRow.add(progress, BorderLayout.WEST);
        progressRow.add(new JLabel("Analyzing ..."), BorderLayout.CENTER);
        // The progress indicator is made a square as tall as the row, measured with the label
        // already in place.
        int progressHeight = progressRow.getPreferredSize().height;
        progress.setPreferredSize(new Dimension(progressHeight, progressHeight));
        overlay = new DefaultOverlayable(listScrollPane, progressRow);

        bindingsPanel = new BindingsTreePanel(treeContext, treeOptions);
        bindingsPanel.setPreferredSize(new Dimension(100, 160));
    }

    private void layoutPanel() {
        setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
        JideSplitPane splitPanel = new JideSplitPane(JideSplitPane.VERTICAL_SPLIT);
        splitPanel.add(overlay, "vary");
        splitPanel.add(bindingsPanel, JideBoxLayout.FLEXIBLE);
        add(splitPanel, "grow");
    }

    private void bindListeners() {
        list.addListSelectionListener(e -> updateBindingsForSelection());
        if (listener != null) {
            list.addListSelectionListener(e -> listener.updateOkButtonState());
            list.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    final int selectedIndex = list.getSelectedIndex();
                    // Only double-clicks count, and only while a row is selected.
                    if (e.getClickCount() == 2 && selectedIndex >= 0) {
                        Rectangle r = list.getCellBounds(selectedIndex, selectedIndex);
                        // Clicking in empty space below the last row can leave a row selected, so
                        // the click point must fall inside that row's bounds.
                        if (r.contains(e.getPoint())) {
                            listener.confirmSelection();
                        }
                    }
                }
            });
        }
    }

    private void updateBindingsForSelection() {
        String name = list.getSelectedValue();
        // Without an index the tree is given null and shows no bindings.
        bindingsPanel.setData(index == null ? null : index.getBindings(name));
    }

    public void loadBindings(ApplicationConfig context) {
        this.context = context;
        // A null context is stored, so the renderer stops adding details, but the list and index
        // stay as they are.
        if (context == null) {
            return;
        }

        // Clears the previous index and names while the new build runs.
        index = null;
        getListModel().removeAllElements();
        progress.start();
        overlay.setOverlayVisible(true);
        new SwingWorker() {
            protected BoundVariableIndex buildIndex() throws Exception {
                // Runs off the event thread and reads the context captured from the argument,
                // along with the current variableSet and excludePredefined fields.
                final BoundVariableIndex index = new BoundVariableIndex(context, variableSet, excludePredefined);
                index.collectBindings();
                return index;
            }

            @Override
            protected void done() {
                // The overlay and progress are stopped before get, so they go away even when the
                // build failed.
                overlay.setOverlayVisible(false);
                progress.stop();
                try {
                    // get rethrows a failure from doInBackground; it is then printed and the list
                    // stays empty.
                    index = (BoundVariableIndex) get();
                    final DefaultListModel listModel = new DefaultListModel();
                    for (String name : index.getVariableNames()) {
                        listModel.addElement(name);
                    }
                    // Replaces the model instead of filling the existing one.
                    list.setModel(listModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            protected Object doInBackground() throws Exception {
                return buildIndex();
            }
        }.execute();
    }

    private DefaultListModel getListModel() {
        return (DefaultListModel) list.getModel();
    }

    public void refreshTree() {
        bindingsPanel.refreshNodes();
    }

    public boolean hasSelection() {
        return list.getSelectedValue() != null;
    }

    public InstallerVariable getSelectedVariable() {
        final String selectedName = list.getSelectedValue();
        if (selectedName == null) {
            return null;
        }

        // The variable's value type is the one all bindings share, or null when they differ.
        return new NamedTypedVariable(selectedName).withValueType(resolveType(selectedName));
    }

    /**
     * Returns the value type shared by all bindings of the name, or null when any two differ. For
     * types String, String it returns String. For String, Boolean the second binding differs, and
     * the loop stops with null. Needs a loaded index that contains the name.
     */
    private Class resolveType(String selectedName) {
        Class commonBaseClass = null;
        for (BoundVariableIndex.Binding binding : index.getBindings(selectedName)) {
            if (commonBaseClass != null && commonBaseClass != binding.getValueType()) {
                commonBaseClass = null;
                break;
            } else if (commonBaseClass == null) {
                commonBaseClass = binding.getValueType();
            }
        }

        return commonBaseClass;
    }

    public void setVariableSet(VariableSet variableSet) {
        this.variableSet = variableSet;
    }

    private class BindingLabelRenderer extends QuickSearchListCellRenderer {
        @Override
        protected void customizeStyledLabel(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // Without a context, the styled details are skipped and the cell keeps what the base
            // renderer set.
            if (context == null) {
                return;
            }

            clearStyleRanges();
            StyledLabelBuilder builder = new StyledLabelBuilder();
            String name = (String) value;

            builder.add(name);
            appendBindingDetails(builder, name);

            builder.configure(this);
            setIcon(VariableScope.INSTALLER_RUNTIME.getIcon());
        }

        /**
         * Appends a grey hint after the name, such as [type java.lang.String] or [multiple types
         * in bindings, predefined without value].
         */
        private void appendBindingDetails(StyledLabelBuilder builder, String name) {
            builder.add(" [", HINT_COLOR);
            Class commonBaseClass = resolveType(name);
            if (commonBaseClass == null) {
                builder.add("multiple types in bindings", HINT_COLOR);
            } else {
                builder.add("type ", HINT_COLOR);
                builder.add(commonBaseClass.getCanonicalName(), HINT_COLOR);
            }

            final InstallerVariable predefined = (InstallerVariable) getVariableSet().findVariable(name);
            if (predefined != null) {
                builder.add(", ", HINT_COLOR);
                builder.add("predefined ", 1, HINT_COLOR);
                // Compares the predefined variable's value class with the bindings' common type.
                // No class gives without value, an equal class gives with same type, and anything
                // else names the class.
                Class valueClass = predefined.getValueState().getValueClass();
                if (valueClass == null) {
                    builder.add("without value", HINT_COLOR);
                } else if (valueClass == commonBaseClass) {
                    builder.add("with same type", HINT_COLOR);
                } else {
                    builder.add("with type ", HINT_COLOR);
                    builder.add(valueClass.getCanonicalName(), HINT_COLOR);
                }
            }
            builder.add("]", HINT_COLOR);
        }

        private VariableSet getVariableSet() {
            // Same rule as the index: an explicit variable set wins over the context's own.
            if (variableSet != null) {
                return variableSet;
            }

            return context.getVariableSet();
        }
    }

    /**
     * Clears loaded state and inputs; excludePredefined is kept.
     */
    public void reset() {
        context = null;
        variableSet = null;
        index = null;
        getListModel().removeAllElements();
        bindingsPanel.resetTree();
    }
}
