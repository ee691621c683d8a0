/*
 * Runs a command-line tool or its IDE front end, from locating the install directories through to
 * building or opening a config. The constructor registers the instance as the current launcher and
 * creates the argument parser. run() then resolves directories, parses arguments, prints the
 * version, checks the license and loads the config. After that, IDE mode hands the config to the
 * UI, while the console path builds it and reports timing and warnings. A launcher given a parent
 * reads directories and most flags from that parent. Console output goes through log(), which
 * keeps an indent stack and a pending-newline flag shared with the progress dots.
 */
package com.melmedor;

import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.HelpManager;
import com.welneria.internal.license.LicenseDialog;
import com.welneria.internal.license.LicenseErrors;
import com.welneria.internal.license.LicenseSettings;
import com.welneria.internal.license.Messages;
import com.welneria.internal.license.UdpLicenseSync;
import com.welneria.internal.util.ClassLocation;
import com.welneria.internal.util.ConfigHolder;
import com.welneria.internal.util.EnvironmentCheck;
import com.melmedor.config.ConfigBase;
import com.melmedor.config.TransformableConfig;
import com.melmedor.launcher.ExecutableBuilder;
import com.install4j.api.Util;
import com.install4j.api.launcher.SplashScreen;
import com.install4j.api.launcher.Variables;

import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.Stack;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom2.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the packet handler so a license-collision packet becomes a license error, and
 * BuildLogger so build output is filtered, indented and counted here.
 */
public abstract class BaseLauncher implements UdpLicenseSync.PacketHandler, BuildLogger {

    /**
     * These constants are built while the class initialises, so an invalid string would throw from
     * toUrl and the class would fail to load.
     */
    public static final URL HOME_URL = toUrl("https://www.vendor.example");
    public static final URL JPROFILER_URL = toUrl("https://www.vendor.example/jprofiler");
    public static final URL INSTALL4J_URL = toUrl("https://www.vendor.example/install4j");
    public static final String SUPPORT_EMAIL = "support@vendor.example";
    public static final String SALES_EMAIL = "sales@vendor.example";
    public static final String REDIR_URL = "https://www.vendor.example/redir";

    public static final String SUPPORT_TARGET = "support";
    public static final String SALES_TARGET = "sales";
    public static final String BUILD_DATE = getBuildDate();
    /**
     * Compiler variables are read once at class initialisation; when a variable is absent or
     * cannot be read, the placeholder default stays in place.
     */
    public static final String BUILD_NUMBER = lookupVariable("buildNumber", "@BUILD_NUMBER@");
    public static final String VERSION_STRING = lookupVariable("sys.version", "@VERSION@");

    /**
     * Read once at class load; Boolean.getBoolean is true only when the system property equals
     * "true", ignoring case.
     */
    private static final boolean INHIBIT_PERCENTAGE_DISPLAY = Boolean.getBoolean("install4j.inhibitPercentageDisplay");
    private static final boolean UPDATE_LICENSE_ONLY_IF_NECESSARY = Boolean.getBoolean("install4j.updateLicenseOnlyIfNecessary");

    /**
     * Holds the most recently constructed launcher, because every constructor overwrites it.
     */
    private static BaseLauncher current;

    /** The application of this process: the exe maker's or the installer builder's. */
    public static BaseLauncher getCurrent() {
        return current;
    }

    public static URL toUrl(String url) {
        try {
            return new URI(url).toURL();
        } catch (MalformedURLException | URISyntaxException e) {
            throw new RuntimeException("Invalid URL " + url);
        }
    }

    /**
     * Slices the eight-character value at offsets 4 and 6 and joins the parts with dashes, so
     * yyyymmdd becomes yyyy-mm-dd; a shorter value would throw StringIndexOutOfBoundsException.
     */
    private static String getBuildDate() {
        String date = lookupVariable("sys.date", "20150308");
        if (date == null) {
            return "@BUILD_DATE@";
        }
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
    }

