/*
 * Generates a POSIX shell launcher script for a Java application, service or self-extracting
 * installer from the project and launcher settings. The constructor reads tuning properties, and
 * generate fixes the launcher model before writeScriptBody runs. That body first emits shell
 * function definitions, then top-level code that calls them in order: resolve the script's real
 * directory, extract the embedded archive for installers, find a JVM through search_jre and
 * test_jvm, build classpath, VM options and library paths, and finally run java. The write methods
 * communicate only through shell variable names such as app_java_home, local_classpath, vmov_N and
 * sfx_dir_name, so their emission order matters. setArchiveOffset and setDataLength must be called
 * before generate, because their values are written into the installer script.
 */
package com.install4j.compiler.shell;

import com.welneria.internal.io.ScriptPrintWriter;
import com.welneria.internal.util.CommandLineParser;
import com.welneria.internal.util.StringUtils;
import com.welneria.internal.util.XmlProperties;
import com.melmedor.config.settings.ArchiveSettings;
import com.melmedor.config.settings.ClassPathItem;
import com.melmedor.config.settings.SearchSequenceEntry;
import com.melmedor.config.settings.entries.ArchiveConfig;
import com.melmedor.config.settings.entries.DirectoryConfig;
import com.melmedor.config.settings.entries.DirectoryScanConfig;
import com.melmedor.config.settings.entries.EnvVarConfig;
import com.melmedor.config.ExecutableSettings;
import com.melmedor.config.ExecutableType;
import com.melmedor.config.JreSettings;
import com.melmedor.config.Project;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.SplashScreen2;
import com.melmedor.launcher.BuildException;
import com.melmedor.launcher.JvmVersionSpec;
import com.install4j.JreBundle;
import com.install4j.compiler.CustomScriptSupport;
import com.install4j.compiler.MediaCompiler;
import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.compiler.macos.MacBundleBuilder;
import com.install4j.compiler.files.ModuleOptions;
import com.install4j.config.GlobalSettings;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.platform.Require64BitVmHolder;
import com.install4j.config.installer.UnixInstallerFile;
import com.install4j.config.variables.VariableScope;
import com.install4j.runtime.installer.helper.registry.InstallRegistry;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Unix launcher script writer for install4j compilation.
 * Generates shell scripts that locate and start the JVM, builds the
 * classpath, sets up library paths, and manages JRE search/version checks.
 */
