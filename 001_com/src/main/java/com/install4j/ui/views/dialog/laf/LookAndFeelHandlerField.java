/*
 * Text row holding the class name of a custom look and feel handler, bound to the config's handler
 * class name through the supplier on every read and write. Its default value comes from a class
 * chooser dialog limited to implementations of the LookAndFeelHandler interface, which is created
 * on first use and then reused.
 */
package com.install4j.ui.views.dialog.laf;

import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.classtree.ClassSpec;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.view.View2;
import com.install4j.api.laf.LookAndFeelHandler;
import com.install4j.config.LookAndFeelConfig;
import com.install4j.ui.MainFrame;
import com.install4j.customcode.ClassListDialog;
import com.install4j.dialog.TextInputRow;

import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LookAndFeelHandlerField extends TextInputRow {
    public static final String LOOK_AND_FEEL_HANDLER_TEXT_FIELD = "lookAndFeelHandlerTextField";

    /**
     * One shared spec, used by every instance, that restricts the chooser to classes implementing
     * the LookAndFeelHandler interface.
     */
    private final static List<ClassSpec<LookAndFeelHandler>> handlerTypes = Collections.singletonList(ClassSpec.of(LookAndFeelHandler.class, ClassSpec.Kind.INTERFACE));
    private ClassListDialog handlerChooser;

    public LookAndFeelHandlerField(MainFrame installerContext, View2 owner, Supplier<LookAndFeelConfig> configGetter) {
        super(installerContext, owner, null, LOOK_AND_FEEL_HANDLER_TEXT_FIELD,
                resolve -> configGetter.get().getLookAndFeelHandlerClassName(),
                value -> configGetter.get().setLookAndFeelHandlerClassName(value));
    }

    @Override
    protected @Nullable String computeDefault() {
        if (handlerChooser == null) {
            handlerChooser = new ClassListDialog(BaseFrame.getActiveWindow(), getOwner(), handlerTypes);
        }
        // A null selection yields null; otherwise the value is the item's class name, whereas the
        // theme fields use the item's name.
        ClassItem selected = handlerChooser.showEntries("Select Look And Feel Handler Class");
        return selected != null ? selected.getClassName() : null;
    }

    @Override
    protected @NotNull String getLabel() {
        return "Please enter a Look and Feel handler class.";
    }
}
