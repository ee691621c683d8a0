package com.install4j.filechooser;

import com.install4j.config.files.FileSet;

import java.awt.Component;
import java.util.List;
import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of the file sets of the distribution tree. The first entry is always the default
 * file set, which has the empty id.
 */
public class FileSetComboBox extends JComboBox<FileSetComboBox.Entry> {

    public static final String DEFAULT_NAME = "Default file set";

    public FileSetComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                Object text = value instanceof Entry ? ((Entry) value).getName() : value;
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
    }

    /**
     * Replaces the entries with the default file set followed by the given file sets, and selects
     * the one with the given id. An unknown or null id selects the default file set.
     */
    public void populate(List<? extends FileSet> fileSets, String selectedId) {
        DefaultComboBoxModel<Entry> model = new DefaultComboBoxModel<>();
        Entry defaultEntry = new Entry("", DEFAULT_NAME);
        model.addElement(defaultEntry);
        Entry selected = defaultEntry;
        if (fileSets != null) {
            for (FileSet fileSet : fileSets) {
                Entry entry = new Entry(fileSet.getId(), fileSet.getConfiguredName(false));
                model.addElement(entry);
                if (selectedId != null && !selectedId.isEmpty() && selectedId.equals(entry.getId())) {
                    selected = entry;
                }
            }
        }
        model.setSelectedItem(selected);
        setModel(model);
    }

    /**
     * The id of the selected file set, the empty string for the default file set.
     */
    public String getSelectedId() {
        Object item = getSelectedItem();
        return item instanceof Entry ? ((Entry) item).getId() : "";
    }

    public void setSelectedId(String id) {
        for (int i = 0; i < getItemCount(); i++) {
            Entry entry = getItemAt(i);
            if (Objects.equals(entry.getId(), id == null ? "" : id)) {
                setSelectedIndex(i);
                return;
            }
        }
        if (getItemCount() > 0) {
            setSelectedIndex(0);
        }
    }

    public static final class Entry {
        private final String id;
        private final String name;

        Entry(String id, String name) {
            this.id = id == null ? "" : id;
            this.name = name == null ? "" : name;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
