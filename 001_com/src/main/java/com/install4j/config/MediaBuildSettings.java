/*
 * Holds the build-step settings for media files: whether to build all of them or only a selection,
 * plus six boolean build options. The selection is stored as media-set IDs and resolved back to
 * configurations against the project root when needed. write and read persist the state as two XML
 * child elements, and writeReport adds a summary section to the HTML project report. Setters
 * notify the change listeners registered through addListener.
 */
package com.install4j.config;

import com.welneria.internal.html.StringEscaper;
import com.melmedor.config.ConfigClass;
import com.melmedor.config.RootedConfig;
import com.melmedor.config.TransformableConfig;
import com.install4j.config.advanced.MergedProject;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.ui.HtmlReport;
import com.install4j.ui.MainFrame;
import com.install4j.concepts.BuildStep;

import java.beans.PropertyChangeListener;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom2.Element;

@ConfigClass
public class MediaBuildSettings extends RootedConfig {
  /**
   * read looks elements and attributes up by these same names, so a changed name leaves values in
   * existing saved files unread.
   */
  private static final String BUILD_IDS = "buildIds";
  private static final String MEDIA_SET = "mediaSet";
  private static final String BUILD_ALL = "buildAll";
  private static final String REF_ID = "refId";
  private static final String BUILD_OPTIONS = "buildOptions";
  private static final String VERBOSE = "verbose";
  private static final String FASTER = "faster";
  private static final String DISABLE_JRE_BUNDLING = "disableJreBundling";
  private static final String DISABLE_SIGNING = "disableSigning";
  private static final String DEBUG = "debug";
  private static final String DISABLE_NOTARIZATION = "disableNotarization";

  /**
   * Passed to writeBooleanAttribute alongside each value and used as the initial field values;
   * only buildAll starts as true.
   */
  private static final boolean DEFAULT_BUILD_ALL = true;
  private static final boolean DEFAULT_VERBOSE = false;
  private static final boolean DEFAULT_FASTER = false;
  private static final boolean DEFAULT_DISABLE_SIGNING = false;
  private static final boolean DEFAULT_DISABLE_JRE_BUNDLING = false;
  private static final boolean DEFAULT_DEBUG = false;
  private static final boolean DEFAULT_DISABLE_NOTARIZATION = false;

  private boolean buildAll = DEFAULT_BUILD_ALL;
  /**
   * IDs of the media sets picked for building, in the order given; written to the file whether or
   * not buildAll is set.
   */
  private ArrayList<String> buildIds;
  private boolean verbose = DEFAULT_VERBOSE;
  private boolean faster = DEFAULT_FASTER;
  private boolean disableSigning = DEFAULT_DISABLE_SIGNING;
  private boolean disableJreBundling = DEFAULT_DISABLE_JRE_BUNDLING;
  private boolean debug = DEFAULT_DEBUG;
  private boolean disableNotarization = DEFAULT_DISABLE_NOTARIZATION;

  public MediaBuildSettings(TransformableConfig parent) {
    super(parent);
    buildIds = new ArrayList<>();
  }

  /**
   * Listeners receive the events fired by the setters below.
   */
  public void addListener(PropertyChangeListener listener) {
    addChangeListener(listener);
  }

  public void removeListener(PropertyChangeListener listener) {
    removeChangeListener(listener);
  }

  public boolean isBuildAll() {
    return buildAll;
  }

  public void setBuildAll(boolean buildAll) {
    // The event carries the old and new values and is fired before the field changes.
    firePropertyChange(BUILD_ALL, this.buildAll, buildAll);
    this.buildAll = buildAll;
  }

  public boolean isVerbose() {
    return verbose;
  }

  public void setVerbose(boolean verbose) {
    firePropertyChange(VERBOSE, this.verbose, verbose);
    this.verbose = verbose;
  }

  public boolean isFaster() {
    return faster;
  }

  public void setFaster(boolean faster) {
    firePropertyChange(FASTER, this.faster, faster);
    this.faster = faster;
  }

  public boolean isDisableSigning() {
    return disableSigning;
  }

  public void setDisableSigning(boolean disableSigning) {
    firePropertyChange(DISABLE_SIGNING, this.disableSigning, disableSigning);
    this.disableSigning = disableSigning;
  }

  public boolean isDisableJreBundling() {
    return disableJreBundling;
  }

  public void setDisableJreBundling(boolean disableJreBundling) {
    firePropertyChange(DISABLE_JRE_BUNDLING, this.disableJreBundling, disableJreBundling);
    this.disableJreBundling = disableJreBundling;
  }

  public boolean isDebug() {
    return debug;
  }

  public void setDebug(boolean debug) {
    firePropertyChange(DEBUG, this.debug, debug);
    this.debug = debug;
  }

  public boolean isDisableNotarization() {
    return disableNotarization;
  }

  public void setDisableNotarization(boolean disableNotarization) {
    firePropertyChange(DISABLE_NOTARIZATION, this.disableNotarization, disableNotarization);
    this.disableNotarization = disableNotarization;
  }

  /**
   * Replaces the selection with the IDs of the given configs in list order; null clears it. A
   * BUILD_IDS event fires only when the ID list changed, e.g. replacing [a, b] with [b, a] still
   * fires because order counts. The event carries true and false rather than the lists.
   */
  public void setBuildIds(List<MediaInstallerConfig> tocBuildSettings) {
    // Copy taken before clearing so the old list can be compared afterwards.
    ArrayList<String> oldBuildIds = (ArrayList<String>) buildIds.clone();
    buildIds.clear();
    if (tocBuildSettings != null) {
      for (MediaInstallerConfig tocBuildSetting : tocBuildSettings) {
        buildIds.add(tocBuildSetting.getId());
      }
    }
    if (!oldBuildIds.equals(buildIds)) {
      firePropertyChange(BUILD_IDS, true, false);
    }
  }

