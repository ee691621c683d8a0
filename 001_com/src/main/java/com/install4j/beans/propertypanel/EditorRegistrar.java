/*
 * Contract for registering a JIDE cell editor factory for a data type under an editor context.
 */
package com.install4j.beans.propertypanel;

import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.EditorContext;

public interface EditorRegistrar {
    void registerEditor(Class<?> dataType, CellEditorFactory cellEditorFactory, EditorContext context);

}
