/*
 * Keeps an ordered list of config items and keeps the recorded property change listeners attached
 * to every item in it. A listener added through addPropertyChangeListener goes on the list itself,
 * is recorded, and is attached to each current item. addItem, setItem and clearItems then attach
 * or detach the recorded listeners as items enter or leave the list. Subclasses fill the list and
 * use writeItems to render it as an HTML report section.
 */
package com.install4j.config;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.concepts.IconPage;
import com.install4j.ui.MainFrame;
import com.install4j.ui.ProjectSetting;
import com.install4j.ui.list.ItemCellRenderer;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JList;

import com.install4j.ui.HtmlReport;

public abstract class ConfigItemList<T extends ReportableConfig> extends RootedConfig {

    private ArrayList<PropertyChangeListener> propertyChangeListeners = new ArrayList<>();

    private List<T> items = new ArrayList<>();

    protected ConfigItemList(TransformableConfig parent) {
        super(parent);
    }

    /**
     * Returns the live backing list, so adding to it directly skips the listener wiring that
     * addItem performs.
     */
    public List<T> getItems() {
        return items;
    }

    public void makePathsRelative(File projectPath, File basePath) {
        for (ReportableConfig item: getItems()) {
            item.makeAllPathsRelative(projectPath, basePath);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        addConfigListener(propertyChangeListener);
        propertyChangeListeners.add(propertyChangeListener);
        for (ReportableConfig item : items) {
            item.addListener(propertyChangeListener);
        }
    }

    public void removePropertyChangeListener(PropertyChangeListener propertyChangeListener) {
        removeConfigListener(propertyChangeListener);
        propertyChangeListeners.remove(propertyChangeListener);
        for (ReportableConfig item : items) {
            item.removeListener(propertyChangeListener);
        }
    }

    public void addItem(T item) {
        for (PropertyChangeListener pcl : propertyChangeListeners) {
            item.addListener(pcl);
        }
        items.add(item);
    }

    /**
     * Moves every recorded listener from the item at index to the new item before replacing it; an
     * out-of-range index fails at items.get, before any listener is touched.
     */
    public void setItem(int index, T item) {
        ReportableConfig oldItem = items.get(index);
        for (PropertyChangeListener pcl : propertyChangeListeners) {
            oldItem.removeListener(pcl);
        }
        for (PropertyChangeListener pcl : propertyChangeListeners) {
            item.addListener(pcl);
        }
        items.set(index, item);
    }

    /**
     * Returns the first item, in list order, whose id or custom id equals id, or null if none
     * does; a custom id is compared only when it is non-empty.
     */
    public T findItemById(String id) {
        for (ReportableConfig item : items) {
            if (item.getId().equals(id) || (!item.getCustomId().isEmpty() && item.getCustomId().equals(id))) {
                return (T)item;
            }
        }
        return null;
    }

    public int indexOfItemById(String id) {
        T item = findItemById(id);
        if (item == null) {
            return 0;
        } else {
            return items.indexOf(item);
        }
    }

    /**
     * Detaches the recorded listeners from each item and removes the item through the iterator,
     * which avoids the ConcurrentModificationException a direct items.remove inside the loop would
     * raise.
     */
    protected void clearItems() {
        for (Iterator<T> iterator = items.iterator(); iterator.hasNext(); ) {
            T item = iterator.next();
            for (PropertyChangeListener pcl : propertyChangeListeners) {
                item.removeListener(pcl);
            }
            iterator.remove();
        }
    }

    /**
     * Writes a heading taken from the view of pageClass, then a table with one section per item,
     * or a single section holding emptyItemsMessage in parentheses when the list is empty, and
     * ends with a rule.
     */
    protected void writeItems(PrintWriter out, MainFrame mainFrame, ProjectSetting projectSetting, Class<? extends IconPage> pageClass, ItemCellRenderer itemCellRenderer, String emptyItemsMessage) {
        HtmlReport.writeHeading(out, mainFrame.getContentPanel().getView(pageClass));
        HtmlReport.writeTableOpen(out);
        if (items.isEmpty()) {
            HtmlReport.writeSection(out, null, null);
            out.print("(" + emptyItemsMessage + ")");
            HtmlReport.writeSectionEnd(out);
        } else {
            // A throwaway list, needed only because the renderer call takes one; each item is
            // rendered at index 0 with selection and focus off.
            JList list = new JList();
            for (T item : items) {
                // the renderer is configured for the item so that its icon can be reused
                itemCellRenderer.getListCellRendererComponent(list, item, 0, false, false);
                String commentString = null;
                if (projectSetting.isEnabled()) {
                    commentString = " <font color=\"#888888\">[ID " + item.getDisplayedId() + "]</font>";
                }
                // getIcon reads the state left by the renderer call for this item, so it must come
                // after that call.
                HtmlReport.writeSectionHeader(out, item.getConfiguredName(false), itemCellRenderer.getIcon(), commentString);
                item.writeReport(out, mainFrame);
                HtmlReport.writeSectionEnd(out);
            }
        }
        HtmlReport.writeTableClose(out);
        HtmlReport.writeRule(out);
    }

}
