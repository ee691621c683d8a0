/*
 * Lazy2 for UI objects that routes creation through BorderUtils.callOnEdt and listener
 * notification through BorderUtils.runOnEdt, and adds its own system-property debug switches.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.lazy.Lazy2;

public class LazyHolder<T> extends Lazy2<T> {

	private static final boolean debugStacktrace = Boolean.getBoolean("ejt.debugLazyUIStacktrace");
	private static final boolean debugLazy = debugStacktrace || Boolean.getBoolean("ejt.debugLazyUI");

	public LazyHolder(Factory<T> factory) {
		super(factory);
	}

	@Override
	protected boolean isDebugLazy() {
		return super.isDebugLazy() || debugLazy;
	}

	@Override
	protected boolean isDebugStacktrace() {
		return super.isDebugStacktrace() || debugStacktrace;
	}

	public LazyHolder<T> setTimed() {
		// Calls super.enableTiming directly; calling the overridden enableTiming here would bounce
		// back to setTimed without end.
		super.enableTiming();
		return this;
	}

	public LazyHolder<T> setDumpStack() {
		super.enableDumpStack();
		return this;
	}

	@Override
	protected boolean tryCreate() {
		// tryCreateDirectly is the base creation path; this wrapper only changes the thread it
		// runs through.
		return BorderUtils.callOnEdt(() -> tryCreateDirectly());
	}

	@Override
	protected void notifyListeners() {
		BorderUtils.runOnEdt(() -> {
			super.notifyListeners();
		});
	}

	@Override public Lazy2<T> enableDumpStack() {return setDumpStack();}

	@Override public Lazy2<T> enableTiming() {return setTimed();}
}
