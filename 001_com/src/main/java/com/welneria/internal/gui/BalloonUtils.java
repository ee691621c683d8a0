package com.welneria.internal.gui;

import java.awt.Component;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Re-applies settings that depend on the look and feel after each look-and-feel change. While a
 * change is in progress (suspend to resume) nothing runs; resume then runs everything once.
 */
public class BalloonUtils {
    private static final List<Runnable> handlers = new ArrayList<>();
    private static boolean suspended;

    static {
        UIManager.addPropertyChangeListener(e -> {
            if ("lookAndFeel".equals(e.getPropertyName()) && !suspended) {
                runHandlers();
            }
        });
    }

    private static synchronized void runHandlers() {
        for (Runnable handler : new ArrayList<>(handlers)) {
            handler.run();
        }
    }

    /** Runs the handler now and after each look-and-feel change, as long as the target lives. */
    public static synchronized <T> void addUpdateUIHandler(T target, Consumer<? super T> handler) {
        WeakReference<T> reference = new WeakReference<>(target);
        handlers.add(new Runnable() {
            @Override
            public void run() {
                T t = reference.get();
                if (t == null) {
                    handlers.remove(this);
                } else {
                    handler.accept(t);
                }
            }
        });
        handler.accept(target);
    }

    public static <T> void registerTitleBarUpdater(T window, Consumer<? super T> updater) {
        addUpdateUIHandler(window, updater);
    }

    public static <T> void applyWindowSetup(T window, Consumer<? super T> setup) {
        addUpdateUIHandler(window, setup);
    }

    public static <T> void applyToScrollPane(T component, Consumer<? super T> setup) {
        addUpdateUIHandler(component, setup);
    }

    public static <T> void configure(T component, Consumer<? super T> setup) {
        addUpdateUIHandler(component, setup);
    }

    /** A component that is not shown at the time of a change is updated as well. */
    public static void install(Component component) {
        addUpdateUIHandler(component, c -> {
            if (!c.isShowing()) {
                SwingUtilities.updateComponentTreeUI(c);
            }
        });
    }

    public static void installBalloons(Component component) {
        install(component);
    }

    public static void suspend() {
        suspended = true;
    }

    public static void resume() {
        suspended = false;
        runHandlers();
    }
}
