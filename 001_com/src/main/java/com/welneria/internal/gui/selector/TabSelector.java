/*
 * Keeps a list of views, each with optional child views, and shows the selected view's component
 * in a CardLayout panel. Adding a view registers the components of the view and all its
 * descendants as cards, keyed by identity, and selects the view if nothing is selected yet.
 * Selecting shows the card, refreshes the view and then lets the subclass mark it in its selector.
 * Lookups by title or component search child views depth first.
 */
package com.welneria.internal.gui.selector;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Chooses which of several views is shown in the content panel; subclasses provide the selector
 * component (tabs, a tree, ...).
 */
public abstract class TabSelector extends JPanel {
    private final List<TabView> views = new ArrayList<>();
    private final CardLayout cards = new CardLayout();
    private final JPanel contentPanel = new JPanel(cards);
    /**
     * Null until the first view is added, and again after removeAllViews.
     */
    private TabView selectedView;

    protected TabSelector() {
        super(new BorderLayout());
    }

    public abstract JComponent getSelectorComponent();

    /** The views were added or removed; the selector component shows them again. */
    protected abstract void viewsChanged();

    /** The selector component marks the view as selected. */
    protected abstract void showSelected(TabView view);

    public JPanel getContentPanel() {
        return contentPanel;
    }

    protected List<TabView> getViews() {
        return views;
    }

    public void addView(TabView view) {
        views.add(view);
        addComponents(view);
        view.added();
        // The subclass rebuilds its selector before the first view is selected, so showSelected
        // can find that view.
        viewsChanged();
        if (selectedView == null) {
            selectView(view);
        }
    }

    private void addComponents(TabView view) {
        if (view.getComponent() != null) {
            contentPanel.add(view.getComponent(), key(view));
        }
        if (view.getChildren() != null) {
            for (TabView child : view.getChildren()) {
                addComponents(child);
            }
        }
    }

    private static String key(TabView view) {
        // Card names come from the view's identity, so two views with equal titles still get
        // separate cards.
        return String.valueOf(System.identityHashCode(view));
    }

    public void removeAllViews() {
        for (TabView view : views) {
            view.removed();
        }
        views.clear();
        contentPanel.removeAll();
        selectedView = null;
        viewsChanged();
    }

    public int getViewCount() {
        return views.size();
    }

    public int getTabCount() {
        return views.size();
    }

    /** The index of the selected view, or -1. */
    public int getSelectedIndex() {
        // Searches only the top-level views, so a selected child view gives -1.
        return getViews().indexOf(getSelectedView());
    }

    public TabView getSelectedView() {
        return selectedView;
    }

    public void selectView(TabView view) {
        selectedView = view;
        // A view without a component leaves the previous card showing.
        if (view.getComponent() != null) {
            cards.show(contentPanel, key(view));
        }
        view.refresh();
        showSelected(view);
    }

    public void selectView(int index) {
        if (index >= 0 && index < views.size()) {
            selectView(views.get(index));
        }
    }

    public void selectView(String title) {
        TabView view = find(views, v -> title.equals(v.getTitle()));
        if (view != null) {
            selectView(view);
        }
    }

    public void selectView(Component component) {
        TabView view = find(views, v -> v.getComponent() == component);
        if (view != null) {
            selectView(view);
        }
    }

    public boolean containsView(String title) {
        return find(views, v -> title.equals(v.getTitle())) != null;
    }

    private static TabView find(java.util.Collection<? extends TabView> views, java.util.function.Predicate<TabView> test) {
        // Pre-order: a view is tested before its children, and the first hit wins.
        for (TabView view : views) {
            if (test.test(view)) {
                return view;
            }
            if (view.getChildren() != null) {
                TabView found = find(view.getChildren(), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
