/*
 * Builds a tree of ViewCategory nodes under a hidden root, and a card-layout panel that holds each
 * view's component under a key taken from the view's identity hash. Tree selection drives the
 * rest: selectCategory and every method that selects by view or class only set the tree's
 * selection path, and the selection listener calls show. show saves and closes the old view, opens
 * the new one, shows its card and then fires change events. It records the view it leaves on a
 * back stack unless the navigating flag marks a move by navigateBack or navigateForward, which
 * move entries between the stacks themselves. Views added between startBatch and finishBatch reach
 * the tree model only when finishBatch runs.
 */
package com.welneria.internal.gui.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * The navigation of the main window: a tree of views (top-level views and their child views) and
 * a content component that shows the selected view. Views are added in a batch; selecting a view
 * saves the view left, shows the new one and notifies the change listeners. The mouse's back and
 * forward buttons move through the selected view's history, else through the views selected
 * before.
 */
public class ViewContainer extends JPanel {
    /**
     * The root is hidden (setRootVisible false), and its direct children are the top-level views,
     * which is why getViews and initSelection cast them to ViewCategory.
     */
    private final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    private final DefaultTreeModel model = new DefaultTreeModel(root);
    private final JTree tree = new JTree(model);
    private final CardLayout cards = new CardLayout();
    /**
     * Cards are keyed by String.valueOf(System.identityHashCode(view)), the same key that
     * createCategory adds under and show displays.
     */
    private final JPanel contentComponent = new JPanel(cards);
    private final EventListenerList changeListeners = new EventListenerList();
    /**
     * Most recent first, since push and pop work on the head; a new user selection clears the
     * forward stack, and reset clears both.
     */
    private final Deque<ViewCategory> backHistory = new ArrayDeque<>();
    private final Deque<ViewCategory> forwardHistory = new ArrayDeque<>();
    /**
     * Null until the first selection; show is the only place that assigns it, and always to a
     * non-null node.
     */
    private ViewCategory current;
    private boolean batch;
    /**
     * True only while navigate runs, so show leaves the history stacks to navigateBack and
     * navigateForward.
     */
    private boolean navigating;

    public ViewContainer(int panelWidth) {
        super(new BorderLayout());
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.addTreeSelectionListener(e -> {
            // A cleared selection has a null lead path and is ignored, so current keeps the last
            // view.
            if (e.getNewLeadSelectionPath() != null && e.getNewLeadSelectionPath().getLastPathComponent() instanceof ViewCategory category) {
                show(category);
            }
        });
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setPreferredSize(new Dimension(panelWidth, 0));
        scrollPane.setMinimumSize(new Dimension(panelWidth, 0));
        add(scrollPane, BorderLayout.CENTER);
    }

    public void startBatch() {
        batch = true;
    }

    public void addView(View2 view) {
        ViewCategory category = createCategory(view);
        root.add(category);
        if (!batch) {
            // Outside a batch the tree model is told about the new subtree at once; inside one,
            // finishBatch does it once for all.
            model.nodeStructureChanged(root);
        }
    }

    private ViewCategory createCategory(View2 view) {
        ViewCategory category = new ViewCategory(view);
        JComponent component = view.getComponent();
        // A view whose getComponent is null gets no card, and showing it leaves the previous card
        // visible.
        if (component != null) {
            contentComponent.add(component, String.valueOf(System.identityHashCode(view)));
        }
        // Recurses, so child views at every depth get a node and, if they have a component, a
        // card.
        for (View2 child : view.getChildViews()) {
            category.add(createCategory(child));
        }
        return category;
    }

    public void finishBatch() {
        batch = false;
        model.nodeStructureChanged(root);
        // getRowCount is read again on every pass: expanding a row adds its children as rows after
        // it, the loop reaches them as well, and the whole tree ends up expanded.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
    }

    public JComponent getContentComponent() {
        return contentComponent;
    }

    public JTree getNavigation() {
        return tree;
    }

    public void addChangeListener(ChangeListener listener) {
        changeListeners.add(ChangeListener.class, listener);
    }

    /** Selects the first view. */
    public void initSelection() {
        // With no views nothing is selected and current stays null.
        if (root.getChildCount() > 0) {
            // Only sets the tree selection, and show runs through the selection listener; if this
            // node is already selected, no event fires and show is not called.
            selectCategory((ViewCategory)root.getChildAt(0));
        }
    }

