package com.welneria.internal.gui.flame;

import java.awt.Window;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Controls a flame graph: which node is the root (with a history to go back), and the
 * colorizations that give matching nodes their colors.
 */
public class FlameController<F extends FlameNode> {

    /** A node and the row it is drawn in. */
    public static class Entry2<F extends FlameNode> {
        public final F node;
        public final int row;

        public Entry2(F node, int row) {
            this.node = node;
            this.row = row;
        }
    }

    private final F fullRoot;
    private final Deque<F> previousRoots = new ArrayDeque<>();
    private final List<Colorization> colorizations = new ArrayList<>();
    private final Window owner;
    private final Runnable changeHandler;
    private F root;

    /** The change handler runs after the root or the colorizations changed. */
    public FlameController(F fullRoot, Window owner, Runnable changeHandler) {
        this.fullRoot = fullRoot;
        this.root = fullRoot;
        this.owner = owner;
        this.changeHandler = changeHandler;
    }

    public F getRoot() {
        return root;
    }

    public boolean hasPreviousRoot() {
        return !previousRoots.isEmpty();
    }

    public void setAsRoot(Entry2<F> entry) {
        if (entry.node != root) {
            previousRoots.push(root);
            root = entry.node;
            changeHandler.run();
        }
    }

    public void previousRoot() {
        if (!previousRoots.isEmpty()) {
            root = previousRoots.pop();
            changeHandler.run();
        }
    }

    public void resetRoot() {
        previousRoots.clear();
        root = fullRoot;
        changeHandler.run();
    }

    public List<Colorization> getColorizations() {
        return colorizations;
    }

    /** The colorization for the node: the first whose pattern matches its name, or null. */
    public Colorization findColorization(FlameNode node) {
        for (Colorization colorization : colorizations) {
            if (colorization.matches(node.getName())) {
                return colorization;
            }
        }
        return null;
    }

    /** Lets the user edit the list of colorizations. */
    public void colorize() {
        ColorizationsDialog dialog = new ColorizationsDialog(owner);
        dialog.setItems(new ArrayList<>(colorizations));
        dialog.setVisible(true);
        if (!dialog.isCanceled()) {
            colorizations.clear();
            for (Object item : dialog.getItems()) {
                colorizations.add((Colorization)item);
            }
            changeHandler.run();
        }
    }

    /** A new colorization for the node's name goes to the top of the list. */
    public void addColorization(Entry2<F> entry) {
        Colorization colorization = new ColorizationEditDialog(owner).showAddDialog(entry.node.getName(), null);
        if (colorization != null) {
            colorizations.addFirst(colorization);
            changeHandler.run();
        }
    }

    public void editColorization(Entry2<F> entry) {
        Colorization existing = findColorization(entry.node);
        if (existing != null) {
            Colorization edited = new ColorizationEditDialog(owner).showEditDialog(existing);
            if (edited != null) {
                colorizations.set(colorizations.indexOf(existing), edited);
                changeHandler.run();
            }
        }
    }

    public void removeColorization(Entry2<F> entry) {
        Colorization existing = findColorization(entry.node);
        if (existing != null) {
            colorizations.remove(existing);
            changeHandler.run();
        }
    }
}
