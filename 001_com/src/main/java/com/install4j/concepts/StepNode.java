package com.install4j.concepts;

import com.welneria.internal.gui.lazy.LateInitHolder;
import com.welneria.internal.gui.lazy.LazyItem;
import com.welneria.internal.gui.view.View2;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Tree item whose page is held by a LateInitHolder.
 */
public class StepNode extends LazyItem<AutoInitPage> {

    public StepNode(@NotNull LateInitHolder.Factory<? extends AutoInitPage> factory) {
        this(new LateInitHolder(factory));
    }

    public StepNode(@NotNull LateInitHolder<? extends AutoInitPage> holder) {
        // The title and class are read from holder.instantiate() before super is called.
        super(holder.instantiate().getTitle(), holder.instantiate().getClass(), holder);
    }

    /**
     * The page of this node. It is created if needed, but not built: building is left to the
     * page's own late initialization.
     */
    public AutoInitPage getPage() {
        return getHolderValue();
    }

    @Override
    public String getTitle() {
        return getHolderValue().getTitle();
    }

    @Override
    public Collection<? extends View2> getChildren() {
        return getHolderValue().getChildViews();
    }

}
