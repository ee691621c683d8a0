/*
 * Keeps the configuration that the Eclipse project is built from, builds the project lazily and
 * opens one working copy in its default package for the analyzed source. Setters that change the
 * classpath or libraries drop the cached project; getWorkingCopy calls getProject only when no
 * working copy is held, so a new configuration reaches Eclipse once the working copy has been
 * released. The working copy is made under this class's owner, whose active requestor makes
 * reconciling put problems into the AST.
 */
package com.welneria.codeeditor.analysis.eclipse;

import com.welneria.codeeditor.analysis.Snippet;
import com.welneria.codeeditor.script.EditorAnnotation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IProblemRequestor;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.WorkingCopyOwner;
import org.eclipse.jdt.core.compiler.IProblem;
import org.eclipse.jdt.launching.JavaRuntime;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

/**
 * The Eclipse project that the code editor's source is analyzed in: a Java project with the
 * configured classpath, libraries and formatter settings, and one working copy for the source.
 */
public class Workspace {
    /**
     * The project name is fixed, so every instance uses the same project in the Eclipse workspace
     * and reconfigures it when it builds its own.
     */
    private static final String PROJECT_NAME = "snippets";
    private static final String SOURCE_FOLDER = "src";
    private static final String DEFAULT_UNIT_NAME = "Script";

    /** Active, so that reconciling resolves bindings and the AST holds the semantic problems too. */
    private static final IProblemRequestor PROBLEMS_IN_AST = new IProblemRequestor() {
        @Override
        public void acceptProblem(IProblem problem) {
        }

        @Override
        public void beginReporting() {
        }

        @Override
        public void endReporting() {
        }

        @Override
        public boolean isActive() {
            return true;
        }
    };

    private final WorkingCopyOwner owner = new WorkingCopyOwner() {
        @Override
        public IProblemRequestor getProblemRequestor(ICompilationUnit unit) {
            // Every unit of this owner gets the same requestor, so problems end up only in the
            // AST.
            return PROBLEMS_IN_AST;
        }
    };
    private final List<String> classpath = new ArrayList<>();
    private final List<Snippet> snippets = new ArrayList<>();
    private final List<EditorAnnotation> libraries = new ArrayList<>();
    private final Map<String, String> formatterOptions = new HashMap<>();
    private String unitName = DEFAULT_UNIT_NAME;
    private IJavaProject project;
    private ICompilationUnit workingCopy;

    public void clear() {
        try {
            releaseWorkingCopy();
        } catch (JavaModelException e) {
            e.printStackTrace();
        }
        // Libraries, formatter options and the unit name survive clearing; only the working copy,
        // classpath, templates and cached project go.
        classpath.clear();
        snippets.clear();
        project = null;
    }

    public void setClasspath(List<String> classpath) {
        this.classpath.clear();
        this.classpath.addAll(classpath);
        // Only drops the cached project; the next getProject call applies the new classpath.
        project = null;
    }

    public void setSnippets(List<Snippet> snippets) {
        this.snippets.clear();
        this.snippets.addAll(snippets);
    }

    public List<Snippet> getSnippets() {
        return snippets;
    }

    /**
     * Sets the libraries and reads the formatter settings of the given profile from an Eclipse
     * formatter file, if there is one.
     */
    public void setLibrariesAndFormatter(List<EditorAnnotation> libraries, File formatterFile, String profile) throws Exception {
        this.libraries.clear();
        this.libraries.addAll(libraries);
        formatterOptions.clear();
        // Starting from the JavaCore defaults, the settings the profile names override them and
        // all others keep their default values.
        formatterOptions.putAll(JavaCore.getOptions());
        if (formatterFile != null && formatterFile.isFile()) {
            formatterOptions.putAll(readProfile(formatterFile, profile));
        }
        project = null;
    }