  /**
   * Resolves the stored IDs against the project's current media sets, in project order; IDs with
   * no matching media set are left out.
   */
  public List<MediaInstallerConfig> getSelectedBuilds() {
    List<MediaInstallerConfig> result = new ArrayList<>();
    for (MediaInstallerConfig tocBuildSetting : ((ProjectConfig)getRoot()).getMediaSetsConfig().getItems()) {
      if (buildIds.contains(tocBuildSetting.getId())) {
        result.add(tocBuildSetting);
      }
    }
    return result;
  }

  /**
   * The IDs of the merged projects, whose filtered projects a build uses.
   */
  public List<String> getFilterNames() {
    // Gives an empty list when no merged projects are configured.
    List<String> result = new ArrayList<>();
    for (MergedProject mergedProject : ((ProjectConfig)getRoot()).getApplicationSettings().getMergedProjects().getMergedProjects()) {
      result.add(mergedProject.getId());
    }
    return result;
  }

  @Override
  public void write(Element parent) {
    // The buildIds element carries the buildAll attribute and one mediaSet child with a refId per
    // selected ID, even when buildAll is true.
    Element buildIdsElement = new Element(BUILD_IDS);
    writeBooleanAttribute(buildIdsElement, BUILD_ALL, buildAll, DEFAULT_BUILD_ALL);
    for (String mediaSetId : buildIds) {
      Element mediaSetElement = new Element(MEDIA_SET);
      writeAttribute(mediaSetElement, REF_ID, mediaSetId);
      buildIdsElement.addContent(mediaSetElement);
    }
    addChildElement(buildIdsElement, parent);
    
    // Each option is passed together with its default to writeBooleanAttribute.
    Element buildOptionsElement = new Element(BUILD_OPTIONS);
    writeBooleanAttribute(buildOptionsElement, VERBOSE, verbose, DEFAULT_VERBOSE);
    writeBooleanAttribute(buildOptionsElement, FASTER, faster, DEFAULT_FASTER);
    writeBooleanAttribute(buildOptionsElement, DISABLE_SIGNING, disableSigning, DEFAULT_DISABLE_SIGNING);
    writeBooleanAttribute(buildOptionsElement, DISABLE_JRE_BUNDLING, disableJreBundling, DEFAULT_DISABLE_JRE_BUNDLING);
    writeBooleanAttribute(buildOptionsElement, DEBUG, debug, DEFAULT_DEBUG);
    writeBooleanAttribute(buildOptionsElement, DISABLE_NOTARIZATION, disableNotarization, DEFAULT_DISABLE_NOTARIZATION);
    
    addChildElement(buildOptionsElement, parent);
    
  }

  @Override
  public void read(Element parent) {
    // Clears the selection first so IDs from an earlier read do not survive; a missing buildIds
    // element leaves it empty.
    buildIds.clear();
    Element buildIdsElement = parent.getChild(BUILD_IDS);
    if (buildIdsElement != null) {
      // The current field value is passed as the default argument, so an attribute absent from the
      // file does not reset the field to its declared default.
      buildAll = readBooleanAttribute(buildIdsElement, BUILD_ALL, buildAll);
      for (Element mediaSetElement : buildIdsElement.getChildren(MEDIA_SET)) {
        String refId = mediaSetElement.getAttributeValue(REF_ID);
        // mediaSet elements without a refId are ignored.
        if (refId != null) {
          buildIds.add(refId);
        }
      }
    }

    Element buildOptionsElement = parent.getChild(BUILD_OPTIONS);
    // When buildOptions is absent all six options keep their current values.
    if (buildOptionsElement != null) {
      verbose = readBooleanAttribute(buildOptionsElement, VERBOSE, verbose);
      faster = readBooleanAttribute(buildOptionsElement, FASTER, faster);
      disableSigning = readBooleanAttribute(buildOptionsElement, DISABLE_SIGNING, disableSigning);
      disableJreBundling = readBooleanAttribute(buildOptionsElement, DISABLE_JRE_BUNDLING, disableJreBundling);
      debug = readBooleanAttribute(buildOptionsElement, DEBUG, debug);
      disableNotarization = readBooleanAttribute(buildOptionsElement, DISABLE_NOTARIZATION, disableNotarization);
    }
  }

  /**
   * Writes the build step's heading, a one-row table describing which media files are built, and a
   * closing rule.
   */
  public void writeReport(PrintWriter writer, MainFrame mainFrame) {
    HtmlReport.writeHeading(writer, mainFrame.getContentPanel().getView(BuildStep.class));

    HtmlReport.writeTableOpen(writer);
    HtmlReport.writeSection(writer, null, null);
    HtmlReport.writeTable(writer, new String[][] {
        {"Build media files", describeBuildMedia()}
    });
    HtmlReport.writeSectionEnd(writer);
    HtmlReport.writeTableClose(writer);

    HtmlReport.writeRule(writer);

  }

  /**
   * Returns a fixed text when buildAll is set; otherwise an HTML list of the selected media sets'
   * escaped names, which is an empty list when no stored ID resolves.
   */
  private String describeBuildMedia() {
    StringBuilder result = new StringBuilder();
    if (buildAll) {
      result.append("(all media files)");
    } else {
      result.append("<ul>\n");
      for (MediaInstallerConfig mediaInstallerConfig : getSelectedBuilds()) {
        result.append("<li>");
        result.append(StringEscaper.escape(mediaInstallerConfig.getConfiguredName(false)));
        result.append("</li>\n");
      }
      result.append("</ul>\n");
    }
    return result.toString();
  }
}
