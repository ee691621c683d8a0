/*
 * Edits a list of beans as a tree table in which groups (ActionItem) hold nested beans. getRows
 * turns the subclass's bean list into top-level rows through RowTreeBuilder, which also adds rows
 * for a group's children. applyRows walks the rows back into beans, rebuilds each group's child
 * list, and hands the result to setBeans. createCards registers two cards: a bean editor built by
 * createBeanPanel, and a centered hint that shows getEmptyText for groups. beanPanelCache and
 * groupPanelCache stay null until createCards has run.
 */
package com.install4j.gui.beantree;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.lazy.LazyHolder;
import com.install4j.config.beans.ActionItem;
import com.install4j.config.beans.BeanConfig;
import com.install4j.config.beans.ConfigType;
import com.install4j.ui.MainFrame;
import com.install4j.beans.propertypanel.BeanPanel;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;
import com.install4j.beans.propertypanel.ElementEditorPanel;
import com.install4j.beans.propertypanel.GroupStyleOptions;
import com.install4j.beans.propertypanel.GroupStyleOptionsBase;
import com.install4j.beans.propertypanel.PropertyRow;
import com.install4j.beans.propertypanel.TreeRows;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractBeanTablePanel<T extends BeanConfig> extends ElementEditorPanel {
    private LazyHolder<BeanPanel<T>> beanPanelCache;
    private LazyHolder<CenteredPanel> groupPanelCache;

    public AbstractBeanTablePanel(MainFrame mainFrame, boolean largeIcon) {
        super(mainFrame, largeIcon);
    }

    protected abstract List<BeanConfig> getBeans();

    protected abstract void setBeans(List<BeanConfig> beans);

    protected abstract Class<T> getBeanClass();

    protected abstract BeanPanel<T> createBeanPanel();

    @Localizable
    protected abstract String getEmptyText();

    protected abstract BeanListPanel getBeanListPanel();

    protected abstract ConfigType getBeanListPanelMode();

    /**
     * Reads the bean panel through its holder, so createCards must have assigned beanPanelCache
     * first.
     */
    public BeanPanel<T> getBeanModelCache() {
        return beanPanelCache.getOrCreate();
    }

    @Override
    public boolean allBindingsValid() {
        // Walks only the top-level list from getBeans and skips disabled beans; the first failed
        // validation returns false before the superclass check runs.
        for (BeanConfig bean : getBeans()) {
            if (bean.isEnabled()) {
                if (!validate(bean)) return false;
            }
        }
        return super.allBindingsValid();
    }

    @Override
    protected List<PropertyRow> getRows() {
        List<PropertyRow> result = new ArrayList<>();
        for (BeanConfig bc : getBeans()) {
            // A null parent puts each bean's row into result, and a group's children go beneath
            // its row, so result holds only top-level rows.
            RowTreeBuilder.addBeanRow(null, bc, result);
        }
        return result;
    }

    @Override
    protected void applyRows(List<PropertyRow> rows) {
        // The subclass's whole bean list is replaced with what the rows now show, in row order.
        setBeans(collectBeans(rows));
    }

    // Groups get their child rows' beans collected recursively.
    private List<BeanConfig> collectBeans(List<PropertyRow> rowList) {
        List<BeanConfig> beans = new ArrayList<>();
        for (PropertyRow row : rowList) {
            BeanConfig rowBean = row.getProperty();
            // The bean class is tested before ActionItem, so a row matching the bean class is
            // taken as a leaf; any other row type aborts with IllegalStateException.
            if (getBeanClass().isInstance(rowBean)) {
                beans.add(rowBean);
            } else if (rowBean instanceof ActionItem) {
                ActionItem group = (ActionItem)rowBean;
                List<PropertyRow> childNodes = TreeRows.getChildNodes(row);
                // The group's children are overwritten from its current child rows, so moves in
                // the table become its content; for example, a group with children A and B gets
                // [A] after B is dragged out.
                group.setBeanConfigs(collectBeans(childNodes));
                beans.add(group);
            } else {
                throw new IllegalStateException(rowBean.toString());
            }
        }
        return beans;
    }

    @Override
    protected BeanPanel<T> createEditor(BeanConfig model) {
        if (getBeanClass().isInstance(model)) {
            // Every bean of the bean class is edited in the one panel held by beanPanelCache; any
            // other model type throws.
            return getCardManager().getCard(beanPanelCache);
        } else {
            throw new IllegalArgumentException();
        }
    }

    public GroupStyleOptions getTableModel() {
        return (GroupStyleOptions)super.getGroupEditor();
    }

    @Override
    protected boolean showCardFor(BeanConfig property) {
        if (property instanceof ActionItem) {
            // Groups get the hint card and return true, so the superclass card logic is not used
            // for them.
            getCardManager().getCard(groupPanelCache);
            return true;
        } else {
            return super.showCardFor(property);
        }
    }

    @Override
    protected void createCards() {
        // The superclass cards are set up first; the holders assigned here are the ones that
        // getBeanModelCache, createEditor and showCardFor read.
        super.createCards();
        CardManager lazyManager = getCardManager();
        beanPanelCache = lazyManager.addCard(this::createBeanPanel);
        groupPanelCache = lazyManager.addCard(() -> new CenteredPanel(getEmptyText()));
    }

    @Override
    public void refreshView() {
        super.refreshView();
        // Expanding every row after each refresh keeps the children of groups visible.
        getModel().getTable().expandAll();
    }

    @Override
    public GroupStyleOptionsBase getGroupEditor() {
        // Casts the superclass group editor to GroupStyleOptions through getTableModel, so another
        // editor type would throw ClassCastException.
        return getTableModel();
    }

    @Override
    protected BeanTreeTableSelector createModel() {
        // The subclass's BeanListPanel acts as the selector model.
        return getBeanListPanel();
    }
}
