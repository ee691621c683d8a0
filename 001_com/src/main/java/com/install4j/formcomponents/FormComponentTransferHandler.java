/*
 * Handles data transfer of form components into the components tree. When a transferred element is
 * a group, createElement adds its child rows and refreshes the new row in the table. After import,
 * the ids the elements had before the copy are mapped to their new ids across the whole imported
 * subtree, and each form component rewrites the ids it holds using that map.
 */
package com.install4j.formcomponents;

import com.install4j.beans.propertypanel.ElementTransferHandler;
import com.install4j.beans.propertypanel.PropertyModifier;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.FormComponentConfig;
import com.install4j.config.beans.ConfigType;
import com.jidesoft.grid.ExpandableRow;

import java.awt.datatransfer.DataFlavor;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormComponentTransferHandler extends ElementTransferHandler<FormComponentsView> {
	public FormComponentTransferHandler(FormComponentsView selector) {
		super(selector);
	}

	@Override
	protected DataFlavor[] getFlavors() {
		// Returns a single flavor, the form-component one.
		return new DataFlavor[] {ConfigType.FORM_COMPONENT.getDataFlavor()};
	}

	@Override
	protected PropertyRow createElement(BeanConfig bean, ExpandableRow target, PropertyModifier mode) {
		PropertyRow row = super.createElement(bean, target, mode);
		// Null from the superclass means no row was created, and nothing more is done.
		if (row != null) {
			if (bean instanceof ActionItem) {
				java.util.List<BeanConfig> beanConfigs = ((ActionItem) bean).getBeanConfigs();
				for (BeanConfig child : beanConfigs) {
					// Each child config of a group becomes a row under the new group row.
					ComponentTreeBuilder.addRow(row, child, mode);
				}
			}
			int rowIndex = view.getTable().getRowIndex(row);
			// Fires an update for the new row's index only, so the table redraws that row.
			view.getTableModel().fireTableRowsUpdated(rowIndex, rowIndex);
		}

		return row;
	}

	@Override
	protected void onElementsImported(List<PropertyRow> list) {
		super.onElementsImported(list);
		remapIds(list);
	}

	// maps the original ids of the imported elements to their new ids and updates the references
	private void remapIds(List<PropertyRow> list) {
		Map<String,String> idMap = new HashMap<>();
		// Two passes are needed: all ids must be collected first, so a component can refer to one
		// that appears later in the list.
		collectIds(idMap, list);
		applyIdMappings(idMap, list);
	}

	private void collectIds(Map<String,String> idMap, List<PropertyRow> list) {
		for (PropertyRow propertyRow : list) {
			BeanConfig c = propertyRow.getProperty();
			// The key is the id from before the copy; duplicate original ids keep the last mapping
			// written.
			idMap.put(c.getOriginalId(), c.getId());
			if (c instanceof ActionItem) {
				collectIds(idMap, TreeRows.getChildNodes(propertyRow));
			}
		}
	}

	private void applyIdMappings(Map<String,String> idMap, List<PropertyRow> list) {
		for (PropertyRow propertyRow : list) {
			BeanConfig config = propertyRow.getProperty();
			// Groups themselves get no replaceIds call; only their contents are visited.
			if (config instanceof FormComponentConfig) {
				((FormComponentConfig) config).replaceIds(idMap);
 			} else if (config instanceof ActionItem) {
				applyIdMappings(idMap, TreeRows.getChildNodes(propertyRow));
			}
		}
	}
}
