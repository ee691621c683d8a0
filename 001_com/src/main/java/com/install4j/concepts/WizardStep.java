/*
 * Contract for a wizard page view; the view title defaults to the page title, and stopEditing
 * defaults to doing nothing.
 */
package com.install4j.concepts;

import com.welneria.internal.gui.view.View2;

public interface WizardStep extends View2 {

    String getConceptId();

    void setActive(boolean active);

    void refresh();

    String getDescription();

    default String getViewTitle() {
        return getTitle();
    }

    default void stopEditing() {
    }

}
