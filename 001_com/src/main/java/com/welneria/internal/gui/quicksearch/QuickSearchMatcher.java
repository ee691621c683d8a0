/*
 * Finds where a quick search query occurs in a text and reports the span as a Range. Plain queries
 * use a substring search that is case-sensitive or not. Queries containing '*', or an upper-case
 * letter in camel hump mode, are split into cached parts that must occur in order. Reverse
 * searches reverse both the text and the query, then mirror the span back. The class also extracts
 * the displayed text of a tree node from its renderer component.
 */
package com.welneria.internal.gui.quicksearch;

import com.welneria.internal.gui.StyledLabelUtil;
import com.welneria.internal.gui.TreeCellComponents;
import com.welneria.internal.util.StringUtils;
import com.jidesoft.swing.StyledLabel;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

import org.jetbrains.annotations.Nullable;

public class QuickSearchMatcher {
  /**
   * Splits at every '*' and, through the lookbehind and lookahead, at the empty position before
   * each upper-case letter that is not the first character; for example, "FoBa" splits into "Fo"
   * and "Ba".
   */
  private static final Pattern CAMEL_HUMP_PATTERN = Pattern.compile("\\*|(?<=.)(?=\\p{javaUpperCase})");
  private static final Pattern ASTERISK_PATTERN = Pattern.compile("\\*");
  /**
   * Parts are cached per query object; the weak keys let an entry be dropped once nothing else
   * references its query.
   */
  private static WeakHashMap<SearchQuery, List<SearchPart>> partsCache = new WeakHashMap<>();
  /**
   * Per-thread scratch Range, so matchesExcluding can check the match end without asking the
   * caller for a Range.
   */
  private static ThreadLocal rangeHolder = ThreadLocal.withInitial(Range::new);


  private QuickSearchMatcher() {
  }

  public static boolean matches(String text, SearchQuery query) {
    return searchForward(text, query, null, 0);
  }

  public static boolean matchesAny(@Nullable String[] texts, SearchQuery query) {
    if (texts != null) {
      for (String text : texts) {
        if (searchForward(text, query, null, 0)) {
          return true;
        }
      }
    }

    return false;
  }

