package com.melmedor.undo;

import com.welneria.internal.gui.ActionBindings;
import com.welneria.internal.gui.Messages2;
import com.welneria.internal.gui.undo.UndoHistory;
import com.welneria.internal.gui.view.View2;

import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JToggleButton;
import javax.swing.text.JTextComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Undo history for component edits. It holds up to 50 entries, and combining of consecutive edits
 * is always enabled.
 */
public class UndoSupport extends UndoHistory<UndoableComponentEdit> {

  public static final Object SUBJECT_PROPERTY = "undoSubject";
  public static final Object MESSAGE_PROPERTY = "changedMessage";

  /**
   * Assigns a subject name for the specified component and returns it altered with colon.
   * Use this method to generate labels for components.
   *
   * @param label label name to assign as subject
   * @param component component
   * @return same subject with colon appended
   */
  public static String subjectLabel(String label, JComponent component) {
    // The subject is stored without a trailing colon and the label gets one. For example, "Name"
    // becomes subject "Name" and returns "Name:".
    setSubject(label, component);
    return label + ":";
  }

  /**
   * Gets the subject or changed message of this component
   *
   * @param component component
   * @return message describing a change of this component
   */
  public static String getChangedMessage(JComponent component) {
    // An explicit message set with setChangedMessage takes precedence over the message built from
    // the subject.
    String explicitMessage = (String) component.getClientProperty(MESSAGE_PROPERTY);
    if (explicitMessage != null) {
      return explicitMessage;
    } else {
      String subject = getSubject(component);
      return formatChangedMessage(subject);
    }
  }

  /**
   * Generates a change message for the specified subject
   *
   * @param subject undo history subject
   * @return change message for this subject
   */
  @NotNull
  public static String formatChangedMessage(String subject) {
    // For example, subject Name gives: Changed "Name".
    return "Changed \"" + subject + "\"";
  }

  /**
   * Assigns a custom message to be used for built undo entries on this component
   *
   * @param message message to use
   * @param component component
   */
  public static void setChangedMessage(String message, JComponent component) {
    component.putClientProperty(MESSAGE_PROPERTY, message);
  }

  /**
   * Gets the subject of this component.
   * Subject is the component's name used for describing the component
   * in undo/redo menu.
   *
   * @param component component
   * @return subject of this component
   */
  public static String getSubject(JComponent component) {
    // Throws if no subject is set. A component without an explicit message must have a subject
    // before its first change is recorded.
    Object subject = component.getClientProperty(SUBJECT_PROPERTY);
    if (subject == null) {
      throw new RuntimeException("Client property "
          + SUBJECT_PROPERTY + " not set for " + component);
    }
    return subject.toString();
  }

  /**
   * Sets the undo subject of the specified component
   *
   * @param subject subject to assign
   * @param component component
   */
  public static void setSubject(String subject, JComponent component) {
    component.putClientProperty(SUBJECT_PROPERTY, stripColon(subject));
  }

  private static String stripColon(String label) {
    // Removes only one trailing colon: "Path::" becomes "Path:".
    return label.endsWith(":") ? label.substring(0, label.length() - 1) : label;
  }

  private UndoConfigHandler handler;

  public UndoSupport(UndoConfigHandler handler) {
    super();
    this.handler = handler;
  }

  @Override
  public boolean isCombiningEnabled() {
    return true;
  }

  @Override
  protected void prepare() {
    super.prepare();
    // Editing is stopped every time the history prepares.
    handler.stopEditing();
  }

  @Override
  protected int capacity() {
    return 50;
  }

  @NotNull
  @Override
  protected Class<UndoableComponentEdit> itemClass() {
    return UndoableComponentEdit.class;
  }

  @Nls
  @NotNull
  @Override
  public String undoTooltip() {
    return describeEdit(Messages2.getString("undo.description", new Object[0]),
        Messages2.getString("undo.action", new Object[0]), getUndoItem());
  }

  @Nls
  @NotNull
  @Override
  public String redoTooltip() {
    return describeEdit(Messages2.getString("redo.description", new Object[0]),
        Messages2.getString("redo.action", new Object[0]), getRedoItem());
  }

  private String describeEdit(String basicDescription, String actionPrefix, UndoableComponentEdit edit) {
    // When there is no undo or redo item, the plain description is used.
    if (edit != null) {
      return actionPrefix + " " + edit.getPresentationName();
    } else {
      return basicDescription;
    }
  }

  public void bindToggle(@NotNull ValueSource<Boolean> initialValue, @NotNull ValueTarget<Boolean> target,
      JToggleButton toggle, @Nullable ViewItemAction viewActivator) {
    bind(initialValue, target, toggle::isSelected, toggle::setSelected, viewActivator, toggle, getChangedMessage(toggle));
  }

  public void bindText(@NotNull ValueSource<String> initialValue, @NotNull ValueTarget<String> target,
      JTextComponent textComponent, @Nullable ViewItemAction viewActivator) {
    // Text is compared and stored trimmed. Adding or removing only leading or trailing whitespace
    // posts no edit.
    bind(initialValue, target, () -> textComponent.getText().trim(), textComponent::setText, viewActivator,
        textComponent, getChangedMessage(textComponent));
  }

  public <T> void bindForSelector(@NotNull ValueSource<T> initialValue, @NotNull ValueTarget<T> target,
      @NotNull ValueSupplier<T> getter, @NotNull ValueUpdater<T> updater, @Nullable View2 activator,
      JComponent component, String description) {

    bind(initialValue, target, getter, updater, ViewItemAction.forViewSelectorItem(activator, handler),
        component, description);
  }

  public <T>void bind(@NotNull ValueSource<T> initialValue, @NotNull ValueTarget<T> target,
      @NotNull ValueSupplier<T> getter, @NotNull ValueUpdater<T> updater, @Nullable ViewItemAction activator,
      JComponent component, String description) {

    // Nothing happens when the value is unchanged. Without an activator the target is still
    // updated but no edit is recorded. When an edit is posted, it is posted before the target is
    // written; a changed value marks the configuration modified.
    T startValue = initialValue.get(false);
    T endValue = getter.get();
    if (!Objects.equals(startValue, endValue)) {
      if (activator != null) {
        postEdit(new ValueChangeEdit<>(target, startValue, endValue, updater, activator, component, description, handler));
      }
      target.set(endValue);
      handler.setModified(true);
    }
  }

  public void bindDialog(JDialog dialog) {
    ActionBindings.registerAction(1, (JComponent) dialog.getContentPane(), getUndoAction());
    ActionBindings.registerAction(1, (JComponent) dialog.getContentPane(), getRedoAction());
  }
}
