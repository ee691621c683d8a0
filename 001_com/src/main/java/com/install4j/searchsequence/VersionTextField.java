/*
 * Text field for Java version strings whose text is bound through a TextBinding to a getter and
 * setter pair. The field keeps a fixed width of 30 columns, reapplied after each bind, and flags
 * programmatic setText calls as updates on the binding.
 */
package com.install4j.searchsequence;

import com.welneria.internal.gui.view.View2;
import com.melmedor.ui.variables.ExpandableTextField;
import com.melmedor.undo.TextBinding;
import com.melmedor.undo.ValueGetter;
import com.melmedor.undo.ValueSetter;
import com.melmedor.undo.ViewItemAction;
import com.install4j.ui.MainFrame;

import org.jetbrains.annotations.NotNull;

public class VersionTextField extends ExpandableTextField {

    private TextBinding viewSelector;

    public VersionTextField(View2 view2, MainFrame mainFrame) {
        viewSelector = new TextBinding(this, ViewItemAction.providerForViewSelectorItem(view2, mainFrame), mainFrame);
        configureField();
    }

    public void bind(@NotNull ValueGetter<String> x, @NotNull ValueSetter<String> y) {
        viewSelector.bind(x, y);
        configureField();
    }

    private void configureField() {
        setPreferredSize(null);
        setColumns(30);
    }

    @Override
    public void setText(String myText) {
        viewSelector.setUpdating(true);
        try {
            super.setText(myText);
        } finally {
            viewSelector.setUpdating(false);
        }
    }
}
