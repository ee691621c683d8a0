package com.welneria.internal.gui;

import java.util.List;

/**
 * Supplies the values an input combo box offers and receives the value the user commits.
 */
public interface SelectionHandler<E> {
    void setComboBox(InputComboBox comboBox);

    /** The values offered in the drop-down list, most recent first. Adding to the list adds to it. */
    List<E> getHistory();

    void select(E value);
}
