package com.install4j.jdk

import com.melmedor.config.ClassFilePackerType
import com.melmedor.config.ConfigEntry
import com.melmedor.config.classpath.ClassPathScanner
import com.welneria.internal.archive.ClassFileEntry
import com.install4j.config.ProjectConfig
import com.install4j.config.entries.ConfigEntryChecker
import com.install4j.config.advanced.ModuleList.DefaultModules
import com.install4j.config.advanced.ModuleList.ExcludableModule
import com.install4j.config.advanced.ModuleList.JModDirectory
import com.install4j.config.advanced.ModuleList.JModFile
import com.install4j.config.jre.JreBundleConfig

import java.io.File

import org.gjt.jclasslib.structures.ClassFile
import org.gjt.jclasslib.structures.InvalidByteCodeException
import org.gjt.jclasslib.structures.attributes.ModuleAttribute

/** Resolves which JDK modules the bundled JRE should include, combining the list
 * declared in module-info files with the entries already configured in the installer. */
fun resolveModules(localEntries: List<ConfigEntry>, selectedFiles: List<ConfigEntryChecker>,
  projectConfig: ProjectConfig, contextClassPathSupplier: (ConfigEntryChecker) -> ClassPathScanner): List<ConfigEntry> {
  // Copy, so the caller's list is not modified.
  val result = localEntries.toMutableList()

  // Modules that are always included
  JdkModules.alwaysIncludedModules.forEach { addModuleEntry(result, it, projectConfig) }

  // Scan each selected file for required modules and add any that are missing
  for (checker in selectedFiles) {
    val virtualFile = checker.resolve(false).virtualFile()
    virtualFile.refresh()
    val folder = contextClassPathSupplier(checker).open(ClassFilePackerType.MODULE,
      virtualFile.settings().classPath().toPath(true)).findEntries(::isModuleInfo) { false }
    // Unreadable module-info files are logged and skipped so one bad file does not stop
    // resolution.
    val classFiles = folder.mapNotNull {
      try {
        it.readClassFile()
      } catch (e: Exception) {
        e.printStackTrace()
        null
      }
    }

    val requiredModules = classFiles.flatMapTo(mutableListOf()) { listRequiredModules(it) }
    for (moduleName in requiredModules) {
      addModuleEntry(result, moduleName, projectConfig)
    }
  }
  return result
}

/** Returns the names of all modules required by the module attribute of [classFile]. */
fun listRequiredModules(classFile: ClassFile): List<String> {
  val result = mutableListOf<String>()
  addRequiredModules(classFile, result)
  return result
}

@Suppress("deprecation")
private fun addRequiredModules(classFile: ClassFile, result: MutableList<String>) {
  val moduleAttribute = classFile.findAttribute(ModuleAttribute::class) as? ModuleAttribute
  moduleAttribute?.requiresEntries?.forEach { requiresEntry ->
    try {
      // A requires entry holds a constant pool index; a failing entry is logged and the rest are
      // still read.
      val name = classFile.getConstantPoolEntryName(requiresEntry.index)
      result.add(name)
    } catch (e: InvalidByteCodeException) {
      e.printStackTrace()
    }
  }
}

private fun addModuleEntry(result: MutableList<ConfigEntry>, moduleName: String, projectConfig: ProjectConfig) {
  // Only a non-excluded entry with the same name counts as present, so an excluded entry does not
  // stop a required module from being added again.
  if (result.none { it is ExcludableModule && !it.excluded && it.moduleName(true) == moduleName }) {
    val newEntry = ExcludableModule(projectConfig)
    newEntry.setModuleName(moduleName)
    result.add(newEntry)
  }
}

/** Returns the sorted names of the modules selected by [files], without the excluded ones. */
fun resolveModuleNames(modulesDirectory: File, files: List<ConfigEntry>): List<String> {
  val allModules = JdkModules.listModuleNames(modulesDirectory)
  val alreadyConfigured = excludedModuleNames(files)

  val moduleNames = mutableListOf<String>()
  for (file in files) {
    when (file) {
      is ExcludableModule -> {
        val name = file.moduleName(true)
        // Names not found in the modules directory are ignored.
        if (!file.excluded && allModules.contains(name)) {
          moduleNames.add(name)
        }
      }
      is DefaultModules -> {
        val included = allModules.toMutableSet()
        included.retainAll { file.type.includes(it) }
        moduleNames.addAll(included)
      }
      is JModFile -> {
        moduleNames.add(baseNameOf(file))
      }
      is JModDirectory -> {
        // listFiles returns null for a missing or unreadable directory, which then contributes
        // nothing.
        val directory = file.directory().listFiles()
        if (directory != null) {
          moduleNames.addAll(JdkModules.moduleNamesOf(directory.asSequence()))
        }
      }
      else -> throw IllegalStateException(file.javaClass.name)
    }
  }
  // Excluded names always win: a module pulled in by DefaultModules or a JMOD is still dropped if
  // any entry excludes it. The result has no duplicates and is sorted.
  return moduleNames.distinct().filter { !alreadyConfigured.contains(it) }.sorted()
}

/** Returns the names of all excluded modules in [entries]. */
fun excludedModuleNames(entries: List<ConfigEntry>): Set<String> =
  entries.mapNotNullTo(mutableSetOf()) { entry ->
    when (entry) {
      is ExcludableModule -> if (entry.excluded) entry.moduleName(true) else null
      else -> null
    }
  }

/**
 * For "/jmods/java.sql.jmod" this gives "java.sql"; fileNameOf gives "java.sql.jmod".
 */
fun baseNameOf(file: JModFile): String = File(file.path(true)).nameWithoutExtension

fun fileNameOf(file: JModFile): String = File(file.path(true)).name

/**
 * Builds the effective list of module/JMOD entries to apply for a bundle config.
 *
 * JDK-level entries come first, followed by bundle-level entries. When the bundle list
 * contains a [DefaultModules] entry, the JDK-level [DefaultModules] entries are dropped.
 */
fun buildEntries(bundleConfig: JreBundleConfig, projectConfig: ProjectConfig): List<ConfigEntry> {
  val jdkLevelEntries = projectConfig.jdkSettings().jlinkSettings().moduleSelection().entries()
  val bundleLevelEntries = bundleConfig.modules().entries()!!
  val bundleHasDefaults = bundleLevelEntries.any { it is DefaultModules }
  // Only DefaultModules entries are dropped, and only when the bundle has its own; other JDK-level
  // entries are always kept, ahead of the bundle ones.
  val filteredJdkEntries = jdkLevelEntries!!.filter { !(bundleHasDefaults && it is DefaultModules) }
  return filteredJdkEntries + bundleLevelEntries
}

private fun isModuleInfo(entry: ClassFileEntry): Boolean = entry.baseName() == "module-info"
