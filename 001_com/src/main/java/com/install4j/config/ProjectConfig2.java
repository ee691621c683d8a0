/*
 * Answers compiler variable lookups through a fixed chain of sources and expands ${compiler:name}
 * references with it. getValue is the core: it asks the predefined maps keyed by media ID, by
 * platform and by null, then the project's own variables with per-media overrides, then
 * getSystemValue. resolve, isDefined, replaceVariables, compile and toMap build on getValue or on
 * the same sources. The media file comes from MediaSetCompiler's current compiler, so the
 * media-specific steps apply only while one is set. predefined is the only mutable state, and
 * setPredefined replaces it as a whole.
 */
package com.install4j.config;

import com.melmedor.config.VariableException;
import com.melmedor.launcher.BuildException;
import com.install4j.compiler.CompilerContext;
import com.install4j.compiler.MediaSetCompiler;

import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.variables.ClassVariableDefinition;
import com.install4j.config.variables.CompilerVariable;
import com.install4j.config.variables.ConfigBase;
import com.install4j.config.variables.ValueContext;
import com.install4j.config.variables.Variable;
import com.install4j.config.variables.VariableDefinition;
import com.melmedor.config.ExeProjectContext;
import com.melmedor.config.RootedConfig;
import com.install4j.runtime.installer.MediaPlatformType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The compiler variables of a project: values given on the command line or by a merged project
 * (predefined), the project's own compiler variables and the system variables derived from the
 * project settings. References of the form ${compiler:name} are replaced through it.
 */
public class ProjectConfig2 implements ExeProjectContext {
    /**
     * getSystemValue computes only part of these names; the rest have a value only when a
     * predefined or project variable of that name exists.
     */
    public static final List<ValueContext> COMPILER_SYSTEM_VARIABLES = List.of(
            new VariableDefinition("sys.shortName", "The short name of the application"),
            new VariableDefinition("sys.fullName", "The full name of the application"),
            new VariableDefinition("sys.version", "The version of the application"),
            new VariableDefinition("sys.publisher", "The name of the publisher"),
            new VariableDefinition("sys.publisherUrl", "The web site of the publisher"),
            new VariableDefinition("sys.applicationId", "The ID of the application"),
            new VariableDefinition("sys.date", "The date of the build in the form yyyyMMdd"),
            new VariableDefinition("sys.time", "The time of the build in the form HHmmss"),
            new VariableDefinition("sys.fileSeparator", "The file separator of the build machine"),
            new VariableDefinition("sys.pathlistSeparator", "The path list separator of the build machine"),
            new VariableDefinition("sys.newLine", "The line separator of the build machine"),
            new VariableDefinition("sys.setName", "The name of the media file that is built"),
            new VariableDefinition("sys.platform", "The platform of the media file that is built"),
            new VariableDefinition("sys.languageId", "The principal language of the media file that is built"),
            new VariableDefinition("sys.mediaFileSeparator", "The file separator of the target platform of the media file"),
            new VariableDefinition("sys.mediaPathlistSeparator", "The path list separator of the target platform of the media file"),
            new VariableDefinition("sys.updatesUrl", "The URL of the update descriptor"));
    /**
     * The same list object as COMPILER_SYSTEM_VARIABLES, not a copy.
     */
    public static final List<ValueContext> COMPILER_VARIABLES = COMPILER_SYSTEM_VARIABLES;
    /**
     * Computed once at class initialization, which works because the list above is declared first.
     * The names keep the list's order, and the result cannot be modified.
     */
    public static final List<String> COMPILER_SYSTEM_VARIABLE_NAMES = names(COMPILER_SYSTEM_VARIABLES);
    public static final List<String> SYSTEM_VARIABLE_NAMES = COMPILER_SYSTEM_VARIABLE_NAMES;
    /**
     * Each installer variable carries a category and String as its Java class; ConfigConstants
     * offers this list as its system variables.
     */
    public static final List<ValueContext> INSTALLER_VARIABLES = List.of(
            new ClassVariableDefinition("sys.installationDir", "The installation directory", "Directories").setJavaClass(String.class),
            new ClassVariableDefinition("sys.contentDir", "The directory that contains the installed files", "Directories").setJavaClass(String.class),
            new ClassVariableDefinition("sys.userHome", "The home directory of the user", "Directories").setJavaClass(String.class),
            new ClassVariableDefinition("sys.tempDir", "The temporary directory", "Directories").setJavaClass(String.class),
            new ClassVariableDefinition("sys.macBundleRootDir", "The root directory of the macOS application bundle", "Directories").setJavaClass(String.class),
            new ClassVariableDefinition("sys.languageId", "The language of the installer", "Installer").setJavaClass(String.class),
            new ClassVariableDefinition("sys.installerApplicationMode", "The mode the installer application runs in", "Installer").setJavaClass(String.class),
            new ClassVariableDefinition("sys.fileSeparator", "The file separator of the target system", "System").setJavaClass(String.class),
            new ClassVariableDefinition("sys.pathlistSeparator", "The path list separator of the target system", "System").setJavaClass(String.class));
    public static final List<ValueContext> LAUNCHER_VARIABLES = List.of(
            new VariableDefinition("sys.appRootDir", "The installation directory of the application"),
            new VariableDefinition("sys.launcherDirectory", "The directory of the launcher executable"),
            new VariableDefinition("sys.launcherTempDirectory", "A temporary directory of the launcher"),
            new VariableDefinition("sys.jvmHome", "The home directory of the Java runtime that runs the launcher"),
            new VariableDefinition("sys.tempDir", "The temporary directory"));
    public static final String BUNDLE_FILE_HELP = "A JRE bundle is a .tar.gz archive of a Java runtime; its file name gives the platform, the "
            + "architecture and the Java version it was made for.";

