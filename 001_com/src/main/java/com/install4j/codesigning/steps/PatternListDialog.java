/*
 * A modal editor for a list of string patterns. editPatterns loads the list into a
 * PatternListPanel, shows the dialog, and returns the edited values, or null if the user
 * cancelled.
 */
package com.install4j.codesigning.steps;

import com.welneria.internal.gui.BaseDialog2;
import com.install4j.ui.MainFrame;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class PatternListDialog extends BaseDialog2 {

  private PatternListPanel patternList;
  private MainFrame frame;

  public PatternListDialog(MainFrame frame) {
    super(frame);
    this.frame = frame;
    // initDialog runs after frame is stored, because setupControls passes frame to the panel.
    initDialog();
  }

  @Override
  protected String getTitleText() {
    // No fixed title. editPatterns sets one before each showing.
    return null;
  }

  @Override
  protected void setupControls() {
    super.setupControls();
    patternList = new PatternListPanel(frame);
  }

  /**
   * Blocks while the dialog is shown. A cancel returns null, so callers can tell "no change" apart
   * from an empty list.
   */
  public List<String> editPatterns(List<String> values, String title) {
    setTitle(title);
    patternList.setValues(values);
    setVisible(true);
    if (isCanceled()) {
      return null;
    }
    return patternList.getValues();
  }

  @Override
  protected JComponent createCenterPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]"));
    panel.add(patternList, "grow, pushy");
    return panel;
  }

  @Override
  protected int getFrameWidth() {
    return 400;
  }

  @Override
  protected int getFrameHeight() {
    return 400;
  }
}
