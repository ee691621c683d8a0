/*
 * Lets the user choose from a list of items. setItems keeps a full copy, and after each edit of
 * the filter field applyFilter refills the shown model with the items whose text contains the
 * field's text, ignoring case. The OK button is enabled only while a row is selected, and a double
 * click on a row runs doOk when shouldAutoClose allows it. Subclasses adjust the dialog through
 * hooks for selection mode, filter, header, accessory and hints, and callers read the choice
 * through getSelectedItem or getSelectedItems.
 */
package com.welneria.internal.gui;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that lets the user pick one (or several) items of a list. A filter field above the list
 * shows only the items whose text contains the typed text; a double click chooses an item.
 */
public class ListSelectionDialog<E> extends BaseDialog2 {
    private String titleText;
    private String label;
    private int width;
    private int height;
    private List<E> allItems;
    private DefaultListModel<E> listModel;
    private JList<E> list;
    private JTextField filterField;
    private MultiLineLabel descriptionLabel;

    public ListSelectionDialog(Window parent, List<E> items, String title, String label, int width, int height) {
        super(parent);
        this.titleText = title;
        this.label = label;
        this.width = width;
        this.height = height;
        initDialog();
        // setItems has to follow the control setup: applyFilter reads filterField and listModel,
        // which are null until setupControls runs.
        if (items != null) {
            setItems(items);
        }
        setTitle(title);
    }

    @Override
    protected String getTitleText() {
        return titleText;
    }

    @Override
    protected int getFrameWidth() {
        return width;
    }

    @Override
    protected int getFrameHeight() {
        return height;
    }

    protected int getSelectionMode() {
        // Allows several rows, in any ranges, only when a subclass turns on isMultiSelection;
        // otherwise one row at a time.
        return isMultiSelection() ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION;
    }

    protected boolean isMultiSelection() {
        return false;
    }

    protected boolean isFilterEnabled() {
        return true;
    }

    /** Whether a double click on an item closes the dialog with that item. */
    protected boolean shouldAutoClose() {
        return true;
    }

    /** Whether the label is shown above the list. */
    protected boolean shouldShowHeader() {
        return true;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        listModel = new DefaultListModel<>();
        allItems = new ArrayList<>();
        list = new JList<>(listModel);
        list.setSelectionMode(getSelectionMode());
        filterField = new JTextField();
        descriptionLabel = new MultiLineLabel();
        descriptionLabel.setVisible(false);
        // OK starts disabled because nothing is selected yet; the selection listener turns it on.
        getOkButton().setEnabled(false);
    }

    @Override
    protected void setupEventHandlers() {
        super.setupEventHandlers();
        list.addListSelectionListener(e -> getOkButton().setEnabled(list.getSelectedIndex() >= 0));
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // locationToIndex gives the nearest row, so a double click below the last row
                // still picks that row; it returns -1 only for an empty list.
                if (e.getClickCount() == 2 && list.locationToIndex(e.getPoint()) >= 0 && shouldAutoClose()) {
                    doOk();
                }
            }
        });
        filterField.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                applyFilter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                applyFilter();
            }
        });
    }

    @Override
    protected JComponent createCenterPanel() {
        JPanel panel = new JPanel(new MigLayout("insets 0, fill, wrap", "[grow]", "[][][grow][][]"));
        // Hidemode 3 makes the description take no space while it is hidden.
        panel.add(descriptionLabel, "growx, hidemode 3");
        JComponent accessory = getAccessoryComponent();
        // The label row appears for a shown label or for an accessory. With only an accessory, an
        // empty label holds the left side, and split 2 puts both in one cell.
        if ((label != null && shouldShowHeader()) || accessory != null) {
            panel.add(new JLabel(label != null ? label : ""), accessory != null ? "split 2, growx" : "");
            if (accessory != null) {
                panel.add(accessory, "alignx right");
            }
        }
        panel.add(new BaseScrollPane(list), "grow");
        if (isFilterEnabled()) {
            panel.add(filterField, "growx");
        }
        JPanel hintPanel = new JPanel(new MigLayout("insets 0, fillx, wrap", "[grow]"));
        hintPanel.setOpaque(false);
        addHint(hintPanel);
        // The hint panel is added only when addHint put something in it, so an empty panel adds no
        // gap.
        if (hintPanel.getComponentCount() > 0) {
            panel.add(hintPanel, "growx");
        }
        return panel;
    }

    /** A component shown at the right of the list label (like a refresh button), or null. */
    protected JComponent getAccessoryComponent() {
        return null;
    }

    /** Adds hint components below the list (one per row). */
    protected void addHint(JPanel hintPanel) {
    }

    public void setDescription(String description) {
        descriptionLabel.setText(description == null ? "" : description);
        // Both null and empty text hide the description.
        descriptionLabel.setVisible(description != null && !description.isEmpty());
    }

    public DefaultListModel<E> getListModel() {
        return listModel;
    }

    public JList<E> getList() {
        return list;
    }

    /** Replaces the items; the filter is applied to them. */
    public void setItems(List<E> items) {
        // The items are copied, so later changes to the caller's list do not reach the dialog
        // until setItems is called again.
        allItems = new ArrayList<>(items);
        applyFilter();
    }

    private void applyFilter() {
        // Both sides are lower-cased and matched as substrings of String.valueOf(item). The filter
        // "ab" keeps "Cabin" and drops "Bay", and an empty filter keeps every item.
        String filter = filterField.getText().toLowerCase();
        listModel.removeAllElements();
        for (E item : allItems) {
            if (filter.isEmpty() || String.valueOf(item).toLowerCase().contains(filter)) {
                listModel.addElement(item);
            }
        }
        if (!listModel.isEmpty()) {
            // Selecting the first match keeps OK enabled while anything matches; when nothing
            // does, the list is empty and has no selection.
            list.setSelectedIndex(0);
        }
    }

    public E getSelectedItem() {
        // Returns null when no row is selected; with several rows selected, this is the first.
        return list.getSelectedValue();
    }

    public List<E> getSelectedItems() {
        return list.getSelectedValuesList();
    }
}
