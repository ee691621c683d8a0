/*
 * Parses the compiler command line and prints help, version and media-type listings. The base
 * parser gets its options object from newArguments. The options object's parse method registers
 * every option, lets the base class read the arguments, and copies each value into a field. It
 * then loads variable definitions, first from var files and then from -D values, into a map keyed
 * by media file selector and variable name. Invalid values and conflicting options are reported
 * through the outer handler's printErrorAndUsage, after all values have been read.
 */
package com.install4j;

import com.welneria.internal.io.IoUtil;
import com.melmedor.CommandLineParser;
import com.melmedor.config.ConfigException;
import com.install4j.api.Util;
import com.install4j.config.MediaSetsConfig;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.VariableDefinition;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandLineHandler extends CommandLineParser {
    @Override
    public Arguments newArguments() {
        return new ParsedOptions();
    }

    @Override
    public void showHelp() {
        System.err.println("Acme Builders' install4j, a Java installer builder.");
        System.err.println("Usage: install4jc [OPTIONS] [config file]");
        System.err.println();
        System.err.println("Options:");
        System.err.println("-h,  --help                Displays this help.");
        System.err.println("-V,  --version             Displays the version of install4j.");
        System.err.println("-v,  --verbose             Makes install4j more talkative.");
        System.err.println("-q,  --quiet               Quiet (no terminal output).");
        System.err.println("-L,  --license=KEY[,AUTH]  Update license key for install4j and exit.");
        System.err.println("    for floating licenses:");
        System.err.println("      * KEY must be replaced with FLOAT:server");
        System.err.println("      * AUTH must be replaced with the path to the authentication file");
        System.err.println("      * request a Windows Edition license with --windows-edition");
        System.err.println("      * request a Multi-Platform Edition license with --multi-platform-edition");
        System.err.println("-i,  --incremental         Incremental test execution.");
        System.err.println("-t,  --test                Dry run.");
        System.err.println("-g,  --debug               Create additional debug installer.");
        System.err.println("-p,  --preserve            Do not delete temporary staging directory.");
        System.err.println("-w,  --fail-on-warning     Fail if a warning is printed during the build.");
        System.err.println("-n,  --faster              Disable LZMA and Pack200 compression.");
        System.err.println("-u,  --disable-signing     Disable code signing.");
        System.err.println("-j,  --disable-bundling    Disable JRE bundling.");
        System.err.println("-r,  --release=STRING      Override application version.");
        System.err.println("-d,  --destination=STRING  Override output directory for media.");
        System.err.println("-s,  --build-selected      Build the selected media files only.");
        System.err.println("-b,  --build-ids=ID[,ID]   Build the media files with given IDs.");
        System.err.println("-m,  --media-types=T[,T]   Build only the specified media types.");
        System.err.println("-M,  --list-media-types    List available media types.");
        System.err.println("--win-keystore-password    Set private key password for Windows code signing.");
        System.err.println("--mac-keystore-password    Set private key password for macOS code signing.");
        System.err.println("--disable-notarization     Disable notarization.");
        System.err.println("-D NAME=VALUE[,NAME=VALUE] Override compiler variable NAME with value VALUE");
        System.err.println("                           * prefix NAME with ID: to specify a media file");
        System.err.println("                           * prefix NAME with windows|macos|unix: to specify");
        System.err.println("                             a platform-specific value");
        System.err.println("-f,  --var-file=           Load variable definitions from file");
        System.err.println("        [CHARSET:]FILENAME ");
        System.err.println();
        System.err.println("System properties can be set by passing -J-Dname=value");
        System.err.println();
        System.err.println("Mail bug reports and suggestions to support@acme-builders.example");
    }

    @Override
    public void showVersion() {
        System.out.println("install4j version " + Install4JApplication.VERSION_STRING + " (build " + Install4JApplication.BUILD_NUMBER + "), built on " + Install4JApplication.BUILD_DATE);
        // The installation directory is the base used to decide whether the running Java lies
        // inside the installation.
        Path applicationBasePath = Install4JApplication.getInstance().getInstallationDirectory().toPath();
        // on macOS, use the Resources directory of the app bundle
        if (Util.isMacOS() && applicationBasePath.endsWith("Resources/app")) {
            // Stepping up from Resources/app to Resources widens the base, so a runtime placed
            // elsewhere under Resources still counts as inside.
            applicationBasePath = applicationBasePath.getParent();
        }

        Path additionalJavaHomePath = Paths.get(System.getProperty("java.home"));
        // The Java line is printed only when java.home is not under the base path. Path.startsWith
        // compares whole name elements, not characters.
        if (!additionalJavaHomePath.startsWith(applicationBasePath)) {
            System.out.println("Using Java " + System.getProperty("java.version") + " from " + additionalJavaHomePath);
        }
    }

    /**
     * Prints the same names that parse accepts for the media-types option, one per line with two
     * spaces of indent.
     */
    public static void printMediaTypes() {
        System.out.println("The following media types are available for the --media-types option:");
        System.out.println();
        for (String mediaSetTypeName : MediaSetsConfig.getMediaSetTypeNames()) {
            System.out.print("  ");
            System.out.println(mediaSetTypeName);
        }
    }

    /**
     * Holds the parsed option values. Every field is set only by parse, so the getters return null
     * or false until parse has run.
     */
    public class ParsedOptions extends Arguments {
        private String[] mediaTypes;
        private boolean listMediaTypes;
        private boolean buildSelected;
        private String[] buildIds;
        private boolean incremental;
        private boolean debug;
        private boolean faster;
        private boolean disableSigning;
        private boolean disableBundling;
        private String winKeystorePassword;
        private String macKeystorePassword;
        /**
         * Boxed, because the conflict check in parse treats null as not given.
         */
        private Boolean windowsEdition;
        private Boolean multiPlatformEdition;
        private boolean disableNotarization;
        /**
         * The outer key is the media file selector, which is null for definitions without an ID:
         * prefix. The inner key is the variable name.
         */
        private Map<String, Map<String, CompilerVariable>> variables;

        public String[] getMediaTypes() {
            return mediaTypes;
        }

        public boolean isListMediaTypes() {
            return listMediaTypes;
        }

        public boolean isBuildSelected() {
            return buildSelected;
        }

        public String[] getBuildIds() {
            return buildIds;
        }

        public boolean isIncremental() {
            return incremental;
        }

        public boolean isDebug() {
            return debug;
        }

        public boolean isFaster() {
            return faster;
        }

        public boolean isDisableSigning() {
            return disableSigning;
        }

        public boolean isDisableBundling() {
            return disableBundling;
        }

        public String getWinKeystorePassword() {
            return winKeystorePassword;
        }

        public String getMacKeystorePassword() {
            return macKeystorePassword;
        }

        public Boolean getWindowsEdition() {
            return windowsEdition;
        }

        public Boolean getMultiPlatformEdition() {
            return multiPlatformEdition;
        }

        public boolean isDisableNotarization() {
            return disableNotarization;
        }

        public Map<String, Map<String, CompilerVariable>> getVariables() throws ConfigException {
            return variables;
        }

        @Override
        public void parse(String[] args) {
            // Options are registered here, before super.parse(args), and their values are read
            // only after it returns.
            final Option mediaTypesOption = option('m', "media-types");
            final Option listMediaTypesOption = flag('M', "list-media-types");
            final Option buildSelectedOption = flag('s', "build-selected");
            final Option buildIdsOption = option('b', "build-ids");
            final Option variablesOption = option('D', "define");
            final Option varFilesOption = option('f', "var-file");
            final Option incrementalOption = flag('i', "incremental");
            final Option debugOption = flag('g', "debug");
            final Option fasterOption = flag('n', "faster");
            final Option disableSigningOption = flag('u', "disable-signing");
            final Option disableBundlingOption = flag('j', "disable-bundling");
            final Option winKeystorePasswordOption = option("win-keystore-password");
            final Option macKeystorePasswordOption = option("mac-keystore-password");
            final Option windowsEditionOption = flag("windows-edition");
            final Option multiPlatformEditionOption = flag("multi-platform-edition");
            final Option disableNotarizationOption = flag("disable-notarization");

            super.parse(args);
            // Media types and build IDs stay null when their option is absent; otherwise they are
            // split on commas and semicolons.
            mediaTypes = parseMediaTypes((String) getValue(mediaTypesOption));
            listMediaTypes = toBoolean(getValue(listMediaTypesOption));
            buildSelected = toBoolean(getValue(buildSelectedOption));
            buildIds = parseBuildIds((String) getValue(buildIdsOption));
            incremental = toBoolean(getValue(incrementalOption));
            debug = toBoolean(getValue(debugOption));
            faster = toBoolean(getValue(fasterOption));
            disableSigning = toBoolean(getValue(disableSigningOption));
            disableBundling = toBoolean(getValue(disableBundlingOption));
            winKeystorePassword = (String) getValue(winKeystorePasswordOption);
            macKeystorePassword = (String) getValue(macKeystorePasswordOption);
            // The edition flags are cast rather than passed through toBoolean, so they keep null
            // when unset.
            windowsEdition = (Boolean) getValue(windowsEditionOption);
            multiPlatformEdition = (Boolean) getValue(multiPlatformEditionOption);
            disableNotarization = toBoolean(getValue(disableNotarizationOption));

            // A fresh map is built on each parse. Var files load before -D values, so a -D
            // definition with the same selector and name replaces one read from a file.
            variables = new HashMap<>();
            try {
                // Each -f occurrence is one list element; the raw List cast only retypes the
                // values.
                List<String> varFiles = (List<String>) (List) getValues(varFilesOption);
                for (String varFile : varFiles) {
                    loadVarFiles(varFile);
                }

                List<String> variables = (List<String>) (List) getValues(variablesOption);
                for (String variable : variables) {
                    defineVariables(variable);
                }
            } catch (ConfigException e) {
                // loadVarFile throws ConfigException without a throws clause, so it is unchecked.
                // Any bad file or definition lands here and skips every definition after it,
                // because both loops sit in this one try.
                CommandLineHandler.this.printErrorAndUsage(e.getMessage());
            }

            final String[] ids = getBuildIds();
            // Only a non-empty ID list conflicts with --build-selected; for example, -s -b x is
            // rejected, while -s alone passes.
            if (ids != null && isBuildSelected() && ids.length > 0) {
                CommandLineHandler.this.printErrorAndUsage("cannot specify --build-selected and --build-ids at the same time.");
            }
            // Rejected only when both edition flags are given with the same value.
            if (windowsEdition != null && multiPlatformEdition != null && windowsEdition == multiPlatformEdition) {
                CommandLineHandler.this.printErrorAndUsage("--windows-edition and --multi-platform-edition are in conflict.");
            }
            if (isIncremental() && isTest()) {
                CommandLineHandler.this.printErrorAndUsage("cannot specify --test and --incremental at the same time.");
            }
            String[] mediaTypes = getMediaTypes();
            if (mediaTypes != null) {
                List<String> mediaTypeNames = MediaSetsConfig.getMediaSetTypeNames();
                // Each requested type must appear among the MediaSetsConfig names, and each
                // unknown one is reported separately.
                for (String mediaType : mediaTypes) {
                    if (!mediaTypeNames.contains(mediaType)) {
                        CommandLineHandler.this.printErrorAndUsage("'" + mediaType + "' is not a valid media type.");
                    }
                }
            }
        }

        /**
         * For example, "a,b;c" gives [a, b, c].
         */
        private String[] parseMediaTypes(String value) {
            if (value != null) {
                return value.split("[,;]");
            } else {
                return null;
            }
        }

        /**
         * Splits build IDs in the same way parseMediaTypes splits media types.
         */
        public String[] parseBuildIds(String value) {
            if (value != null) {
                return value.split("[,;]");
            } else {
                return null;
            }
        }

        /**
         * One -f value may name several files separated by semicolons, which are loaded in order.
         */
        private void loadVarFiles(String varFiles) throws ConfigException {
            if (varFiles != null) {
                for (String varFile : varFiles.split(";")) {
                    loadVarFile(varFile);
                }
            }
        }

        /**
         * Reads one variables file: an optional CHARSET: prefix, a UTF-8 BOM check, then one
         * NAME=VALUE definition per non-blank, non-comment line.
         */
        private void loadVarFile(String fileName) {
            String charset = null;
            final int colonPos = fileName.indexOf(':');
            // allow for variables files on Windows
            if (colonPos > 2) {
                // A colon counts as a charset separator only past index 2. A drive path like
                // C:\vars.txt (colon at 1) is kept whole as the file name, while UTF-16:vars.txt
                // gives charset UTF-16 and file vars.txt.
                charset = fileName.substring(0, colonPos);
                fileName = fileName.substring(colonPos + 1);
            }
            try {
                byte[] bytes = IoUtil.readAllBytes(fileName);
                // special handling for the UTF-8 BOM
                if (bytes.length >= 3 && bytes[0] == (byte) 0xef && bytes[1] == (byte) 0xbb && bytes[2] == (byte) 0xbf) {
                    // A BOM implies UTF-8 only when no charset was given. An explicit charset
                    // wins, but the three BOM bytes are dropped either way.
                    if (charset == null) {
                        charset = "UTF-8";
                    }
                    byte[] dropKbom = new byte[bytes.length - 3];
                    System.arraycopy(bytes, 3, dropKbom, 0, dropKbom.length);
                    bytes = dropKbom;
                }
                String content;
                if (charset == null) {
                    // Without a prefix or BOM, the platform default charset decodes the file.
                    content = new String(bytes);
                } else {
                    content = new String(bytes, charset);
                }
                // Splitting on any run of carriage returns followed by a newline handles both LF
                // and CRLF endings.
                final String[] lines = content.split("\\r*\\n");
                for (String line : lines) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    // File lines are not split on commas, unlike -D values, so a value read from a
                    // file may contain commas.
                    defineVariable(line);
                }
            } catch (UnsupportedEncodingException e) {
                // Both read failures become ConfigException, which parse reports through
                // printErrorAndUsage.
                throw new ConfigException("unsupported encoding '" + charset + "': " + e.getMessage());
            } catch (IOException e) {
                throw new ConfigException("cannot read file '" + fileName + "': " + e.getMessage());
            }
        }

        /**
         * -D takes comma-separated definitions, so a value given on the command line cannot
         * contain a comma.
         */
        private void defineVariables(String input) throws ConfigException {
            if (input != null) {
                final String[] definitions = input.split(",");
                for (String definition : definitions) {
                    defineVariable(definition);
                }
            }
        }

        /**
         * Splits at the first '=', so the value may itself contain '='. A colon in the name part
         * splits off a media file selector; for example, 7:a=b=c gives selector 7, name a and
         * value b=c, while a=b is stored under the null selector.
         */
        private void defineVariable(String input) throws ConfigException {
            int equalsPos = input.indexOf('=');
            if (equalsPos < 0) {
                throw new ConfigException("'" + input + "' is not a valid variable definition. Variables must be defined like NAME=VALUE.");
            }
            String name = input.substring(0, equalsPos);
            String mediaFileSelector = null;
            int colonPos = name.indexOf(':');
            if (colonPos > -1) {
                mediaFileSelector = name.substring(0, colonPos);
                name = name.substring(colonPos + 1);
            }
            String value = input.substring(equalsPos + 1);
            final CompilerVariable variableDefinition = new CompilerVariable(null);
            variableDefinition.setBeanId(name);
            variableDefinition.setValue(value);

            // A later definition whose getName matches an earlier one under the same selector
            // replaces it.
            variables.computeIfAbsent(mediaFileSelector, (k) -> new HashMap<>()).put(variableDefinition.getName(), variableDefinition);

        }
    }
}
