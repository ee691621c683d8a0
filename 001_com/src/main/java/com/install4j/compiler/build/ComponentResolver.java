/*
 * Works out which installation components each file of a build tree belongs to, and how many bytes
 * each distinct component set holds. identify walks the tree from the compiler's root entry. Each
 * child's path is first rewritten by the prefix mappings and then matched against the components'
 * file sets. The resulting id set is stored per path and added upward into every ancestor below
 * the root. Sizes of regular files are summed per exact component set, with the set {0} seeded in
 * the constructor. The query methods give results only after identify has run.
 */
package com.install4j.compiler.build;

import com.install4j.compiler.MediaSetCompiler;
import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.macos.MacBuildContext;
import com.install4j.config.ProjectConfig;
import com.install4j.config.associations.LauncherConfig;
import com.install4j.config.files.ComponentProperties;
import com.install4j.config.files.FileSetItem;
import com.install4j.config.files.FileSetRef;
import com.install4j.config.files.NodeKind;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.config.tree.Component2;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComponentResolver {
  private ProjectConfig project;
  private MediaSetCompiler compiler;
  private Map<String, String> prefixMappings;
  private Set<String> fileNames;

  /**
   * Each key is a copy of the set stored in componentsByPath, so later propagation into a path's
   * set cannot change a key's hash.
   */
  private Map<Set<Integer>, SizeCounter> sizesByComponents = new HashMap<Set<Integer>, SizeCounter>();
  private Map<String, Set<Integer>> componentsByPath = new HashMap<String, Set<Integer>>();
  /**
   * Maps each original path to its rewritten path, so propagateComponents can find ancestors that
   * are stored under their mapped paths.
   */
  private Map<String, String> resolvedPaths = new HashMap<String, String>();
  /**
   * Launcher used for the executable-name check. It is fetched lazily from the compiler and kept
   * once non-null.
   */
  private LauncherConfig configuration;

  public ComponentResolver(MediaSetCompiler compiler, Collection<String> fileNames, Map<String, String> prefixMappings) {
    this.project = compiler.getProjectConfig();
    this.compiler = compiler;
    this.prefixMappings = prefixMappings;
    this.fileNames = new HashSet<String>(fileNames);
    Set<Integer> requiredComponent = new HashSet<Integer>();
    requiredComponent.add(0);
    sizesByComponents.put(requiredComponent, new SizeCounter());
  }

  public Set<Set<Integer>> getComponentSets() {
    return sizesByComponents.keySet();
  }

  /**
   * Throws NullPointerException for a set that was never recorded. The sets returned by
   * getComponentSets are valid keys.
   */
  public long getComponentSize(Set<Integer> componentIds) {
    return sizesByComponents.get(componentIds).bytes;
  }

  /**
   * Sums the bytes of every component set that is not fully among the platform's excluded
   * components. With excluded {2,3}, the set {2} is skipped, while {2,4} is counted.
   */
  public long getSizeExcluding(MediaInstallerConfig platform) {
    long result = 0;
    for (Map.Entry<Set<Integer>, SizeCounter> entry : sizesByComponents.entrySet()) {
      if (!isContainedIn(entry.getKey(), platform)) {
        result += entry.getValue().bytes;
      }
    }
    return result;
  }

  /**
   * Maps the path through the prefix mappings first, so callers may pass either form. Returns null
   * for a path identify never saw.
   */
  public Set<Integer> getComponentsFor(String path) {
    return componentsByPath.get(mapPath(path));
  }

  private Set<Integer> resolveComponents(String path, BundleEntry file) throws IOException {
    Set<Integer> components = new HashSet<Integer>(8);
    // Normalises to forward slashes and removes a trailing .i4jlnk, so a link file resolves like
    // its target name.
    path = FileTreeUtil.stripSuffix(path.replace('\\', '/'), ".i4jlnk");

    if (path.startsWith(".install4j")) {
      components.add(0);
    }

    // Paths under .install4j and the launcher's executable get component 0. The executable may
    // appear plain, with .exe, or as a path inside its .app bundle.
    if (configuration == null) {
      configuration = compiler.getFallbackLauncher();
    }
    if (configuration != null) {
      String execFileName = configuration.getSettings().getExecutableSettings().getExecutableName(true);
      if (execFileName != null && !execFileName.isEmpty()) {
        if (path.equals(execFileName) ||
            path.equals(execFileName + ".exe") ||
            path.startsWith(execFileName + ".app")) {
          components.add(0);
        }
      }
    }

    // If the project defines no components, every path gets 0. Otherwise only paths not already
    // given 0 are matched against each component's file set.
    List<Component2> installationComponents = project.getFileSettings().getIncludedEntries();
    if (installationComponents.isEmpty()) {
      components.add(0);
    } else if (components.isEmpty()) {
      for (Component2 installationComponent : installationComponents) {
        // Component ids must parse as integers, else a NumberFormatException stops identification.
        int id = Integer.parseInt(installationComponent.getId());
        ComponentProperties componentState = installationComponent.getProperties();
        if (matchesFileSet(path, componentState)) {
          components.add(id);
        }
      }

      // Warns when nothing matched. There is no warning for .i4j_ paths or for directories that
      // have children, since those children are checked on their own.
      if (components.isEmpty() && !path.startsWith(".i4j_") &&
          (!file.isDirectory() || file.getChildren().isEmpty())) {
        compiler.getLogger().warning("\"" + compiler.getFileCollector().toReadablePath(path) + "\" is not included in any installation component.", "fileNotIncludedInAnyComponent");
      }
    }
    return components;
  }

  /**
   * A component marked as all files matches any path. For a launcher item, whose type is other
   * than REGULAR, a known .vmoptions file matches when its main file does, so app.vmoptions is
   * checked as app. The launcher path is then mapped through the compiler before the general
   * check. For a MacBuildContext compiler, a launcher also matches its .app or .command form.
   */
  private boolean matchesFileSet(String path, ComponentProperties componentState) {
    if (componentState.isAllFiles()) {
      return true;
    }
    for (FileSetItem cf : componentState.getItems()) {
      String componentFilePath = cf.getPath(true).replace('\\', '/');
      boolean launcher = cf.getType() != NodeKind.REGULAR;
      if (launcher) {
        if (fileNames.contains(path) && path.endsWith(".vmoptions")) {
          String mainFileName = path.substring(0, path.length() - ".vmoptions".length());
          if (matchesExternalFileSet(componentFilePath, mainFileName, project)) {
            return true;
          }
          if (pathMatches(componentFilePath, mainFileName)) {
            return true;
          }
        }
        componentFilePath = compiler.mapFileName(componentFilePath);
      }
      if (matchesExternalFileSet(componentFilePath, path, project) ||
          pathMatches(componentFilePath, path) ||
          ((compiler instanceof MacBuildContext) && launcher) &&
              (pathMatches(componentFilePath + ".app", path) ||
                  pathMatches(componentFilePath + ".command", path))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The first prefix that matches, in the map's iteration order, wins. For example, mapping a/ to
   * b/ turns a/x into b/x. Each rewrite is recorded in resolvedPaths.
   */
  private String mapPath(String path) {
    for (Map.Entry<String, String> entry : prefixMappings.entrySet()) {
      String key = entry.getKey();
      String filePath = entry.getValue();
      if (path.startsWith(key)) {
        String newPath = filePath + path.substring(key.length());
        resolvedPaths.put(path, newPath);
        return newPath;
      }
    }
    return path;
  }

  /**
   * Only component paths starting with .i4j_fileset_ can match. The rest of that path is a file
   * set id, compared with the id of the external root named in the first segment of a
   * .i4j_external_ file path; for .i4j_external_lib/a.jar the root name is lib. Roots are looked
   * up in the project settings first, then among the collector's merged file sets. A non-external
   * file path compares as the empty id.
   */
  public boolean matchesExternalFileSet(String componentFilePath, String filePath, ProjectConfig project) {
    // quick exit
    if (!componentFilePath.startsWith(".i4j_fileset_")) {
      return false;
    }

    String externalfs = componentFilePath.substring(".i4j_fileset_".length());
    String module = "";

    if (filePath.startsWith(".i4j_external_")) {
      int end = filePath.indexOf('/');
      String externalFileName = filePath.substring(".i4j_external_".length(), end == -1 ? filePath.length() : end);
      FileSetRef externalRoot = project.getFileSettings().findRoot(externalFileName);
      if (externalRoot == null) {
        externalRoot = compiler.getFileCollector().findMergedFileSet(externalFileName);
      }
      module = externalRoot.getFileSetId();
    }
    return module.equals(externalfs);
  }

  /**
   * Matches the path itself or anything below it, so lib matches lib/a.jar but not library. The
   * component path . matches every path except .i4j_ ones.
   */
  protected static boolean pathMatches(String componentFilePath, String path) {
    return componentFilePath.equals(path)
        || path.startsWith(componentFilePath + "/")
        || componentFilePath.equals(".") && !path.startsWith(".i4j_");
  }

  /**
   * Records each child before recursing into it, so a directory's set already exists in
   * componentsByPath when a descendant propagates into it.
   */
  private void assignComponents(BundleEntry file) throws IOException {
    for (BundleEntry child : file.getChildren()) {
      String filePath = mapPath(child.getPath());
      Set<Integer> components = resolveComponents(filePath, child);
      componentsByPath.put(filePath, components);
      if (!components.isEmpty()) {
        SizeCounter sizeCounter = sizesByComponents.get(components);
        if (sizeCounter == null) {
          sizeCounter = new SizeCounter();
          Set<Integer> copyOfComponents = new HashSet<Integer>(components);
          sizesByComponents.put(copyOfComponents, sizeCounter);
        }
        // Directories only create the counter for their set; bytes come from regular files alone.
        if (!child.isDirectory()) {
          sizeCounter.bytes += child.getSize();
        }
        // Only non-empty sets are pushed up to ancestors.
        propagateComponents(child, components);
      }
      if (child.isDirectory()) {
        assignComponents(child);
      }
    }
  }

  /**
   * Walks up from the child and adds its ids to each ancestor's stored set, stopping below the
   * root entry. Ancestor paths are translated through resolvedPaths because the sets are stored
   * under mapped paths.
   */
  private void propagateComponents(BundleEntry child, Set<Integer> components) {
    BundleEntry currentChild = child;
    while (true) {
      BundleEntry parent = currentChild.getParent();
      if (parent == null || parent.getParent() == null) {
        break;
      }
      String parentName = parent.getPath();
      String resolvedParentName = resolvedPaths.get(parentName);
      if (resolvedParentName != null) {
        parentName = resolvedParentName;
      }
      componentsByPath.get(parentName).addAll(components);
      currentChild = parent;
    }
  }

  public void identify() throws IOException {
    compiler.getLogger().info("Identifying components");
    assignComponents(compiler.getRootEntry());
  }

  /**
   * True when every file component id is among the components the media file leaves out, so an
   * empty set is always contained. Component ids must parse as integers.
   */
  public static boolean isContainedIn(Set<Integer> fileComponents, MediaInstallerConfig platform) {
    Set<Integer> platformComponents = new HashSet<Integer>();
    for (String component : platform.getExcludedComponents()) {
      platformComponents.add(Integer.parseInt(component));
    }
    for (Integer fileComponent : fileComponents) {
      if (!platformComponents.contains(fileComponent)) {
        return false;
      }
    }
    return true;
  }

  private static class SizeCounter {
    long bytes = 0;
  }
}