    private static String lookupVariable(String name, String defaultValue) {
        try {
            String compilerVariable = Variables.getCompilerVariable(name);
            if (compilerVariable == null) {
                return defaultValue;
            }
            return compilerVariable;
        } catch (IOException e) {
            return defaultValue;
        }
    }

    /**
     * Field initialisers run before a subclass's own fields are assigned, so the subclass's
     * getLicenseFileName() must not depend on its instance state.
     */
    protected final ConfigHolder configHolder = new ConfigHolder(getLicenseFileName(), VERSION_STRING, false);
    protected CommandLineParser parser;

    /**
     * When set, the directory getters, the flag getters, resolveFile, setFilePath and
     * getHelpManager use the parent's values; devMode, ideMode and usingTemplate stay per
     * instance.
     */
    private BaseLauncher parent;

    private File installBaseDir;
    private File currentDir;
    private File binDir;
    private File configDir;
    private File resourceDir;
    private File dataDir;

    private boolean devMode;

    /**
     * Starts from the debugTest system property; in console mode parseArguments replaces it with
     * the parsed option.
     */
    private boolean verbose = Boolean.getBoolean("debugTest");
    private boolean quiet = false;
    private boolean test = false;
    private boolean preserve = false;
    private boolean failOnWarning = false;

    private boolean ideMode;

    protected String releaseName = null;
    protected String configFile = null;

    protected boolean usingTemplate = false;

    private long startTime = 0;
    private int warningCount = 0;
    private HelpManager helpManager;

    /**
     * lastDotCount is the progress value already drawn as dots; needsNewline means the last output
     * line was left open for dots to follow.
     */
    private int lastDotCount = 0;
    private boolean needsNewline = false;

    /**
     * The parser must exist before run, since parseArguments and the error paths use it. The
     * empty root indent means indentStack.peek() always has a value before any pushIndent.
     */
    protected BaseLauncher(boolean ideMode) {
        current = this;
        this.ideMode = ideMode;
        if (!ideMode) {
            EnvironmentCheck.check();
        }
        parser = createParser();
        indentStack.push("");
    }

    public String getConfigFile() {
        return configFile;
    }

    public File getCurrentDir() {
        // Reads the parent's field directly rather than its getter, so only one level of parent is
        // followed.
        if (parent != null) {
            return parent.currentDir;
        }
        return currentDir;
    }

    public File getBaseDir() {
        if (parent != null) {
            return parent.installBaseDir;
        }
        return installBaseDir;
    }

    public boolean isDevMode() {
        return devMode;
    }

    /**
     * Created lazily, once, on the root launcher; it needs configDir, so initDirectories must have
     * run first.
     */
    public HelpManager getHelpManager() {
        if (parent != null) {
            return parent.getHelpManager();
        }
        if (helpManager == null) {
            helpManager = new HelpManager(getConfigDir(), configHolder.getContext());
        }
        return helpManager;
    }

    public File getConfigDir() {
        if (parent != null) {
            return parent.configDir;
        }
        return configDir;
    }

    public File getResourceDir() {
        if (parent != null) {
            return parent.resourceDir;
        }
        return resourceDir;
    }

    public File getBinDir() {
        if (parent != null) {
            return parent.binDir;
        }
        return binDir;
    }

    public File getDataDir() {
        if (parent != null) {
            return parent.dataDir;
        }
        return dataDir;
    }

    protected boolean isTestMode() {
        if (parent != null) {
            return parent.test;
        }
        return test;
    }

    protected boolean isPreserve() {
        if (parent != null) {
            return parent.preserve;
        }
        return preserve;
    }

    public boolean isIdeMode() {
        return ideMode;
    }

    protected boolean isVerbose() {
        if (parent != null) {
            return parent.verbose;
        }
        return verbose;
    }

    public boolean isUsingTemplate() {
        return usingTemplate;
    }

