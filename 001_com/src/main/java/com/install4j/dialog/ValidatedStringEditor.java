/*
 * A UnixModeEditor variant whose text input is an UndoableTextInput built from the stored view and
 * undo handler. Helpers bind value sources, targets and validators to that input.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.TextInput;
import com.welneria.internal.gui.view.View2;
import com.melmedor.undo.Binding;
import com.melmedor.undo.PrimitiveBinding;
import com.melmedor.undo.PrimitiveValueSource;
import com.melmedor.undo.UndoConfigHandler;
import com.melmedor.undo.UndoableTextInput;
import com.melmedor.undo.ValueSource;
import com.melmedor.undo.ValueTarget;
import com.melmedor.undo.ValueValidator;

import org.jetbrains.annotations.NotNull;

public class ValidatedStringEditor extends UnixModeEditor {
  private View2 model;
  private UndoConfigHandler value;

  public ValidatedStringEditor(DefaultAccessRights ui, View2 model, UndoConfigHandler value) {
    super(ui);
    this.model = model;
    this.value = value;
    // buildUi is called only after both fields are set, because createTextField passes them to the
    // new input.
    buildUi();
  }

  @NotNull
  protected UndoableTextInput createTextField() {
    return new UndoableTextInput(3, model, value);
  }

  protected boolean shouldBuild() {
    return false;
  }

  public UndoableTextInput layoutComponents() {
    // Casts the superclass's text field, which createInput supplies as an UndoableTextInput.
    return (UndoableTextInput) super.getTextField();
  }

  protected void applyValue(String value) {
    // Sets the text through setTextSilently rather than setText.
    layoutComponents().setTextSilently(value);
  }

  public void bindPrimitiveValidation(@NotNull PrimitiveBinding<String> model, @NotNull ValueValidator<String> validation) {
    // The primitive binding is adapted into a Binding before going to the shared overload.
    bindValidation(Binding.ofPrimitive(model), validation);
  }

  public void bind(@NotNull PrimitiveValueSource<String> model, @NotNull ValueTarget<String> target) {
    layoutComponents().bind(ValueSource.ofPrimitive(model), target);
  }

  public void bindValidation(@NotNull Binding<String> model, @NotNull ValueValidator<String> validation) {
    layoutComponents().bind(model, validation);
  }

  @Override
  @NotNull
  protected TextInput createInput() {
    return createTextField();
  }

  @Override
  public TextInput getTextField() {
    // Goes through layoutComponents to the superclass field, so this override does not call
    // itself.
    return layoutComponents();
  }
}