public class ShellLauncherWriter {
    /**
     * Matches a major version with optional dotted minor and micro parts and an underscore patch
     * part. For example "1.8.0_292" gives groups 1, 8, 0 and 292, while "11" gives 11 and three
     * nulls. writeVersionCheck uses find(), so text before the first digit is skipped.
     */
    private static final Pattern VERSION_PATTERN = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:_(\\d+))?");

    /**
     * Name of the shell variable that search_jre tests first. It can be set by editing the script
     * header, by a -jvm= or -J-jvm= argument, or by a -jvm= line in a .vmoptions file. A JVM named
     * there is tried before any configured search entry.
     */
    private static final String JAVA_HOME_OVERRIDE_VAR = "INSTALL4J_JAVA_HOME_OVERRIDE";

    /**
     * writeHeader looks for this marker in the custom script text. It emits its own init header
     * block only when the marker is absent, so a service script never carries two such blocks.
     */
    private static final String INIT_INFO_BEGIN_MARKER = "### BEGIN INIT INFO";

    /**
     * Options whose value follows as a separate word. In writeVmOptionLines such an option
     * directly before a quoted argument gets its own quoted variable, so the option and its spaced
     * value reach java as two separate, intact arguments.
     */
    private static final Set<String> CLASSPATH_OPTIONS = new HashSet<String>(Arrays.asList("-cp", "-classpath", "--class-path", "-p", "--module-path", "--add-modules", "--upgrade-module-path", "--limit-modules", "--add-exports", "--add-opens", "--add-reads", "--patch-module"));

    /**
     * Shell test that is true unless the first argument is one of the two restart markers.
     * writeRestartCheck and writeMainCommands both use it, so a relaunched script skips bundled
     * JRE unpacking and the start message.
     */
    private static final String RESTART_CHECK_LINE = "if [ ! \"__i4j_lang_restart\" = \"$1\" ] && [ ! \"__i4j_auth_restart\" = \"$1\" ]; then";

    /**
     * Supplies launcher support, the JRE bundle and the project. The fields below hold the media
     * compiler that answers property lookups and the project, which isMacAppBundle checks by type.
     */
    private MediaSetCompiler compiler;
    private MediaCompiler config;
    private MediaInstallerConfig distributionType;

    /**
     * The launcher configuration being written. It gives the settings, custom script, displayed id
     * and the uninstaller and installer-application flags.
     */
    private LauncherConfig installation;

    /**
     * Assigned only in generate. Almost every write method dereferences it through isInstaller or
     * getJreSettings, so the private writers work only after generate has started.
     */
    private Project launcherModel;
    /**
     * Passed to tail -c as the number of trailing bytes to cut from the script file into
     * sfx_archive.tar.gz. It stays 0 unless setArchiveOffset is called before generate.
     */
    private long archiveOffset;
    /**
     * Written into the installer java command as a total-data-length system property. It is set by
     * setDataLength.
     */
    private long dataLength;
    /**
     * Number of vmov_N shell slots that hold .vmoptions lines containing whitespace, default 5.
     * The generated if/elif chain fills the first empty slot. Once all slots are full, further
     * spaced options are not stored.
     */
    private final int spaceVmOptionCount;
    /**
     * Number of vmo_include_N slots for -include-options lines found while reading one .vmoptions
     * file, default 3. When it is 0, the generated reader emits no include handling at all.
     */
    private final int includeVmOptionCount;
    /**
     * Controls both the definition of read_jvm_from_vmoptions and its call in
     * writeJavaHomeOverride. The two must agree, or the script would call an undefined function.
     */
    private final boolean readJvmFromVmoptions;
    /**
     * When true, test_jvm rejects a JVM whose probe reported is_64bit=0, and the failure message
     * says 64-bit.
     */
    private final boolean require64BitVm;
    /**
     * When true, search_jre runs twice: first requiring a JVM with the splash-screen library, then
     * accepting a headless one. is_headless_only is emitted only in this case.
     */
    private final boolean preferFullAwt;
    /**
     * True only for installers whose search sequence contains an installations entry. It gates the
     * previous-JDK function, its call in search_jre and the matching system property.
     */
    private boolean searchPreviousJdk;

    /**
     * Reads properties once per launcher. Keys suffixed with the displayed id override a default
     * for one launcher. For example "unixRequire64BitVm.<id>" falls back to the project's own
     * 64-bit requirement, or false when the project does not implement Require64BitVmHolder.
     */
    public ShellLauncherWriter(LauncherConfig installation, MediaSetCompiler compiler) {
        this.installation = installation;
        this.compiler = compiler;
        distributionType = compiler.getProject();
        config = compiler.getMediaCompiler();
        spaceVmOptionCount = config.getIntProperty("unixSpaceVmOptions", 5);
        includeVmOptionCount = config.getIntProperty("unixIncludeVmOptions", 3);
        readJvmFromVmoptions = config.getBooleanProperty("unixReadJvmFromVmoptions", true);
        MediaInstallerConfig installerConfig = compiler.getProject();
        boolean requireDefault = false;
        if (installerConfig instanceof Require64BitVmHolder) {
            requireDefault = ((Require64BitVmHolder)installerConfig).isRequire64BitVm();
        }
        require64BitVm = config.getBooleanProperty("unixRequire64BitVm." + installation.getDisplayedId(), requireDefault);
        // GUI and installer launchers prefer a full AWT JVM by default. Other types, such as
        // services, default to false unless the per-launcher property says otherwise.
        boolean guiOrInstaller = installation.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.GUI || installation.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.INSTALLER;
        preferFullAwt = config.getBooleanProperty("unixPreferFullAwt." + installation.getDisplayedId(), guiOrInstaller);
    }

    /**
     * Sets launcherModel and searchPreviousJdk before writing, because the write methods read
     * both. It writes into a new temp file named "launcher…sh" in the given directory and returns
     * that file. The caller owns the file and any later rename or deletion.
     */
    public File generate(File directory) throws BuildException, IOException {
        this.launcherModel = this.installation.getSettings();
        this.searchPreviousJdk = this.isInstaller() && this.launcherModel.getJreSettings().getSearchSequence().getEntries().stream().anyMatch(e1 -> e1 instanceof SearchSequenceEntry.InstallationsEntry);
        File scriptFile = File.createTempFile("launcher", ".sh", directory);
        this.writeScriptFile(scriptFile);
        return scriptFile;
    }

    /**
     * Encodes with the "unixCharset" variable when set, otherwise with the platform default
     * charset. The final flush is needed because try-with-resources closes only the raw stream:
     * text still held in the BufferedWriter or the print writer would otherwise never reach the
     * file.
     */
    private void writeScriptFile(File file) throws IOException, BuildException {
        try (FileOutputStream stream = new FileOutputStream(file)) {
            String charset = this.config.getStringVariable("unixCharset", null);
            OutputStreamWriter writer = charset != null ?
                    new OutputStreamWriter(stream, charset) :
                    new OutputStreamWriter(stream);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            ScriptPrintWriter scriptWriter = new ScriptPrintWriter(bufferedWriter);
            this.writeScriptBody(scriptWriter);
            scriptWriter.flush();
        }
    }

    /**
     * Emits all shell functions before any top-level code, because sh requires a function to be
     * defined before it is called. The later steps then build state in order: directories, JVM,
     * classpath, options, library path, launch.
     */
    private void writeScriptBody(PrintWriter writer) throws BuildException, IOException {
        this.writeHeader(writer);
        this.writeVersionFunctions(writer);
        this.writeHeadlessCheck(writer);
        this.writeReadDbEntry(writer);
        this.writeCreateDbEntry(writer);
        this.writeTestJvm(writer);
        if (this.searchPreviousJdk) {
            this.writePreviousJdkSearch(writer);
        }
        this.writeClassPathFunctions(writer);
        this.writeVmOptionsFunctions(writer);
        this.writeUnpackFunctions(writer);
        this.writeSearchJre(writer);
        this.writeScriptPrologue(writer);
        this.writeAppHome(writer);
        // Launchers that may be relaunched branch on the first argument. A language restart
        // returns to the original directory. An auth restart takes the working directory from $2
        // and the JVM home from $3, then runs java in the background. Only a first run changes to
        // the working directory and, for installers, extracts the archive. The extract-and-exit
        // marker stops right after extraction.
        if (this.needsBackgroundMode()) {
            writer.println("run_in_background=false");
            writer.println("if [ \"__i4j_lang_restart\" = \"$1\" ]; then");
            writer.println("  cd \"$old_pwd\"");
            writer.println("elif [ \"__i4j_auth_restart\" = \"$1\" ]; then");
            writer.println("  cd \"$2\"");
            writer.println("  INSTALL4J_JAVA_HOME_OVERRIDE=\"$3\"");
            writer.println("  run_in_background=true");
            writer.println("else");
            this.writeCdToWorkingDir(writer);
            if (this.isInstaller()) {
                this.writeSfxExtraction(writer);
            }
            writer.println("fi");
            writer.println("if [ \"__i4j_extract_and_exit\" = \"$1\" ]; then");
            writer.println("  cd \"$old_pwd\"");
            writer.println("  exit 0");
            writer.println("fi");
        } else {
            this.writeCdToWorkingDir(writer);
        }
        // Must follow writeAppHome and the working-directory change, because JVM search uses
        // app_home, prg_dir and the extraction directory as current directory.
        this.writeJvmLocate(writer);
        if (this.isInstaller()) {
            // Runs after the JVM is located because it calls unpack200 from app_java_home.
            this.writeUnpackPacked(writer);
        }
        this.writeClassPath(writer);
        // Non-installers always read the .vmoptions file. Installers read it only when the media
        // compiler enables it.
        if (this.launcherModel.getExecutableSettings().getExecutableType() != ExecutableType.INSTALLER || this.config.isReadVmOptions()) {
            this.writeVmOptionsFile(writer);
        }
        // The library path option feeds the command line only on MacBuildContext builds. There it
        // is appended quoted to the version-specific string, which buildJavaCommand places after
        // the added VM parameters. For example "-Djava.library.path=$app_home/lib:" becomes `
        // "-Djava.library.path=$app_home/lib:"`.
        String libraryPath = this.writeLibraryPath(writer);
        String jvmVersionOptions = this.writeVersionSpecificOptions(writer);
        if (!libraryPath.isEmpty() && this.compiler instanceof MacBuildContext) {
            jvmVersionOptions = jvmVersionOptions + " \"" + libraryPath + "\"";
        }
        this.writeAddVmParams(writer);
        // Uninstallers delete every classes.jsa under the bundled jre, first making each writable.
        // The script changes to app_home for the find and then returns to the previous directory,
        // so later relative paths are unaffected.
        if (this.installation.isUninstaller()) {
            writer.println();
            writer.println("ui_last_wd=\"$PWD\"");
            writer.println("cd \"$app_home\"");
            writer.println("if [ -d jre ]; then");
            writer.println("  jsa_files=$(find jre -name classes.jsa)");
            writer.println("  for jsa_file in $jsa_files");
            writer.println("  do");
            writer.println("    chmod +w $jsa_file");
            writer.println("    rm $jsa_file");
            writer.println("  done");
            writer.println("fi");
            writer.println("cd \"$ui_last_wd\"");
        }
        // Custom script text is placed after every option variable is built and right before the
        // launch commands, so it can read or change them.
        CustomScriptSupport.writeScript(writer, this.installation.getCustomScript());
        this.writeMainCommands(writer, jvmVersionOptions);
    }

    /**
     * Depends on launcherModel, so it is valid only after generate has set it.
     */
    private boolean isInstaller() {
        return this.launcherModel.getExecutableSettings().getExecutableType() == ExecutableType.INSTALLER;
    }

    @NotNull
    private String writeVersionSpecificOptions(PrintWriter writer) throws BuildException {
        String result = "";
        List specs = JvmVersionSpec.parseList(this.installation.getSettings().getJreSettings().getVersionSpecificOptions());
        if (!specs.isEmpty()) {
            // Guarded on ver_major, which the last test_jvm probe or cache lookup sets. When no
            // version was read, no version-specific option is added.
            writer.println("if [ ! \"$ver_major\" = \"\" ]; then");
            // jvm_version_string is assembled only if some spec is a wildcard pattern. For ver 1,
            // 8, 0, 292 it becomes "1.8.0_292", which the case patterns then match.
            if (specs.stream().anyMatch(spec -> ((JvmVersionSpec)spec).getKind() == JvmVersionSpec.Kind.WILDCARD)) {
                writer.println("  jvm_version_string=$ver_major");
                writer.println("  if [ ! \"$ver_minor\" = \"\" ]; then");
                writer.println("    jvm_version_string=${jvm_version_string}.$ver_minor");
                writer.println("    if [ ! \"$ver_micro\" = \"\" ]; then");
                writer.println("      jvm_version_string=${jvm_version_string}.$ver_micro");
                writer.println("      if [ ! \"$ver_patch\" = \"\" ]; then");
                writer.println("        jvm_version_string=${jvm_version_string}_$ver_patch");
                writer.println("      fi");
                writer.println("    fi");
                writer.println("  fi");
            }
            // used_major_version maps the old "1.x" scheme onto x, so 1.8 compares as 8 while
            // 17.0.2 compares as 17. The EQUAL, RANGE, MIN and MAX tests below all use this value.
            if (specs.stream().anyMatch(spec -> JvmVersionSpec.Kind.isMajorVersionBased(((JvmVersionSpec)spec).getKind()))) {
                writer.println("  used_major_version=$ver_major");
                writer.println("  if [ \"$ver_major\" = \"1\" ]; then");
                writer.println("    used_major_version=$ver_minor");
                writer.println("  fi");
                // With more than one spec, each spec after the first is wrapped in a
                // specific_options_found=false check, and each matching spec sets the flag. So
                // only the first matching spec in list order applies its options.
                int quotedCount = 0;
                boolean multipleSpecs = specs.size() > 1;
                if (multipleSpecs) {
                    writer.println("  specific_options_found=false");
                }

                // The first spec sits at two spaces. Later specs sit at four because they are
                // nested inside the flag check.
                int indent = 2;
                for (int i = 0; i < specs.size(); ++i) {
                    if (i > 0) {
                        indent = 4;
                        writer.println("  if [ \"$specific_options_found\" = \"false\" ]; then");
                    }
                    JvmVersionSpec spec = (JvmVersionSpec)specs.get(i);
                    if (spec.getKind() == JvmVersionSpec.Kind.ALL) {
                        quotedCount = this.writeVmOptionLines(writer, indent, multipleSpecs, quotedCount, spec);
                    } else if (spec.getKind() == JvmVersionSpec.Kind.WILDCARD) {
                        writeIndentedLine(writer, indent, "case $jvm_version_string in");
                        writeIndentedLine(writer, indent + 2, spec.getPattern() + ")");
                        quotedCount = this.writeVmOptionLines(writer, indent + 4, multipleSpecs, quotedCount, spec);
                        writeIndentedLine(writer, indent + 4, ";;");
                        writeIndentedLine(writer, indent, "esac");
                    } else if (spec.getKind() == JvmVersionSpec.Kind.EQUAL) {
                        // Exact major match. For example max major 11 emits "if [
                        // $used_major_version -eq 11 ]". The RANGE branch below needs both bounds,
                        // so 11 to 17 accepts majors 11 through 17 inclusive.
                        writeIndentedLine(writer, indent, "if [ $used_major_version -eq " + spec.getMaxMajor() + " ]; then");
                        quotedCount = this.writeVmOptionLines(writer, indent + 2, multipleSpecs, quotedCount, spec);
                        writeIndentedLine(writer, indent, "fi");
                    } else if (spec.getKind() == JvmVersionSpec.Kind.RANGE) {
                        writeIndentedLine(writer, indent, "if [ $used_major_version -ge " + spec.getMinMajor() + " ] && [ $used_major_version -le " + spec.getMaxMajor() + " ]; then");
                        quotedCount = this.writeVmOptionLines(writer, indent + 2, multipleSpecs, quotedCount, spec);
                        writeIndentedLine(writer, indent, "fi");
                    } else if (spec.getKind() == JvmVersionSpec.Kind.MIN) {
                        writeIndentedLine(writer, indent, "if [ $used_major_version -ge " + spec.getMinMajor() + " ]; then");
                        quotedCount = this.writeVmOptionLines(writer, indent + 2, multipleSpecs, quotedCount, spec);
                        writeIndentedLine(writer, indent, "fi");
                    } else if (spec.getKind() == JvmVersionSpec.Kind.MAX) {
                        writeIndentedLine(writer, indent, "if [ $used_major_version -le " + spec.getMaxMajor() + " ]; then");
                        quotedCount = this.writeVmOptionLines(writer, indent + 2, multipleSpecs, quotedCount, spec);
                        writeIndentedLine(writer, indent, "fi");
                    }
                    if (i > 0) {
                        writer.println("  fi");
                    }
                }
                // Each quoted slot that no matching spec filled is set to a placeholder system
                // property. The always-quoted reference on the java command line then never passes
                // an empty argument. A count of 2 returns ` "$quoted_specific_0"
                // "$quoted_specific_1"`.
                writer.println("fi");
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < quotedCount; ++i) {
                    builder.append(" \"$quoted_specific_").append(i).append('\"');
                    writer.println("if [ \"$quoted_specific_" + i + "\" = \"\" ]; then");
                    writer.println("  quoted_specific_" + i + "=\"-Di4jv=0\"");
                    writer.println("fi");
                }
                result = builder.toString();
            } else {
                // When no spec is major-based, every spec becomes one arm of a single case
                // statement. Shell case runs only the first matching pattern, so list order
                // decides, and the options are appended unquoted with no slot handling.
                writer.println("  case $jvm_version_string in");
                for (JvmVersionSpec spec : (List<JvmVersionSpec>)specs) {
                    writer.println("    " + spec.getPattern() + ")");
                    writer.println("      INSTALL4J_ADD_VM_PARAMS=\"$INSTALL4J_ADD_VM_PARAMS " + this.expandPlaceholders(spec.getOptions()) + "\"");
                    writer.println("      ;;");
                }
                writer.println("  esac");
                writer.println("fi");
            }
            writer.println();
        }
        return result;
    }

    /**
     * Splits one spec's expanded options. When any argument is quoted, each quoted argument, and
     * any class-path-style option directly before a quoted one, is assigned to its own
     * quoted_specific_N. The rest are joined into the added parameters. For example `-Xmx1g -cp "a
     * b.jar"` yields -Xmx1g plus slot 0 "-cp" and slot 1 "a b.jar".
     */
    private int writeVmOptionLines(PrintWriter writer, int indent, boolean multipleSpecs, int quotedCount, JvmVersionSpec spec) {
        if (multipleSpecs) {
            writeIndentedLine(writer, indent, "specific_options_found=true");
        }
        String expanded = this.expandPlaceholders(spec.getOptions());
        List<CommandLineParser.Argument> list = CommandLineParser.parseArguments(expanded);
        // Numbering restarts at 0 for each spec. Only one spec's branch runs at script time, so
        // slots can be shared, and the returned maximum tells the caller how many defaults to
        // emit.
        int newQuotedCount = 0;
        if (list.stream().anyMatch(CommandLineParser.Argument::isQuoted)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < list.size(); ++i) {
                CommandLineParser.Argument argument = list.get(i);
                String value = argument.getValue();
                // Empty arguments are dropped rather than turned into empty slots or extra spaces.
                if (value.isEmpty()) continue;
                if (argument.isQuoted() || CLASSPATH_OPTIONS.contains(value) && i + 1 < list.size() && list.get(i + 1).isQuoted()) {
                    writeIndentedLine(writer, indent, "quoted_specific_" + newQuotedCount + "=\"" + value + "\"");
                    ++newQuotedCount;
                    continue;
                }
                if (!builder.isEmpty()) {
                    builder.append(' ');
                }
                builder.append(value);
            }
            if (!builder.isEmpty()) {
                writeIndentedLine(writer, indent, "INSTALL4J_ADD_VM_PARAMS=\"$INSTALL4J_ADD_VM_PARAMS " + builder + "\"");
            }
        } else {
            // With no quoted argument, the expanded text is appended as written and relies on
            // later shell word splitting.
            writeIndentedLine(writer, indent, "INSTALL4J_ADD_VM_PARAMS=\"$INSTALL4J_ADD_VM_PARAMS " + expanded + "\"");
        }
        return Math.max(quotedCount, newQuotedCount);
    }

    /**
     * Every argument beginning with -J is passed to the JVM without that prefix, so -J-Xmx2g adds
     * -Xmx2g. Arguments of the form -J-jvm= are excluded here because writeJavaHomeOverride treats
     * them as a JVM home.
     */
    private void writeAddVmParams(PrintWriter writer) {
        if (this.installation.getSettings().getJreSettings().isAllowVmPassthroughParameters()) {
            writer.println("for param in $@; do\n  param_without_prefix=\"${param#-J}\"\n  if [ \"$param_without_prefix\" != \"$param\" ] && [ \"$param_without_prefix\" = \"${param_without_prefix#-jvm=}\" ]; then\n    INSTALL4J_ADD_VM_PARAMS=\"$INSTALL4J_ADD_VM_PARAMS $param_without_prefix\"\n  fi\ndone\n");
        }
    }

    /**
     * Collects a forced JVM home from -J-jvm=path, then from -jvm=path when launcher support
     * allows it. Each loop overwrites the value, so the last matching argument wins. The
     * .vmoptions files are read for -jvm= only when neither argument set it.
     */
    private void writeJavaHomeOverride(PrintWriter writer) throws BuildException {
        if (this.installation.getSettings().getJreSettings().isAllowVmPassthroughParameters()) {
            writer.println("for param in $@; do\n  param_without_prefix=\"${param#-J-jvm=}\"\n  if [ \"$param_without_prefix\" != \"$param\" ]; then\n    INSTALL4J_JAVA_HOME_OVERRIDE=\"$param_without_prefix\"\n  fi\ndone\n");
        }
        if (this.compiler.getLauncherSupport().isJvmParameterAllowed(this.installation)) {
            writer.println("for param in $@; do\n  param_without_prefix=\"${param#-jvm=}\"\n  if [ \"$param_without_prefix\" != \"$param\" ]; then\n    INSTALL4J_JAVA_HOME_OVERRIDE=\"$param_without_prefix\"\n  fi\ndone\n");
        }
        if (this.readJvmFromVmoptions) {
            writer.println("if [ \"$INSTALL4J_JAVA_HOME_OVERRIDE\" = \"\" ]; then");
            this.writeVmOptionsReader(writer, "  read_jvm_from_vmoptions");
            writer.println("fi");
        }
    }

    private void writeVmOptionsFile(PrintWriter writer) throws BuildException {
        // vmoptions_val is cleared first and collects the space-free lines from the main file and
        // its includes. It is then appended in one step to the added parameters.
        writer.println();
        writer.println("vmoptions_val=\"\"");
        this.writeVmOptionsReader(writer, "read_vmoptions");
        writer.println("INSTALL4J_ADD_VM_PARAMS=\"$INSTALL4J_ADD_VM_PARAMS $vmoptions_val\"");
        writer.println();
    }

    /**
     * Reads <progname>.vmoptions beside the script first, then every -include-options file named
     * in the configured VM parameters. Relative names get a $prg_dir/ prefix, so
     * "conf/x.vmoptions" becomes "$prg_dir/conf/x.vmoptions" while "$HOME/x" is left as is.
     */
    private void writeVmOptionsReader(PrintWriter writer, String functionName) throws BuildException {
        writer.println(functionName + " \"$prg_dir/$progname.vmoptions\"");
        for (String option : this.getVmOptionsWithIncludes()) {
            if (!option.startsWith("-include-options ")) continue;
            String includeFile = option.substring("-include-options ".length());
            writer.print(functionName + " \"");
            if (ShellLauncherWriter.isRelativePath(includeFile)) {
                writer.print("$prg_dir/");
            }
            writer.println(includeFile + "\"");
        }
    }

    /**
     * Only a leading "$" or "/" counts as absolute, so "~/x" and "" are both treated as relative
     * and prefixed by callers.
     */
    private static boolean isRelativePath(String path) {
        return !path.startsWith("$") && !path.startsWith("/");
    }

    private List<String> getVmOptionsWithIncludes() throws BuildException {
        try {
            List rawOptions = new ArrayList();
            StringUtils.splitArguments(rawOptions, this.installation.getSettings().getJreSettings().getVmParameters(true));
            List options = new ArrayList();
            for (int i = 0; i < rawOptions.size(); ++i) {
                String option = (String)rawOptions.get(i);
                if (option.equals("-include-options")) {
                    ++i;
                    options.add("-include-options " + (String)rawOptions.get(i));
                    continue;
                }
                options.add(option);
            }
            return options;
        }
        catch (IndexOutOfBoundsException ex) {
            throw new BuildException("include-options has no value");
        }
    }

    private void writeVmOptionsFunctions(PrintWriter writer) {
        // expand_all_vars returns its argument unchanged when it holds any character outside
        // letters, digits and a few path and variable characters. Otherwise it evals the text with
        // globbing disabled, so $HOME or ${VAR} in a .vmoptions path expands without matching
        // files.
        writer.println("expand_all_vars() {\n  case $1 in\n    *[!A-Za-z0-9_\\/\\.\\:\\ \\$\\{\\}\\~\\-]*)\n      printf '%s' \"$1\"\n      return 0\n      ;;\n  esac\n  set -f\n  eval \"printf '%s' \\\"$1\\\"\"\n  set +f\n}\n");
        // Emits a reader function under the given name, with a body supplied by the caller. It
        // expands the path, falls back to a prg_dir-relative file, reads lines through descriptor
        // 8, trims leading whitespace and skips lines starting with #. It records include targets
        // in slots, runs the body for each line, then recurses into each slot. Descriptor 8 is
        // closed before recursing because the nested call opens it again.
        BiConsumer<String, Runnable> consumer = (name, body) -> {
            writer.println(name + "() {");
            writer.println("  vmoptions_file=$(expand_all_vars \"$1\")");
            writer.println("  if [ ! -r \"$vmoptions_file\" ]; then");
            writer.println("    vmoptions_file=\"$prg_dir/$vmoptions_file\"");
            writer.println("  fi");
            writer.println("  if [ -r \"$vmoptions_file\" ] && [ -f \"$vmoptions_file\" ]; then");
            writer.println("    exec 8< \"$vmoptions_file\"");
            writer.println("    while read cur_option<&8; do");
            // The inner expansion yields the run of leading whitespace, and the outer one strips
            // exactly that prefix.
            writer.println("      cur_option=\"${cur_option#\"${cur_option%%[![:space:]]*}\"}\"");
            writer.println("      if [ \"${cur_option#\\#}\" = \"${cur_option}\" ]; then ");
            // vmo_include equals cur_option on non-include lines. The body's final elif relies on
            // this so that include lines themselves are never added as options.
            writer.println("        vmo_include=${cur_option#-include-options }");
            if (this.includeVmOptionCount > 0) {
                writer.println("        if [ \"$vmo_include\" != \"$cur_option\" ]; then");
                writer.println("            if [ \"$vmo_include_1\" = \"\" ]; then");
                writer.println("              vmo_include_1=\"$vmo_include\"");
                for (int i = 2; i <= this.includeVmOptionCount; ++i) {
                    writer.println("            elif [ \"$vmo_include_" + i + "\" = \"\" ]; then");
                    writer.println("              vmo_include_" + i + "=\"$vmo_include\"");
                }
                writer.println("            fi");
                writer.println("        fi");
            }
            body.run();
            writer.println("      fi");
            writer.println("    done");
            writer.println("    exec 8<&-");
            // Each slot is unset before the recursive call, so nested files can reuse the slots. A
            // slot filled by a nested call is still handled later in this loop when its number is
            // higher.
            for (int i = 1; i <= this.includeVmOptionCount; ++i) {
                writer.println("    if [ ! \"$vmo_include_" + i + "\" = \"\" ]; then");
                writer.println("      vmo_include=\"$vmo_include_" + i + "\"");
                writer.println("      unset vmo_include_" + i);
                writer.println("      " + name + " \"$vmo_include\"");
                writer.println("    fi");
            }
            writer.println("  fi");
            writer.println("}");
            writer.println();
        };
        // -classpath replaces the classpath with the launcher jars plus the value, -classpath/a
        // appends and -classpath/p prepends. Other lines, except -jvm=, are added to vmoptions_val
        // when they contain no whitespace. Otherwise they go into the first free vmov_N so that,
        // for example, "-Dname=a b" reaches java as one argument.
        consumer.accept("read_vmoptions", () -> {
            writer.println("        vmo_classpath=\"${cur_option#-classpath }\"");
            writer.println("        vmo_classpath_a=\"${cur_option#-classpath/a }\"");
            writer.println("        vmo_classpath_p=\"${cur_option#-classpath/p }\"");
            writer.println("        if [ \"$vmo_classpath\" != \"$cur_option\" ]; then");
            writer.println("          local_classpath=\"$i4j_classpath:$vmo_classpath\"");
            writer.println("        elif [ \"$vmo_classpath_a\" != \"$cur_option\" ]; then");
            writer.println("          local_classpath=\"${local_classpath}:${vmo_classpath_a}\"");
            writer.println("        elif [ \"$vmo_classpath_p\" != \"$cur_option\" ]; then");
            writer.println("          local_classpath=\"${vmo_classpath_p}:${local_classpath}\"");
            writer.println("        elif [ \"$vmo_include\" = \"$cur_option\" ] && [ \"${cur_option#-jvm=}\" = \"$cur_option\" ]; then");
            writer.println("          if [ \"${cur_option#*[[:space:]]}\" = \"$cur_option\" ]; then");
            writer.println("            vmoptions_val=\"$vmoptions_val $cur_option\"");
            if (this.spaceVmOptionCount > 0) {
                writer.println("          else");
                writer.println("            if [ \"$vmov_1\" = \"\" ]; then");
                writer.println("              vmov_1=\"$cur_option\"");
                for (int i = 2; i <= this.spaceVmOptionCount; ++i) {
                    writer.println("            elif [ \"$vmov_" + i + "\" = \"\" ]; then");
                    writer.println("              vmov_" + i + "=\"$cur_option\"");
                }
                writer.println("            fi");
            }
            writer.println("          fi");
            writer.println("        fi");
        });
        if (this.readJvmFromVmoptions) {
            // This reader only copies a -jvm= line's value into the JVM home override variable. It
            // ignores every other option.
            consumer.accept("read_jvm_from_vmoptions", () -> {
                writer.println("        vmo_jvm=\"${cur_option#-jvm=}\"");
                writer.println("        if [ \"$vmo_jvm\" != \"$cur_option\" ]; then");
                writer.println("            INSTALL4J_JAVA_HOME_OVERRIDE=\"$vmo_jvm\"");
                writer.println("        fi");
            });
        }
    }

    /**
     * command -v prints nothing when the command is missing, and errors are discarded, so callers
     * test the variable for emptiness.
     */
    private void writeCommandLookup(PrintWriter writer, int indent, String variable, String command) {
        ShellLauncherWriter.writeIndentedLine(writer, indent, variable + "=$(command -v " + command + " 2> /dev/null)");
    }

    /**
     * Emits the installer's self-extraction. gunzip must be present. The directory is chosen from
     * the temp-dir variable when it names an existing directory, a fixed ".test" name in
     * extract-and-exit mode, or <progname>.<pid>.dir in the current directory, falling back to
     * /tmp. The archive is the last archiveOffset bytes of the script, then gunzip and tar run on
     * it.
     */
    private void writeSfxExtraction(PrintWriter writer) {
        this.writeCommandLookup(writer, 0, "gunzip_path", "gunzip");
        writer.println("if [ \"$gunzip_path\" = \"\" ]; then");
        writer.println("  echo \"Could not find gunzip in path. Aborting.\"");
        writer.println("  exit 1");
        writer.println("fi");
        writer.println("");
        writer.println("  if [ -d \"$INSTALL4J_TEMP\" ]; then");
        writer.println("     sfx_dir_name=\"$INSTALL4J_TEMP/${progname}.$$.dir\"");
        writer.println("  elif [ \"__i4j_extract_and_exit\" = \"$1\" ]; then");
        writer.println("     sfx_dir_name=\"${progname}.test\"");
        writer.println("  else");
        writer.println("     sfx_dir_name=\"${progname}.$$.dir\"");
        writer.println("  fi");
        writer.println("mkdir \"$sfx_dir_name\" > /dev/null 2>&1");
        writer.println("if [ ! -d \"$sfx_dir_name\" ]; then");
        writer.println("  sfx_dir_name=\"/tmp/${progname}.$$.dir\"");
        writer.println("  mkdir \"$sfx_dir_name\"");
        writer.println("  if [ ! -d \"$sfx_dir_name\" ]; then");
        writer.println("    echo \"Could not create dir $sfx_dir_name. Aborting.\"");
        writer.println("    exit 1");
        writer.println("  fi");
        writer.println("fi");
        // After the cd, sfx_dir_name is made absolute from PWD. If it still equals old_pwd, the cd
        // did not move, and continuing would extract into the user's directory.
        writer.println("cd \"$sfx_dir_name\"");
        writer.println("if [ \"$?\" -ne \"0\" ]; then");
        writer.println("    echo \"The temporary directory could not created due to a malfunction of the cd command. Is the CDPATH variable set without a dot?\"");
        writer.println("    exit 1");
        writer.println("fi");
        writer.println("sfx_dir_name=\"$PWD\"");
        writer.println("if [ \"$old_pwd\" = \"$sfx_dir_name\" ]; then");
        writer.println("    echo \"The temporary directory could not created due to a malfunction of basic shell commands.\"");
        writer.println("    exit 1");
        writer.println("fi");
        // On hangup, interrupt, quit or terminate, the trap returns to the original directory and
        // removes the extraction directory before exiting.
        writer.println("trap 'cd \"$old_pwd\"; rm -R -f \"$sfx_dir_name\"; exit 1' HUP INT QUIT TERM");
        writer.println("tail -c " + this.archiveOffset + " \"$prg_dir/${progname}\" > sfx_archive.tar.gz 2> /dev/null");
        writer.println("if [ \"$?\" -ne \"0\" ]; then");
        // A second attempt uses the older "tail -<n>c" syntax for tail programs that reject -c
        // <n>.
        writer.println("  tail -" + this.archiveOffset + "c \"$prg_dir/${progname}\" > sfx_archive.tar.gz 2> /dev/null");
        writer.println("  if [ \"$?\" -ne \"0\" ]; then");
        writer.println("    echo \"tail didn't work. This could be caused by exhausted disk space. Aborting.\"");
        this.writeExitCodeCall(writer, 4, 1);
        writer.println("  fi");
        writer.println("fi");
        writer.println("gunzip sfx_archive.tar.gz");
        writer.println("if [ \"$?\" -ne \"0\" ]; then");
        writer.println("  echo \"\"");
        writer.println("  echo \"The installer file seems to be corrupted.\"");
        writer.println("  echo \"If you downloaded that file please try it again. If you\"");
        writer.println("  echo \"transfer that file with ftp please make sure that you are\"");
        writer.println("  echo \"using binary mode.\"");
        this.writeExitCodeCall(writer, 2, 1);
        writer.println("fi");
        writer.println("tar xf sfx_archive.tar  > /dev/null 2>&1");
        writer.println("if [ \"$?\" -ne \"0\" ]; then");
        writer.println("  echo \"Could not untar archive. Aborting.\"");
        this.writeExitCodeCall(writer, 2, 1);
        writer.println("fi");
        writer.println();
    }

    /**
     * Every empty vmov_N is set to a placeholder system property, and has_space_options records
     * whether any slot holds a real option. writeLaunchBranch uses it to choose a command line
     * that lists all slots quoted or none.
     */
    private void writeMainCommands(PrintWriter writer, String launchOptions) throws BuildException, IOException {
        writer.println("has_space_options=false");
        for (int i = 1; i <= this.spaceVmOptionCount; ++i) {
            writer.println("if [ \"$vmov_" + i + "\" = \"\" ]; then");
            writer.println("  vmov_" + i + "=\"-Di4jv=0\"");
            writer.println("else");
            writer.println("  has_space_options=true");
            writer.println("fi");
        }
        // Prints the start message only on the first run, not after a language or auth restart.
        if (this.isInstaller()) {
            writer.println(RESTART_CHECK_LINE);
            writer.println("  echo \"Starting Installer ...\"");
            writer.println("fi");
        }
        this.compiler.getLauncherSupport().prepareLauncher(this.installation);
        writer.println();
        writer.println("return_code=0");
        // A service script dispatches on $1. restart and force-reload run stop without exec, so
        // the script continues to the start command. Any other argument prints usage and exits 1.
        if (this.launcherModel.getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            String serviceName = this.launcherModel.getExecutableSettings().getExecutableName(true);
            writer.println("case \"$1\" in");
            writer.println("    start)");
            writer.println("        echo \"Starting " + serviceName + "\"");
            writer.println();
            this.writeLaunchCommand(writer, "start", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    start-launchd)");
            writer.println("        echo \"Starting " + serviceName + "\"");
            writer.println();
            this.writeLaunchCommand(writer, "start-launchd", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    stop)");
            writer.println("        echo \"Shutting down " + serviceName + "\"");
            writer.println();
            this.writeLaunchCommand(writer, "stop", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    restart|force-reload)");
            writer.println("        echo \"Shutting down " + serviceName + "\"");
            writer.println();
            this.writeLaunchCommand(writer, "stop", launchOptions, false);
            writer.println();
            writer.println("        echo \"Restarting " + serviceName + "\"");
            writer.println();
            this.writeLaunchCommand(writer, "start", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    status)");
            writer.println();
            this.writeLaunchCommand(writer, "status", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    run)");
            writer.println();
            this.writeLaunchCommand(writer, "run", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    run-redirect)");
            writer.println();
            this.writeLaunchCommand(writer, "run-redirect", launchOptions, true);
            writer.println();
            writer.println("    ;;");
            writer.println("    *)");
            writer.println("        echo \"Usage: $0 {start|stop|run|run-redirect|status|restart|force-reload}\"");
            writer.println("        exit 1");
            writer.println("    ;;");
            writer.println("esac");
        } else {
            if (this.isInstaller()) {
                // Installers set a umask, default "0022". An empty value or "false" leaves the
                // inherited umask.
                String umask = this.config.getStringVariable("installerUmask", "0022");
                if (!umask.isEmpty() && !umask.equals("false")) {
                    writer.println("umask " + umask);
                }
            }
            // Non-installers exec java so it replaces the shell. Installers run it as a child so
            // writeExit can still remove the extraction directory afterwards.
            this.writeLaunchCommand(writer, "launch", launchOptions, !this.isInstaller());
        }
        writer.println();
        this.writeExit(writer, 0, "$return_code");
    }

    /**
     * Exits with a fixed numeric code, also running the installer cleanup from writeExit.
     */
    private void writeExitCodeCall(PrintWriter writer, int indent, int code) {
        this.writeExit(writer, indent, String.valueOf(code));
    }

    /**
     * For installers it stores the code in returnCode, returns to old_pwd and deletes the
     * extraction directory unless the keep-temp variable is "yes". It then exits with $returnCode.
     * For example indent 2 and code 1 emit "  returnCode=1" through "  exit $returnCode". Other
     * launchers get only the exit line.
     */
    private void writeExit(PrintWriter writer, int indent, String code) {
        if (this.isInstaller()) {
            ShellLauncherWriter.writeIndentedLine(writer, indent, "returnCode=" + code);
            code = "$returnCode";
            ShellLauncherWriter.writeIndentedLine(writer, indent, "cd \"$old_pwd\"");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "if [ ! \"$INSTALL4J_KEEP_TEMP\" = \"yes\" ]; then");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "  rm -R -f \"$sfx_dir_name\"");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "fi");
        }
        ShellLauncherWriter.writeIndentedLine(writer, indent, "exit " + code);
    }

    /**
     * The shebang comes from the installer or launcher variable, default "#!/bin/sh". Service
     * scripts get an init header block unless the custom script supplies one.
     */
    private void writeHeader(PrintWriter writer) throws BuildException {
        writer.println(this.config.getStringVariable(this.isInstaller() ? "installerShebang" : "launcherShebang", "#!/bin/sh"));
        if (this.launcherModel.getExecutableSettings().getExecutableType() == ExecutableType.SERVICE && !CustomScriptSupport.getScriptText(this.installation.getCustomScript()).contains(INIT_INFO_BEGIN_MARKER)) {
            String serviceDescription = this.installation.getSettings().getExecutableSettings().getExecutableName(true);
            writer.println("# chkconfig:         2345 75 15\n# description:       " + serviceDescription + "\n" + INIT_INFO_BEGIN_MARKER + "\n" + "# Provides:          " + serviceDescription + "\n" + "# Required-Start:    $local_fs $network $remote_fs $syslog $time\n" + "# Required-Stop:     $local_fs $network $remote_fs $syslog $time\n" + "# Default-Start:     2 3 4 5\n" + "# Default-Stop:      0 1 6\n" + "# Short-Description: " + this.installation.getConfiguredName(true) + "\n" + "### END INIT INFO");
        }
        writer.println();
        writer.println("# Uncomment the following line to override the JVM search sequence");
        writer.println("# INSTALL4J_JAVA_HOME_OVERRIDE=");
        writer.println("# Uncomment the following line to add additional VM parameters");
        writer.println("# INSTALL4J_ADD_VM_PARAMS=");
        writer.println();
        writer.println();
        writer.println("INSTALL4J_JAVA_PREFIX=\"\"");
        // On a matching Solaris 10 system the script re-execs itself once under the XPG4 sh or
        // ksh. The exported guard variable stops the new shell from re-execing again.
        if (this.config.getBooleanVariable("solaris10Compatible", false)) {
            writer.println("is_solaris10=false\nif [ -r /etc/release ]; then\n    while IFS= read line; do\n        case $line in\n            *\"Solaris 10\"*|*\"SunOS 5.10\"*)\n                is_solaris10=true\n                break\n                ;;\n        esac\n    done < /etc/release\nfi\n\nif [ \"$is_solaris10\" = true ]; then\n    if [ -z \"$__I4J_XPG4_SH\" ]; then\n        if [ -x /usr/xpg4/bin/sh ]; then\n            __I4J_XPG4_SH=1; export __I4J_XPG4_SH\n            exec /usr/xpg4/bin/sh \"$0\" ${1+\"$@\"}\n        elif [ -x /bin/ksh ]; then\n            __I4J_XPG4_SH=1; export __I4J_XPG4_SH\n            exec /bin/ksh \"$0\" ${1+\"$@\"}\n        fi\n    fi\nfi\n");
        }
        // Unsets the three JVM option environment variables so they cannot change how the launched
        // JVM behaves.
        if (this.config.ignoresJavaOptionsEnvVar(this.installation)) {
            writer.println("unset _JAVA_OPTIONS");
            writer.println("unset JAVA_TOOL_OPTIONS");
            writer.println("unset JDK_JAVA_OPTIONS");
        }
        writer.println();
    }

    private void writeVersionFunctions(PrintWriter writer) {
        // fill_version_numbers defaults each empty part to 0, so "17" becomes 17, 0, 0, 0 and
        // later numeric tests never see an empty operand.
        writer.println("fill_version_numbers() {\n  ver_major=\"${ver_major:-0}\"\n  ver_minor=\"${ver_minor:-0}\"\n  ver_micro=\"${ver_micro:-0}\"\n  ver_patch=\"${ver_patch:-0}\"\n}\n");
    }

    private void writeReadDbEntry(PrintWriter writer) {
        // read_db_entry returns 0 only when a JRE_INFO line for test_dir has a matching
        // modification date and a non-empty 64-bit field. Version values come from that
        // directory's JRE_VERSION line. Fields are positional, so for JRE_INFO r_ver_minor holds
        // the date and r_ver_micro the 64-bit flag; r_ver_micro is cleared each loop so short
        // lines carry nothing over. A return of 1 makes test_jvm run create_db_entry.
        writer.println("read_db_entry() {\n  if [ -n \"$INSTALL4J_NO_DB\" ]; then\n    return 1\n  fi\n  if [ ! -f \"$db_file\" ]; then\n    return 1\n  fi\n  if [ ! -x \"$java_exc\" ]; then\n    return 1\n  fi\n  found=1\n  exec 7< $db_file\n  while read r_type r_dir r_ver_major r_ver_minor r_ver_micro r_ver_patch r_ver_vendor<&7; do\n    if [ \"$r_type\" = \"JRE_VERSION\" ]; then\n      if [ \"$r_dir\" = \"$test_dir\" ]; then\n        ver_major=\"$r_ver_major\"\n        ver_minor=\"$r_ver_minor\"\n        ver_micro=\"$r_ver_micro\"\n        ver_patch=\"$r_ver_patch\"\n        fill_version_numbers\n      fi\n    elif [ \"$r_type\" = \"JRE_INFO\" ]; then\n      if [ \"$r_dir\" = \"$test_dir\" ]; then\n        is_64bit=$r_ver_micro\n        if [ \"$r_ver_minor\" = \"$modification_date\" ] && [ \"$is_64bit\" != \"\" ]; then\n          found=0\n          break\n        fi\n      fi\n    fi\n    r_ver_micro=\"\"\n  done\n  exec 7<&-\n\n  return $found\n}\n");
    }

    /**
     * is_headless_only returns 1 when libsplashscreen.so exists in an architecture subdirectory
     * (1.x layouts) or directly in lib (newer layouts), and 0 otherwise. test_jvm treats 0 as
     * unusable while a full AWT is required.
     */
    private void writeHeadlessCheck(PrintWriter writer) {
        if (this.preferFullAwt) {
            writer.println("is_headless_only() {\n  if [ \"$ver_major\" = \"1\" ]; then\n    if [ -f \"$test_dir/lib/amd64/libsplashscreen.so\" ] || [ -f \"$test_dir/jre/lib/amd64/libsplashscreen.so\" ] || [ -f \"$test_dir/lib/i386/libsplashscreen.so\" ] || [ -f \"$test_dir/jre/lib/i386/libsplashscreen.so\" ]; then\n      return 1\n    elif [ -f \"$test_dir/lib/aarch64/libsplashscreen.so\" ] || [ -f \"$test_dir/jre/lib/aarch64/libsplashscreen.so\" ] || [ -f \"$test_dir/lib/aarch32/libsplashscreen.so\" ]  || [ -f \"$test_dir/jre/lib/aarch32/libsplashscreen.so\" ]; then\n      return 1\n    elif [ -f \"$test_dir/lib/ppc64le/libsplashscreen.so\" ] || [ -f \"$test_dir/jre/lib/ppc64le/libsplashscreen.so\" ] || [ -f \"$test_dir/lib/ppc64/libsplashscreen.so\" ] || [ -f \"$test_dir/jre/lib/ppc64/libsplashscreen.so\" ]; then\n      return 1\n    fi\n  elif [ -f \"$test_dir/lib/libsplashscreen.so\" ]; then\n    return 1\n  fi\n  return 0\n}\n");
        }
    }

    private void writeCreateDbEntry(PrintWriter writer) {
        // create_db_entry runs java -version with an optional flag in $1 and reads the bitness and
        // the quoted version from its output. For `java version "1.8.0_292"` this gives 1, 8, 0,
        // 292. It then rewrites the cache without test_dir's lines and appends two tab-separated
        // lines. Spaces in the directory are backslash-escaped so read_db_entry's plain read keeps
        // them in one field.
        writer.println("create_db_entry() {\n  tested_jvm=true\n  version_output=$(\"$bin_dir/java\" $1 -version 2>&1)\n  is_gcj=0; [ \"${version_output#*gcj}\" != \"$version_output\" ] && is_gcj=1\n  is_64bit=0; [ \"${version_output#*64-Bit}\" != \"$version_output\" ] || [ \"${version_output#*amd64}\" != \"$version_output\" ] && is_64bit=1\n\n  if [ \"$is_gcj\" = 0 ]; then\n    java_version=\"${version_output#*\\\"}\"\n    if [ \"$java_version\" != \"$version_output\" ]; then\n      java_version=\"${java_version%%\\\"*}\"\n    else\n      java_version=\"\"\n    fi\n    ver_major=\"${java_version%%.*}\"\n    ver_major=\"${ver_major%%[![:digit:]]*}\"\n\n    ver_rest=\"${java_version#*.}\"\n    if [ \"$ver_rest\" != \"$java_version\" ]; then\n      ver_minor=\"${ver_rest%%.*}\"\n      ver_minor=\"${ver_minor%%[![:digit:]]*}\"\n    else\n      ver_minor=\"\"\n    fi\n\n    ver_rest2=\"${ver_rest#*.}\"\n    if [ \"$ver_rest2\" != \"$ver_rest\" ]; then\n      ver_micro=\"${ver_rest2%%[._]*}\"\n      ver_micro=\"${ver_micro%%[![:digit:]]*}\"\n      tail=\"${ver_rest2#\"$ver_micro\"}\"\n      if [ \"$tail\" != \"$ver_rest2\" ]; then\n        ver_patch=\"${tail#[_.]}\"\n        ver_patch=\"${ver_patch%%[![:digit:]]*}\"\n      else\n        ver_patch=\"\"\n      fi\n    else\n      ver_micro=\"\"\n      ver_patch=\"\"\n    fi\n  fi\n  fill_version_numbers\n  if [ -n \"$INSTALL4J_NO_DB\" ]; then\n    return\n  fi\n\n  db_new_file=${db_file}_new\n  if [ -f \"$db_file\" ]; then\n    : > \"$db_new_file\"\n    while IFS= read -r line; do\n      set -- $line\n      if [ \"$2\" != \"$test_dir\" ]; then\n        printf '%s\\n' \"$line\" >> \"$db_new_file\"\n      fi\n    done < \"$db_file\"\n\n    cp \"$db_new_file\" \"$db_file\"\n    rm \"$db_new_file\" 2>/dev/null\n  fi\n\n  dir_unescaped=\"$test_dir\"\n  dir_escaped=\"\"\n  while [ \"$dir_unescaped\" ]; do\n    case $dir_unescaped in\n      *\" \"*)\n        dir_escaped=\"$dir_escaped${dir_unescaped%%\" \"*}\\ \"\n        dir_unescaped=\"${dir_unescaped#*\" \"}\"\n        ;;\n      *)\n        dir_escaped=\"$dir_escaped$dir_unescaped\"\n        break\n        ;;\n    esac\n  done\n  echo \"JRE_VERSION\t$dir_escaped\t$ver_major\t$ver_minor\t$ver_micro\t$ver_patch\" >> $db_file\n  echo \"JRE_INFO\t$dir_escaped\t1\t$modification_date\t$is_64bit\" >> $db_file\n  chmod g+w $db_file\n}\n");
    }

    private void writeTestJvm(PrintWriter writer) {
        // check_date_output accepts date_output only if it compares equal to itself with -eq,
        // which fails for non-integers. A garbled date result therefore leaves modification_date
        // at 0.
        writer.println("check_date_output() {");
        writer.println("  if [ -n \"$date_output\" -a $date_output -eq $date_output 2> /dev/null ]; then");
        writer.println("    modification_date=$date_output");
        writer.println("  fi");
        writer.println("}");
        writer.println();
        // test_jvm leaves app_java_home set to test_dir only when the directory has an executable
        // bin/java and passes the 64-bit, AWT and version checks. tested_jvm stays "na" when there
        // is no java, "false" when cached data was used, and "true" after a real probe. Callers
        // retry with a cleared cache when it is "false".
        writer.println("test_jvm() {");
        writer.println("  tested_jvm=na");
        writer.println("  test_dir=$1");
        if (this.isMacAppBundle()) {
            writer.println("  if [ -d \"$test_dir/Contents/Home/jre\" ] ; then");
            writer.println("    test_dir=\"$test_dir/Contents/Home/jre\"");
            writer.println("  elif [ -d \"$test_dir/Contents/Home\" ]; then");
            writer.println("    test_dir=\"$test_dir/Contents/Home\"");
            writer.println("  fi");
        }
        writer.println("  bin_dir=\"$test_dir/bin\"");
        writer.println("  java_exc=\"$bin_dir/java\"");
        writer.println("  if [ -z \"$test_dir\" ] || [ ! -d \"$bin_dir\" ] || [ ! -f \"$java_exc\" ] || [ ! -x \"$java_exc\" ]; then");
        writer.println("    return");
        writer.println("  fi");
        writer.println();
        // The java binary's mtime is tried first with date -r, then with BSD stat -f %m, then GNU
        // stat -c %Y. If all fail the date stays 0, which still works as a cache key.
        writer.println("  modification_date=0");
        writer.println("  date_output=$(date -r \"$java_exc\" \"+%s\" 2>/dev/null)");
        writer.println("  if [ $? -eq 0 ]; then");
        writer.println("    check_date_output");
        writer.println("  fi");
        writer.println("  if [ $modification_date -eq 0 ]; then");
        this.writeCommandLookup(writer, 4, "stat_path", "stat");
        writer.println("    if [ -f \"$stat_path\" ]; then");
        writer.println("      date_output=$(stat -f \"%m\" \"$java_exc\" 2>/dev/null)");
        writer.println("      if [ $? -eq 0 ]; then");
        writer.println("        check_date_output");
        writer.println("      fi");
        writer.println("      if [ $modification_date -eq 0 ]; then");
        writer.println("        date_output=$(stat -c \"%Y\" \"$java_exc\" 2>/dev/null)");
        writer.println("        if [ $? -eq 0 ]; then");
        writer.println("          check_date_output");
        writer.println("        fi");
        writer.println("      fi");
        writer.println("    fi");
        writer.println("  fi");
        writer.println();
        writer.println("  tested_jvm=false");
        writer.println("  read_db_entry || create_db_entry $2");
        writer.println();
        if (this.require64BitVm) {
            writer.println("  if [ \"$is_64bit\" = \"0\" ]; then");
            writer.println("    return;");
            writer.println("  fi");
        }
        if (this.preferFullAwt) {
            writer.println("  if [ $full_awt_required = \"true\" ] && is_headless_only; then");
            writer.println("    return;");
            writer.println("  fi");
        }
        JreSettings jreSettings = this.launcherModel.getJreSettings();
        // The minimum is checked with -lt and the maximum with -gt. An empty bound fails the
        // pattern match, so only the unknown-version rejection is emitted for it.
        this.writeVersionCheck(writer, jreSettings.getMinVersion(), "-lt");
        this.writeVersionCheck(writer, jreSettings.getMaxVersion(), "-gt");
        writer.println("  app_java_home=$test_dir");
        writer.println("}");
        writer.println();
    }

    /**
     * search_for_previous_jdk reads previous installation directories, one per line, from a file
     * under the XDG data home named by the encoded application id. It tests each "<dir>/jre" and
     * stops at the first that test_jvm accepts, setting is_previous_jdk=true for the java command
     * line.
     */
    private void writePreviousJdkSearch(PrintWriter writer) {
        writer.print("is_previous_jdk=false\n\nsearch_for_previous_jdk() {\n  if [ -n \"$INSTALL4J_NO_DB\" ]; then\n    return\n  fi\n  data_home=\"$XDG_DATA_HOME\"\n  if [ \"$data_home\" = \"\" ]; then\n    data_home=\"$HOME/.local/share\"\n  fi\n");
        writer.println("  previous_file=\"$data_home/install4j/apps/" + InstallRegistry.getFileEncodedApplicationId(this.config.getProjectConfig().getApplicationSettings().getApplicationId(true)) + "\"");
        writer.print("  if [ ! -f \"$previous_file\" ]; then\n    return\n  fi\n  exec 6< $previous_file\n  while read previous_installation<&6; do\n    test_jvm \"$previous_installation/jre\"\n    if [ -n \"$app_java_home\" ]; then\n        is_previous_jdk=true\n        break\n      fi\n  done\n  exec 6<&-\n}\n");
    }

    /**
     * Builds search_jre in this order: the override variable, pref_jre.cfg, the configured search
     * sequence, the user's JVM home variable, then inst_jre.cfg. Each step is wrapped in an
     * app_java_home emptiness check, so the first accepted JVM wins. While the override is tested,
     * full_awt_required is false, so a forced JVM is accepted even if headless.
     */
    private void writeSearchJre(PrintWriter writer) {
        writer.println("search_jre() {");
        if (this.preferFullAwt) {
            writer.println("  full_awt_required=false");
        }
        // One entry object is reused for both variable tests by renaming it in between.
        SearchSequenceEntry.EnvVarEntry overrideEntry = new SearchSequenceEntry.EnvVarEntry(this.config.getProjectConfig());
        overrideEntry.setVariableName(JAVA_HOME_OVERRIDE_VAR);
        this.writeEnvVarSearch(overrideEntry, writer);
        if (this.preferFullAwt) {
            writer.println("  full_awt_required=$1");
        }
        this.writeTestPrefJre("pref_jre.cfg", writer);
        // Search-sequence entry types with no branch here are skipped, and an installations entry
        // is skipped unless searchPreviousJdk was set.
        for (RootedConfig configEntry : this.launcherModel.getJreSettings().getSearchSequence().getEntries()) {
            if (configEntry instanceof SearchSequenceEntry.DirectoryEntry) {
                this.writeSearchEntry((SearchSequenceEntry.DirectoryEntry)configEntry, writer);
                continue;
            }
            if (configEntry instanceof SearchSequenceEntry.RegistryEntry) {
                this.writeCommonJvmLocations(writer);
                continue;
            }
            if (configEntry instanceof SearchSequenceEntry.InstallationsEntry) {
                if (!this.searchPreviousJdk) continue;
                ShellLauncherWriter.writeIfJavaHomeUnset(writer);
                writer.println("  search_for_previous_jdk");
                ShellLauncherWriter.writeFi(writer);
                continue;
            }
            if (!(configEntry instanceof SearchSequenceEntry.EnvVarEntry)) continue;
            this.writeEnvVarSearch((SearchSequenceEntry.EnvVarEntry)configEntry, writer);
        }
        overrideEntry.setVariableName("INSTALL4J_JAVA_HOME");
        this.writeEnvVarSearch(overrideEntry, writer);
        this.writeTestPrefJre("inst_jre.cfg", writer);
        writer.println("}");
        writer.println();
    }

    /**
     * The version cache lives under the XDG cache home, default ~/.cache. When that directory is
     * not writable it falls back to a per-user file in /tmp. If the chosen path is a directory, or
     * an unreadable or unwritable file, a ".2" suffix is used instead.
     */
    private void writeCacheDbLocation(PrintWriter writer) {
        writer.println("cache_home=\"$XDG_CACHE_HOME\"");
        writer.println("if [ \"$cache_home\" = \"\" ]; then");
        writer.println("  cache_home=\"$HOME/.cache\"");
        writer.println("fi");
        writer.println("db_home=\"$cache_home/install4j\"");
        writer.println("mkdir -p \"$db_home\" > /dev/null 2>&1");
        writer.println("db_file=\"$db_home/jre_version\"");
        writer.println("if [ ! -w \"$db_home\" ]; then");
        writer.println("  db_home=/tmp");
        writer.println("  db_file=\"$db_home/install4j_jre_version_$USER\"");
        writer.println("fi");
        writer.println("if [ -d \"$db_file\" ] || ([ -f \"$db_file\" ] && [ ! -r \"$db_file\" ]) || ([ -f \"$db_file\" ] && [ ! -w \"$db_file\" ]); then");
        writer.println("  db_file=\"${db_file}.2\"");
        writer.println("fi");
    }

    /**
     * Emits a rejection when ver_major is empty, then a nested comparison for the bound. For "1.8"
     * with -lt it returns when major < 1, or when major is 1 and minor < 8.
     */
    private void writeVersionCheck(PrintWriter writer, String version, String operator) {
        writer.println("  if [ \"$ver_major\" = \"\" ]; then");
        writer.println("    return;");
        writer.println("  fi");
        Matcher matcher = VERSION_PATTERN.matcher(version);
        if (!matcher.find()) {
            return;
        }
        this.writeVersionRangeBranch(writer, new String[][]{{"ver_major", matcher.group(1)}, {"ver_minor", matcher.group(2)}, {"ver_micro", matcher.group(3)}, {"ver_patch", matcher.group(4)}}, 0, operator);
        writer.println();
    }

    /**
     * Recursive part-by-part comparison. At each level the JVM is rejected when that part passes
     * the operator, and when the part is equal the next part is compared one level deeper.
     * Recursion stops at the first missing group, so "11" checks only the major. Indentation grows
     * by two spaces per level.
     */
    private void writeVersionRangeBranch(PrintWriter writer, String[][] groups, int index, String operator) {
        String variable = groups[index][0];
        String value = groups[index][1];
        if (value == null) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        builder.append("  ".repeat(index + 1));
        String indent = builder.toString();
        writer.print(indent + "if [ \"$");
        writer.print(variable);
        writer.print("\" ");
        writer.print(operator);
        writer.print(" \"");
        writer.print(value);
        writer.println("\" ]; then");
        writer.println(indent + "  return;");
        if (index < groups.length - 1 && groups[index + 1][1] != null) {
            writer.print(indent + "elif [ \"$");
            writer.print(variable);
            writer.print("\" -eq \"");
            writer.print(value);
            writer.println("\" ]; then");
            this.writeVersionRangeBranch(writer, groups, index + 1, operator);
        }
        writer.println(indent + "fi");
    }

    private void writeClassPathFunctions(PrintWriter writer) {
        writer.println("add_class_path() {");
        writer.println("  if [ -n \"$1\" ] && [ \"${1%\\**}\" = \"$1\" ]; then");
        writer.println("    local_classpath=\"$local_classpath${local_classpath:+:}${1}${2}\"");
        writer.println("  fi");
        writer.println("}");
        writer.println();
        if (this.launcherModel.getJreSettings().usesModulePath()) {
            writer.println("add_module_path() {");
            writer.println("  if [ -n \"$1\" ] && [ \"${1%\\**}\" = \"$1\" ]; then");
            writer.println("    local_modulepath=\"$local_modulepath${local_modulepath:+:}${1}${2}\"");
            writer.println("  fi");
            writer.println("}");
            writer.println();
        }
    }

    /**
     * Installers export a tar option so extracted files belong to the running user. The prologue
     * then records old_pwd, changes to the directory the script was invoked from and follows
     * symbolic links of the script. It resolves relative link targets against the link's own
     * directory until prg names a regular file.
     */
    private void writeScriptPrologue(PrintWriter writer) {
        if (this.isInstaller()) {
            writer.println("TAR_OPTIONS=\"--no-same-owner\"");
            writer.println("export TAR_OPTIONS");
            writer.println();
        }
        writer.println("old_pwd=\"$PWD\"\nprogname=\"${0##*/}\"\nlinkdir=\"${0%/*}\"; [ \"$linkdir\" = \"$0\" ] && linkdir=.\n\ncd \"$linkdir\" || exit 1\nprg=\"$progname\"\nwhile [ -h \"$prg\" ]; do\n  lsout=$(ls -ld -- \"$prg\" 2>/dev/null || ls -ld \"$prg\") || break\n  case $lsout in\n    *\"-> \"*) link=\"${lsout#*'-> '}\" ;;\n    *) break ;;\n  esac\n  case $link in\n    *'/'*) prg=\"$link\" ;;\n    *)\n      dir=\"${prg%/*}\"; [ \"$dir\" = \"$prg\" ] && dir=.\n      prg=\"$dir/$link\"\n      ;;\n  esac\ndone\n");
        writer.println();
    }

    /**
     * prg_dir and app_home are made absolute by changing into them and reading PWD. app_home is
     * the configured directory taken relative to prg_dir. A macOS app bundle layout prefers a JRE
     * inside the bundle directory and otherwise falls back to "$app_home/jre".
     */
    private void writeAppHome(PrintWriter writer) {
        ExecutableSettings executableSettings = this.launcherModel.getExecutableSettings();
        writer.println("prg_dir=\"${prg%/*}\"; [ \"$prg_dir\" = \"$prg\" ] && prg_dir=.\nprogname=\"${prg##*/}\"\ncd \"$prg_dir\"\nprg_dir=\"$PWD\"\napp_home=\n");
        writer.println("cd \"$prg_dir\"");
        writer.println("prg_dir=\"$PWD\"");
        writer.print("app_home=");
        writer.println(this.normalizePath(executableSettings.getAppHomeDirectory()));
        writer.println("cd \"$app_home\"");
        writer.println("app_home=\"$PWD\"");
        if (this.isMacAppBundle()) {
            writer.println("if [ -d \"$app_home/.install4j/jre.bundle/Contents/Home/jre\" ] ; then");
            writer.println("  bundled_jre_home=\"$app_home/.install4j/jre.bundle/Contents/Home/jre\"");
            writer.println("elif [ -d \"$app_home/.install4j/jre.bundle/Contents/Home\" ]; then");
            writer.println("  bundled_jre_home=\"$app_home/.install4j/jre.bundle/Contents/Home\"");
            writer.println("else");
            writer.println("  bundled_jre_home=\"$app_home/jre\"");
            writer.println("fi");
        } else {
            writer.println("bundled_jre_home=\"$app_home/jre\"");
            writer.println();
        }
    }

    /**
     * Changes to the configured working directory, taken relative to prg_dir unless it starts with
     * "$" or "/". Otherwise it returns to old_pwd, because the prologue left the shell in the
     * script's directory.
     */
    private void writeCdToWorkingDir(PrintWriter writer) {
        ExecutableSettings executableSettings = this.launcherModel.getExecutableSettings();
        if (executableSettings.isChangeWorkingDirectory()) {
            String workingDir = this.expandPlaceholders(this.normalizePath(executableSettings.getWorkingDirectory(true)));
            writer.print("cd \"");
            if (ShellLauncherWriter.isRelativePath(workingDir)) {
                writer.print("$prg_dir/");
            }
            writer.println(workingDir + "\"");
        } else {
            writer.println("cd \"$old_pwd\"");
        }
        writer.println();
    }

    /**
     * Installers clear the version cache first so every JVM is probed fresh. Other launchers
     * search once and, if nothing fits, clear the cache and search again in case stale entries hid
     * a suitable JVM. When no JVM is found, a per-launcher or global custom message, or a
     * generated one, is printed before exiting with 83.
     */
    private void writeJvmLocate(PrintWriter writer) throws BuildException {
        this.writeCacheDbLocation(writer);
        if (this.isInstaller()) {
            this.writeDeleteDbFile(writer);
        }
        this.writeJavaHomeOverride(writer);
        this.writeRestartCheck(writer);
        this.writeSearchJreCalls(writer, 0);
        if (this.launcherModel.getExecutableSettings().getExecutableType() != ExecutableType.INSTALLER) {
            writer.println("if [ -z \"$app_java_home\" ]; then");
            this.writeDeleteDbFile(writer);
            this.writeSearchJreCalls(writer, 2);
            writer.println("fi");
        }
        writer.println("if [ -z \"$app_java_home\" ]; then");
        String jvmMessage = this.config.getStringVariable("unixJvmMessage." + this.installation.getDisplayedId(), this.config.getStringVariable("unixJvmMessage", null));
        if (jvmMessage != null) {
            ShellLauncherWriter.writeEchoLines(writer, jvmMessage);
        } else {
            this.writeNoJvmMessage(writer);
            // Describes the bound from the trimmed versions. Min and max both "11" give "must be
            // 11." Min "11" with max "17" gives "at least 11 and at most 17." Only a max gives "at
            // most <max>."
            writer.print("  echo The version of the JVM must be");
            JreSettings jreSettings = this.launcherModel.getJreSettings();
            String minVersion = jreSettings.getMinVersion().trim();
            String maxVersion = jreSettings.getMaxVersion().trim();
            if (!minVersion.isEmpty() && minVersion.equals(maxVersion)) {
                writer.print(" ");
                writer.print(minVersion);
            } else {
                if (!minVersion.isEmpty()) {
                    writer.print(" at least ");
                    writer.print(minVersion);
                    if (!maxVersion.isEmpty()) {
                        writer.print(" and");
                    }
                }
                if (!maxVersion.isEmpty()) {
                    writer.print(" at most ");
                    writer.print(maxVersion);
                }
            }
            writer.println(".");
            writer.println("  echo Please define INSTALL4J_JAVA_HOME to point to a suitable JVM.");
            if (this.isInstaller()) {
                ShellLauncherWriter.writeEchoLines(writer, this.config.getStringVariable("unixInstallerJvmMessage", null));
            }
        }
        this.writeExitCodeCall(writer, 2, 83);
        writer.println("fi");
        writer.println();
    }

    /**
     * Prints each newline-separated line as a double-quoted echo. A null text prints nothing.
     */
    private static void writeEchoLines(PrintWriter writer, String text) {
        if (text != null) {
            String[] lines;
            for (String line : lines = text.split("\n")) {
                writer.println("  echo \"" + line + "\"");
            }
        }
    }

    /**
     * With preferFullAwt the first pass demands a full AWT JVM, and the second runs only when the
     * first found none.
     */
    private void writeSearchJreCalls(PrintWriter writer, int indent) {
        if (this.preferFullAwt) {
            ShellLauncherWriter.writeIndentedLine(writer, indent, "search_jre true");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "if [ -z \"$app_java_home\" ]; then");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "  search_jre false");
            ShellLauncherWriter.writeIndentedLine(writer, indent, "fi");
        } else {
            ShellLauncherWriter.writeIndentedLine(writer, indent, "search_jre");
        }
    }

    private void writeNoJvmMessage(PrintWriter writer) {
        writer.println("  echo \"No suitable" + (this.require64BitVm ? " 64-bit " : " ") + "Java Virtual Machine could be found on your system.\"");
    }

    private void writeDeleteDbFile(PrintWriter writer) {
        writer.println("if [ -w \"$db_file\" ]; then");
        // Empties the cache file rather than deleting it. The path is passed as $1 to a child sh
        // so that spaces or quotes in it are not parsed again.
        writer.println("  /bin/sh -c ': > \"$1\"' sh \"$db_file\" 2> /dev/null");
        writer.println("fi");
    }

    /**
     * Skipped on a restart. Installers copy jre.tar.gz from the script directory into the
     * extraction directory unless it is already there, then unpack it. On a restart, installers
     * instead reuse a jre directory already present in the current directory.
     */
    private void writeRestartCheck(PrintWriter writer) {
        writer.println(RESTART_CHECK_LINE);
        if (this.isInstaller()) {
            writer.println();
            writer.println("if [ -f \"$prg_dir/jre.tar.gz\" ] && [ ! -f jre.tar.gz ] ; then");
            writer.println("  cp \"$prg_dir/jre.tar.gz\" .");
            writer.println("fi");
            writer.println();
            ShellLauncherWriter.writeBundledJreUnpack(writer);
        }
        this.writeUnpack200Calls(writer);
        if (this.isInstaller()) {
            writer.println("else");
            writer.println("  if [ -d jre ]; then");
            writer.println("    app_java_home=\"$PWD\"");
            writer.println("    app_java_home=$app_java_home/jre");
            writer.println("  fi");
        }
        writer.println("fi");
    }

    /**
     * Reads the first line of the named file in the app's hidden directory as a JVM home and tests
     * it. If the JVM was rejected using cached data, it clears the cache and tests it once more.
     */
    private void writeTestPrefJre(String fileName, PrintWriter writer) {
        ShellLauncherWriter.writeIfJavaHomeUnset(writer);
        String fileReference = "\"$app_home/.install4j/" + fileName + "\"";
        writer.println("if [ -f " + fileReference + " ]; then");
        writer.println("    read file_jvm_home < " + fileReference);
        writer.println("    test_jvm \"$file_jvm_home\"");
        writer.println("    if [ -z \"$app_java_home\" ] && [ $tested_jvm = \"false\" ]; then");
        this.writeDeleteDbFile(writer);
        writer.println("        test_jvm \"$file_jvm_home\"");
        writer.println("    fi");
        writer.println("fi");
        ShellLauncherWriter.writeFi(writer);
    }

    /**
     * When bundled JRE use is disabled through its variable, the archive is only removed.
     * Otherwise it is gunzipped and untarred into ./jre, and that directory becomes both
     * app_java_home and bundled_jre_home.
     */
    private static void writeBundledJreUnpack(PrintWriter writer) {
        writer.println();
        writer.println("if [ -f jre.tar.gz ]; then");
        writer.println("  if [ \"$INSTALL4J_DISABLE_BUNDLED_JRE\" = \"true\" ]; then");
        writer.println("    rm jre.tar.gz");
        writer.println("  else");
        writer.println("    echo \"Unpacking JRE ...\"");
        writer.println("    gunzip jre.tar.gz");
        writer.println("    mkdir jre");
        writer.println("    cd jre");
        writer.println("    tar xf ../jre.tar");
        writer.println("    app_java_home=\"$PWD\"");
        writer.println("    bundled_jre_home=\"$app_java_home\"");
        writer.println("    cd ..");
        writer.println("  fi");
        writer.println("fi");
        writer.println();
    }

    /**
     * Runs on both the home and its jre subdirectory, since a JDK-style bundle nests lib under
     * jre.
     */
    private void writeUnpack200Calls(PrintWriter writer) {
        writer.println("run_unpack200 \"$bundled_jre_home\"");
        writer.println("run_unpack200 \"$bundled_jre_home/jre\"");
    }

    private void writeUnpackFunctions(PrintWriter writer) {
        writer.println();
        // unpack_file removes the 5-character ".pack" suffix, so "lib/rt.jar.pack" becomes
        // "lib/rt.jar". It calls bin/unpack200 relative to the current directory, which
        // run_unpack200 sets to the JRE home. An unmatched glob reaches it as a literal pattern
        // and is skipped by its file test.
        writer.println("unpack_file() {");
        writer.println("  if [ -f \"$1\" ]; then");
        writer.println("    jar_file=\"${1%?????}\"");
        writer.println("    bin/unpack200 -r \"$1\" \"$jar_file\" > /dev/null 2>&1");
        writer.println();
        writer.println("    if [ $? -ne 0 ]; then");
        writer.println("      echo \"Error unpacking jar files. The architecture or bitness (32/64)\"");
        writer.println("      echo \"of the bundled JVM might not match your machine.\"");
        if (this.launcherModel.getExecutableSettings().getExecutableType() != ExecutableType.INSTALLER) {
            writer.println("      echo \"You might also need administrative privileges for this operation.\"");
        }
        this.writeExitCodeCall(writer, 6, 1);
        writer.println("    else");
        writer.println("      chmod a+r \"$jar_file\"");
        writer.println("    fi");
        writer.println("  fi");
        writer.println("}");
        writer.println();
        writer.println("run_unpack200() {");
        writer.println("  if [ -d \"$1/lib\" ]; then");
        writer.println("    old_pwd200=\"$PWD\"");
        writer.println("    cd \"$1\"");
        writer.println("    for pack_file in lib/*.jar.pack");
        writer.println("    do");
        writer.println("      unpack_file $pack_file");
        writer.println("    done");
        writer.println("    for pack_file in lib/ext/*.jar.pack");
        writer.println("    do");
        writer.println("      unpack_file $pack_file");
        writer.println("    done");
        writer.println("    cd \"$old_pwd200\"");
        writer.println("  fi");
        writer.println("}");
        writer.println();
    }

    /**
     * Directories not starting with "/", "~" or "$" are resolved under app_home and probed first
     * with -client for a client-only bundled JRE, then retried without it after clearing the
     * cache. Other directories are tested once as given. An empty path resolves to "$app_home/".
     */
    private void writeSearchEntry(SearchSequenceEntry.DirectoryEntry entry, PrintWriter writer) {
        String path = entry.getDirectory(true);
        // skip entries that contain a ':' character
        if (path.indexOf(58) > -1) {
            return;
        }
        ShellLauncherWriter.writeIfJavaHomeUnset(writer);
        String normalizedPath = this.normalizePath(path);
        if (normalizedPath.isEmpty() || normalizedPath.charAt(0) != '/' && normalizedPath.charAt(0) != '~' && normalizedPath.charAt(0) != '$') {
            String clientFlag = "";
            JreBundle bundle = this.compiler.getJreBundle();
            if (entry.isBundledJre() && bundle != null && bundle.getArchiveFile().getName().contains("client_only")) {
                clientFlag = "-client";
            }
            writer.println("  test_jvm \"$app_home/" + normalizedPath + "\" " + clientFlag);
            writer.println("  if [ -z \"$app_java_home\" ] && [ $tested_jvm = \"false\" ]; then");
            this.writeDeleteDbFile(writer);
            writer.println("    test_jvm \"$app_home/" + normalizedPath + "\"");
            writer.println("  fi");
        } else {
            writer.println("  test_jvm \"" + normalizedPath + "\"");
        }
        ShellLauncherWriter.writeFi(writer);
    }

    /**
     * Tests java found on PATH, then a fixed list of glob locations, unless public JREs are
     * excluded. Unmatched globs stay literal and fail test_jvm's directory check.
     */
    private void writeCommonJvmLocations(PrintWriter writer) {
        this.writePathJavaSearch(writer);
        if (!this.config.isNoPublicJres()) {
            ShellLauncherWriter.writeIfJavaHomeUnset(writer);
            writer.print("  common_jvm_locations=\"");
            writer.print(" /usr/bin/java* /usr/bin/jdk* /usr/bin/jre* /usr/bin/j2*re* /usr/bin/j2sdk*");
            writer.print(" /usr/java* /usr/java*/jre /usr/jdk* /usr/jre* /usr/j2*re* /usr/j2sdk*");
            writer.print(" /usr/java/j2*re* /usr/java/j2sdk* /opt/java*");
            writer.print(" /usr/java/jdk* /usr/java/jre* /usr/lib/java/jre");
            writer.print(" /usr/local/java* /usr/local/jdk* /usr/local/jre* /usr/local/j2*re* /usr/local/j2sdk*");
            writer.print(" /usr/jdk/java* /usr/jdk/jdk* /usr/jdk/jre* /usr/jdk/j2*re* /usr/jdk/j2sdk*");
            writer.print(" /usr/lib/jvm/* /usr/lib/java* /usr/lib/jdk* /usr/lib/jre* /usr/lib/j2*re* /usr/lib/j2sdk*");
            writer.print(" /System/Library/Frameworks/JavaVM.framework/Versions/1.?/Home");
            writer.print(" /Library/Internet\\ Plug-Ins/JavaAppletPlugin.plugin/Contents/Home /Library/Java/JavaVirtualMachines/*.jdk/Contents/Home/jre");
            writer.println(" /Library/Java/JavaVirtualMachines/*.jre/Contents/Home /Library/Java/JavaVirtualMachines/*.jdk/Contents/Home\"");
            writer.println("  for current_location in $common_jvm_locations");
            writer.println("  do");
            ShellLauncherWriter.writeIfJavaHomeUnset(writer);
            writer.println("  test_jvm \"$current_location\"");
            ShellLauncherWriter.writeFi(writer);
            writer.println("  done");
            ShellLauncherWriter.writeFi(writer);
        }
    }

    /**
     * Enabled by the "usePathJava" property and skipped at run time when the no-path variable is
     * "true". The java found through PATH is followed through symlink chains, such as an
     * alternatives link. Its home is the physical parent of the final bin directory, and the
     * previous directory is restored before testing it.
     */
    private void writePathJavaSearch(PrintWriter writer) {
        boolean usePathJava = this.config.getBooleanProperty("usePathJava", true);
        if (usePathJava && !this.config.isNoPublicJres()) {
            ShellLauncherWriter.writeIfJavaHomeUnset(writer);
            writer.println("  if [ \"$INSTALL4J_NO_PATH\" != \"true\" ]; then");
            this.writeCommandLookup(writer, 4, "prg_jvm", "java");
            writer.print("    if [ -n \"$prg_jvm\" ] && [ -f \"$prg_jvm\" ]; then\n      old_pwd_jvm=\"$PWD\"\n      path_java_bin=\"${prg_jvm%/*}\"; [ \"$path_java_bin\" = \"$prg_jvm\" ] && path_java_bin=.\n      cd -P \"$path_java_bin\" || exit 1\n      prg_jvm=java\n\n      while [ -h \"$prg_jvm\" ]; do\n        lsout=$(ls -ld -- \"$prg_jvm\" 2>/dev/null || ls -ld \"$prg_jvm\") || break\n        case $lsout in\n          *\"-> \"*) link=\"${lsout#*'-> '}\" ;;\n          *) break ;;\n        esac\n\n        case $link in\n          */*) prg_jvm=\"$link\" ;;\n          *)\n            resolved_dir=\"${prg_jvm%/*}\"; [ \"$resolved_dir\" = \"$prg_jvm\" ] && resolved_dir=.\n            prg_jvm=$resolved_dir/$link\n            ;;\n        esac\n      done\n\n      path_java_bin=\"${prg_jvm%/*}\"; [ \"$path_java_bin\" = \"$prg_jvm\" ] && path_java_bin=.\n      cd -P \"$path_java_bin\" || { cd \"$old_pwd_jvm\"; exit 1; }\n      cd -P .. || { cd \"$old_pwd_jvm\"; exit 1; }\n\n      path_java_home=\"$PWD\"\n      cd \"$old_pwd_jvm\"\n      test_jvm \"$path_java_home\"\n    fi\n");
            writer.println("  fi");
            ShellLauncherWriter.writeFi(writer);
            writer.println();
        }
    }

    /**
     * An unset variable gives an empty test_dir, which test_jvm rejects at once.
     */
    private void writeEnvVarSearch(SearchSequenceEntry.EnvVarEntry entry, PrintWriter writer) {
        ShellLauncherWriter.writeIfJavaHomeUnset(writer);
        writer.println("  test_jvm \"$" + entry.getVariableName(true) + "\"");
        ShellLauncherWriter.writeFi(writer);
    }

    /**
     * Only converts backslashes to slashes. It does not collapse or resolve any segment.
     */
    private String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    private static void writeIfJavaHomeUnset(PrintWriter writer) {
        writer.println("if [ -z \"$app_java_home\" ]; then");
    }

    private static void writeFi(PrintWriter writer) {
        writer.println("fi");
        writer.println();
    }

    /**
     * Installers name the runtime and launcher jars relatively, because the script then runs in
     * the extraction directory. Other launchers use jars in the app's hidden directory under
     * app_home. With a module path, the runtime jar goes on the module path and the launcher jar
     * on the classpath. i4j_classpath is reused by the .vmoptions -classpath handling.
     */
    private void writeClassPath(PrintWriter writer) throws IOException, BuildException {
        String jarName = this.compiler.getLauncherSupport().getLauncherJarName(this.installation);
        if (this.isInstaller()) {
            writer.println("local_classpath=\"\"");
            writer.println("i4j_classpath=\"i4jruntime.jar:" + jarName + "\"");
            writer.println("add_class_path \"$i4j_classpath\"");
        } else {
            writer.println("local_classpath=\"\"");
            String runtimeJar = "$app_home/.install4j/i4jruntime.jar";
            String jarReference = "$app_home/.install4j/" + jarName;
            if (this.launcherModel.getJreSettings().usesModulePath()) {
                writer.println("i4j_classpath=\"" + jarReference + "\"");
                writer.println("add_class_path \"$i4j_classpath\"");
                writer.println("local_modulepath=\"\"");
                writer.println("add_module_path \"" + runtimeJar + "\"");
                this.writeClassPathEntries(writer, this.launcherModel.getJreSettings().getModulePath(), "add_module_path", true);
            } else {
                writer.println("i4j_classpath=\"" + runtimeJar + ":" + jarReference + "\"");
                writer.println("add_class_path \"$i4j_classpath\"");
            }
            this.writeClassPathEntries(writer, this.launcherModel.getJreSettings().getClassPath(), "add_class_path", false);
        }
    }

    private void writeClassPathEntries(PrintWriter writer, ArchiveSettings classPath, String command, boolean archiveMode) {
        for (XmlProperties configEntry : classPath.getEntries(true)) {
            if (configEntry instanceof ArchiveConfig) {
                this.writeClassPathPattern((ArchiveConfig)configEntry, command, writer);
                continue;
            }
            if (configEntry instanceof DirectoryConfig) {
                this.writeArchiveEntry((DirectoryConfig)configEntry, command, writer);
                continue;
            }
            if (configEntry instanceof EnvVarConfig) {
                this.writeEnvVarEntry((EnvVarConfig)configEntry, command, writer);
                continue;
            }
            if (!(configEntry instanceof DirectoryScanConfig)) continue;
            DirectoryScanConfig dirConfig = (DirectoryScanConfig)configEntry;
            if (archiveMode) {
                this.writeArchiveEntry((ClassPathItem)dirConfig, command, writer);
                continue;
            }
            this.writeDirEntry(dirConfig, command, writer);
        }
    }

    private void writeClassPathPattern(ArchiveConfig archive, String command, PrintWriter writer) {
        // Both ';' and ':' separate entries and backslashes become slashes, so "a.jar;lib\\b.jar"
        // adds "a.jar" and "lib/b.jar" separately.
        String paths = archive.getPath(true).replace(';', ':').replace('\\', '/');
        StringTokenizer tokenizer = new StringTokenizer(paths, ":");
        while (tokenizer.hasMoreTokens()) {
            this.writeClassPathFile(tokenizer.nextToken(), archive.isFailOnError(), command, writer);
        }
    }

    /**
     * Paths beginning with "${" are kept as shell expressions, and all others are placed under
     * $app_home. With checkExists, an unreadable archive stops the script with code 1.
     */
    private void writeClassPathFile(String path, boolean checkExists, String command, PrintWriter writer) {
        if (!path.startsWith("${")) {
            path = "$app_home/" + path;
        }
        if (checkExists) {
            writer.println();
            writer.print("if [ ! -r \"");
            writer.print(path);
            writer.println("\" ]; then");
            writer.print("  echo The archive ");
            writer.print(path);
            writer.println(" does not exist.");
            this.writeExitCodeCall(writer, 2, 1);
            writer.println("fi");
        }
        writer.print(command + " \"");
        writer.print(path);
        writer.println("\"");
    }

    private void writeArchiveEntry(ClassPathItem item, String command, PrintWriter writer) {
        String path = this.normalizePath(item.getPath(true));
        if (!path.startsWith("${")) {
            path = "$app_home/" + path;
        }
        if (item.isFailOnError()) {
            this.writeDirectoryCheck(writer, path);
        }
        writer.print(command + " \"");
        writer.print(path);
        writer.println("\"");
    }

    /**
     * A fail-on-error variable stops the script with code 1 when empty. In every case the entry is
     * added only when the variable is non-empty.
     */
    private void writeEnvVarEntry(EnvVarConfig envVar, String command, PrintWriter writer) {
        String variable = envVar.getVariableName(true);
        if (envVar.isFailOnError()) {
            writer.println();
            writer.print("if [ ! \"$");
            writer.print(variable);
            writer.println("\" ]; then");
            writer.print("  echo The environment variable \\$");
            writer.print(variable);
            writer.println(" is not defined.");
            this.writeExitCodeCall(writer, 2, 1);
            writer.println("fi");
        }
        writer.print("if [ -n \"$");
        writer.print(envVar.getVariableName(true));
        writer.println("\" ]; then");
        writer.print("  " + command + " \"$");
        writer.print(envVar.getVariableName(true));
        writer.println("\"");
        writer.println("fi");
    }

    private void writeDirEntry(DirectoryScanConfig dirConfig, String command, PrintWriter writer) {
        String path = this.normalizePath(dirConfig.getPath(true));
        if (!path.startsWith("${")) {
            path = "$app_home/" + path;
        }
        if (dirConfig.isFailOnError()) {
            this.writeDirectoryCheck(writer, path);
        }
        writer.println(command + " \"" + path + "\" \"/*\"");
    }

    private void writeDirectoryCheck(PrintWriter writer, String path) {
        writer.println();
        writer.print("if [ ! -d \"");
        writer.print(path);
        writer.println("\" ]; then");
        writer.print("  echo The directory ");
        writer.print(path);
        writer.println(" does not exist.");
        this.writeExitCodeCall(writer, 2, 1);
        writer.println("fi");
    }

    @NotNull
    private String writeLibraryPath(PrintWriter writer) {
        List libraryPaths = this.launcherModel.getJreSettings().getNativeLibraryDirectories();
        if (!libraryPaths.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (String libraryPath : (List<String>)libraryPaths) {
                String normalized = this.expandPlaceholders(libraryPath).replace(';', ':').replace('\\', '/');
                if (ShellLauncherWriter.isRelativePath(normalized)) {
                    builder.append("$app_home/");
                }
                builder.append(normalized).append(":");
            }
            writer.println();
            writer.println("LD_LIBRARY_PATH=\"" + builder + "$LD_LIBRARY_PATH\"");
            writer.println("DYLD_LIBRARY_PATH=\"" + builder + "$DYLD_LIBRARY_PATH\"");
            writer.println("SHLIB_PATH=\"" + builder + "$SHLIB_PATH\"");
            writer.println("LIBPATH=\"" + builder + "$LIBPATH\"");
            writer.println("LD_LIBRARYN32_PATH=\"" + builder + "$LD_LIBRARYN32_PATH\"");
            writer.println("LD_LIBRARYN64_PATH=\"" + builder + "$LD_LIBRARYN64_PATH\"");
            writer.println("export LD_LIBRARY_PATH");
            writer.println("export DYLD_LIBRARY_PATH");
            writer.println("export SHLIB_PATH");
            writer.println("export LIBPATH");
            writer.println("export LD_LIBRARYN32_PATH");
            writer.println("export LD_LIBRARYN64_PATH");
            writer.println();
            if (!builder.isEmpty()) {
                return "-Djava.library.path=" + builder;
            }
        }
        return "";
    }

    /**
     * stop and status emit one command, with the space-option slots listed and no background
     * branch. Other actions branch on run_in_background when the launcher can be relaunched, and
     * on has_space_options. Any post-java shell text is taken first from the per-launcher,
     * per-action variable and then from the per-action one.
     */
    private void writeLaunchCommand(PrintWriter writer, String action, String launchOptions, boolean useExec) throws BuildException {
        if (!action.equals("stop") && !action.equals("status")) {
            if (this.needsBackgroundMode()) {
                writer.println("if [ \"$run_in_background\" = \"true\" ]; then");
                this.writeLaunchBranch(writer, 2, action, launchOptions, useExec, true);
                writer.println("else");
                this.writeLaunchBranch(writer, 2, action, launchOptions, useExec, false);
                writer.println("fi");
            } else {
                this.writeLaunchBranch(writer, 0, action, launchOptions, useExec, false);
            }
        } else {
            this.writeLaunchExec(writer, 0, action, launchOptions, useExec, true, false);
        }
        String postJava = this.config.getStringVariable("unixScriptPostJava-" + this.installation.getDisplayedId() + "-" + action, this.config.getStringVariable("unixScriptPostJava-" + action, ""));
        if (!postJava.isEmpty()) {
            writer.println(postJava);
        }
        writer.println();
    }

    private void writeLaunchBranch(PrintWriter writer, int indent, String action, String launchOptions, boolean useExec, boolean background) throws BuildException {
        ShellLauncherWriter.writeIndentedLine(writer, indent, "if [ \"$has_space_options\" = \"true\" ]; then");
        this.writeLaunchExec(writer, indent, action, launchOptions, useExec, true, background);
        ShellLauncherWriter.writeIndentedLine(writer, indent, "else");
        this.writeLaunchExec(writer, indent, action, launchOptions, useExec, false, background);
        ShellLauncherWriter.writeIndentedLine(writer, indent, "fi");
    }

    /**
     * start runs java under nohup in the background with all output discarded. Other actions use
     * exec when requested, so the shell is replaced, and append & in background mode. return_code
     * captures java's exit status for the final exit, and after an exec that line runs only if the
     * exec failed.
     */
    private void writeLaunchExec(PrintWriter writer, int indent, String action, String launchOptions, boolean useExec, boolean spaceOptions, boolean background) throws BuildException {
        String javaCommand = this.buildJavaCommand(action, launchOptions, spaceOptions);
        String amp = background ? " &" : "";
        if (action.equals("start")) {
            if (GlobalSettings.getInstance().getLicenseInfo().isEvaluation()) {
                ShellLauncherWriter.writeIndentedLine(writer, indent, "echo \"This daemon was created with an evaluation version of install4j.\"");
            }
            ShellLauncherWriter.writeIndentedLine(writer, indent, "$INSTALL4J_JAVA_PREFIX nohup " + javaCommand + " > /dev/null 2>&1 &");
        } else {
            if (useExec) {
                ShellLauncherWriter.writeIndentedLine(writer, indent, "$INSTALL4J_JAVA_PREFIX exec " + javaCommand + amp);
            } else {
                ShellLauncherWriter.writeIndentedLine(writer, indent, "$INSTALL4J_JAVA_PREFIX " + javaCommand + amp);
            }
        }
        ShellLauncherWriter.writeIndentedLine(writer, indent, "return_code=$?");
    }

    /**
     * Unpacks jars packed at top level and under user/ with the chosen JVM's unpack200, then
     * removes the ".pack" suffix. Unmatched patterns still contain '*' and are skipped.
     */
    private void writeUnpackPacked(PrintWriter writer) {
        writer.println("packed_files=\"*.jar.pack user/*.jar.pack user/*.zip.pack\"\nfor packed_file in $packed_files\ndo\n  if [ \"$packed_file\" = \"${packed_file%\\**}\" ]; then\n    $app_java_home/bin/unpack200 -q -r \"$packed_file\" \"${packed_file%?????}\" > /dev/null 2>&1\n  fi\ndone\n");
    }

    /**
     * Assembles the java command in a fixed order: JVM flag, splash, installer properties,
     * configured VM options, space-option slots, added parameters and launchOptions, classpath,
     * module options, main class arguments, service action, application arguments, and "$@" for
     * plain launches. A client-only bundle forces -client in place of the preferred VM, so
     * "server" is added as -server only when no such bundle exists.
     */
    private String buildJavaCommand(String action, String launchOptions, boolean spaceOptions) throws BuildException {
        JreSettings jreSettings = this.launcherModel.getJreSettings();
        StringBuffer buffer = new StringBuffer();
        buffer.append("\"$app_java_home/bin/java\"");
        int clientOnly = 0;
        JreBundle bundle = this.compiler.getJreBundle();
        int nonModular = 0;
        if (bundle != null) {
            nonModular = !bundle.isModular() ? 1 : 0;
            if (bundle.getArchiveFile().getName().contains("client_only")) {
                buffer.append(" -client");
                clientOnly = 1;
            }
        }
        if (clientOnly == 0 && !jreSettings.getPreferredVm().trim().isEmpty()) {
            buffer.append(" -");
            buffer.append(jreSettings.getPreferredVm().trim());
        }
        SplashScreen2 splash = this.launcherModel.getSplashScreen();
        if (MacBundleBuilder.isSingleBundleAllowed(this.compiler, this.installation)) {
            buffer.append(" \"-splash:$app_home/.install4j/");
            buffer.append(new File(splash.getImageName()).getName());
            buffer.append("\"");
        }
        if (this.isInstaller()) {
            buffer.append(" -Dexe4j.moduleName=\"$prg_dir/$progname\"");
            buffer.append(" -Dexe4j.totalDataLength=").append(this.dataLength);
            buffer.append(" -Dinstall4j.cwd=\"$old_pwd\"");
        }
        if (this.searchPreviousJdk) {
            buffer.append(" -Di4j.previousJdk=\"$is_previous_jdk\"");
        }
        if (nonModular != 0 && (this.launcherModel.getExecutableSettings().getExecutableType() == ExecutableType.INSTALLER || this.installation.isUninstaller())) {
            buffer.append(" -Djava.ext.dirs=\"$app_java_home/lib/ext:$app_java_home/jre/lib/ext\"");
        }
        List builder = this.getVmOptionsWithIncludes();
        boolean readVmOptions = this.config.getBooleanVariable("unixStatusReadVmOptions", false);
        Predicate<String> predicate;
        // stop keeps only the daemon and pid-directory options, and status only the pid-directory
        // option. Their .vmoptions values are included only when "unixStatusReadVmOptions" is set.
        // Other actions keep every option except the merged include entries and always read
        // .vmoptions.
        if (action.equals("stop")) {
            predicate = option -> option.startsWith("-Dinstall4j.daemon") || option.startsWith("-Dinstall4j.pidDir");
        } else if (action.equals("status")) {
            predicate = option -> option.startsWith("-Dinstall4j.pidDir");
        } else {
            predicate = option -> !option.startsWith("-include-options ");
            readVmOptions = true;
        }
        builder.stream().filter(predicate).forEach(option -> {
            buffer.append(" \"");
            buffer.append(this.expandPlaceholders((String)option));
            buffer.append("\"");
        });
        if (readVmOptions) {
            if (spaceOptions) {
                for (int i = 1; i <= this.spaceVmOptionCount; ++i) {
                    buffer.append(" \"$vmov_").append(i).append("\"");
                }
            }
            buffer.append(" $INSTALL4J_ADD_VM_PARAMS");
            buffer.append(launchOptions);
        }
        buffer.append(" -classpath \"$local_classpath\" ");
        if (jreSettings.usesModulePath()) {
            buffer.append("-p \"$local_modulepath\" ");
            if (this.config.getBooleanVariable("unixAddOpens." + this.installation.getDisplayedId(), this.config.getBooleanVariable("unixAddOpens", true))) {
                ModuleOptions.getAddOpens(jreSettings).ifPresent(value -> buffer.append("--add-opens").append(" ").append(value).append(" "));
            }
            ModuleOptions.getAddModules(jreSettings).ifPresent(value -> buffer.append("--add-modules").append(" ").append(value).append(" "));
        }
        buffer.append(this.compiler.getLauncherSupport().getMainClassArguments(this.installation));
        if (this.installation.getSettings().getExecutableSettings().getExecutableType() == ExecutableType.SERVICE) {
            buffer.append(" ");
            // A service receives its action as the final argument, with start-launchd passed as
            // plain "start".
            buffer.append(action.equals("start-launchd") ? "start" : action);
        }
        if (!action.equals("stop") && !action.equals("status")) {
            buffer.append(" ");
            buffer.append(this.expandPlaceholders(jreSettings.getArguments(true)).trim());
        }
        if (action.equals("launch")) {
            buffer.append(" \"$@\"");
        }
        return buffer.toString();
    }

    /**
     * These launchers can be relaunched with a restart marker, so their scripts need the marker
     * handling and a background launch branch.
     */
    private boolean needsBackgroundMode() {
        return this.isInstaller() || this.installation.isUninstaller() || this.installation.isInstallerApplication();
    }

    /**
     * Replaces the "/"-suffixed directory variables before the bare ones, so
     * "${…:sys.launcherDirectory}/lib" becomes "$prg_dir/lib" rather than "$prg_dir//lib".
     * References in the installer runtime scope get a backslash before "${", so the shell leaves
     * them as literal text.
     */
    private String expandPlaceholders(String value) {
        String result = StringUtils.replace(value, this.launcherVar("sys.launcherDirectory") + "/", "$prg_dir/");
        result = StringUtils.replace(result, this.launcherVar("sys.jvmHome") + "/", "$app_java_home/");
        result = StringUtils.replace(result, this.launcherVar("sys.launcherDirectory"), "$prg_dir/");
        result = StringUtils.replace(result, this.launcherVar("sys.jvmHome"), "$app_java_home/");
        result = StringUtils.replace(result, this.launcherVar("sys.pathlistSeparator"), ":");
        result = StringUtils.replace(result, this.launcherVar("sys.tempDir"), "/tmp");
        if (this.isInstaller()) {
            result = StringUtils.replace(result, this.launcherVar("sys.launcherTempDirectory"), "$sfx_dir_name");
        }
        result = StringUtils.replace(result, "${" + VariableScope.INSTALLER_RUNTIME.getPrefix() + ":", "\\${" + VariableScope.INSTALLER_RUNTIME.getPrefix() + ":");
        return result;
    }

    /**
     * Builds the full reference for a launcher runtime variable, for example
     * "${<prefix>:sys.jvmHome}", with the prefix taken from VariableScope.
     */
    private String launcherVar(String name) {
        return "${" + VariableScope.LAUNCHER_RUNTIME.getPrefix() + ":" + name + "}";
    }

    /**
     * Sets the trailing archive byte count used by the tail command in the extraction code. It
     * must be called before generate.
     */
    public void setArchiveOffset(long archiveOffset) {
        this.archiveOffset = archiveOffset;
    }

    /**
     * Sets the value of the total-data-length property on the installer command line. It must be
     * called before generate.
     */
    public void setDataLength(long length) {
        this.dataLength = length;
    }

    /**
     * True only when the project is a UnixInstallerFile. It enables the Contents/Home lookups in
     * test_jvm and writeAppHome.
     */
    private boolean isMacAppBundle() {
        return this.distributionType instanceof UnixInstallerFile;
    }

    /**
     * Prefixes the line with indent spaces, so a zero indent prints it as is.
     */
    private static void writeIndentedLine(PrintWriter writer, int indent, String line) {
        for (int i = 0; i < indent; ++i) {
            writer.print(" ");
        }
        writer.println(line);
    }
}
