/*
 * Merges two button sources into one array, with the first source's buttons before the second's,
 * and annotates the merged buttons through client properties that ToolBarBuilder.addButtonsTo and
 * GroupedToolBar read. getItems concatenates the two arrays, flags a spacer at the seam, moves
 * buttons marked move-to-left to the front, and then shifts the trailing group label onto the last
 * button. The merged array is cached, and the setters drop the cache when a child is replaced.
 */
package com.welneria.internal.gui.toolbar;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;

public class CompositeButtonSource implements ButtonSource {
    private ButtonSource first;
    private ButtonSource second;
    private AbstractButton[] cachedButtons;
    private boolean keepOrder;

    public CompositeButtonSource(ButtonSource first, ButtonSource second) {
        this.first = first;
        this.second = second;
    }

    /**
     * When true, buttons flagged with MOVE_TO_LEFT_PROPERTY stay where concatenation put them.
     */
    public void setKeepOrder(boolean keepOrder) {
        this.keepOrder = keepOrder;
    }

    public ButtonSource getFirst() {
        return first;
    }

    public void setFirst(ButtonSource newFirst) {
        if (first != newFirst) {
            cachedButtons = null;
        }
        first = newFirst;
    }

    public ButtonSource getSecond() {
        return second;
    }

    public void setSecond(ButtonSource newSecond) {
        if (second != newSecond) {
            cachedButtons = null;
        }
        second = newSecond;
    }

    @Override
    public boolean hasItems() {
        return (first != null && first.hasItems()) || (second != null && second.hasItems());
    }

    @Override
    public AbstractButton[] getItems() {
        // The cache is reused only while neither child reports items; otherwise the array is
        // rebuilt from the children.
        if (!hasItems() && cachedButtons != null) {
            return cachedButtons;
        }

        if (first == null && second == null) {
            cachedButtons = new AbstractButton[0];
        }
        else if (first == null) {
            // With only one child present, its array is used as is, so no spacer flag, reordering
            // or label relocation is applied.
            cachedButtons = second.getItems();
        }
        else if (second == null) {
            cachedButtons = first.getItems();
        }
        else {
            AbstractButton[] firstItems = first.getItems();
            AbstractButton[] secondItems = second.getItems();
            if (firstItems.length > 0 && secondItems.length > 0) {
                // Flagging the second source's first button makes addButtonsTo put a separator
                // between the two sources. The flag is skipped when either side is empty.
                secondItems[0].putClientProperty(ClientProperties.SPACER_PROPERTY, Boolean.TRUE);
            }
            cachedButtons = new AbstractButton[firstItems.length + secondItems.length];
            System.arraycopy(firstItems, 0, cachedButtons, 0, firstItems.length);
            System.arraycopy(secondItems, 0, cachedButtons, firstItems.length, secondItems.length);

            if (!keepOrder) {
                // Client can override the order of buttons by setting this custom property
                for (int i = 0; i < cachedButtons.length; ++i) {
                    final AbstractButton item = cachedButtons[i];
                    if (Boolean.TRUE.equals(item.getClientProperty(ToolBarBuilder.MOVE_TO_LEFT_PROPERTY))) {
                        // Shifts entries 0..i-1 one slot to the right and puts the flagged button
                        // at index 0. Entries after i are untouched, so the scan continues
                        // correctly: [A, B, C*, D] becomes [C, A, B, D], and for [A*, B, C*] the
                        // later flag takes the front, giving [C, A, B].
                        System.arraycopy(cachedButtons,  0,  cachedButtons, 1,  i);
                        cachedButtons[0] = item;
                    }
                }
            }

            // Push group label as far to the right as possible.
            if (cachedButtons.length > 1) {
                // If the last button has no group label, the nearest earlier button that has one
                // hands over its label and group start. In GroupedToolBar that label then spans
                // from the group's first button to the end of the toolbar.
                ButtonGroupLabel groupLabel = (ButtonGroupLabel)cachedButtons[cachedButtons.length-1].getClientProperty(ToolBarBuilder.GROUP_PROPERTY);
                if (groupLabel == null) {
                    for (int i = cachedButtons.length-2; i >= 0; --i) {
                        groupLabel = (ButtonGroupLabel)cachedButtons[i].getClientProperty(ToolBarBuilder.GROUP_PROPERTY);
                        AbstractButton groupEnd = (AbstractButton)cachedButtons[i].getClientProperty(ToolBarBuilder.GROUP_END_PROPERTY);
                        if (groupLabel != null) {
                            cachedButtons[cachedButtons.length-1].putClientProperty(ToolBarBuilder.GROUP_PROPERTY, groupLabel);
                            cachedButtons[cachedButtons.length-1].putClientProperty(ToolBarBuilder.GROUP_END_PROPERTY, groupEnd);
                            cachedButtons[i].putClientProperty(ToolBarBuilder.GROUP_PROPERTY, null);
                            cachedButtons[i].putClientProperty(ToolBarBuilder.GROUP_END_PROPERTY, null);
                            break;
                        }
                    }
                }
            }
        }

        return cachedButtons;
    }

    public void addToToolBar(JToolBar toolBar) {
        ToolBarBuilder.addButtonsTo(toolBar, this);
    }
}
