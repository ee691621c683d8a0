/*
 * Helpers that feed files into an archive entry sink, either straight from a directory on disk or
 * from an in-memory file tree with an optional selector for order, exclusion and acceptance.
 * Further helpers join paths, strip suffixes, create link files and mask file modes. Both adders
 * recurse into directories when asked, and they add directory entries with a trailing separator.
 * They throw InterruptedException as soon as the monitor reports cancellation.
 */
package com.install4j.compiler.build;

import com.install4j.compiler.files.BundleEntry;
import com.install4j.compiler.files.FileModeProvider;
import com.install4j.stream.AbstractArchiveStream;
import com.install4j.stream.EntrySink;
import com.install4j.stream.FileArchiveEntry;
import com.install4j.stream.SymlinkArchiveEntry;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FileTreeUtil {
  private FileTreeUtil() {
  }

  public static void addFiles(EntrySink entrySink, File sourceDir, String targetDir, boolean recursive, EntrySink.Monitor monitor, char seperator) throws IOException, InterruptedException {
    // listFiles gives null for a path it cannot list, and then nothing is added. Files get order 0
    // and are not marked excluded.
    File[] children = sourceDir.listFiles();
    if (children != null) {
      for (File child : children) {
        if (monitor.isCanceled()) {
          throw new InterruptedException();
        }
        String targetName = joinPath(targetDir, child.getName(), seperator);

        if (child.isFile()) {
          entrySink.addEntry(new FileArchiveEntry(targetName, 0, child, false));
        } else if (child.isDirectory()) {
          entrySink.addEntry(new FileArchiveEntry(targetName + seperator, 0, child));
          if (recursive) {
            addFiles(entrySink, child, targetName, true, monitor, seperator);
          }
        }
      }
    }
  }

  public static void addEntries(EntrySink entrySink, FileTreeEntry sourceEntry, String targetDir, boolean recursive, EntrySelector selector, EntrySink.Monitor monitor,
                                char seperator, File localBaseDir, boolean storeSymlinks) throws IOException, InterruptedException {
    for (FileTreeEntry child : sourceEntry.getChildren()) {
      if (monitor.isCanceled()) {
        throw new InterruptedException();
      }
      String targetName = joinPath(targetDir, child.getName(), seperator);

      // Without a selector every child is accepted, with order 0 and not excluded. With one, order
      // and exclusion are read before the accept check.
      int order = 0;
      boolean excluded = false;
      if (selector != null) {
        order = selector.getOrder(child);
        excluded = selector.isExcluded(child);
        if (!selector.accepts(child)) {
          continue;
        }
      }
      // Symlinks are stored as links only when storeSymlinks is set. Otherwise the child is
      // handled by its file or directory kind.
      if (storeSymlinks && child.getSymlinkTarget() != null) {
        entrySink.addEntry(new SymlinkArchiveEntry(targetName, order, child.getSymlinkTarget()));
      } else if (child.isFile()) {
        entrySink.addEntry(new FileArchiveEntry(targetName, order, child.getFile(), excluded));
      } else if (child.isDirectory()) {
        // The directory entry points at localBaseDir, not at a file of the child.
        entrySink.addEntry(new FileArchiveEntry(targetName + seperator, order, localBaseDir));
        if (recursive) {
          addEntries(entrySink, child, targetName, true, selector, monitor, seperator, localBaseDir, storeSymlinks);
        }
      }
    }
  }

  @NotNull
  public static String joinPath(String prefix, String suffix, char seperator) {
    // Adds a separator only when the prefix is non-empty and does not already end with one, then
    // converts both slash kinds to the separator. For example, a/ with b\c and / gives a/b/c.
    String targetName = prefix + (prefix.isEmpty() || prefix.charAt(prefix.length() - 1) == seperator ? "" : seperator) + suffix;
    targetName = targetName.replace('\\', seperator);
    targetName = targetName.replace('/', seperator);
    return targetName;
  }

  public static void processTree(AbstractArchiveStream.EntryProcessor processor, EntrySelector entrySelector, FileTreeEntry tree) throws IOException, InterruptedException {
    // Only files are handed to the processor; every other entry is descended into.
    for (FileTreeEntry file : tree.getEntries()) {
      if (file.isFile()) {
        processEntry(processor, file, entrySelector.getOrder(file));
      } else {
        processTree(processor, entrySelector, file);
      }
    }
  }

  public static void processEntry(AbstractArchiveStream.EntryProcessor processor, FileTreeEntry file, int order) throws IOException, InterruptedException {
    FileArchiveEntry arEntry = new FileArchiveEntry(file.getPath(), order, file.getFile());
    processor.process(arEntry, file);
    // If the processor replaced the entry's file, the tree entry is pointed at the new file so
    // that later steps use it.
    if (arEntry.getFile() != file.getFile()) {
      file.setFile(arEntry.getFile());
    }
  }

  @NotNull
  public static String stripSuffix(String fileName, String i4jlnk) {
    if (fileName.endsWith(i4jlnk)) {
      fileName = fileName.substring(0, fileName.length() - i4jlnk.length());
    }
    return fileName;
  }

  public static File createLinkFile(int linkType, @Nullable String symlinkTarget, long lastModified, File tmpDir) throws IOException {

    // Writes a fixed int marker, the link type byte and, when given, the target in modified UTF-8.
    // The temp file then gets the given timestamp.
    File tempFile = File.createTempFile("i4jlnk", ".i4jlnk", tmpDir);
    try (DataOutputStream os = new DataOutputStream(new FileOutputStream(tempFile))) {
      os.writeInt(-387705896);
      os.writeByte(linkType);
      if (symlinkTarget != null) {
        os.writeUTF(symlinkTarget);
      }
    }
    tempFile.setLastModified(lastModified);
    return tempFile;
  }

  /**
   * Gives the entry the mode the provider has for it, limited to the bits of mask; a provider
   * mode of 0 leaves the entry's mode as it is.
   */
  public static void applyMode(FileModeProvider modeProvider, BundleEntry entry, int mask) {
    int mode = modeProvider.getMode(entry) & mask;
    if (mode != 0) {
      // Stored as an octal string, so a provider mode of 493 under mask 0777 gives 755.
      entry.setFileMode(Integer.toOctalString(mode));
    }
  }
}
