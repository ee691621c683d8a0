/*
 * LazyHolder for LateInitializable views that splits creation into two phases. instantiate builds
 * the raw object with the instantiating flag set, which skips lateInit, listener notification and
 * this class's debug timing and stack dumps. getInitialized, which getOrCreate also uses, then
 * runs lateInit through BorderUtils.runOnEdt and notifies listeners. hasValue turns true only
 * after lateInit has completed.
 */
package com.welneria.internal.gui.lazy;

import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.lazy.LateInitializable;

import org.jetbrains.annotations.NotNull;

public class LateInitHolder<T extends LateInitializable> extends LazyHolder implements Provider2 {
	/**
	 * Read once from the system property; the stack-trace switch also turns on the timing switch
	 * below.
	 */
	private static final boolean debugStacktrace = Boolean.getBoolean("ejt.debugLateInitStacktrace");
	private static final boolean debugLateInit = debugStacktrace || Boolean.getBoolean("ejt.debugLateInit");
	private boolean instantiating;

	public interface Factory<T> {
		@NotNull
		T create(boolean instantiating);
	}

	public LateInitHolder(Factory<T> factory) {
		super(null);
		setFactory(() -> factory.create(instantiating));
	}

	@Override
	protected boolean isTimed() {
		return super.isTimed() || (debugLateInit && !instantiating);
	}

	@Override
	protected boolean isDumpStack() {
		return super.isDumpStack() || (debugStacktrace && !instantiating);
	}

	@Override
	public boolean hasValue() {
		// A raw instance left by instantiate still counts as absent until isInitialized returns
		// true.
		return super.hasValue() && ((LateInitializable) peek()).isInitialized();
	}

	public T getInitialized() {
		T t = (T) super.getOrCreate();
		if (!t.isInitialized() && !instantiating) {
			BorderUtils.runOnEdt(() -> {
				t.lateInit(super.isTimed() || LateInitHolder.debugLateInit, super.isDumpStack() || debugStacktrace);
				notifyListeners();
			});
		}
		return t;
	}

	protected @NotNull T getRawInstance() {
		return (T) super.createValue();
	}

	public T instantiate() {
		// An existing value is returned as is, whether initialized or not. Only a fresh creation
		// runs with the flag set, and finally resets the flag even when the factory throws.
		T existing = (T) peek();
		if (existing == null) {
			instantiating = true;
			try {
				existing = getInitialized();
			} finally {
				instantiating = false;
			}
		}
		return existing;
	}

	@Override
	protected void notifyListeners() {
		if (!instantiating) {
			super.notifyListeners();
		}
	}

	@NotNull
	@Override
	protected String describeInstantiation() {
		if (instantiating) {
			return "pre-instantiated " + typeName();
		}
		return super.describeInstantiation();
	}

	@Override
	protected @NotNull Object createValue() {
		return getRawInstance();
	}

	@Override
	public Object getOrCreate() {
		return getInitialized();
	}

	@Override
	public Object provide() {
		return instantiate();
	}
}
