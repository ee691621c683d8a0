/*
 * Shows info messages in a bordered box with a dismiss button. setMessages drops messages that
 * were already dismissed and shows the rest, joining several into one text. The button hides the
 * panel and records the shown messages as dismissed. reset hides the panel and forgets every
 * dismissal, so all messages can appear again.
 */
package com.welneria.internal.gui;

import com.welneria.internal.annotations.MessageText;
import com.install4j.runtime.beans.LightOrDarkColor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nls;

public class DismissibleMessagePanel extends JPanel implements ActionListener {
  /**
   * Used for both the box border and the button background, shaded from the theme's info border
   * color by different amounts for light and dark themes.
   */
  private static final Color COLOR_BORDER = new LightOrDarkColor(
    ColorUtil.shade(ThemeColors.INFO_BORDER.getLightColor(), 80f),
    ColorUtil.shade(ThemeColors.INFO_BORDER.getDarkColor(), 40f)
  );
  private final HintComponent displayTextArea;
  private List<String> showingMessages;
  private Set<String> dismissedMessages = new HashSet<>();

  public DismissibleMessagePanel(@MessageText @Nls String message) {
    setOpaque(false);
    var panel = new JPanel(new MigLayout("", "[grow]unrel[]", "[]"));
    panel.setBackground(ThemeColors.INFO_BACKGROUND);
    panel.setBorder(BorderFactory.createLineBorder(COLOR_BORDER, 2));

    // the text area takes no space while the whole panel is hidden
    displayTextArea = new HintComponent(message) {
      @Override
      public Dimension getPreferredSize() {
        return DismissibleMessagePanel.this.isVisible() ? super.getPreferredSize() : PanelStyles.EMPTY_SIZE;
      }

      @Override
      public Dimension getMinimumSize() {
        return DismissibleMessagePanel.this.isVisible() ? super.getMinimumSize() : PanelStyles.EMPTY_SIZE;
      }
    };
    panel.add(displayTextArea, "growx");

    var button = new JButton(" " + MessageBundle.getString("got.it.label", new Object[0]) + " ");
    button.setBackground(COLOR_BORDER);
    button.setOpaque(true);
    button.addActionListener(this);
    panel.add(button, "aligny bottom");
    setLayout(new BorderLayout());

    // Subclasses add outer spacing by overriding getBorderInsets, which runs inside this
    // constructor, so an override must not rely on its own fields.
    var borderInsets = getBorderInsets();
    setBorder(PanelStyles.createBorder(borderInsets.top, borderInsets.left, borderInsets.bottom, borderInsets.right));
    add(panel, BorderLayout.CENTER);
  }

  public void setText(@MessageText @Nls String message) {
    displayTextArea.setText(message);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    hidePanel();
  }

  /**
   * Whatever is currently shown joins the dismissed set, so a later setMessages with the same
   * strings filters them out; with nothing shown it only hides.
   */
  protected void hidePanel() {
    setVisible(false);
    if (showingMessages != null) {
      dismissedMessages.addAll(showingMessages);
    }
    showingMessages = null;
  }

  /**
   * hidePanel runs before the clear, so the messages just shown are recorded and then forgotten
   * together with all earlier dismissals.
   */
  public void reset() {
    setVisible(false);
    hidePanel();
    dismissedMessages.clear();
  }

  protected Insets getBorderInsets() {
    return PanelStyles.EMPTY_INSETS;
  }

  /**
   * Example: with A dismissed, messages A, B, C leave B and C, which are joined into one text; A
   * alone leaves an empty list and hides the panel without changing the dismissed set.
   */
  protected void setMessages(List<String> messages) {
    showingMessages = messages.stream()
      .filter((m) -> !dismissedMessages.contains(m))
      .collect(Collectors.toList());
    int size = showingMessages.size();
    if (size == 0) {
      hidePanel();
    } else if (size == 1) {
      setText(showingMessages.getFirst());
      setVisible(true);
    } else {
      setText(PanelStyles.joinMessages(showingMessages));
      setVisible(true);
    }
  }
}
