package com.welneria.internal.gui.view;

import com.welneria.internal.gui.undo.UndoRedoActions;

import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.Collections;

import javax.swing.JComponent;

/**
 * A view of the main window's navigation: it has a title, a component and child views, and is
 * told when it is opened, selected and closed. Data is loaded into the component, saved from it
 * and refreshed on request.
 */
public interface View2 {
    String getTitle();

    default Collection<? extends View2> getChildViews() {
        return Collections.emptyList();
    }

    default JComponent getViewComponent() {
        return this instanceof JComponent component ? component : null;
    }

    default JComponent getComponent() {
        return getViewComponent();
    }

    default void load() {
    }

    default void refresh() {
    }

    default void save() {
    }

    default void viewOpened() {
    }

    default void viewSelected() {
    }

    default void viewClosed() {
    }

    default boolean isClosable() {
        return false;
    }

    default boolean isSelectable() {
        return true;
    }

    default javax.swing.Icon getIcon(boolean selected) {
        return null;
    }

    /** An icon shown before the title, or null. */
    default javax.swing.Icon getPrefixIcon() {
        return null;
    }

    /** The view that does the work when this one only stands for it. */
    default View2 resolveDelegate() {
        return this;
    }

    /** The back/forward history that the mouse's navigation buttons move in, or null for none. */
    default UndoRedoActions getNavigationHistory(MouseEvent event) {
        return null;
    }
}