    /**
     * Group 1 captures everything up to the first closing brace, so '${compiler:app.dir}' yields
     * 'app.dir'; a name can't contain '}'.
     */
    private static final Pattern COMPILER_REFERENCE = Pattern.compile("\\$\\{compiler:([^}]+)}");
    /**
     * Caps the passes of resolve so that self-referring values end. With a = '${compiler:a}x',
     * resolving '${compiler:a}' grows by one x per pass and stops after ten passes with the
     * reference still in place.
     */
    private static final int MAX_NESTING = 10;

    private final ProjectConfig project;
    /**
     * Outer keys are a media file ID, a platform's XML value, or null for all media files; HashMap
     * accepts the null key.
     */
    private Map<String, Map<String, Variable>> predefined = new HashMap<>();

    public ProjectConfig2(ProjectConfig project) {
        this.project = project;
    }

    /**
     * The copy shares the project and copies the predefined values.
     */
    public ProjectConfig2(ProjectConfig2 other) {
        this(other.project);
        // Both the outer and inner maps are copied, but the Variable objects are shared with the
        // other instance.
        setPredefined(other.predefined);
    }

    private static List<String> names(List<ValueContext> variables) {
        List<String> names = new ArrayList<>();
        for (ValueContext variable : variables) {
            names.add(variable.getName());
        }
        return Collections.unmodifiableList(names);
    }

    /**
     * The outer key selects the media files a definition is for; the null key holds the
     * definitions for all of them.
     */
    public void setPredefined(Map<String, ? extends Map<String, ? extends Variable>> predefinedVariables) {
        // A fresh map replaces the old one, so later changes to the caller's maps don't reach this
        // instance.
        predefined = new HashMap<>();
        for (Map.Entry<String, ? extends Map<String, ? extends Variable>> entry : predefinedVariables.entrySet()) {
            predefined.put(entry.getKey(), new LinkedHashMap<>(entry.getValue()));
        }
    }

    public MediaSetCompiler getCompiler() {
        return MediaSetCompiler.getCurrentCompiler();
    }

    public Map<String, Map<String, Variable>> getPredefined() {
        return predefined;
    }

