package com.welneria.internal.gui.tree;

import com.welneria.internal.gui.KeyMappings;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

/**
 * any generic considerations for applying to tree controls with embedded popup help should reside here.
 */
public class PopupKeyTree extends CheckBoxTree
{
    /**
     * setRowHeight(0) makes JTree ask the renderer for each row's height instead of using a fixed
     * height.
     */
    public PopupKeyTree(CheckTreeModel model)
    {
        super(model);
        model.setTree(this);
        setRowHeight(0);
    }

    protected HelpTreeCellRenderer createPopupRenderer()
    {
        return new HelpTreeCellRenderer(this);
    }

    /**
     * The cast holds because createRenderer returns createPopupRenderer's result.
     */
    protected HelpTreeCellRenderer getPopupRenderer()
    {
        return (HelpTreeCellRenderer)super.getRenderer();
    }

    /**
     * handle any potential tree-specific keystroke handlers
     * @param e - the original event
     */
    @Override
    protected void handleKeyPress(KeyEvent e)
    {
        // the help key stroke is our "click" for the popup.
        TreePath selPath = getSelectionPath();

        // On the help key, the selected row's screen location and size go to the renderer before
        // the normal key handling runs. With no selection, getPathBounds gives null and nothing is
        // recorded.
        if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyMappings.HELP_POPUP_KEY))
        {
            // do we show popup?
            Rectangle r = getPathBounds(selPath);
            if (r != null) {
                Point p = r.getLocation();
                SwingUtilities.convertPointToScreen(p, PopupKeyTree.this);
                getPopupRenderer().setHelpBounds(p, r.getSize());
            }
        }

        super.handleKeyPress(e);
    }

    @Override
    protected CheckTreeCellRenderer createRenderer()
    {
        return createPopupRenderer();
    }

    @Override
    protected CheckTreeCellRenderer getRenderer()
    {
        return getPopupRenderer();
    }
}
