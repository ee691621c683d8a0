/*
 * Keeps the ordered list of merged project entries and moves it to and from one mergedProjects
 * container element. Reading replaces the list with entries built against the root configuration.
 * The query methods scan the list in order, and getProjectConfigs turns enabled entries into
 * loaded ProjectConfig objects through each entry. writeSummary renders the list as an HTML bullet
 * list.
 */
package com.install4j.config.advanced;

import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.ProjectConfig;
import com.install4j.config.SummaryWriter;
import com.install4j.mergedprojects.ui.MergedProjectCellRenderer;
import com.install4j.ui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jdom2.Element;

public class MergedProjectList extends RootedConfig implements SummaryWriter {

    private final static String MERGED_PROJECTS_TAG = "mergedProjects";

    /**
     * This is a live list: getMergedProjects returns it and setMergedProjects replaces the
     * reference, so changes made by callers show up here.
     */
    private List<MergedProject> mergedProjects = new ArrayList<>();

    public MergedProjectList(TransformableConfig context) {
        super(context);
    }

    public List<MergedProject> getMergedProjects() {
        return mergedProjects;
    }

    /**
     * Linear scan that returns the first entry with an equal id, or null when none matches.
     */
    public MergedProject findById(String id) {
        for (MergedProject mergedProject : mergedProjects) {
            if (mergedProject.getId().equals(id)) {
                return mergedProject;
            }
        }
        return null;
    }

    public void setMergedProjects(List<MergedProject> mergedProjects) {
        this.mergedProjects = mergedProjects;
    }

    public void saveToElement(Element el) {
        Element mergedProjectsEl = new Element(MERGED_PROJECTS_TAG);
        // Each entry writes itself into the container, so the saved order is the list order.
        for (MergedProject mergedProject : mergedProjects) {
            mergedProject.writeTo(mergedProjectsEl);
        }
        addChild(mergedProjectsEl, el);
    }

    public void readFromElement(Element el) {
        Element mergedProjectsEl = el.getChild(MERGED_PROJECTS_TAG);
        // Without a container the current list stays as it is; only a present container clears the
        // list and rebuilds it.
        if (mergedProjectsEl == null) {
            return;
        }
        mergedProjects.clear();
        // Every child becomes a MergedProject, whatever its tag name.
        for (Element element : mergedProjectsEl.getChildren()) {
            MergedProject mergedProject = new MergedProject(getRoot());
            mergedProject.readFrom(element);
            mergedProjects.add(mergedProject);
        }
    }

    public void relocatePaths(File oldProjectDir, File newProjectDir) {
        for (MergedProject mergedProject : mergedProjects) {
            mergedProject.updatePaths(oldProjectDir, newProjectDir);
        }
    }

    public List<ProjectConfig> getProjectConfigs() throws IOException {
        return getProjectConfigs(null);
    }

    public List<ProjectConfig> getProjectConfigs(Predicate<MergedProject> predicate) throws IOException {
        List<ProjectConfig> enabledProjects = new ArrayList<>();
        for (MergedProject mergedProject : getMergedProjects()) {
            // Disabled entries are always skipped, and a null predicate accepts every enabled one.
            // An IOException from any entry aborts the whole call.
            if (mergedProject.getEnabled() && (predicate == null || predicate.test(mergedProject))) {
                enabledProjects.add(mergedProject.getMergedProjectConfig());
            }
        }
        return enabledProjects;
    }

    public MergedProject findByConfig(ProjectConfig config) throws IOException {
        for (MergedProject mergedProject : mergedProjects) {
            // This is an identity comparison, so a match needs the very instance the entry
            // returns, not merely an equal config.
            if (mergedProject.getMergedProjectConfig() == config) {
                return mergedProject;
            }
        }
        return null;
    }

    @Override
    public void writeSummary(PrintWriter summaryWriter, MainFrame mainFrame) {
        // The empty case prints a placeholder with no line break. Otherwise each entry yields
        // <li>, then <b>name</b> [file, merge description]</li>.
        if (mergedProjects.isEmpty()) {
            summaryWriter.print("(no merged projects defined)");
        } else {
            summaryWriter.println("<ul>");
            for (MergedProject mergedProject : mergedProjects) {
                summaryWriter.println("<li>");
                summaryWriter.print("<b>");
                summaryWriter.print(mergedProject.getConfiguredName(false));
                summaryWriter.print("</b> [");
                summaryWriter.print(mergedProject.getProjectFile());
                summaryWriter.print(", ");
                summaryWriter.print(MergedProjectCellRenderer.getMergeDescription(mergedProject));
                summaryWriter.println("]</li>");
            }
            summaryWriter.println("</ul>");
        }
    }
}
