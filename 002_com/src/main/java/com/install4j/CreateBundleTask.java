/*
 * Collects JDK, module and jmod settings from attributes and nested jmod elements and runs the
 * compiler with the resulting bundle config. Deprecated single attributes and nested elements are
 * merged into one file list and one directory list. Each nested jmod is validated as Ant adds it.
 * A Provider passed to the constructor replaces all of this and supplies the config directly.
 */
package com.install4j;

import com.install4j.buildtools.CreateBundleTaskConfig;
import com.install4j.buildtools.ModuleSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.jetbrains.annotations.NotNull;

public class CreateBundleTask extends BaseTask {
    private File javaHome;
    private File outputDirectory;
    private String version;
    private boolean unpacked;
    private String id;
    private String jdkRelease;
    private String jdkProviderId;
    private String addModules;
    private ModuleSet addModuleSet;
    private File addJmod;
    private File addJmodDir;
    private List<Jmod> jmods = new ArrayList<>();
    private Provider provider;

    /**
     * Ant uses this constructor, leaving provider null so the attributes drive the config.
     */
    public CreateBundleTask() {
        this(null);
    }

    /**
     * With a non-null provider, createTaskConfig ignores every attribute and nested element set on
     * this task, including VM parameters and the installation directory.
     */
    public CreateBundleTask(Provider provider) {
        this.provider = provider;
    }

    public void setJavaHome(File javaHome) {
        this.javaHome = javaHome;
    }

    public void setOutputDirectory(File outputDirectory) {
        this.outputDirectory = outputDirectory;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUnpacked(boolean unpacked) {
        this.unpacked = unpacked;
    }

    public void setJdkRelease(String jdkRelease) {
        this.jdkRelease = jdkRelease;
    }

    public void setJdkProviderId(String jdkProviderId) {
        this.jdkProviderId = jdkProviderId;
    }

    public void setAddModules(String addModules) {
        this.addModules = addModules;
    }

    public void setAddModuleSet(String addModuleSet) {
        this.addModuleSet = ModuleSet.getFromOptionValue(addModuleSet);
        // Only a non-null value that maps to no module set fails, and it fails as soon as the
        // attribute is set; a null argument never throws here.
        if (this.addModuleSet == null && addModuleSet != null) {
            throw new BuildException("The value \"" + addModuleSet + "\" for addModuleSet is not supported.");
        }
    }

    @Deprecated
    public void setAddJmod(File addJmod) {
        this.addJmod = addJmod;
    }

    @Deprecated
    public void setAddJmodDir(File addJmodDir) {
        this.addJmodDir = addJmodDir;
    }

    public void addConfiguredJmod(Jmod jmod) {
        // Validation happens before storing, so each stored Jmod has exactly one of file or dir
        // set, and each one lands in exactly one of the two lists built below.
        jmod.check();
        jmods.add(jmod);
    }

    @Override
    protected String getApplicationName() {
        return "install4j";
    }

    @Override
    public void execute() throws BuildException {
        runExecutable(createTaskConfig());
    }

    @NotNull
    private CreateBundleTaskConfig createTaskConfig() {
        if (provider != null) {
            return provider.createTaskConfig();
        }
        return new CreateBundleTaskConfig(getInstallDir(), getAutoProvisioningCacheDir(), getVmParameters(), javaHome, outputDirectory, version, unpacked, id, jdkRelease, jdkProviderId, getAddModules(), addModuleSet, getJmodFiles(), getJmodDirs());
    }

    private List<String> getAddModules() {
        // An unset attribute passes null rather than an empty list. Splitting does not trim, so
        // "java.base, java.sql" gives "java.base" and " java.sql".
        if (addModules == null) {
            return null;
        }
        return Arrays.asList(addModules.split(","));
    }

    private List<File> getJmodFiles() {
        List<File> files = new ArrayList<>();
        // The deprecated addJmod attribute comes first, followed by nested file entries in
        // declaration order; getJmodDirs orders its directories the same way.
        if (addJmod != null) {
            files.add(addJmod);
        }
        for (Jmod jmod : jmods) {
            if (jmod.file != null) {
                files.add(jmod.file);
            }
        }
        return files;
    }

    private List<File> getJmodDirs() {
        List<File> files = new ArrayList<>();
        if (addJmodDir != null) {
            files.add(addJmodDir);
        }
        for (Jmod jmod : jmods) {
            if (jmod.dir != null) {
                files.add(jmod.dir);
            }
        }
        return files;
    }

    public interface Provider {
        CreateBundleTaskConfig createTaskConfig();
    }

    public static class Jmod {
        private File file;
        private File dir;

        public void setFile(File file) {
            this.file = file;
        }

        public void setDir(File dir) {
            this.dir = dir;
        }

        /**
         * Runs from addConfiguredJmod, after Ant has set the element's attributes, so both fields
         * are final by then.
         */
        private void check() throws BuildException {
            if (file == null && dir == null) {
                throw new BuildException("Either the \"file\" or the \"dir\" property has to be set for jmod elements.");
            }
            if (file != null && dir != null) {
                throw new BuildException("Cannot set both \"file\" and \"dir\" properties for jmod elements at the same time.");
            }
        }
    }
}
