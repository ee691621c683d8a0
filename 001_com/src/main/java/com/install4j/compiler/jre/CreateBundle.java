/*
 * Runs as a command-line tool: parse fills the fields from the arguments, and the instance then
 * serves as the JreBundleSpec that JreBundler runs. Its callbacks print to the console, and any
 * error sets failed, which main turns into exit code 1. Without both -r and -p the bundle comes
 * from the local JDK at JAVA_HOME, whose platform also names the bundle in either case.
 */
package com.install4j.compiler.jre;

import com.install4j.Install4JApplication;
import com.install4j.config.advanced.ModuleList;
import com.install4j.config.advanced.RuntimeType;
import com.install4j.jdk.ConsoleJdkProgress;
import com.install4j.jdk.JdkInfo;
import com.install4j.jdk.JdkProgress;
import com.install4j.jdk.JdkSourceConfig;
import com.install4j.jdk.LocalJdk;
import com.install4j.jdk.SimpleJdkSourceConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The createbundle command: creates a JRE bundle from a JDK, the local one whose home is the last
 * argument or a release of a JDK provider. Options: -o output directory, -v archive name, -i
 * archive name suffix, -r JDK release and -p JDK provider, -m modules (comma separated), -s a
 * module set (jre or jdk), -j a jmod file, -d a directory of jmod files, -u no packed jars. The
 * modules become the entries that the IDE's JRE bundle wizard makes for the same choices.
 */
public class CreateBundle implements JreBundleSpec {
    private File outputDirectory;
    private String version;
    private String id;
    private String jdkRelease;
    private String jdkProviderId;
    private final List<ModuleList.ModuleEntry> modules = new ArrayList<>();
    private File javaHome;
    private final JdkProgress progress = new ConsoleJdkProgress();
    /**
     * Set by every error callback and read once, after the run, for the exit code.
     */
    private boolean failed;

    public static void main(String[] args) {
        CreateBundle createBundle = new CreateBundle();
        if (!createBundle.parse(args)) {
            System.err.println("Usage: createbundle [-o DIR] [-v NAME] [-i SUFFIX] [-r RELEASE -p PROVIDER] [-m MODULE,...] [-s jre|jdk] [-j JMOD] [-d JMOD_DIR] [-u] JAVA_HOME");
            System.exit(1);
        }
        Install4JApplication.openAndStart(null);
        new JreBundler(createBundle).run();
        System.exit(createBundle.failed ? 1 : 0);
    }

    boolean parse(String[] args) {
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            // Whether a next argument exists to serve as an option's value; a value option at the
            // end without one makes parse fail.
            boolean hasValue = i + 1 < args.length;
            switch (arg) {
                // Sets the system property that JarPacker checks, which turns jar packing off for
                // the whole JVM.
                case "-u" -> System.setProperty("install4j.noPack200", "true");
                case "-o", "-v", "-i", "-r", "-p", "-m", "-s", "-j", "-d" -> {
                    if (!hasValue) {
                        return false;
                    }
                    // The value is consumed here, so the loop skips it: for "-o out /jdk" the next
                    // pass sees "/jdk".
                    String value = args[++i];
                    switch (arg) {
                        case "-o" -> outputDirectory = new File(value);
                        case "-v" -> version = value;
                        case "-i" -> id = value;
                        case "-r" -> jdkRelease = value;
                        case "-p" -> jdkProviderId = value;
                        case "-m" -> {
                            // Each comma-separated name, trimmed, becomes its own entry:
                            // "java.base, java.sql" gives two.
                            for (String module : value.split(",")) {
                                ModuleList.ExcludableModule entry = new ModuleList.ExcludableModule(null);
                                entry.setName(module.trim());
                                modules.add(entry);
                            }
                        }
                        case "-s" -> {
                            // Matched case-insensitively against the RuntimeType keys; an unknown
                            // set name makes parse fail.
                            RuntimeType type = Arrays.stream(RuntimeType.values()).filter(t -> t.getKey().equalsIgnoreCase(value)).findFirst().orElse(null);
                            if (type == null) {
                                return false;
                            }
                            ModuleList.DefaultModules entry = new ModuleList.DefaultModules(null);
                            entry.setType(type);
                            modules.add(entry);
                        }
                        case "-j" -> {
                            ModuleList.JModFile entry = new ModuleList.JModFile(null);
                            // Resolved against the current directory now, so later code gets an
                            // absolute path.
                            entry.setPath(new File(value).getAbsolutePath());
                            modules.add(entry);
                        }
                        // Only -d reaches here, as the outer case admits no other option.
                        default -> {
                            ModuleList.JModDirectory entry = new ModuleList.JModDirectory(null);
                            entry.setPath(new File(value).getAbsolutePath());
                            modules.add(entry);
                        }
                    }
                }
                default -> {
                    // A bare argument counts as JAVA_HOME only as the very last one; "/jdk -o out"
                    // fails, and so does any unknown option.
                    if (arg.startsWith("-") || i != args.length - 1) {
                        return false;
                    }
                    javaHome = new File(arg);
                }
            }
        }
        // JAVA_HOME is required even when -r and -p choose a provider JDK, because getPlatform
        // reads it.
        return javaHome != null;
    }

    @Override
    public JdkSourceConfig getJdkSourceConfig() {
        // A provider JDK needs both options; with only one of them the local JDK is used.
        if (jdkRelease != null && jdkProviderId != null) {
            return new SimpleJdkSourceConfig(jdkProviderId, jdkRelease);
        }
        return new LocalJdk() {
            @Override
            public File getFile() {
                return javaHome;
            }

            @Override
            public String getProviderUrl() {
                return null;
            }

            @Override
            public String getJdkKey() {
                // The home path serves as the key of the local JDK.
                return javaHome.getPath();
            }
        };
    }

    @Override
    public JdkSourceConfig getFallbackJdkSourceConfig() {
        return null;
    }

    @Override
    public List<ModuleList.ModuleEntry> getModules() {
        return modules;
    }

    @Override
    public String getPlatform() {
        // Read from the local JDK even when a provider JDK is selected.
        return JdkInfo.getPlatform(javaHome);
    }

    @Override
    public boolean isFallbackForJlink() {
        return false;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public String getVendor() {
        return id;
    }

    @Override
    public File getTargetDir() {
        return outputDirectory;
    }

    @Override
    public boolean isCustom() {
        // Any -m, -s, -j or -d option makes the bundle custom.
        return !modules.isEmpty();
    }

    @Override
    public String getName() {
        return getPlatform();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean accept(File file) {
        // An existing archive is always replaced without asking.
        return true;
    }

    @Override
    public void onSuccess(File file) {
        System.out.println("Created JRE bundle " + file);
    }

    @Override
    public void onFileError(Throwable t, File file) {
        onErrorMessage("Could not write " + file + ": " + t.getMessage());
    }

    @Override
    public void onErrorMessage(String message) {
        failed = true;
        System.err.println(message);
    }

    @Override
    public void onError(Throwable t) {
        // Both other error callbacks go through onErrorMessage, so they also set failed; a null
        // message prints as "null".
        onErrorMessage(String.valueOf(t.getMessage()));
    }

    @Override
    public JdkProgress getProgressInterface() {
        return progress;
    }
}
