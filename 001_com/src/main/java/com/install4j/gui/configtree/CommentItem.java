/*
 * Tree item holding a comment text, which it renders as a styled label string.
 */
package com.install4j.gui.configtree;

import com.welneria.internal.gui.StyledLabelUtil;

import java.util.Objects;

public class CommentItem implements TreeItem {
    private String text;

    public CommentItem(String text) {
        this.text = text;
    }

    public final String getDisplayText() {
        StringBuilder displayText = new StringBuilder();
        appendText(displayText);
        return displayText.toString();
    }

    /**
     * The text is shortened and escaped so its characters cannot be read as label markup, then
     * wrapped in markup that draws it in grey.
     */
    private void appendText(StringBuilder displayText) {
        displayText.append("Comment ");
        displayText.append(" {[").append(StyledLabelUtil.escape(com.welneria.internal.gui.text.TextUtil.abbreviate(text))).append("]:f:(128,128,128)}");
    }

    /**
     * Both equals and hashCode use only the text, which may be null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CommentItem that = (CommentItem) o;
        return Objects.equals(text, that.text);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(text);
    }

}
