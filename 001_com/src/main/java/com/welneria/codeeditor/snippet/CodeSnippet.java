/*
 * Wraps a user-written Java fragment in generated code so it can be compiled, and maps text
 * positions between the fragment and the generated text. setSource splits the fragment where its
 * leading import and comment lines end and decides whether the body is wrapped. It must run before
 * the other accessors, and it clears the cached full text. getFullText lays out leading text,
 * preamble, import part, insertion, optional wrapper start, body, optional suffix and epilogue,
 * using parts that subclasses supply. toFullOffset, toSourceOffset and isInUserCode use the same
 * part lengths and leave the leading text out.
 */
package com.welneria.codeeditor.snippet;

import com.welneria.internal.util.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.Scanner;

public abstract class CodeSnippet {
    public static final String INDENT = "    ";
    /**
     * The newline comes before the semicolon, so a trailing line comment at the end of the body
     * cannot swallow it.
     */
    private static final String STATEMENT_SUFFIX = "\n;";

    private String source;
    private boolean wrapped;
    /**
     * Offset in source where the import and comment header ends and the body begins.
     */
    private int importsEnd;

    /**
     * Number of lines up to and including the last import or comment line of the header.
     */
    private int headerLines;
    /**
     * Newlines in preamble plus insertion; set only when getFullText builds the text.
     */
    private int extraLines;
    /**
     * Null after setSource and rebuilt on the next getFullText call.
     */
    private String cachedText;

    protected CodeSnippet() {
    }

    public abstract List<String> getImports();

    public boolean isWrapped() {
        return wrapped;
    }

    protected String getLeadingText() {
        return "";
    }

    public List<String> getExtraImports() {
        return Collections.emptyList();
    }

    protected abstract String getPreamble();

    protected abstract String getInsertion();

    protected abstract String getWrapperStart();

    protected abstract String getEpilogue();

    public void setSource(String text) {
        source = text;
        // A body ending in "}" is not wrapped, nor is one with a semicolon outside strings and
        // comments, nor any body when canWrap is false. "a + b" is wrapped; "int x = 1;" is not.
        boolean endsWithCurly = text.trim().endsWith("}");
        HeaderInfo headerInfo = parseHeader(text);
        importsEnd = headerInfo.getOffset();
        headerLines = headerInfo.getLineCount();
        wrapped = canWrap() && !endsWithCurly && !hasTopLevelSemicolon(text.substring(importsEnd));
        cachedText = null;
    }

    public String getSource() {
        return source;
    }

    protected boolean canWrap() {
        return true;
    }

    // Scans leading import, comment and blank lines and returns the offset and line count
    // just after the last import or comment line.
    protected static HeaderInfo parseHeader(String text) {
        // For "import a.B;\n// c\n\nint x;", the import line moves the offset to 12 and the
        // comment line to 17. The blank line is stepped over without moving importsOffset, and the
        // scan stops at "int x;", giving offset 17 and 2 lines.
        Scanner s = new Scanner(text);
        // A single "\n" delimiter yields empty tokens for blank lines; the else branch counts them
        // but keeps them out of the header.
        s.useDelimiter("\n");
        int offset = 0;
        int lines = 0;
        int importsLineCount = 0;
        int importsOffset = 0;
        while (s.hasNext()) {
            if (s.hasNext("[ \t]*(import |//).*")) {
                importsLineCount = ++lines;
                importsOffset = offset += s.next().length() + 1;
            } else {
                String next = s.next();
                if (next.trim().isEmpty()) {
                    ++lines;
                    offset += next.length() + 1;
                } else {
                    break;
                }
            }
        }
        // Each line adds 1 for its newline, so for "import a.B;" alone the offset would be 12; it
        // is clamped to the length, 11.
        return new HeaderInfo(Math.min(importsOffset, text.length()), importsLineCount);
    }

