// Stands in for com.jidesoft.tree.QuickTreeFilterField of the commercial JIDE Grids (not served): a text field
// whose text filters a TreeModel (node text contains the typed text, ignoring case) into a
// FilterableTreeModel for a JTree, which is expanded while a filter is set.
package com.jidesoft.tree;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.TreeModel;
import java.util.Locale;

public class QuickTreeFilterField extends JTextField {
    private final FilterableTreeModel displayModel;
    private JTree tree;

    public QuickTreeFilterField(TreeModel model) {
        displayModel = new FilterableTreeModel(model);
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) { applyFilter(); }
            @Override
            public void removeUpdate(DocumentEvent e) { applyFilter(); }
            @Override
            public void changedUpdate(DocumentEvent e) { applyFilter(); }
        });
    }

    public FilterableTreeModel getDisplayTreeModel() { return displayModel; }
    public JTree getTree() { return tree; }
    public void setTree(JTree tree) { this.tree = tree; }
    public void setHideEmptyParentNode(boolean hide) { displayModel.setHideEmptyParentNode(hide); }
    public void setKeepAllChildren(boolean keep) { displayModel.setKeepAllChildren(keep); }

    /** The text of a node the filter looks at. */
    protected String getNodeText(Object node) {
        return String.valueOf(node);
    }

    protected void applyFilter() {
        String text = getText().trim().toLowerCase(Locale.ROOT);
        displayModel.setFilter(text.isEmpty() ? null : node -> getNodeText(node).toLowerCase(Locale.ROOT).contains(text));
        if (tree != null && !text.isEmpty()) {
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
        }
    }
}
