/*
 * Shows completion items in a popup list and turns a key, click or accept call into a choice that
 * subclasses handle in onItemChosen. Callers load rows with updateItems, which swaps in a new
 * model and selection model while the updatingSelection flag hides those changes from
 * onSelectionChanged. An empty item list is shown as a single disabled EMPTY_MARKER row, and that
 * disabled state is how isEmptyItems and dispatchKey tell the list is empty. Keys reach the list
 * through dispatchKey, which runs the list's own bound actions.
 */
package com.welneria.codeeditor.completion.popup;

import com.welneria.codeeditor.actions.EditableSetting;
import com.welneria.codeeditor.script.CompletionPopup;
import com.welneria.codeeditor.script.EditorActions;
import com.welneria.codeeditor.script.AbstractScriptEditor;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.SuggestionList;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;

import org.jetbrains.annotations.NotNull;

/**
 * Base popup component that renders a list of items and handles keyboard/mouse acceptance.
 */
public abstract class AbstractCompletionPopup
    extends CompletionPopup {

  /**
   * Sentinel that updateItems puts as the only row when there are no items; renderers spot it by
   * identity (==) and show an empty-list message.
   */
  public static final Object EMPTY_MARKER = new Object();

  /**
   * hasFocus always returns true, so the list and its renderers draw as focused whatever the real
   * focus is; keys reach it through dispatchKey.
   */
  private SuggestionList<Object> list = new SuggestionList<Object>() {
    @Override
    public boolean hasFocus() {
      return true;
    }
  };

  /**
   * Zero-size rectangle at the origin, shared by all popups; scrolling to it brings the list back
   * to its top row, and it is never changed here.
   */
  protected static final Rectangle visibleRect = new Rectangle();

  /**
   * True only inside updateItems, so selection events fired while the model is rebuilt do not
   * reach onSelectionChanged.
   */
  private boolean updatingSelection;

  public AbstractCompletionPopup(AbstractScriptEditor<? extends EditorActions, ? extends EditableSetting> editor) {
    super(editor);

    BaseScrollPane scrollPane = new BaseScrollPane(list);
    scrollPane.getViewport().setOpaque(false);
    scrollPane.configure();
    scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    getContentPane().add(scrollPane, BorderLayout.CENTER);

    // Only selections made after updateItems returns reach onSelectionChanged.
    list.addListSelectionListener(e -> {
      if (!updatingSelection) {
        onSelectionChanged(list.getSelectedValue());
      }
    });

    list.setCellRenderer(createCellRenderer());
    list.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Accepts on the first click when useSingleClick is true, otherwise only on the second
        // click of a double click.
        if (e.getClickCount() == (useSingleClick() ? 1 : 2)) {
          acceptSelected();
        }
      }
    });
  }

  @NotNull
  protected abstract ListCellRenderer createCellRenderer();

  protected abstract void onItemChosen(Object item);

  protected abstract boolean useSingleClick();

  /**
   * Hook for selection changes; the default does nothing.
   */
  protected void onSelectionChanged(Object item) {
  }

  /**
   * Looks up the stroke in the list's own input map and runs the matching action with the list as
   * source, so navigation keys work without focus; an unbound stroke or a disabled (empty) list
   * does nothing.
   */
  public void dispatchKey(KeyStroke stroke) {
    if (!list.isEnabled()) {
      return;
    }

    Object actionKey = list.getInputMap().get(stroke);
    if (actionKey != null) {
      Action action = list.getActionMap().get(actionKey);
      if (action != null) {
        action.actionPerformed(new ActionEvent(list, 0, null));
      }
    }
  }

  /**
   * Hides the popup before calling onItemChosen; returns false and leaves the popup open when
   * nothing can be chosen.
   */
  public boolean acceptSelected() {
    Object selected = getSelectedItem();
    if (selected != null) {
      hidePopup(false);
      onItemChosen(selected);
      return true;
    }
    return false;
  }

  /**
   * With no selection, a list of exactly one row counts as choosing that row; for an empty result
   * that row is EMPTY_MARKER, so onItemChosen receives it.
   */
  private Object getSelectedItem() {
    Object selected = list.getSelectedValue();
    if (selected != null) {
      return selected;
    }

    if (list.getModel().getSize() == 1) {
      return list.getModel().getElementAt(0);
    }

    return null;
  }

  /**
   * A negative maxVisible keeps the current row count, and a null selectedIndex leaves no row
   * selected; for example 3 items with maxVisible 10 give 3 visible rows.
   */
  protected void updateItems(List<?> items, int maxVisible, Integer selectedIndex) {
    updatingSelection = true;
    try {
      // A fresh selection model clears the old selection before the new rows arrive.
      list.setSelectionModel(new DefaultListSelectionModel());
      list.scrollRectToVisible(visibleRect);

      DefaultListModel<Object> model = new DefaultListModel<>();
      if (items.isEmpty()) {
        // Disabling the list is the empty flag read by isEmptyItems and dispatchKey.
        model.addElement(EMPTY_MARKER);
        list.setEnabled(false);
      } else {
        for (Object item : items) {
          model.addElement(item);
        }
        list.setEnabled(true);
      }

      list.setModel(model);

      if (maxVisible >= 0) {
        list.setVisibleRowCount(Math.min(maxVisible, model.size()));
      }

      if (!items.isEmpty() && selectedIndex != null) {
        list.setSelectedIndex(selectedIndex);
      }

      // Resizes only a popup already on screen; a hidden one gets sized when it is shown.
      if (isPopupVisible()) {
        packPopup();
      }
    } finally {
      // Reset in finally so one failed update cannot block selection events for good.
      updatingSelection = false;
    }
  }

  public boolean isEmptyItems() {
    return !list.isEnabled();
  }
}