    /**
     * The settings of the named profile in an Eclipse formatter profile file.
     */
    private static Map<String, String> readProfile(File file, String profile) throws Exception {
        Map<String, String> result = new HashMap<>();
        SAXBuilder builder = new SAXBuilder();
        builder.setExpandEntities(false);
        for (Element profileElement : builder.build(file).getRootElement().getChildren("profile")) {
            // A null profile takes the settings of every profile in the file; for duplicate ids
            // the last profile read wins, since later puts replace earlier ones.
            if (profile == null || profile.equals(profileElement.getAttributeValue("name"))) {
                for (Element setting : profileElement.getChildren("setting")) {
                    result.put(setting.getAttributeValue("id"), setting.getAttributeValue("value"));
                }
            }
        }
        return result;
    }

    /**
     * The name of the compilation unit that the source is analyzed as.
     */
    public void setUnitName(String name) throws JavaModelException {
        // Discarding first makes the next getWorkingCopy open the unit under the new name.
        releaseWorkingCopy();
        unitName = name == null || name.isEmpty() ? DEFAULT_UNIT_NAME : name;
    }

    public WorkingCopyOwner getWorkingCopyOwner() {
        return owner;
    }

    /**
     * Synchronized with releaseWorkingCopy, so two callers cannot both create a working copy or
     * race a discard.
     */
    public synchronized ICompilationUnit getWorkingCopy() {
        if (workingCopy == null) {
            try {
                IPackageFragmentRoot root = getProject().getPackageFragmentRoot(getProject().getProject().getFolder(SOURCE_FOLDER));
                // The unit is unitName plus ".java" in the default package of the src folder;
                // opening it under owner ties reconciling to the active requestor.
                workingCopy = root.getPackageFragment("").getCompilationUnit(unitName + ".java").getWorkingCopy(owner, null);
            } catch (CoreException e) {
                // Failures while creating the project or working copy surface unchecked, so
                // callers need not declare CoreException.
                throw new RuntimeException(e);
            }
        }
        return workingCopy;
    }

    public synchronized void releaseWorkingCopy() throws JavaModelException {
        if (workingCopy != null) {
            workingCopy.discardWorkingCopy();
            workingCopy = null;
        }
    }

    private IJavaProject getProject() throws CoreException {
        if (project == null) {
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IProject p = root.getProject(PROJECT_NAME);
            // The project is created with the Java nature only when the Eclipse workspace lacks
            // it; an existing one is reopened and reconfigured.
            if (!p.exists()) {
                IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(PROJECT_NAME);
                description.setNatureIds(new String[] {JavaCore.NATURE_ID});
                p.create(description, null);
            }
            p.open(null);
            IFolder sourceFolder = p.getFolder(SOURCE_FOLDER);
            if (!sourceFolder.exists()) {
                sourceFolder.create(true, true, null);
            }
            IJavaProject javaProject = JavaCore.create(p);
            List<IClasspathEntry> entries = new ArrayList<>();
            // Raw classpath order: the source folder, the default JRE, the libraries with their
            // source attachments, then the plain classpath entries without any.
            entries.add(JavaCore.newSourceEntry(sourceFolder.getFullPath()));
            entries.add(JavaRuntime.getDefaultJREContainerEntry());
            for (EditorAnnotation library : libraries) {
                entries.add(JavaCore.newLibraryEntry(new Path(library.getFile().getAbsolutePath()),
                        library.getSourceFile() != null ? new Path(library.getSourceFile().getAbsolutePath()) : null, null));
            }
            for (String entry : classpath) {
                entries.add(JavaCore.newLibraryEntry(new Path(new File(entry).getAbsolutePath()), null, null));
            }
            javaProject.setRawClasspath(entries.toArray(new IClasspathEntry[0]), null);
            // A copy is passed, so later changes to formatterOptions leave it untouched; before
            // any formatter settings are set, the JavaCore defaults are used.
            javaProject.setOptions(formatterOptions.isEmpty() ? JavaCore.getOptions() : new HashMap<>(formatterOptions));
            // Cached only after every step succeeded, so a failure leaves project null and the
            // next call tries again.
            project = javaProject;
        }
        return project;
    }
}
