package com.welneria.internal.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A command-line option parser. Options are declared first (flag: present or not; option: takes
 * a value), then process reads the arguments. Short options are written "-x", "-x value",
 * "-xvalue" or grouped flags "-vq"; long options "--name", "--name value" or "--name=value".
 * "--" ends the options. An absent option reads as null, a present flag as Boolean.TRUE, and a
 * repeated option keeps every value (getValues). The other arguments are the remaining ones.
 */
public class Options {
    private final List<Option> options = new ArrayList<>();
    private final Map<Option, List<Object>> values = new LinkedHashMap<>();
    private String[] remainingArgs = new String[0];

    public static class Option {
        private final Character shortName;
        private final String longName;
        private final boolean takesValue;

        Option(Character shortName, String longName, boolean takesValue) {
            this.shortName = shortName;
            this.longName = longName;
            this.takesValue = takesValue;
        }

        @Override
        public String toString() {
            return longName != null ? "--" + longName : "-" + shortName;
        }
    }

    public static class ParseException extends Exception {
        public ParseException(String message) {
            super(message);
        }
    }

    private Option add(Option option) {
        options.add(option);
        return option;
    }

    public Option flag(char shortName, String longName) {
        return add(new Option(shortName, longName, false));
    }

    public Option flag(String longName) {
        return add(new Option(null, longName, false));
    }

    public Option option(char shortName, String longName) {
        return add(new Option(shortName, longName, true));
    }

    public Option option(String longName) {
        return add(new Option(null, longName, true));
    }

    public void process(String[] args) throws ParseException {
        values.clear();
        List<String> remaining = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg.equals("--")) {
                remaining.addAll(List.of(args).subList(i + 1, args.length));
                break;
            } else if (arg.startsWith("--")) {
                int equals = arg.indexOf('=');
                String name = arg.substring(2, equals < 0 ? arg.length() : equals);
                Option option = find(o -> name.equals(o.longName), arg);
                if (!option.takesValue) {
                    if (equals >= 0) {
                        throw new ParseException("option " + option + " takes no value");
                    }
                    put(option, Boolean.TRUE);
                } else if (equals >= 0) {
                    put(option, arg.substring(equals + 1));
                } else {
                    put(option, valueAfter(args, ++i, option));
                }
            } else if (arg.startsWith("-") && arg.length() > 1) {
                for (int j = 1; j < arg.length(); j++) {
                    char c = arg.charAt(j);
                    Option option = find(o -> o.shortName != null && o.shortName == c, "-" + c);
                    if (!option.takesValue) {
                        put(option, Boolean.TRUE);
                    } else {
                        put(option, j + 1 < arg.length() ? arg.substring(j + 1) : valueAfter(args, ++i, option));
                        break;
                    }
                }
            } else {
                remaining.add(arg);
            }
        }
        remainingArgs = remaining.toArray(new String[0]);
    }

    private Option find(java.util.function.Predicate<Option> test, String arg) throws ParseException {
        for (Option option : options) {
            if (test.test(option)) {
                return option;
            }
        }
        throw new ParseException("unknown option " + arg);
    }

    private static String valueAfter(String[] args, int i, Option option) throws ParseException {
        if (i >= args.length) {
            throw new ParseException("option " + option + " requires a value");
        }
        return args[i];
    }

    private void put(Option option, Object value) {
        values.computeIfAbsent(option, o -> new ArrayList<>()).add(value);
    }

    /**
     * The last value given for option, or null when it is absent.
     */
    public Object getValue(Option option) {
        List<Object> list = values.get(option);
        return list == null ? null : list.get(list.size() - 1);
    }

    public Object getOptionValue(Option option) {
        return getValue(option);
    }

    public List<Object> getValues(Option option) {
        List<Object> list = values.get(option);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public String[] getRemainingArgs() {
        return remainingArgs;
    }
}
