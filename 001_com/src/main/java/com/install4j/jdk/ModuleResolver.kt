package com.install4j.jdk

import com.melmedor.config.ClasspathMode
import com.melmedor.config.RootedConfig as ConfigEntry
import com.melmedor.config.RootedConfig
import com.melmedor.config.settings.EntryCollector as ClassPathScanner
import com.melmedor.launcher.PathUtils
import com.welneria.internal.classtree.ClassItem as ClassFileEntry
import com.install4j.config.ProjectConfig
import com.install4j.config.associations.LauncherConfig as ConfigEntryChecker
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
  requiredModules.forEach { addModuleEntry(result, it, projectConfig) }

  // Scan each selected file for required modules and add any that are missing
  for (checker in selectedFiles) {
    val virtualFile = checker.settings
    val folder = contextClassPathSupplier(checker).collectEntries(ClasspathMode.MODULE,
      virtualFile.jreSettings.modulePath.getEntries(true).filterIsInstance<RootedConfig>()).findClasses(::isModuleInfo) { false }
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
  if (result.none { it is ExcludableModule && !it.excluded && it.getName(true) == moduleName }) {
    val newEntry = ExcludableModule(projectConfig)
    newEntry.setName(moduleName)
    result.add(newEntry)
  }
}

/** Returns the sorted names of the modules selected by [files], without the excluded ones. */
fun resolveModuleNames(modulesDirectory: File, files: List<ConfigEntry>): List<String> {
  val allModules = modulesDirectory.listModules()
  val alreadyConfigured = excludedModuleNames(files)

  val moduleNames = mutableListOf<String>()
  for (file in files) {
    when (file) {
      is ExcludableModule -> {
        val name = file.getName(true)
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
        val directory = PathUtils.resolveFile(file.getPath(true), file).listFiles()
        if (directory != null) {
          moduleNames.addAll(directory.asSequence().jmodNames())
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
      is ExcludableModule -> if (entry.excluded) entry.getName(true) else null
      else -> null
    }
  }

/**
 * For "/jmods/java.sql.jmod" this gives "java.sql"; fileNameOf gives "java.sql.jmod".
 */
fun baseNameOf(file: JModFile): String = File(file.getPath(true)).nameWithoutExtension

fun fileNameOf(file: JModFile): String = File(file.getPath(true)).name

/**
 * Builds the effective list of module/JMOD entries to apply for a bundle config.
 *
 * JDK-level entries come first, followed by bundle-level entries. When the bundle list
 * contains a [DefaultModules] entry, the JDK-level [DefaultModules] entries are dropped.
 */
fun buildEntries(bundleConfig: JreBundleConfig, projectConfig: ProjectConfig): List<ConfigEntry> {
  val jdkLevelEntries = projectConfig.applicationSettings.jreBundles.moduleSelection.modules
  val bundleLevelEntries = bundleConfig.moduleSelection.modules!!
  val bundleHasDefaults = bundleLevelEntries.any { it is DefaultModules }
  // Only DefaultModules entries are dropped, and only when the bundle has its own; other JDK-level
  // entries are always kept, ahead of the bundle ones.
  val filteredJdkEntries = jdkLevelEntries!!.filter { !(bundleHasDefaults && it is DefaultModules) }
  return filteredJdkEntries + bundleLevelEntries
}

private fun isModuleInfo(entry: ClassFileEntry): Boolean = entry.baseName() == "module-info"

/**
 * The resolver functions under one name, for Java callers and qualified Kotlin calls.
 */
object ModuleResolver {
  @JvmStatic
  fun listRequiredModules(classFile: ClassFile): List<String> = com.install4j.jdk.listRequiredModules(classFile)

  @JvmStatic
  fun getRootedConfigs(bundleConfig: JreBundleConfig, projectConfig: ProjectConfig): List<ConfigEntry> = buildEntries(bundleConfig, projectConfig)
}