    /**
     * A predefined value wins over a compiler variable of the project, which wins over a system
     * variable. Null when the name is not defined at all; the context only says who asks.
     */
    @Override
    public String getValue(String context, String name) {
        // The media-specific steps need a current compiler. Outside one, only the null key, the
        // project variables and the system values are asked.
        MediaSetCompiler compiler = getCompiler();
        MediaInstallerConfig media = compiler == null ? null : compiler.getProject();
        if (media != null) {
            // The media ID key is checked before the platform key, so a value predefined for this
            // media file's ID beats one predefined for its platform.
            Map<String, Variable> forMedia = predefined.get(media.getId());
            if (forMedia != null && forMedia.containsKey(name)) {
                return forMedia.get(name).getValue();
            }
            Map<String, Variable> forPlatform = predefined.get(media.getPlatformType().getXMLValue());
            if (forPlatform != null && forPlatform.containsKey(name)) {
                return forPlatform.get(name).getValue();
            }
        }
        Map<String, Variable> common = predefined.get(null);
        if (common != null && common.containsKey(name)) {
            return common.get(name).getValue();
        }
        Variable variable = findProjectVariable(name);
        if (variable != null) {
            // Without a media file the raw value is returned, with no override and no conversion.
            if (media == null) {
                return variable.getValue();
            }
            MediaPlatformType platformType = media.getPlatformType();
            // A per-media override beats the variable's own value; otherwise a CompilerVariable
            // may give a platform-specific value. In both cases convertValue adapts the value to
            // the media file's platform.
            String value = media.getVariableOverrides().getOverride(name);
            if (value == null) {
                value = variable instanceof CompilerVariable ? ((CompilerVariable) variable).getValueForPlatform(platformType) : variable.getValue();
            }
            return variable.convertValue(value, platformType);
        }
        return getSystemValue(name);
    }

    @Override
    public boolean isDefined(String name) {
        // True when the first step that holds the name gives a non-null value. A name held with a
        // null value counts as undefined, because later steps are not asked.
        return getValue("a definition check", name) != null;
    }

    private Variable findProjectVariable(String name) {
        ConfigBase compilerVariables = project.getApplicationSettings().getCompilerVariables();
        // A project without a compiler variable container has no project variables.
        return compilerVariables == null ? null : compilerVariables.findVariable(name);
    }

    /**
     * The system variables that the project settings and the build machine give.
     */
    private String getSystemValue(String name) {
        ProjectSettings settings = project.getApplicationSettings();
        switch (name) {
            case "sys.shortName":
                return settings.getShortName(false);
            case "sys.fullName":
                return settings.getFullName(false);
            case "sys.version":
                return settings.getVersion(false);
            case "sys.publisher":
                return settings.getPublisher(false);
            case "sys.publisherUrl":
                return settings.getPublisherWeb(false);
            case "sys.applicationId":
                return settings.getApplicationId(false);
            case "sys.date":
                // A new formatter is made on each call. sys.date and sys.time each read the clock
                // when asked, so two reads during one build can differ.
                return new SimpleDateFormat("yyyyMMdd").format(new Date());
            case "sys.time":
                return new SimpleDateFormat("HHmmss").format(new Date());
            case "sys.fileSeparator":
                return File.separator;
            case "sys.pathlistSeparator":
                return File.pathSeparator;
            case "sys.newLine":
                return System.lineSeparator();
            case "sys.platform":
                return getCompiler() == null ? null : getCompiler().getPlatformSuffix();
            default:
                return null;
        }
    }

    /**
     * Replaces ${compiler:name} references, also inside replaced values. References to undefined
     * variables are left as they are.
     */
    @Override
    public String resolve(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        // Each pass replaces all references found in the current text. The loop ends when no
        // reference is left, after MAX_NESTING passes, or when a pass replaces nothing. Example:
        // text '${compiler:a}' with a = '${compiler:b}/lib' and b = 'app' gives
        // '${compiler:b}/lib' after pass one and 'app/lib' after pass two.
        for (int i = 0; i < MAX_NESTING && result.contains("${compiler:"); i++) {
            Matcher matcher = COMPILER_REFERENCE.matcher(result);
            StringBuilder sb = new StringBuilder();
            boolean replaced = false;
            while (matcher.find()) {
                String value = getValue("a compiler variable reference", matcher.group(1));
                replaced |= value != null;
                // quoteReplacement keeps '$' and '\' in values literal; an undefined reference is
                // put back as its own matched text.
                matcher.appendReplacement(sb, Matcher.quoteReplacement(value != null ? value : matcher.group()));
            }
            matcher.appendTail(sb);
            result = sb.toString();
            // A pass in which every reference was undefined would give the same text again, so the
            // loop stops early.
            if (!replaced) {
                break;
            }
        }
        return result;
    }