    /**
     * An empty path falls back to the path of the launcher's own settings. A relative path is
     * resolved against the config file's directory and canonicalised, so "out/app" in /p/q/a.cfg
     * becomes /p/q/out/app. An IOException yields new File("").
     */
    public File resolveFile(TransformableConfig config) {
        if (parent != null) {
            return parent.resolveFile(config);
        } else {
            String path = config.getSettings().getPath().trim();
            if (path.isEmpty()) {
                return new File(getSettings().getSettings().getPath().trim());
            } else {
                File file = new File(path);
                if (!file.isAbsolute()) {
                    try {
                        return new File(config.getConfigFile().getParentFile(), path).getCanonicalFile();
                    } catch (IOException e) {
                        return new File("");
                    }
                } else {
                    return file;
                }
            }
        }
    }

    /**
     * A null file leaves the stored path unchanged.
     */
    public void setFilePath(File file, TransformableConfig config) {
        if (parent != null) {
            parent.setFilePath(file, config);
        } else {
            if (file != null) {
                config.getSettings().setPath(file.getPath());
            }
        }
    }

    @Override
    public void logProgress(String message, float progress) {
        // NO OP
    }

    /**
     * Drops the message in IDE mode, in quiet mode, when it is verbose-only and verbose is off, or
     * when its key matches the filter. Warnings are counted only after this filtering, so
     * failOnWarning sees only the warnings that were printed.
     */
    @Override
    public void log(Message message) {
        Message.KeyMatcher keyMatcher = getMessageFilter();
        if (ideMode
                || quiet
                || !verbose && message.isVerbose()
                || keyMatcher != null && message.matchesKey(keyMatcher)) return;

        if (message.isWarning()) {
            warningCount++;
        }
        endLineIfNeeded();
        // Each line of a multi-line message gets the current indent; the last line is left
        // unterminated here.
        String[] lines = message.getStrippedText().split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                System.out.println();
            }
            String line = lines[i];
            System.out.print(indentStack.peek() + line);
        }
        // With verbose on and a filter set, a keyed warning gets a second line that shows its key
        // formatted by the filter.
        boolean usePrefix = verbose && keyMatcher != null && message.isWarningWithKey();
        // In the default case the line stays open, so progress dots can be appended to it and
        // endLineIfNeeded closes it before the next output.
        if (!INHIBIT_PERCENTAGE_DISPLAY && !usePrefix) {
            System.out.flush();
            needsNewline = true;
        } else {
            System.out.println();
            if (usePrefix) {
                System.out.println(indentStack.peek() + message.formatWithKey(keyMatcher));
            }
        }
    }

    @Nullable
    protected Message.KeyMatcher getMessageFilter() {
        return null;
    }

    /**
     * Does not return: parser.printError calls System.exit(1), after the pending line has been
     * closed so the error starts on its own line.
     */
    protected void exitWithMessage(String message) {
        endLineIfNeeded();
        System.out.flush();
        parser.printError(message);
    }

    private void endLineIfNeeded() {
        if (needsNewline) {
            System.out.println();
            needsNewline = false;
        }
    }

    /**
     * The constructor pushes the root "" onto this stack; popping more often than pushing would
     * remove the root, and the next peek would throw EmptyStackException.
     */
    private Stack<String> indentStack = new Stack<>();

    @Override
    public void pushIndent(String indent) {
        indentStack.push(indent);
    }

    @Override
    public void pushRelativeIndent(String indent) {
        pushIndent(indentStack.peek() + indent);
    }

    @Override
    public void popIndent() {
        indentStack.pop();
    }

    /**
     * Takes a cumulative value and prints only the difference, so lastDotCount 3 and i 7 print
     * four dots. A smaller i prints nothing but still resets lastDotCount.
     */
    @Override
    public void showProgress(int i) {
        if (INHIBIT_PERCENTAGE_DISPLAY) return;
        System.out.print(".".repeat(Math.max(0, i - lastDotCount)));
        System.out.flush();
        lastDotCount = i;
    }

    public abstract void updateLicense();

    protected abstract void initUi();

    protected abstract void initConfig(TransformableConfig config);

    protected abstract String getDataDirName();

    protected abstract LicenseSettings getLicense();

    protected abstract TransformableConfig readConfig(String name) throws IOException, JDOMException;

    protected abstract String getSplashMessage();

    protected abstract void buildConfig(TransformableConfig config);

    protected abstract ConfigBase getSettings();

    protected abstract CommandLineParser createParser();

    protected abstract void applyArguments(CommandLineParser.Arguments arguments);

    protected abstract void applyOverrides(TransformableConfig config);

    protected abstract String getDistName();

    protected abstract List<Image> getIconImages();

    protected abstract LicenseDialog getLicenseDialog();

    protected abstract boolean isTemplateLaunch();

    protected abstract File getLauncherFile();

    protected abstract String getLicenseFileName();

    /**
     * The license is checked before any config is read. In IDE mode, UI setup and the first config
     * load run through BorderUtils.invokeOnEventThread.
     */
    public void run(String[] args) {
        // Null means the base directory comes from the install4j.baseDir property or from the
        // class location.
        initDirectories((File)null);
        parseArguments(args);

        prepareRun();
        if (ideMode) {
            BorderUtils.invokeOnEventThread(this::initUi);
        }
        checkLicense();

        configFile = preprocessConfigName(configFile);
        if (ideMode) {
            initConfig(BorderUtils.invokeOnEventThread(() -> {
                try {
                    return loadInitialConfig();
                } finally {
                    try {
                        // Runs in finally, so the splash message is written even when loading
                        // throws; a lost splash connection is ignored.
                        SplashScreen.writeMessage(getSplashMessage());
                    } catch (SplashScreen.ConnectionException e) {
                    }
                }
            }));
        } else {
            buildConfig(loadConfig(configFile));
            finishRun();
            // Exit status 2 tells warnings apart from the status 1 used for errors.
            if (failOnWarning && warningCount > 0) {
                System.exit(2);
            }
        }
    }

    private TransformableConfig loadInitialConfig() {
        // A template launch ignores any config name and loads with null, which readConfig receives
        // as the name.
        if (isTemplateLaunch()) {
            return loadConfig(null);
        } else {
            return loadConfig(configFile);
        }
    }

    /**
     * Builds REDIR_URL plus "?target=" and the target, then appends "&" and extra when extra is
     * non-empty, so "sales" with "a=b" gives ...?target=sales&a=b. A URL that fails to parse is
     * dropped without opening anything.
     */
    public void openRedirectUrl(String target, String extra) {
        URL url;
        try {
            url = new URI(REDIR_URL + "?target=" + target).toURL();
            if (extra != null && !extra.isEmpty()) {
                url = new URI(url + "&" + extra).toURL();
            }
        } catch (MalformedURLException |  URISyntaxException e) {
            return;
        }
        Util.showUrl(url);
    }

    protected void setParent(BaseLauncher parent) {
        this.parent = parent;
    }

    /**
     * Any exception from readConfig is printed and passed to handleLoadError, and the overrides
     * are then applied to whichever config results.
     */
    public TransformableConfig loadConfig(String name) {
        info("Loading config file " + configFile);
        TransformableConfig config;
        try {
            config = readConfig(name);
        } catch (Exception e) {
            e.printStackTrace();
            config = handleLoadError(name, e);
        }
        applyOverrides(config);
        return config;
    }

    protected String preprocessConfigName(String name) {
        return name;
    }

    private TransformableConfig handleLoadError(String name, Exception e) {
        // In IDE mode a named file that fails falls back to the template and sets usingTemplate.
        // If the template also fails, the name is null and the process exits.
        if (name != null && ideMode) {
            usingTemplate = true;
            return loadConfig(null);
        }
        if (name == null) {
            // exitWithMessage ends the process, so the null return below is never used on these
            // paths.
            exitWithMessage("Could not load config template. Reason: " + e.getMessage());
        } else {
            exitWithMessage("Could not load config file " + name + ". Reason: " + e.getMessage());
        }
        return null;
    }

    /**
     * The install4j.baseDir system property takes precedence over the passed file. In dev mode
     * the base directory is moved to prefix + "dist/<dist name>/bin" and canonicalised.
     */
    protected void initDirectories(File file) {
        String property = System.getProperty("install4j.baseDir");
        if (property != null) {
            file = new File(property);
        }
        ClassLocation location = ClassLocation.forClass(getClass());
        devMode = location.isDevMode();
        // With neither the property nor a passed file, the install directory reported for this
        // class is used.
        installBaseDir = file != null ? file : location.getInstallDir();
        if (devMode) {
            try {
                String prefix = getRelativePrefix();
                installBaseDir = new File(installBaseDir, prefix + "dist/" + getDistName() + "/bin").getCanonicalFile();
            } catch (IOException e) {
                throw new RuntimeException("Cannot find dev dist directory " + installBaseDir);
            }
        }
        // Every directory resolves as "../name" from the base directory, so base /x/app/bin gives
        // currentDir /x/app and configDir /x/app/config.
        currentDir = resolveDir(".");
        configDir = resolveDirectory("config", true);
        // The install4j.externalResourceDir property replaces the resource directory, and in that
        // case the path is not canonicalised.
        String externalResourceDir = System.getProperty("install4j.externalResourceDir");
        if (externalResourceDir != null) {
            resourceDir = new File(externalResourceDir);
        } else {
            resourceDir = resolveDirectory("resource", true);
        }

        dataDir = resolveDir(getDataDirName());
        binDir = resolveDir("bin");
    }

    @NotNull
    private String getRelativePrefix() {
        // "gradle_idea" is tested first because it also contains "idea" and needs the deeper
        // prefix.
        if (installBaseDir.getPath().contains("gradle_idea")) {
            return "../../../../../../../";
        }
        if (installBaseDir.getPath().contains("idea")) {
            return "../../../../";
        }
        return "../../";
    }

    protected File resolveDir(String name) {
        return resolveDirectory(name, false);
    }

    /**
     * The required flag only matters when canonicalisation throws IOException: a required
     * directory throws, while an optional one comes back uncanonicalised.
     */
    protected File resolveDirectory(String name, boolean required) {
        final File file = new File(installBaseDir, "../" + name);
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            if (required) {
                throw new RuntimeException("Directory " + file + " does not exist");
            }
            return file;
        }
    }

    /**
     * In IDE mode only the first argument is used, as the config name. In console mode help and
     * version exit with status 0 before anything else happens, and a license key is applied before
     * the verbose, quiet and other flags are copied.
     */
    private void parseArguments(String[] args) {
        if (ideMode) {
            if (args.length > 0) {
                configFile = args[0];
            }
        } else {
            CommandLineParser.Arguments arguments = parser.newArguments();
            arguments.parse(args);

            if (arguments.isHelp()) {
                parser.showHelp();
                System.exit(0);
            }

            if (arguments.isVersion()) {
                parser.showVersion();
                System.exit(0);
            }

            String[] remaining = arguments.getRemainingArgs();
            if (applyCommandLineKey(arguments)) {
                try {
                    updateLicense();
                    System.out.println("Updated licensing information.");
                    // A license update with no config argument ends the run successfully.
                    if (remaining.length == 0 && !ideMode) {
                        System.exit(0);
                    }
                } catch (Exception e) {
                    System.err.println("An error occurred while updating the licensing information: " + e.getMessage());
                    System.exit(1);
                }
            }

            verbose = arguments.isVerbose();
            quiet = arguments.isQuiet();
            test = arguments.isTest();
            preserve = arguments.isPreserve();
            failOnWarning = arguments.isFailOnWarning();
            releaseName = arguments.getRelease();

            applyArguments(arguments);

            // Exactly one remaining argument is required; none or several print usage and exit
            // with status 1.
            if (remaining.length == 0 && !ideMode) {
                parser.printErrorAndUsage("missing config file argument");
            } else if (remaining.length == 1) {
                configFile = remaining[0];
            } else if (remaining.length > 1) {
                parser.printErrorAndUsage("too many arguments");
            }
        }
    }

    /**
     * With install4j.updateLicenseOnlyIfNecessary set, a command-line key is applied only when no
     * key is stored yet.
     */
    protected final boolean shouldUpdateLicense() {
        return !UPDATE_LICENSE_ONLY_IF_NECESSARY || getSettings().getStore().getLicenseKey().isEmpty();
    }

    protected boolean applyCommandLineKey(CommandLineParser.Arguments arguments) {
        final String licenseKey = arguments.getLicenseKey();
        if (licenseKey != null && shouldUpdateLicense()) {
            // The option is split at the first comma into key and company, so "K1,Some Org" stores
            // key "K1" and company "Some Org"; without a comma the stored company is kept.
            int i = licenseKey.indexOf(',');
            LicenseSettings store = getSettings().getStore();
            String previousKey = store.getLicenseKey();
            String previousCompany = store.getCompany();
            store.setLicenseKey(i == -1 ? licenseKey : licenseKey.substring(0, i));
            if (i > -1) {
                store.setCompany(licenseKey.substring(i + 1));
            }
            // A key that doesn't pass the check is not stored; the run goes on with the previous key.
            int status = store.validate(null, null, false);
            // Status -1 and above count as accepted.
            if (status < -1) {
                store.setLicenseKey(previousKey);
                store.setCompany(previousCompany);
                System.err.println("The supplied license is invalid.");
                // A rejected key with no config argument exits with status 1; with a config
                // argument the run goes on.
                if (arguments.getRemainingArgs().length == 0) {
                    System.exit(1);
                }
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Known negative statuses go to a show method or to handleError. In IDE mode that can reopen
     * the license dialog and call checkLicense again, while in console mode handleError exits with
     * status 1.
     */
    public void checkLicense() {
        verbose("Loading configuration");
        final LicenseSettings licenseSettings = getLicense();
        // Reset first, so a failed check never leaves an earlier successful status in place.
        licenseSettings.setStatus(-1);
        if (!licenseSettings.getLicenseKey().trim().isEmpty()) {
            int status = licenseSettings.validate(null, this, ideMode);
            switch (status) {
                case -2:
                    showServerError();
                    break;
                case -11:
                case -3:
                    showLicenseInvalid();
                    break;
                case -5:
                    handleError("There was an error communicating with the license server.\n" + (ideMode ? "Please check your license key." : "The application will now quit."), true);
                    break;
                case -4:
                    handleError("The license server is invalid. \n" + (ideMode ? "Please check your license key." : "The application will now quit."), true);
                    break;
                case -10:
                    showLicenseRequired();
                    break;
                case -8:
                    showTrialExpired();
                    break;
                case -9:
                    showNotActivated();
                    break;
                case -6:
                    handleError(LicenseErrors.getDefaultMessage(), true);
                    break;
                case -15:
                    handleError(Messages.getMessage("authentication.file.not.valid", new Object[0]), true);
                    break;
                case -14:
                    handleError(Messages.getMessage("authentication.file.does.not.exist.alert", new Object[0]), true);
                    break;
                case -13:
                    handleError(Messages.getMessage("license.server.authentication.required", new Object[0]), true);
                    break;
                case -12:
                    handleError("A command line license key cannot be used for the IDE.\nPlease check your license key.", true);
                    break;
                case -17:
                    handleError(Messages.getMessage("license.server.old.version", new Object[0]), true);
                    break;
                case -16:
                    handleError(Messages.getMessage("license.server.not.authenticated", new Object[0]), true);
                    break;
                default:
                    // Only -1 or a non-negative status is stored; any other negative value not
                    // handled above throws.
                    if (status >= 0 || status == -1) {
                        licenseSettings.setStatus(status);
                        String name = licenseSettings.getName();
                        if (!licenseSettings.getCompany().trim().isEmpty()) {
                            name = name + ", " + licenseSettings.getCompany();
                        }
                        info("Registered to " + name);
                    } else {
                        throw new RuntimeException("Unknown license status " + status);
                    }
            }
        } else {
            showNoLicenseKey();
        }
        info("");
    }

    protected abstract void showTrialExpired();

    protected abstract void showNotActivated();

    protected abstract void showLicenseRequired();

    protected abstract void showNoLicenseKey();

    protected abstract void showLicenseInvalid();

    protected abstract void showServerError();

    @Override
    public void onPacket(DatagramPacket packet) {
        // Queued on the event thread. In console mode handleError then exits with status 1.
        SwingUtilities.invokeLater(() -> handleError("License collision detected. The key you have entered is in use by " + packet.getAddress().getHostAddress() + ".\nPlease check your license key.", true));
    }

    /**
     * IDE mode shows the error on the event thread; console mode prints any message and exits with
     * status 1.
     */
    protected void handleError(String message, boolean retry) {
        if (ideMode) {
            BorderUtils.invokeOnEventThread(() -> showLicenseError(message, retry));
        } else {
            if (message != null) {
                info(message);
            }
            System.exit(1);
        }
    }

    /**
     * Brings the active window forward and shows the error. With retry, it opens the license
     * dialog over the active window if it is visible, or otherwise standalone with the icons. It
     * then checks the license again unless the dialog was cancelled; a cancel, or no retry, exits
     * with status 1.
     */
    private void showLicenseError(String message, boolean retry) {
        if (message != null) {
            final Window window = BaseFrame.getActiveWindow();
            if (window != null) {
                window.toFront();
            }
            AppUi.showInfoDialog(window, "License error", message, JOptionPane.ERROR_MESSAGE);
        }
        if (retry) {
            final LicenseDialog dialog = getLicenseDialog();
            final Window window = BaseFrame.getActiveWindow();
            if (window != null && window.isVisible()) {
                dialog.showOver(window);
            } else {
                BorderUtils.invokeLater(() -> {
                    dialog.showWithIcons(null, getIconImages());
                    dialog.activate();
                });
            }

            if (!dialog.isCancelled()) {
                checkLicense();
            } else {
                System.exit(1);
            }
        } else {
            System.exit(1);
        }
    }

    private void prepareRun() {
        // The version banner is printed only in console mode without quiet.
        if (!ideMode && !quiet) {
            parser.showVersion();
        }
        startTime = System.currentTimeMillis();
    }

    /** Reports the time the run took and the number of warnings. */
    private void finish(long startTime, int warnings, boolean verbose) {
        long millis = System.currentTimeMillis() - startTime;
        // Verbose mode prints raw milliseconds; otherwise seconds with one decimal in the default
        // locale, so 1234 ms gives "Finished in 1.2 s", plus "with 1 warning" or "with 3 warnings"
        // when there are any.
        String time = verbose ? millis + " ms" : String.format("%.1f s", millis / 1000.0);
        info("Finished in " + time + (warnings > 0 ? " with " + warnings + (warnings == 1 ? " warning" : " warnings") : ""));
    }

    private void finishRun() {
        if (ideMode) {
            return;
        }

        verbose("");
        finish(startTime, warningCount, verbose);
        // Closes any line left open by the last log call before the process ends.
        endLineIfNeeded();
    }

    /**
     * Cache for getResolvedFile: the converted jar and the launcher file's modification time when
     * it was made.
     */
    private File resolvedFile;
    private long resolvedModified;

    // The converted file is cached until the launcher file's modification time changes.
    public synchronized File getResolvedFile(boolean bypassCache) {
        final File file = getLauncherFile();
        // Bypassing the cache returns the launcher file unchanged. If conversion returns null, the
        // launcher file is returned and the next call tries again, since resolvedFile is still
        // null.
        if (!bypassCache) {
            if (resolvedFile == null || resolvedModified != file.lastModified()) {
                resolvedFile = ExecutableBuilder.createNonModularJar(file);
                resolvedModified = file.lastModified();
            }
            if (resolvedFile != null) {
                return resolvedFile;
            }
        }
        return file;
    }
}
