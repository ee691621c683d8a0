/*
 * Searches beans by their displayed ID, with an "ID:" label placed before the pattern field.
 */
package com.install4j.beans.search;

import com.install4j.config.beans.BeanConfig;
import com.install4j.gui.configtree.BeanVisitor;
import com.install4j.gui.configtree.TreeItem;
import com.install4j.beans.propertypanel.BeanTreeTableSelector;

import java.awt.Window;
import java.util.ArrayList;
import java.util.Deque;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class IdSearchDialog extends BeanSearchDialog {
  public IdSearchDialog(BeanTreeTableSelector elementSource, Window ownerWindow) {
    super(elementSource, ownerWindow);
  }

  @Override
  protected @Nls String getTitleText() {
    return "Search ID";
  }

  @Override
  protected @NotNull BeanVisitor createVisitor(String pattern, SearchResultList results) {
    return new BeanVisitor() {
      @Override
      public void visitBean(BeanConfig bean, Deque<TreeItem> path) {
        // Only an exact, case-sensitive match of the whole ID counts; the path is copied into a
        // new list so the stored match does not share the deque passed in.
        if (bean.getDisplayedId().equals(pattern)) {
          results.add(new SearchPath(new ArrayList<>(path)));
        }
      }
    };
  }

  @Override
  protected void addPatternField(JPanel panel) {
    // The "split" constraint keeps the label on the same row as the field the superclass adds
    // next.
    panel.add(new JLabel("ID:"), "split");
    super.addPatternField(panel);
  }
}
