package com.welneria.internal.lazy;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Consumer;

/**
 * A value made by its factory on first use (getOrCreate). Subscribers are told of the new value,
 * in order of their priority (lowest first). Timing and stack dumps of the creation can be
 * switched on for debugging (also with -Dwelneria.debugLazy / -Dwelneria.debugLazyStacktrace).
 */
public class Lazy2<T> {
    private static final boolean DEBUG_STACKTRACE = Boolean.getBoolean("welneria.debugLazyStacktrace");
    private static final boolean DEBUG_LAZY = DEBUG_STACKTRACE || Boolean.getBoolean("welneria.debugLazy");

    @FunctionalInterface
    public interface Factory<T> {
        T create();
    }

    private record Subscriber<T>(int priority, Consumer<? super T> listener) {
    }

    private Factory<T> factory;
    private T value;
    private boolean timed;
    private boolean dumpStack;
    private final List<Subscriber<T>> subscribers = new ArrayList<>();

    public Lazy2(Factory<T> factory) {
        this.factory = factory;
    }

    protected void setFactory(Factory<T> factory) {
        this.factory = factory;
    }

    public Lazy2<T> enableTiming() {
        timed = true;
        return this;
    }

    public Lazy2<T> enableDumpStack() {
        dumpStack = true;
        return this;
    }

    protected boolean isDebugLazy() {
        return DEBUG_LAZY;
    }

    protected boolean isDebugStacktrace() {
        return DEBUG_STACKTRACE;
    }

    protected boolean isTimed() {
        return timed || isDebugLazy();
    }

    protected boolean isDumpStack() {
        return dumpStack || isDebugStacktrace();
    }

    public boolean hasValue() {
        return value != null;
    }

    /**
     * The value if it was made, else null.
     */
    public T peek() {
        return value;
    }

    public synchronized T getOrCreate() {
        if (value == null && tryCreate()) {
            notifyListeners();
        }
        return value;
    }

    public T get() {
        return getOrCreate();
    }

    public T provide() {
        return getOrCreate();
    }

    /**
     * Makes the value; true when there is one afterwards.
     */
    protected boolean tryCreate() {
        return tryCreateDirectly();
    }

    protected boolean tryCreateDirectly() {
        long start = System.nanoTime();
        value = createValue();
        if (isTimed()) {
            System.err.println(describeInstantiation() + " in " + (System.nanoTime() - start) / 1_000_000 + " ms");
        }
        if (isDumpStack()) {
            new Throwable(describeInstantiation()).printStackTrace();
        }
        return value != null;
    }

    protected T createValue() {
        return factory.create();
    }

    protected String describeInstantiation() {
        return "created " + typeName();
    }

    protected String typeName() {
        return value != null ? value.getClass().getSimpleName() : "value";
    }

    /**
     * listener gets the value whenever it is made.
     */
    public synchronized void subscribe(int priority, Consumer<? super T> listener) {
        subscribers.add(new Subscriber<>(priority, listener));
        subscribers.sort(Comparator.comparingInt(Subscriber::priority));
    }

    protected void notifyListeners() {
        for (Subscriber<T> subscriber : new ArrayList<>(subscribers)) {
            subscriber.listener().accept(value);
        }
    }
}
