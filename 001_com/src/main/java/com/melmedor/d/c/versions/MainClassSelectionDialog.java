/*
 * Single-selection dialog that searches a class provider for public classes with a main method;
 * chooseMainClass returns the chosen class. When the search finds none, shouldShowResults shows an
 * information message and returns false instead of presenting an empty list.
 */
package com.melmedor.d.c.versions;

import com.welneria.internal.classtree.ClassItem;
import com.welneria.internal.classtree.ClassProvider;
import com.welneria.internal.classtree.ClassSearchDialog;
import com.welneria.internal.classtree.MainClassFilter;
import com.melmedor.AppUi;

import java.awt.Window;

public class MainClassSelectionDialog extends ClassSearchDialog {

  /**
   * Filter handed to every search so that only main-method classes are listed.
   */
  private MainClassFilter mainClassFilter = new MainClassFilter();

  public MainClassSelectionDialog(Window window) {
    super(window);
    initDialog();
  }

  @Override
  protected boolean isMultiSelection() {
    return false;
  }

  public ClassItem chooseMainClass(ClassProvider classProvider) {
    return search(classProvider, mainClassFilter, "Select Main Class", "Public Classes with a Main Method:", true);
  }

  @Override
  protected boolean shouldShowResults() {
    if (getClassListModel().getSize() == 0) {
      AppUi.showInfoDialog(getParentWindow(), "No public main class could be found in your classpath.", null, 2);
      return false;
    }
    return true;
  }


}
