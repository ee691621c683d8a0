/*
 * Paints a quick search match highlight over a normal label rendering. It repaints the label a
 * second time with selection colours, clipped to the pixel span of the matched characters.
 * paintHighlight first lays the label out with Swing's compound label layout into shared static
 * rectangles. It then measures the text width before and inside the match. Finally it paints,
 * either through a tree renderer's selection colours or through temporary background, foreground
 * and opacity changes. When an instance has a query, each setText reruns the match, so paint can
 * add the highlight itself.
 */
package com.welneria.internal.gui.quicksearch;

import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.IconColor;
import com.install4j.runtime.beans.LazyUiManagerColor;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.tree.StyledTreeCellRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class QuickSearchLabel extends StyledLabel {
  public static final Object CHANGE_OPAQUENESS_KEY = "changeOpaqueness";
  public static final Color SELECTION_BACKGROUND = IconColor.QUICK_SEARCH_BACKGROUND;
  public static final Color SELECTION_FOREGROUND = new LazyUiManagerColor("Label.foreground", Color.WHITE, null);
  /**
   * These scratch rectangles and insets are shared by every label and overwritten on each call, so
   * they assume all painting happens on one thread. currentPaintingLabel marks that a paint is in
   * progress.
   */
  private static Rectangle textBounds = new Rectangle();
  private static Rectangle iconBounds = new Rectangle();
  private static Rectangle viewBounds = new Rectangle();
  private static Insets labelInsets = new Insets(0, 0, 0, 0);
  private static JLabel currentPaintingLabel;
  private SearchQuery quickSearchData;

  public QuickSearchLabel() {
  }

  public QuickSearchLabel(String text) {
    super(text);
  }

  public QuickSearchLabel(String text, int horizontalAlignment) {
    super(text, horizontalAlignment);
  }

  public QuickSearchLabel(Icon image) {
    super(image);
  }

  public QuickSearchLabel(Icon image, int horizontalAlignment) {
    super(image, horizontalAlignment);
  }

  public QuickSearchLabel(String text, Icon image, int horizontalAlignment) {
    super(text, image, horizontalAlignment);
  }

  /**
   * paintClipped calls label.paint, which for a QuickSearchLabel or QuickSearchListCellRenderer
   * calls back into this method. The non-null marker makes that nested call return at once, and
   * the finally block clears the marker even if painting throws.
   */
  public static void paintHighlight(Graphics g, JLabel label, QuickSearchMatcher.Range quickSearchRange) {
    if (currentPaintingLabel != null) {
      // guard against re-entrant painting
      return;
    }

    currentPaintingLabel = label;
    try {
      layoutAndPaintHighlight(label, g, quickSearchRange);
    } finally {
      currentPaintingLabel = null;
    }
  }

  private static void layoutAndPaintHighlight(JLabel label, Graphics g, QuickSearchMatcher.Range quickSearchRange) {
    String text = label.getText();
    if (text == null)
      return;

    label.getInsets(labelInsets);

    textBounds.setFrame(0d, 0d, 0d, 0d);
    iconBounds.setFrame(0d, 0d, 0d, 0d);
    // The view area is the label size minus its insets; for example, a 100x20 label with 2px
    // insets on every side gives a 96x16 area at (2,2).
    viewBounds.setFrame(labelInsets.left, labelInsets.top, label.getWidth() - (labelInsets.right + labelInsets.left),
      label.getHeight() - (labelInsets.bottom + labelInsets.top));

    g.setFont(label.getFont());
    SwingUtilities.layoutCompoundLabel(label, g.getFontMetrics(), label.getText(), label.getIcon(),
      label.getVerticalAlignment(), label.getHorizontalAlignment(), label.getVerticalTextPosition(),
      label.getHorizontalTextPosition(), viewBounds, iconBounds, textBounds, label.getIconTextGap());

    int length = text.length();
    if (quickSearchRange.getStart() >= length || quickSearchRange.getEnd() > length) {
      // range no longer fits the current text
      return;
    }

    // start is the pixel width of the text before the match, shifted one pixel left. For a match
    // 3..6 where the first three characters are 18px wide, the clip begins at textBounds.x + 17
    // and spans the width of characters 3 to 5.
    int start = textWidth(label, 0, quickSearchRange.getStart()) - 1;
    int width = textWidth(label, quickSearchRange.getStart(), quickSearchRange.getEnd());

    // Tree cell renderers get their selection colours swapped; any other label has its own
    // background and foreground set.
    if (label instanceof StyledTreeCellRenderer) {
      paintSelectedText(g, label, start, width);
    } else {
      paintHighlightedText(g, label, start, width);
    }
  }

  /**
   * The previous selection colours are put back after the clipped paint, so later cells keep the
   * renderer's usual selection look.
   */
  private static void paintSelectedText(Graphics g, JLabel label, int start, int width) {
    StyledTreeCellRenderer r = (StyledTreeCellRenderer) label;
    Color oldBg = r.getBackgroundSelectionColor();
    Color oldFg = r.getTextSelectionColor();

    r.setBackgroundSelectionColor(SELECTION_BACKGROUND);
    r.setTextSelectionColor(SELECTION_FOREGROUND);

    paintClipped(g, label, start, width);

    r.setBackgroundSelectionColor(oldBg);
    r.setTextSelectionColor(oldFg);
  }

  private static void paintHighlightedText(Graphics g, JLabel label, int start, int width) {
    boolean oldOpaque = label.isOpaque();
    // Only labels carrying the opaqueness client property are made opaque for the clipped repaint,
    // so the highlight background is filled; their earlier opacity is restored afterwards.
    boolean autoOpaqueness = Boolean.TRUE.equals(label.getClientProperty(CHANGE_OPAQUENESS_KEY));

    if (autoOpaqueness && !label.isOpaque())
      label.setOpaque(true);

    label.setBackground(SELECTION_BACKGROUND);
    label.setForeground(SELECTION_FOREGROUND);

    paintClipped(g, label, start, width);

    // Colours are reset to null, not to their earlier values, so the label falls back to colours
    // inherited from its parent.
    label.setForeground(null);
    label.setBackground(null);

    if (autoOpaqueness && !oldOpaque)
      label.setOpaque(false);
  }

  /**
   * Narrows the clip to the match rectangle in text coordinates, repaints the whole label into it,
   * then restores the caller's clip.
   */
  private static void paintClipped(Graphics g, JLabel label, int start, int width) {
    Shape clip = g.getClip();
    g.setClip(new Rectangle(textBounds.x + start, textBounds.y, width, textBounds.height));
    label.paint(g);
    g.setClip(clip);
  }

  /**
   * Styled labels that have style ranges are measured through StyledLabelUtil with those ranges.
   * Any other label is measured on the substring with the font metrics of its own font, so an
   * empty span gives 0.
   */
  private static int textWidth(JLabel label, int start, int end) {
    if (label instanceof StyledLabel) {
      StyledLabel sl = (StyledLabel) label;
      StyleRange[] ranges = sl.getStyleRanges();
      if (ranges.length > 0) {
        return StyledLabelUtil.getTextWidth(sl, ranges, start, end);
      }
    }

    return label.getFontMetrics(label.getFont()).stringWidth(label.getText().substring(start, end));
  }

  public SearchQuery getQuickSearchData() {
    return quickSearchData;
  }

  public void setQuickSearchData(SearchQuery quickSearchData) {
    this.quickSearchData = quickSearchData;
  }

  /**
   * This range is only refreshed by setText while a query is set; setting a query later has no
   * effect until the next setText.
   */
  private QuickSearchMatcher.Range highlightRange = new QuickSearchMatcher.Range();

  @Override
  public void setText(String text) {
    super.setText(text);
    if (quickSearchData != null) {
      QuickSearchMatcher.search(getText(), quickSearchData, highlightRange);
    }
  }

  /**
   * A highlight needs a query plus a range with a non-negative start and a non-empty span.
   */
  public boolean hasHighlight() {
    return quickSearchData != null && highlightRange.isMatched();
  }

  @Override
  public void paint(Graphics g) {
    super.paint(g);
    if (hasHighlight()) {
      paintHighlight(g, this, highlightRange);
    }
  }
}
