package com.welneria.internal.util;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to property changes and remembers whether any value really changed.
 */
public class ChangeTracker implements PropertyChangeListener {
    private boolean changes;

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (!java.util.Objects.equals(event.getOldValue(), event.getNewValue())) {
            changes = true;
        }
    }

    public boolean hasChanges() {
        return changes;
    }
}
