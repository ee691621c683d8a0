package com.welneria.internal.gui.p.editor;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.FocusSynchronizer;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.table.TableCellRenderer;

/**
 * Base panel for the child editors of a list editor. It provides:
 * <ul>
 *   <li>The object being edited, rendered with the owner's renderer in selected mode</li>
 *   <li>The table's selection background and foreground</li>
 *   <li>A focus listener that transfers focus into the panel's components</li>
 *   <li>An escape key binding that returns focus to the table</li>
 * </ul>
 *
 * @param <E> element type
 */
public class ChildEditorPanel<E> extends StyleablePanel
{

    private ListEditor<E> owner;
    private TableCellRenderer renderer;
    private JComponent rendererComponent;
    private E value;
    private boolean initialized;

    private FocusSynchronizer focusSynchronizer;

    public ChildEditorPanel(ListEditor<E> owner)
    {
        this.owner = owner;
        focusSynchronizer = new FocusSynchronizer(this);
        // Called from the constructor, so the owner's tree table must already exist.
        updateColors();
    }

    private void updateColors()
    {
        TreeTable2<E> table = owner.getTreeTable();
        setBackground(table.getSelectionBackground());
        setForeground(table.getSelectionForeground());
    }

    protected JComponent createEditorComponent()
    {
        return null;
    }

    protected int getBorderPadding()
    {
        // The second argument to the editor component's border below. Subclasses override it to
        // change that padding.
        return 1;
    }

    /**
     * Set the object being edited
     */
    public void setValue(E object)
    {
        value = object;
        // When the owner is not editable, the focus synchronizer is installed while a value is set
        // and removed when it is cleared.
        boolean editable = owner.isEditable();
        if (value != null) {
            // The panel is built on the first non-null value. A null value never builds it.
            ensureBuilt();
            if (!editable) {
                focusSynchronizer.install();
            }
        } else if (!editable) {
            focusSynchronizer.uninstall();
        }
    }

    public void onHide() {}

    /**
     * Returns the object being edited
     */
    protected E getValue()
    {
        return value;
    }

    /**
     * Builds the panel on first use and refreshes it afterwards.
     */
    protected void ensureBuilt()
    {
        // The first call creates the renderer, layout, focus handler and key bindings once. Later
        // calls only refresh the colors, the renderer and the styles.
        if (!initialized) {
            createRenderer();
            buildLayout();
            addFocusHandler();
            addKeyBindings();
            initialized = true;
        } else {
            refreshRenderer();
            applyStyles();
        }
    }

    /**
     * Refresh the renderer component
     */
    protected JComponent refreshRenderer()
    {
        updateColors();
        if (renderer != null) {
            // Rendered as selected and not focused, always as row 0, column 0, whatever row is
            // actually shown.
            JComponent joReturn = (JComponent)renderer.getTableCellRendererComponent(owner.getTreeTable(), value, true, false, 0, 0);
            // The border is removed so the cell border is not drawn inside the panel.
            joReturn.setBorder(null);
            return joReturn;
        } else {
            return null;
        }
    }

    /**
     * Create a new instance of the renderer.
     */
    protected void createRenderer()
    {
        renderer = owner.createCellRenderer();
        // Only this first component is put into the layout. Later refreshRenderer calls
        // reconfigure the same renderer.
        rendererComponent = refreshRenderer();
    }

    /**
     * Build the layout of the panel.
     */
    protected void buildLayout()
    {
        // Cleared first so that calling buildLayout again does not add duplicate components.
        removeAll();
        setLayout(new BorderLayout());

        add(rendererComponent, BorderLayout.NORTH);

        JComponent supComponent = createEditorComponent();
        if (supComponent != null) {
            supComponent.setBorder(BorderUtils.createBorder(
                    3,
                    getBorderPadding(),
                    5,
                    5));
            add(supComponent, BorderLayout.CENTER);
        }

        setBorder(BorderUtils.createBorder(
                2,
                1,
                3,
                1));
    }

    /**
     * Add a focus handler that shunts focus automatically to be managed by the
     * active editor.  By default, we send it to the next focus component.  If the front of the
     * main panel contains a labeled editor, users will likely need to override this.
     */
    protected void addFocusHandler()
    {
        addFocusListener(new FocusAdapter()
        {
            @Override
            public void focusGained(FocusEvent e)
            {
                // Focus arriving on the panel itself is passed to the next component, which lands
                // it in the editor fields.
                transferFocus();
            }
        });
    }

    /**
     * Add any key bindings, including ESCAPE to return the focus.
     */
    protected void addKeyBindings()
    {
        // Bound for the focused component's ancestors, so Escape works from any component inside
        // the panel.
        ActionBindings.bindKey(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, this, this, new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                owner.getTreeTable().requestFocus();
            }
        },
        KeyEvent.VK_ESCAPE, 0);
    }

    /**
     * Returns the owning list editor.
     */
    protected ListEditor<E> getOwner()
    {
        return owner;
    }

    /**
     * Marks the owning list as modified.
     */
    protected void markModified()
    {
        getOwner().modified();
    }

    /**
     * Moves the focus to the named field; hook for editors with fields.
     */
    public void focusField(String fieldName)
    {
    }

    /**
     * Repaint the selected cell.
     */
    protected void repaintSelection()
    {
        // onHide runs first so edits are committed before the renderer shows the value.
        onHide();
        refreshRenderer();
        TreeTable2<E> table = getOwner().getTreeTable();
        int col = table.getSelectedColumn();
        // A column of -1, meaning nothing is selected, is clamped to 0.
        table.repaint(table.getCellRect(table.getSelectedRow(), Math.max(col, 0), true));
    }

    @Override
    public <C extends JComponent> C styleComponent(C component)
    {
        // Does not delegate to a parent or register the component. The component gets the
        // selection background once, and applyStyles never updates it.
        component.setOpaque(true);
        component.setBackground(owner.getTable().getSelectionBackground());
        return component;
    }

    @Override
    public boolean isStyleDefault()
    {
        // false turns off the base styling of buttons, borders and JIDE combos while this panel is
        // the root of the style chain.
        return false;
    }

}
