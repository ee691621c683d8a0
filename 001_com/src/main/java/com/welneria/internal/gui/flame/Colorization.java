/*
 * A flame graph colorization rule that pairs a text pattern and its match options with a color,
 * and saves them to or loads them from an XML element. matches() builds its matchers from the
 * pattern on the first call and reuses them for every later call. getDescription() builds its
 * label text on the first call and caches it in the same way. Neither cache is rebuilt afterwards.
 */
package com.welneria.internal.gui.flame;

import com.welneria.internal.gui.Messages2;
import com.welneria.internal.util.MatchOptions;
import com.welneria.internal.util.PatternUtils;
import com.welneria.internal.util.XmlProperties;

import java.awt.Color;
import java.util.regex.Matcher;

import org.jdom2.Element;

/**
* Represents a flame graph colorization.
 */
public class Colorization extends XmlProperties {

    private static final String PATTERN_KEY = "pattern";
    private static final String COLOR_KEY = "color";

    private static final String DEFAULT_PATTERN = "";
    /**
     * A null default means a colorization made with the no-argument constructor has no color until
     * readXml supplies one.
     */
    private static final Color DEFAULT_COLOR = null;

    private String pattern = DEFAULT_PATTERN;
    private MatchOptions matchOptions = new MatchOptions();
    private Color color = DEFAULT_COLOR;

    /**
     * Null until the first matches() call, which builds the matchers from the pattern and match
     * options.
     */
    private Matcher[] matchers;
    private String description;

    public Colorization() {
    }

    public Colorization(String pattern, MatchOptions matchOptions, Color color) {
        this.pattern = pattern;
        this.matchOptions = matchOptions;
        this.color = color;
    }

    public String getPattern() {
        return pattern;
    }

    public MatchOptions getMatchOptions() {
        return matchOptions;
    }

    public Color getColor() {
        return color;
    }

    public boolean matches(String source) {
        if (matchers == null) {
            matchers = PatternUtils.createMatchers(pattern, matchOptions, false, true, false);
        }
        // The XOR inverts the match result when exclude is set. A matching source then gives false
        // and a non-matching one gives true. With exclude off, the match result passes through
        // unchanged.
        return PatternUtils.matches(source, matchers) ^ matchOptions.isExclude();
    }

    /**
     * Returns the pattern followed by a summary of the match options in StyledLabelBuilder markup,
     * which gives the summary a gray foreground. For pattern foo with exclude set, the text is foo
     * {[<mode label>, <exclude label>]:f:(128,128,128)}.
     */
    public String getDescription() {
        if (description == null) {
            StringBuilder sb = new StringBuilder();
            sb.append(pattern);
            sb.append(" {[");
            sb.append(Messages2.getString("match.mode.0.label", matchOptions.getMatchMode()));
            if (matchOptions.isExclude()) {
                sb.append(", ");
                sb.append(Messages2.getString("exclude.matches.label"));
            }
            if (matchOptions.isCaseSensitive()) {
                sb.append(", ");
                sb.append(Messages2.getString("case.sensitive.label"));
            }
            sb.append("]:f:(128,128,128)}");
            description = sb.toString();
        }
        return description;
    }

    @Override
    public void writeXml(Element e) {
        super.writeXml(e);
        writeString(e, PATTERN_KEY, pattern, DEFAULT_PATTERN);
        writeColor(e, COLOR_KEY, color, DEFAULT_COLOR);
        // The match options are written into the same element as the pattern and color, and
        // readXml reads them back from that element.
        matchOptions.writeXml(e);
    }

    @Override
    public void readXml(Element e) {
        super.readXml(e);
        pattern = readString(e, PATTERN_KEY, DEFAULT_PATTERN);
        color = readColor(e, COLOR_KEY, DEFAULT_COLOR);
        matchOptions.readXml(e);
    }

}
