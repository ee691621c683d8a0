/*
 * Lists ConfigItems of type T with check boxes and records which IDs are chosen. Subclasses
 * provide the available items, the selected ID list and the summary label. load wraps every
 * available item in a checkable entry, checked where its ID is in getSelectedIds. save refills the
 * kept ID list from the checked entries and marks the wizard dirty only when the selector reports
 * a change. The step always reports itself complete.
 */
package com.install4j.mediafile.settings;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.HintComponent;
import com.welneria.internal.gui.tree.CheckableItem;
import com.welneria.internal.gui.tree.ElementTree;
import com.install4j.config.ConfigItem;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.mediafile.MediaFileWizard;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public abstract class AbstractListSelectionStep<T extends ConfigItem> extends BaseConfigStep {

    private ElementTree selector;
    private BaseScrollPane scrollPane;
    /**
     * Wrappers built on each load, read by save and emptied by reset; reset therefore needs load
     * to have run first.
     */
    private List<CheckableItem<T>> selectionModels;
    /**
     * The list from getSelectedIds at load time; save edits it in place and calls no setter, so
     * its changes take effect only through this same list object.
     */
    private List<String> selectedIds;

    public AbstractListSelectionStep(MediaFileWizard wf, String name) {
        super(wf, name);
        init();
    }

    @Localizable
    protected abstract String getTitle();

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public void load() {
        super.load();
        List<T> selectedConfigs = getSelectedItems();
        selectionModels = CheckableItem.createItems(getAvailableItems(), selectedConfigs, selector);
        selector.setItems(selectionModels);
        selectedIds = getSelectedIds();
    }

    @Override
    public void save() {
        // Clearing and refilling keeps the same list object, with IDs in the order
        // getSelectedValues returns them.
        selectedIds.clear();
        for (ConfigItem item : CheckableItem.getSelectedValues(selectionModels)) {
            selectedIds.add(item.getId());
        }
        // A load followed by save without edits leaves the wizard's dirty flag untouched.
        if (selector.isDirty()) {
            getWizard().setDirty(true);
        }
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        selector = new ElementTree();
        scrollPane = new BaseScrollPane(selector);
    }

    @Override
    protected JPanel createPanel() {
        // One column; rows are hint, an unrelated gap, label, then the growing list.
        JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]unrel[][grow]"));
        HintComponent hintLabel = new HintComponent(getTitle());
        panel.add(hintLabel.getComponent(), "growx");
        panel.add(new JLabel(getSummaryLabel() + ":"));
        panel.add(scrollPane, "grow");

        return panel;
    }

    @Override
    public void writeDocumentation(PrintWriter w, MediaInstallerConfig mediaFile) {
        HtmlReport.writeTable(w, new String[][]{
                {getSummaryLabel(), buildDocumentText()}
        });
    }

    /**
     * Renders the stored selection as HTML list entries into a string, flushing the writer before
     * reading its text.
     */
    private String buildDocumentText() {
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        HtmlReport.writeListEntries(w, getSelectedItems(), new DefaultListCellRenderer());
        w.flush();
        return sw.toString();
    }

    /**
     * Keeps available items whose ID is in the selected IDs, in available-item order; stored IDs
     * with no matching item are dropped. Example: available A, B, C with selected IDs C, A gives
     * A, C.
     */
    private List<T> getSelectedItems() {
        List<T> selected = new ArrayList<>();
        for (T item : getAvailableItems()) {
            if (getSelectedIds().contains(item.getId())) {
                selected.add(item);
            }
        }
        return selected;
    }

    protected abstract List<T> getAvailableItems();

    protected abstract List<String> getSelectedIds();

    protected abstract String getSummaryLabel();

    public void reset() {
        selector.setItems(Collections.emptyList());
        selectionModels.clear();
    }
}