    /**
     * Walks the text character by character, tracking string, char-literal and comment state, and
     * returns true at the first ';' outside all of them.
     */
    private static boolean hasTopLevelSemicolon(String text) {
        boolean inDoubleQuote = false;
        boolean inSingleQuote = false;
        int lastChar = '\0';
        boolean inSlashComment = false;
        boolean inSlashStarComment = false;
        boolean isEscape = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            char next = i == text.length() - 1 ? '\0' : text.charAt(i + 1);
            switch (c) {
                case '\n':
                    inSlashComment = false;
                    isEscape = false;
                    break;
                // A second consecutive '/' outside strings and comments starts a line comment,
                // which the next '\n' ends.
                case '/':
                    if (lastChar == '/' && !inDoubleQuote && !inSingleQuote && !inSlashStarComment && !inSlashComment) {
                        inSlashComment = true;
                    }
                    isEscape = false;
                    break;
                case '*':
                    if (lastChar == '/' && !inDoubleQuote && !inSingleQuote && !inSlashStarComment && !inSlashComment) {
                        inSlashStarComment = true;
                    } else if (inSlashStarComment && next == '/') {
                        inSlashStarComment = false;
                    }
                    isEscape = false;
                    break;
                case '\\':
                    // Backslashes toggle inside quotes, so "\\" does not escape the quote that
                    // follows it.
                    if (inDoubleQuote || inSingleQuote) {
                        isEscape = !isEscape;
                    } else {
                        isEscape = false;
                    }
                    break;
                case '"':
                    if (!inSlashComment && !inSlashStarComment) {
                        // An unescaped '"' clears only the double-quote flag, so a double quote
                        // inside a char literal leaves that literal open.
                        if (inDoubleQuote || inSingleQuote) {
                            // normal character or end quote
                            if (!isEscape) {
                                inDoubleQuote = false;
                            }
                        } else {
                            // opening quote
                            inDoubleQuote = true;
                        }
                    }
                    isEscape = false;
                    break;
                case '\'':
                    if (!inSlashComment && !inSlashStarComment) {
                        if (inDoubleQuote || inSingleQuote) {
                            // normal character or end quote
                            if (!isEscape) {
                                inSingleQuote = false;
                            }
                        } else {
                            // opening quote
                            inSingleQuote = true;
                        }
                    }
                    isEscape = false;
                    break;
                // A semicolon inside a string or comment falls through to the default branch,
                // which only clears the escape flag.
                case ';':
                    if (!inDoubleQuote && !inSingleQuote && !inSlashComment && !inSlashStarComment) {
                        return true;
                    }
                default:
                    isEscape = false;
                    break;
            }
            // Only a '/' outside quotes is remembered, so "//" inside a string never starts a
            // comment.
            lastChar = !inDoubleQuote && !inSingleQuote && c == '/' ? '/' : '\0';
        }
        return false;
    }

    public String getFullText() {
        if (cachedText == null) {
            StringBuilder builder = new StringBuilder(getLeadingText());
            String preamble = getPreamble();
            builder.append(preamble);
            builder.append(source, 0, importsEnd);
            String insertion = getInsertion();
            builder.append(insertion);
            // Recomputed on every rebuild, so getExtraLines is current only after getFullText.
            extraLines = StringUtils.countOccurrences('\n', insertion) + StringUtils.countOccurrences('\n', preamble);
            if (wrapped) {
                builder.append(getWrapperStart());
            }
            builder.append(source, importsEnd, source.length());
            if (wrapped) {
                builder.append(STATEMENT_SUFFIX);
            }
            builder.append(getEpilogue());
            cachedText = builder.toString();
        }
        return cachedText;
    }

    public int getWrapperStartLength() {
        return getWrapperStart().length();
    }

    /**
     * Unlike getFullText, this leaves out preamble, insertion and epilogue; an unwrapped fragment
     * is returned exactly as it was set.
     */
    public String getCompilableText() {
        if (wrapped) {
            StringBuilder builder = new StringBuilder(getLeadingText());
            builder.append(source, 0, importsEnd);
            builder.append(getWrapperStart());
            builder.append(source, importsEnd, source.length());
            builder.append(STATEMENT_SUFFIX);
            return builder.toString();
        }
        return source;
    }

    /**
     * With preamble 10, insertion 20, wrapper start 5 (wrapped), importsEnd 17 and source length
     * 40, the header length is 35, so user code covers offsets 52 up to but not including 75.
     */
    public boolean isInUserCode(int fullTextOffset) {
        int headerLength = getHeaderLength();
        return fullTextOffset >= headerLength + importsEnd && fullTextOffset < headerLength + source.length();
    }

    public int toFullOffset(int sourceOffset) {
        // The import part is preceded only by the preamble, while the body is also shifted by the
        // insertion and wrapper start; with the numbers above, source 5 maps to 15 and source 20
        // maps to 55.
        if (sourceOffset < importsEnd) {
            return sourceOffset + getPreamble().length();
        } else {
            return sourceOffset + getHeaderLength();
        }
    }

    public int toSourceOffset(int fullTextOffset, boolean includeEntireStatement) {
        int sourceOffset;
        // Inverse of toFullOffset. With the numbers above, full offset 40 gives 40 - 35 = 5, which
        // is below importsEnd 17, so it lies in the inserted text.
        if (fullTextOffset < importsEnd + getPreamble().length()) {
            sourceOffset = fullTextOffset - getPreamble().length();
        } else {
            sourceOffset = fullTextOffset - getHeaderLength();
            // offsets inside the inserted header text have no position in the source
            if (sourceOffset < importsEnd) {
                sourceOffset = -1;
            }
        }

        if (sourceOffset < 0 || sourceOffset > source.length()) {
            // An out-of-range offset becomes the last source index when includeEntireStatement is
            // set, and -1 otherwise; an offset equal to source.length() is still accepted.
            return includeEntireStatement ? source.length() - 1 : -1;
        } else {
            return sourceOffset;
        }
    }

    /**
     * Leading text and the import part are not counted.
     */
    public int getHeaderLength() {
        return getInsertion().length() + getPreamble().length() +
                (wrapped ? getWrapperStart().length() : 0);
    }

    public int getHeaderLines() {
        return headerLines;
    }

    public int getImportsEnd() {
        return importsEnd;
    }

    public int getExtraLines() {
        return extraLines;
    }

    public boolean isStandalone() {
        return false;
    }

    /**
     * Entries of getImports are compared as package names. "java.util.List" and "java.util.*" both
     * match "java.util", and a name without a dot matches only through getExtraImports.
     */
    public boolean isImported(String className) {
        if (getExtraImports().contains(className)) {
            return true;
        }
        List imports = getImports();
        if (className.endsWith(".*")) {
            return imports.contains(className.substring(0, className.length() - 2));
        }
        int dotIndex = className.lastIndexOf('.');
        return dotIndex > -1 && imports.contains(className.substring(0, dotIndex));
    }

    /**
     * Any class other than the eight primitives, void included, raises AssertionError;
     * getUnboxMethodName follows the same rule.
     */
    protected static Class getBoxedType(Class primitiveType) {
        if (primitiveType == boolean.class) {
            return Boolean.class;
        } else if (primitiveType == char.class) {
            return Character.class;
        } else if (primitiveType == byte.class) {
            return Byte.class;
        } else if (primitiveType == short.class) {
            return Short.class;
        } else if (primitiveType == int.class) {
            return Integer.class;
        } else if (primitiveType == long.class) {
            return Long.class;
        } else if (primitiveType == float.class) {
            return Float.class;
        } else if (primitiveType == double.class) {
            return Double.class;
        } else {
            throw new AssertionError(primitiveType);
        }
    }

    protected static String getUnboxMethodName(Class primitiveType) {
        if (primitiveType == boolean.class) {
            return "booleanValue";
        } else if (primitiveType == char.class) {
            return "charValue";
        } else if (primitiveType == byte.class) {
            return "byteValue";
        } else if (primitiveType == short.class) {
            return "shortValue";
        } else if (primitiveType == int.class) {
            return "intValue";
        } else if (primitiveType == long.class) {
            return "longValue";
        } else if (primitiveType == float.class) {
            return "floatValue";
        } else if (primitiveType == double.class) {
            return "doubleValue";
        } else {
            throw new AssertionError(primitiveType);
        }
    }

    /**
     * "a.b.C" gives "package a.b;\n", and a name without a dot gives "".
     */
    protected String getPackageDeclaration(String className) {
        StringBuilder builder = new StringBuilder();
        if (className.contains(".")) {
            // if package != '', i.e className contains '.'
            String packagename = className.substring(0, className.lastIndexOf("."));
            builder.append("package ").append(packagename).append(";\n");
        }
        return builder.toString();
    }

    /**
     * "a.b.C" gives "C", and a name without a dot is returned unchanged.
     */
    protected String getSimpleName(String className) {
        String simpleName;
        if (className.contains(".")) {
            simpleName = className.substring(className.lastIndexOf(".") + 1);
        } else {
            simpleName = className;
        }
        return simpleName;
    }

    /**
     * The offset and line count that parseHeader returns and setSource stores.
     */
    public static class HeaderInfo {
        private int offset;
        private int lineCount;

        public HeaderInfo(int offset, int lineCount) {
            this.offset = offset;
            this.lineCount = lineCount;
        }

        public int getOffset() {
            return offset;
        }

        public int getLineCount() {
            return lineCount;
        }
    }
}