    /**
     * A resolved name as a file name: characters that file systems don't allow in a name
     * (separators, ':', '*', '?', '"', '<', '>', '|' and control characters) become '_', e.g.
     * "My App: Setup" gives "My App_ Setup".
     */
    public String toFileName(String name) {
        if (name == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Replacement is one character for one, so the result always has the input's length;
            // characters below space are the control characters.
            result.append(c < ' ' || "/\\:*?\"<>|".indexOf(c) >= 0 ? '_' : c);
        }
        return result.toString();
    }

    public String replaceVariables(String text) throws VariableException {
        if (text != null) {
            // Only references written in the text itself are checked. References that appear
            // inside replaced values are not, and resolve leaves any undefined ones in place.
            Matcher matcher = COMPILER_REFERENCE.matcher(text);
            while (matcher.find()) {
                if (!isDefined(matcher.group(1))) {
                    throw new VariableException("Undefined compiler variable " + matcher.group(1));
                }
            }
        }
        return resolve(text);
    }

    /**
     * An absolute path is stored relative to the project file's directory.
     */
    @Override
    public String unresolve(String path) {
        return project.resolvePath(path);
    }

    /**
     * Checks the project's compiler variables before a build: a value that still refers to a
     * compiler variable that neither the project nor the build defines fails the build.
     */
    public void compile(CompilerContext compilerContext) throws BuildException {
        // toMap(false) gives only the project's variables, already resolved, so any reference
        // still present is one that resolve left in place.
        for (Map.Entry<String, String> entry : toMap(false).entrySet()) {
            // A null value is checked as empty text and so passes.
            Matcher matcher = COMPILER_REFERENCE.matcher(entry.getValue() == null ? "" : entry.getValue());
            while (matcher.find()) {
                String name = matcher.group(1);
                try {
                    // The build context gets a second chance at each name. A null answer and a
                    // VariableException both end in the BuildException, and the first such name
                    // stops the check.
                    if (compilerContext.getStringVariable(name, null) != null) {
                        continue;
                    }
                } catch (VariableException e) {
                    // undefined for the build as well
                }
                throw new BuildException("The compiler variable \"" + entry.getKey() + "\" refers to the undefined compiler variable \"" + name + "\"");
            }
        }
    }

    /**
     * The project's compiler variables with their resolved values. At the top level the system
     * variables and the predefined values for all media files are included; predefined values
     * replace project values of the same name.
     */
    public Map<String, String> toMap(boolean topLevel) {
        // A LinkedHashMap keeps a key's first position when a later put replaces its value. So a
        // project variable named like a system variable keeps the system variable's place.
        Map<String, String> result = new LinkedHashMap<>();
        if (topLevel) {
            for (String name : COMPILER_SYSTEM_VARIABLE_NAMES) {
                String value = getSystemValue(name);
                if (value != null) {
                    result.put(name, value);
                }
            }
        }
        ConfigBase compilerVariables = project.getApplicationSettings().getCompilerVariables();
        if (compilerVariables != null) {
            for (RootedConfig config : compilerVariables.getConfigs()) {
                if (config instanceof Variable) {
                    Variable variable = (Variable) config;
                    // Values are resolved through getValue's chain, so a reference inside a value
                    // may pick up predefined or media-specific values.
                    result.put(variable.getName(), resolve(variable.getValue()));
                }
            }
        }
        Map<String, Variable> common = predefined.get(null);
        // Only the null-key predefined values are added; values keyed by media ID or platform are
        // not part of the map.
        if (topLevel && common != null) {
            for (Map.Entry<String, Variable> entry : common.entrySet()) {
                result.put(entry.getKey(), resolve(entry.getValue().getValue()));
            }
        }
        return result;
    }
}