    /** The top-level views. */
    public List<View2> getViews() {
        List<View2> views = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            views.add(((ViewCategory)root.getChildAt(i)).getView());
        }
        return views;
    }

    private List<ViewCategory> allCategories() {
        List<ViewCategory> categories = new ArrayList<>();
        // Preorder walks the tree in display order, parents before children; the instanceof test
        // skips the plain root.
        Enumeration<?> nodes = root.preorderEnumeration();
        while (nodes.hasMoreElements()) {
            if (nodes.nextElement() instanceof ViewCategory category) {
                categories.add(category);
            }
        }
        return categories;
    }

    private ViewCategory findCategory(View2 view) {
        for (ViewCategory category : allCategories()) {
            // a child view is found by its page too, as getView returns the page
            if (category.getView().resolveDelegate() == view.resolveDelegate()) {
                return category;
            }
        }
        return null;
    }

    /** The view of the given class, among all views and child views, or null. */
    public View2 getView(Class<?> viewClass) {
        for (ViewCategory category : allCategories()) {
            // a child view stands in the tree as an item of its page's class, created on request
            View2 view = category.getView();
            if (viewClass.isInstance(view) || view instanceof Item item && viewClass.isAssignableFrom(item.getItemClass())) {
                return view.resolveDelegate();
            }
        }
        return null;
    }

    public View2 getStep(Class<?> stepClass) {
        return getView(stepClass);
    }

    public View2 getSelectedView() {
        return current == null ? null : current.getView();
    }

    public View2 getCurrentView() {
        return getSelectedView();
    }

    public ViewCategory getCurrentCategory() {
        return current;
    }

    public ViewCategory getPreviousCategory() {
        // Previous in preorder: for the first top-level view that node is the root, which is not a
        // ViewCategory, so the result is null.
        return current == null ? null : current.getPrevious();
    }

    public ViewCategory getNextCategory() {
        return current == null ? null : current.getNext();
    }

    public void selectCategory(ViewCategory category) {
        tree.setSelectionPath(new TreePath(category.getPath()));
    }

    public void select(Class<?> viewClass) {
        View2 view = getView(viewClass);
        if (view != null) {
            showView(view);
        }
    }

    public void showView(View2 view) {
        ViewCategory category = findCategory(view);
        if (category != null) {
            selectCategory(category);
        }
    }

    /** Shows the view that an edit belongs to. */
    public void setActivator(View2 activator) {
        showView(activator);
    }

    private void show(ViewCategory category) {
        // Selecting the current node again does not save, close or notify.
        if (category == current) {
            return;
        }
        if (current != null) {
            // A user selection pushes the view it leaves and drops the forward stack; selecting A,
            // then B, then C gives back [B, A] with C current.
            if (!navigating) {
                backHistory.push(current);
                forwardHistory.clear();
            }
            // The old view is saved and closed before current changes and before the new view is
            // opened.
            current.getView().save();
            current.getView().viewClosed();
        }
        current = category;
        View2 view = category.getView();
        view.viewOpened();
        if (view.getComponent() != null) {
            cards.show(contentComponent, String.valueOf(System.identityHashCode(view)));
        }
        view.viewSelected();
        // Listeners run last, after viewSelected, so getSelectedView already returns the new view.
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : changeListeners.getListeners(ChangeListener.class)) {
            listener.stateChanged(event);
        }
    }

    /** Calls refresh on every view. */
    public void refreshViews() {
        for (ViewCategory category : allCategories()) {
            category.getView().refresh();
        }
    }

    /** Forgets the navigation history and goes back to the first view. */
    public void reset() {
        backHistory.clear();
        forwardHistory.clear();
        // If the first view is already selected, no selection event fires and only the stacks
        // change.
        initSelection();
    }

    public void navigateBack(MouseEvent e) {
        // The selected view's own history takes the button first; the container goes to an earlier
        // view only when getNavigationHistory returns null. From back [B, A] with C current, going
        // back gives forward [C], back [A] and B current.
        if (current != null && current.getView().getNavigationHistory(e) != null) {
            current.getView().getNavigationHistory(e).undo();
        } else if (!backHistory.isEmpty()) {
            forwardHistory.push(current);
            navigate(backHistory.pop());
        }
    }

    public void navigateForward(MouseEvent e) {
        if (current != null && current.getView().getNavigationHistory(e) != null) {
            current.getView().getNavigationHistory(e).redo();
        } else if (!forwardHistory.isEmpty()) {
            backHistory.push(current);
            navigate(forwardHistory.pop());
        }
    }

    private void navigate(ViewCategory category) {
        navigating = true;
        try {
            selectCategory(category);
        } finally {
            // The finally clears the flag even if selection throws, so later user selections are
            // recorded again.
            navigating = false;
        }
    }
}
