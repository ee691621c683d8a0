/*
 * Contract for registering a table cell renderer for a class under a JIDE editor context.
 */
package com.install4j.beans.propertypanel;

import com.jidesoft.grid.EditorContext;

import javax.swing.table.TableCellRenderer;

public interface RendererRegistrar {
    void registerRenderer(Class<?> aClass, TableCellRenderer tableCellRenderer, EditorContext context);

}
