package com.welneria.internal.gui.tree;

import java.util.Objects;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.jetbrains.annotations.NotNull;

/**
 * holds the item and the visual element that displays that item within a tree structure
 * <p/>
 * Also defines handlers for processing user changes
 */
public class CheckableNode extends DefaultMutableTreeNode implements CheckableNode2, Comparable
{
    public interface SelectionListener
    {
        void selectionChanged(CheckableNode that);
    }

    private DefaultTreeModel model;
    private CheckableNode2 checkable;
    private SelectionListener selectionListener;

    public CheckableNode(DefaultTreeModel model, CheckableNode2 checkable)
    {
        this(model, checkable, null);
    }

    public CheckableNode(DefaultTreeModel model, CheckableNode2 checkable, SelectionListener selectionListener)
    {
        // The checkable doubles as the user object, which ElementTree.getItems and selectItem read
        // back.
        super(checkable);
        this.model = model;
        this.checkable = checkable;
        this.selectionListener = selectionListener;
    }

    public CheckableNode2 getCheckable()
    {
        return checkable;
    }

    public DefaultTreeModel getModel()
    {
        return model;
    }

    /**
     * @return true if selected.  false - no.
     */
    @Override
    public boolean isSelected()
    {
        return checkable.isSelected();
    }

    @Override
    public boolean isEnabled()
    {
        // A null checkable counts as enabled and changeable. isSelected, getText, the icon getters
        // and isBold still dereference it, so those need a non-null checkable.
        return checkable == null ? true : checkable.isEnabled();
    }

    @Override
    public void setSelected(boolean value, boolean recursivly)
    {
        // An unchangeable node ignores the call entirely, and its children are not touched.
        if (!isChangeable())
        {
            return; // won't support
        }

        // set what *I* got
        if (checkable != null)
        {
            // The selection listener fires only when there is a checkable. The model is notified
            // either way.
            checkable.setSelected(value, recursivly);
            selectionChanged();
        }

        // handle notification of my change
        changed();      // what I changed

        // do it for my kids (if I have any)
        selectChildren(value, recursivly);
    }

    protected void selectChildren(boolean value, boolean recursivly)
    {
        // setting any category needs to recursively go down to the kids.
        if (recursivly && children != null)
        {
            // Runs only for a recursive call. Every child must be a CheckableNode, or the loop
            // fails on the cast.
            for (CheckableNode kid : (Vector<CheckableNode>)(Vector)children)
            {
                kid.setSelected(value, true);
            }
        }
    }

    protected void selectionChanged()
    {
        if (selectionListener != null)
        {
            selectionListener.selectionChanged(this);
        }
    }

    @Override
    public Icon getOpenIcon()
    {
        return checkable.getOpenIcon();
    }

    @Override
    public Icon getClosedIcon()
    {
        return checkable.getClosedIcon();
    }

    @Override
    public Icon getLeafIcon()
    {
        return checkable.getLeafIcon();
    }

    @Override
    public String getText()
    {
        return checkable.getText();
    }

    @Override
    public boolean isBold()
    {
        return checkable.isBold();
    }

    /**
     * whether this can be changed / set to enabled by user
     *
     * @return true - the user can change!
     */
    @Override
    public boolean isChangeable()
    {
        return checkable == null ? true : checkable.isChangeable();
    }

    @Override
    public Object getDisplayValue()
    {
        return checkable == null ? CheckableNode2.super.getDisplayValue() : checkable.getDisplayValue();
    }

    @Override
    public int compareTo(@NotNull Object o)
    {
        // Orders by display text. o must be a CheckableNode, and a null text throws.
        return getText().compareTo(((CheckableNode)o).getText());
    }

    @Override
    public String toString()
    {
        return getText();
    }

    protected void changed()
    {
        if (model != null)
        {
            model.nodeChanged(this);
        }
    }

    public boolean hasSelectedAncestor()
    {
        for (TreeNode ancestor : getPath()) {
            // getPath includes this node, so it is skipped and only strict ancestors count.
            if (ancestor != this && ancestor instanceof CheckableNode && ((CheckableNode)ancestor).isSelected()) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowCheckBox()
    {
        return true;
    }

    public boolean isEquivalentForRefresh(CheckableNode that)
    {
        if (this.checkable == null || that.checkable == null)
        {
            // This also makes a node with a null checkable unequal to itself.
            return false;   // nodes without content are never equivalent
        }
        // A CheckableItem is compared by its wrapped value using equals.
        return Objects.equals(unwrap(this.checkable), unwrap(that.checkable));
    }

    private Object unwrap(CheckableNode2 checkable)
    {
        // compare the wrapped values rather than the wrappers
        return (checkable instanceof CheckableItem) ? ((CheckableItem)checkable).getValue() : checkable;
    }

    public boolean hasSelectedDescendants()
    {
        if (children != null)
        {
            for (TreeNode o : children)
            {
                if (o instanceof CheckableNode)
                {
                    CheckableNode kid = (CheckableNode)o;
                    // Stops at the first selected descendant at any depth.
                    if (kid.isSelected() || kid.hasSelectedDescendants())
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * A leaf's own state decides. An inner node is true only if every CheckableNode child passes
     * the same test recursively. Children of other types are ignored.
     */
    public boolean isAllDescendantLeafNodesSelected()
    {
        if (isLeaf())
        {
            return isSelected(); // if this node is a leaf, then it controls selection
        }

        if (children != null)
        {
            for (TreeNode o : children)
            {
                if (o instanceof CheckableNode)
                {
                    CheckableNode kid = (CheckableNode)o;
                    // if this kid is not a leaf, then the kid will handle its own children
                    // if the kid is a leaf, and UNselected, then the parent node is always false
                    if (!kid.isAllDescendantLeafNodesSelected())
                    {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;   // not a leaf, but no children to check
    }

    protected void changeAncestors()
    {
        // Fires nodeChanged for each node up to the root so ancestors repaint their derived state.
        // Unlike changed(), this needs a non-null model.
        getModel().nodeChanged(this);

        TreeNode parent = getParent();
        if (parent instanceof CheckableNode) {
            ((CheckableNode)parent).changeAncestors();
        }
    }

    /**
     * Used as the new value when a cascading toggle runs. By default it is a plain flip.
     */
    public boolean getToggleSelectedValue()
    {
        return !isSelected();
    }
}