  public static boolean matchesAnyExcluding(@Nullable String[] texts, char[] excluded, SearchQuery query) {
    if (texts != null) {
      for (String text : texts) {
        if (matchesExcluding(text, excluded, query)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The match must end at or before the first occurrence of any excluded character. With ':'
   * excluded, "ab:cd" gives a length of 2, so the query "cd" is found at 3..5 but rejected.
   */
  public static boolean matchesExcluding(String text, char[] excluded, SearchQuery query) {
    int length = text.length();
    if (excluded != null) {
      for (char c : excluded) {
        int indexOf = text.indexOf(c);
        if (indexOf != -1) {
          length = Math.min(indexOf, length);
        }
      }
    }

    Range range = (Range) rangeHolder.get();
    return searchForward(text, query, range, 0) && range.end <= length;
  }

  public static Range search(String text, SearchQuery query, Range range) {
    return search(text, query, range, 0);
  }

  public static Range search(String text, SearchQuery query, Range range, int i) {
    return search(text, query, range, i, false);
  }

  /**
   * A null range is replaced by a new one; when nothing matches, start and end are both set to -1,
   * so isMatched is false.
   */
  public static Range search(String text, SearchQuery query, Range range, int fromIndex, boolean reverseSearch) {
    if (range == null)
      range = new Range();
    if (!searchWithDirection(text, query, range, fromIndex, reverseSearch)) {
      range.end = -1;
      range.start = -1;
    }
    return range;
  }

  private static boolean searchWithDirection(String text, SearchQuery query, Range range, int fromIndex, boolean reverseSearch) {
    if (reverseSearch) {
      int length = text.length();
      // The reversed search starts at length - fromIndex and the span is mirrored back. For
      // "abcab" from 5, the reversed text is "bacba" and the reversed query "ba" is found at 0..2,
      // which maps back to 3..5.
      boolean result = searchForward(
        StringUtils.reverse(text),
        new SearchQuery(StringUtils.reverse(query.getText()), query.isCaseSensitive(), query.isCamelHump()),
        range,
        length - fromIndex
      );
      if (range != null && range.start > -1) {
        // The mirror needs the old start after start has been overwritten, hence the temporary.
        int oldStart = range.start;
        range.start = length - range.end;
        range.end = length - oldStart;
      }
      return result;
    } else {
      return searchForward(text, query, range, fromIndex);
    }
  }

  private static boolean searchForward(String text, SearchQuery query, Range range, int fromIndex) {
    if (text != null && query != null) {
      String queryText = query.getText();
      // Split matching is tried first; if it fails, the whole query text, including any '*', is
      // still tried as a plain substring.
      if (queryText.indexOf('*') > -1 || query.isCamelHump() && hasUpperCase(queryText)) {
        if (matchParts(text, query, range, fromIndex)) {
          return true;
        }
      }

      int index = indexOfPart(text, queryText, fromIndex, matchModeFor(query));
      if (range != null && index > -1) {
        range.start = index;
        range.end = index + queryText.length();
      }
      return index > -1;
    }
    return false;
  }

  private static boolean hasUpperCase(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (Character.isUpperCase(s.charAt(i))) {
        return true;
      }
    }
    return false;
  }

  /**
   * Each part is searched from the end of the previous one, and the range runs from the first
   * part's position to the end of the last. For "a*c" in "xabc", "a" is found at 1 and "c" at 3,
   * giving 1..4. If a later part is missing, the whole search restarts one past the first part's
   * position.
   */
  private static boolean matchParts(String text, SearchQuery query, Range range, int fromIndex) {
    String queryText = query.getText();

    List<SearchPart> list = partsCache.computeIfAbsent(query, q -> splitParts(queryText, q));

    int index;
    int start = fromIndex;
    int idx = -1;
    boolean first = true;
    for (SearchPart part : list) {
      index = indexOfPart(text, part.getText(), start, part.matchModeFor(first, query));
      if (index == -1) {
        // The retry goes through searchForward, so it can also end in a plain substring match of
        // the whole query.
        if (idx >= 0) {
          return searchForward(text, query, range, idx + 1);
        }
        return false;
      }

      first = false;

      if (idx == -1) {
        idx = index;
      }

      start = index + part.getText().length();
    }

    if (range != null) {
      range.start = idx;
      range.end = start;
    }
    return true;
  }

  /**
   * The first part is always typed ASTERISK, and each later part takes the type of the separator
   * before it. In camel hump mode, "getNa" gives "get" followed by "Na" typed CAMEL_HUMP.
   */
  private static List<SearchPart> splitParts(String text, SearchQuery query) {
    Pattern pattern = patternFor(query);
    List<SearchPart> parts = new ArrayList<>();
    int start = 0;
    Matcher matcher = pattern.matcher(text);
    PartType type = PartType.ASTERISK;
    while (matcher.find()) {
      parts.add(new SearchPart(text.subSequence(start, matcher.start()).toString(), type));
      type = partTypeAt(text, matcher);
      start = matcher.end();
    }

    // With no separator found, the whole text comes back as a single ASTERISK part.
    if (start == 0) {
      return Collections.singletonList(new SearchPart(text, type));
    }

    parts.add(new SearchPart(text.subSequence(start, text.length()).toString(), type));

    // Only trailing empty parts are trimmed; an empty part elsewhere, as from "a**b", is found at
    // its search start.
    int size = parts.size();

    while (size > 0 && parts.get(size - 1).getText().isEmpty()) size--;

    return parts.subList(0, size);
  }

  private static PartType partTypeAt(String text, Matcher matcher) {
    if (text.charAt(matcher.start()) == '*') {
      return PartType.ASTERISK;
    } else {
      return PartType.CAMEL_HUMP;
    }
  }

  private static Pattern patternFor(SearchQuery query) {
    if (query.isCamelHump()) {
      return CAMEL_HUMP_PATTERN;
    }
    return ASTERISK_PATTERN;
  }

  private static MatchMode matchModeFor(SearchQuery query) {
    if (query.isCaseSensitive()) {
      return MatchMode.MATCH;
    } else {
      return MatchMode.IGNORE;
    }
  }

  /**
   * CAPITALIZED accepts the found part only if every character between fromIndex and it is lower
   * case. For the part "Na" from index 3, "getxName" skips "x" and returns 4, while in "get_Name"
   * the '_' gives -1.
   */
  private static int indexOfPart(String text, String part, int fromIndex, MatchMode matchMode) {
    switch (matchMode) {
    case MATCH:
      return text.indexOf(part, fromIndex);
    case CAPITALIZED:
      int i = text.indexOf(part, fromIndex);
      if (i > 0) {
        for (int s = fromIndex; s < i; s++) {
          if (!Character.isLowerCase(text.charAt(s))) {
            return -1;
          }
        }
      }

      return i;
    case IGNORE:
      return StringUtils.indexOfIgnoreCase(text, part, fromIndex);
    default:
      throw new RuntimeException(matchMode.toString());
    }
  }

  /**
   * ProjectSettings nodes supply their own display text. Other nodes are rendered unselected,
   * collapsed, non-leaf, as row 0 and without focus. The text is read from the first component
   * kind that matches in this order, falling back to node.toString(). StyledLabel is a JLabel, so
   * it must be tested before JLabel.
   */
  public static String getNodeText(DefaultMutableTreeNode node, TreeCellRenderer r, JTree tree) {
    if (node instanceof ProjectSettings) {
      return ((ProjectSettings) node).getDisplayText();
    } else {
      Component nodeLabelComponent = r.getTreeCellRendererComponent(tree, node, false, false, false, 0, false);
      if (nodeLabelComponent instanceof TreeCellComponents.TextLabel) {
        TreeCellComponents.TextLabel label = (TreeCellComponents.TextLabel) nodeLabelComponent;
        return label.getPlainText();
      }

      if (nodeLabelComponent instanceof TreeCellComponents.TextPanel) {
        return ((TreeCellComponents.TextPanel) nodeLabelComponent).getPlainText();
      }

      if (nodeLabelComponent instanceof StyledLabel) {
        return StyledLabelUtil.getPlainText((StyledLabel) nodeLabelComponent);
      }

      if (nodeLabelComponent instanceof JLabel) {
        return ((JLabel) nodeLabelComponent).getText();
      }

      if (nodeLabelComponent instanceof TreeCellComponents.LabelPanel) {
        TreeCellComponents.LabelPanel panel = (TreeCellComponents.LabelPanel) nodeLabelComponent;
        JLabel label = panel.getLabel();
        if (label instanceof TreeCellComponents.TextLabel) {
          return ((TreeCellComponents.TextLabel) label).getPlainText();
        } else {
          return label.getText();
        }
      } else {
        return node.toString();
      }
    }
  }

  /**
   * Half-open span [start, end) of a match. A new Range holds 0..0, which isMatched treats as no
   * match.
   */
  public static class Range {
    private int start;
    private int end;

    public int getStart() {
      return start;
    }

    public int getEnd() {
      return end;
    }

    public int getLength() {
      return end - start;
    }

    public boolean isMatched() {
      return (start > -1 && end > start);
    }

    @Override
    public String toString() {
      return "[start " + start + ", end " + end + "]";
    }
  }

  private enum MatchMode {
    MATCH, IGNORE, CAPITALIZED
  }

  private enum PartType {
    CAMEL_HUMP, ASTERISK
  }

  private static class SearchPart {
    private String text;
    private PartType type;

    public SearchPart(String text, PartType type) {
      this.text = text;
      this.type = type;
    }

    public String getText() {
      return text;
    }

    /**
     * A CAMEL_HUMP part that is not first in the query uses CAPITALIZED, so it is case-sensitive
     * and may skip only lower-case letters; every other part follows the query's case setting.
     */
    private MatchMode matchModeFor(boolean first, SearchQuery query) {
      if (query.isCamelHump() && type == PartType.CAMEL_HUMP) {
        // camel hump searching
        return first ? MatchMode.MATCH : MatchMode.CAPITALIZED;
      } else {
        return QuickSearchMatcher.matchModeFor(query);
      }
    }

    @Override
    public String toString() {
      return "SearchPart{part='" + text + '\'' + ", type=" + type + '}';
    }
  }
}
