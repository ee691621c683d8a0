/*
 * Turns the launcher's command-line options into an Arguments object and prints usage and errors
 * to standard error. Subclasses supply the help and version output. printErrorAndUsage and
 * printError both end the process with status 1.
 */
package com.melmedor;

import com.welneria.internal.util.ArgumentParser;

public abstract class CommandLineParser {

    public abstract Arguments newArguments();

    public abstract void showHelp();

    public abstract void showVersion();

    public void printUsage() {
        // The usage line names the console command as APP_NAME followed by "c".
        System.err.println("Usage: "+ ExeApp.APP_NAME +"c [OPTIONS] [config file]");
        System.err.println("Try '"+ ExeApp.APP_NAME +"c --help for more information'");
    }

    public void printErrorAndUsage(String message) {
        System.err.println(ExeApp.APP_NAME + ": " + message);
        printUsage();
        System.exit(1);
    }

    public void printError(String message) {
        System.err.println(ExeApp.APP_NAME + ": " + message);
        System.exit(1);
    }

    /**
     * An inner class, so its parse errors can call the outer printErrorAndUsage.
     */
    public class Arguments extends ArgumentParser {
        private boolean help;
        private boolean version;
        private boolean verbose;
        private boolean quiet;
        private boolean test;
        private String release;
        private String destination;
        private boolean preserve;
        private boolean failOnWarning;
        private String licenseKey;

        public boolean isHelp() {
            return help;
        }

        public boolean isVersion() {
            return version;
        }

        public boolean isVerbose() {
            return verbose;
        }

        public boolean isQuiet() {
            return quiet;
        }

        public boolean isTest() {
            return test;
        }

        public boolean isPreserve() {
            return preserve;
        }

        public boolean isFailOnWarning() {
            return failOnWarning;
        }

        public String getRelease() {
            return release;
        }

        public String getDestination() {
            return destination;
        }

        public String getLicenseKey() {
            return licenseKey;
        }

        /**
         * Every option is registered before process() runs, and a ParseException prints usage and
         * exits. The verbose/quiet and test/destination conflicts are checked only after a parse
         * succeeds.
         */
        public void parse(String[] args) {
            Option helpOption = flag('h', "help");
            Option versionOption = flag('V', "version");
            Option verboseOption = flag('v', "verbose");
            Option quietOption = flag('q', "quiet");
            Option testOption = flag('t', "test");
            Option releaseOption = option('r', "release");
            Option destinationOption = option('d', "destination");
            Option preserveOption = flag('p', "preserve");
            Option failOnWarningOption = flag('w', "fail-on-warning");
            Option licenseKeyOption = option('L', "license");

            try {
                process(args);

                // A flag that was not given yields null, which toBoolean turns into false.
                help = toBoolean(getValue(helpOption));
                version = toBoolean(getValue(versionOption));
                verbose = toBoolean(getValue(verboseOption));
                quiet = toBoolean(getValue(quietOption));
                test = toBoolean(getValue(testOption));
                preserve = toBoolean(getValue(preserveOption));
                failOnWarning = toBoolean(getValue(failOnWarningOption));
                // Value options that were not given stay null.
                release = (String) getValue(releaseOption);
                destination = (String) getValue(destinationOption);
                licenseKey = (String) getValue(licenseKeyOption);
            } catch (ParseException ex) {
                printErrorAndUsage(ex.getMessage());
            }

            if (isVerbose() && isQuiet()) {
                printErrorAndUsage("cannot specify verbose and quiet at the same time.");
            }

            if (isTest() && getDestination() != null) {
                printErrorAndUsage("cannot specify test and destination the same time.");
            }
        }

        /**
         * Null means false; any value that is not a Boolean throws ClassCastException.
         */
        protected boolean toBoolean(Object o) {
            if (o == null) {
                return false;
            } else {
                return (Boolean) o;
            }
        }
    }
}
