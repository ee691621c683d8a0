package com.welneria.internal.gui;

/**
 * Output modes of the framework's texts beside the window's. Ansi styles the text of a terminal.
 */
public class IconMode {

    public static class Ansi {
        private static final String ESC = "\u001B[";
        /** Ends a link (OSC 8 with an empty target). */
        private static final String LINK_END = "\u001B]8;;\u001B\\";
        public static final String RESET = ESC + "0m";
        public static final String HEADING_START = ESC + "1m";
        public static final String RESET_LABEL = ESC + "39m" + LINK_END;
        public static final String RESET_VALUE = ESC + "22;39m" + LINK_END;
        public static final String ERROR_START = ESC + "31m";
        public static final String ERROR_END = ESC + "39m";
        public static final String SUCCESS_START = ESC + "32m";
        public static final String SUCCESS_END = ESC + "39m";
        public static final String WARNING_START = ESC + "33m";
        public static final String WARNING_END = ESC + "39m";
        public static final String DETAIL_START = ESC + "2m";
        public static final String DETAIL_END = ESC + "22m";
        public static final String MUTED_START = ESC + "90m";
        public static final String MUTED_END = ESC + "39m";
        public static final String NOTE_START = ESC + "36m";
        public static final String NOTE_END = ESC + "39m";

        // Foreground colours that read well on light and dark terminals.
        private static final int[] LABEL_COLORS = {34, 35, 36, 32, 33, 94, 95, 96};

        /**
         * Starts a link (OSC 8) whose target is the label, a command of the build output, in a
         * colour of the label: the same label always gets the same colour.
         */
        public static String colorOf(String label) {
            return "\u001B]8;;" + label + "\u001B\\" + ESC + LABEL_COLORS[Math.floorMod(label.hashCode(), LABEL_COLORS.length)] + "m";
        }

        /** The label's colour in bold, for the value shown under the label. */
        public static String valueColor(String label) {
            return ESC + "1m" + colorOf(label);
        }

        /** A 24-bit foreground colour from "#RRGGBB". */
        public static String rgb(String hexColor) {
            int rgb = Integer.parseInt(hexColor.substring(1), 16);
            return ESC + "38;2;" + (rgb >> 16 & 0xFF) + ";" + (rgb >> 8 & 0xFF) + ";" + (rgb & 0xFF) + "m";
        }
    }
}
