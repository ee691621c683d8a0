/*
 * Tree cell panel that indents each node by its level times the table's indent, plus 16 pixels
 * when root handles are shown.
 */
package com.welneria.internal.gui.columns;

import com.jidesoft.grid.TreeExpandablePanel;
import com.jidesoft.grid.TreeTable;

public class IndentedTreeExpandablePanel extends TreeExpandablePanel {
	
	public IndentedTreeExpandablePanel(TreeTable table) {
		super(table);
	}
	
	public int getHandleIndent() {
		int indentSize = _table.getIndent();
		// For example level 2 with an indent of 10 gives 20, or 36 with root handles.
		int indent = _node.getLevel() * indentSize;
		// room for the root handle
		if ( _showRootHandles ) {
			indent += 16;
		}
		return indent;
	}
}
