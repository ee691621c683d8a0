package com.install4j.propertyeditor;

/**
 * Changes the display text of an enum value, for example to append a styled hint.
 */
public interface TextValueMapper {

    /**
     * Leaves the text unchanged; styled label markup in it (as in the choice labels) is shown
     * styled.
     */
    TextValueMapper IDENTITY = new TextValueMapper() {
        @Override
        public String transform(Object value, String text) {
            return text;
        }
    };

    String transform(Object value, String text);

    /**
     * Whether the transformed text holds styled label markup.
     */
    default boolean isPassThrough() {
        return true;
    }
}
