/*
 * A split pane of two panes that resize in proportion, with continuous layout. The first pane
 * starts at a third of the space, and the single divider carries a grip in its centre.
 */
package com.install4j.dialog;

import com.welneria.internal.gui.BorderUtils;
import com.jidesoft.swing.JideSplitPane;
import com.jidesoft.swing.JideSplitPaneDivider;

import javax.swing.JComponent;

import net.miginfocom.swing.MigLayout;

public class BeanSelectorSplitPane extends JideSplitPane {

  public static final String SPLIT_PANE_NAME = "beanSelectorSplitPane";
  /**
   * There is one proportion for two panes: the first pane gets 0.33 of the space and the second
   * gets the rest.
   */
  private static final double[] PROPORTIONS = new double[]{0.33};

  public BeanSelectorSplitPane(JComponent left, JComponent right) {
    this.addPane(left);
    this.addPane(right);
    this.setContinuousLayout(true);
    this.setProportionalLayout(true);
    this.setProportions(PROPORTIONS);
    this.setName("beanSelectorSplitPane");
    this.configureDivider(this.getDividerAt(0));
    this.setDividerSize(9);
  }

  private void configureDivider(JideSplitPaneDivider divider) {
    divider.setLayout(new MigLayout("insets 0", "[grow]", "[grow]"));
    divider.add(BorderUtils.createGripComponent(), "ax 50%, growy");
  }
}
