/*
 * Supplies the compiler's command-line parser: its help and version texts, plus an argument type
 * that adds the -x/--require-license flag to the base options. ExeApp.createParser returns this
 * parser, and ExeApp.applyArguments casts the parsed arguments to LicenseOptions to read the flag.
 */
package com.melmedor;

import com.welneria.internal.util.Options;

public class CommandLine extends CommandLineParser {

    @Override
    public Arguments newArguments() {
        // Must return LicenseOptions, because ExeApp.applyArguments casts the arguments to that
        // type without checking.
        return new LicenseOptions();
    }

    @Override
    public void showHelp() {
        // Help goes to standard error, while showVersion prints to standard output. The usage line
        // names the compiler as APP_NAME with a trailing c.
        System.err.println("Acme Tools's "+ ExeApp.APP_NAME+", a Java exe maker.");
        System.err.println("Usage: "+ ExeApp.APP_NAME+"c [OPTIONS] [config file]");
        System.err.println();
        System.err.println("Options:");
        System.err.println("-h,  --help               Displays this help.");
        System.err.println("-V,  --version            Displays the version of "+ExeApp.APP_NAME+".");
        System.err.println("-v,  --verbose            Makes "+ExeApp.APP_NAME+" more talkative.");
        System.err.println("-q,  --quiet              Quiet (no terminal output).");
        System.err.println("-L,  --license=KEY        Update license key for "+ExeApp.APP_NAME+".");
        System.err.println("-x,  --require-license    No eval mode, fail if the license key is invalid.");
        System.err.println("-t,  --test               Test run.");
        System.err.println("-w,  --fail-on-warning    Fail if a warning is printed during the build.");
        System.err.println("-r,  --release=STRING     Override version for version info and splash screen.");
        System.err.println("-d,  --destination=STRING Override output directory for executable.");
        System.err.println();
        System.err.println("Mail bug reports and suggestions to support@acmetools.example");
    }

    @Override
    public void showVersion() {
        System.out.println(ExeApp.APP_NAME+" version " + ExeApp.VERSION_STRING + " (build "+ExeApp.BUILD_NUMBER
                +"), built on " + ExeApp.BUILD_DATE);
    }

    public class LicenseOptions extends Arguments {
        private boolean licenseRequired;

        public LicenseOptions() {}

        public boolean getLicenseRequired() {
            return licenseRequired;
        }

        @Override
        public void parse(String[] args) {
            // The flag is declared before super.parse(args), so that parse recognises -x and
            // --require-license and records their value.
            final Options.Option licenseRequiredOption = flag('x', "require-license");
            super.parse(args);
            // ExeApp ignores this value in IDE mode. Otherwise, when it is set, licence errors
            // stop with a message instead of entering unregistered mode.
            licenseRequired = toBoolean(getOptionValue(licenseRequiredOption));
        }
    }

}
