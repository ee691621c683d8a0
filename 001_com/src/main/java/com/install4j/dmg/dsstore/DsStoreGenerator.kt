/*
 * Builds a .DS_Store file that lays out the root window of a disk image, but only when styling is
 * enabled and exactly one .app bundle sits at the catalog root. It picks a background image,
 * bundle position and window bounds from custom settings or from one of two built-in layouts,
 * collects records keyed to the root folder "." and to named items, and adds extra files to the
 * catalog along the way. The collected records are serialized by DsdbIndex into a file added under
 * the image root. A false result means the catalog was left unchanged.
 */
package com.install4j.dmg.dsstore

import com.dd.plist.BinaryPropertyListWriter
import com.dd.plist.NSDictionary
import com.melmedor.config.ConfigContext
import com.melmedor.launcher.PathUtils
import com.install4j.compiler.build.CompilerConstants
import com.install4j.compiler.macos.MacBuildContext
import com.install4j.compiler.macos.MacResourceLoader
import com.install4j.config.entries.DmgStyling
import com.install4j.hfs.bookmark.BookmarkBuilder
import com.install4j.config.entries.IconLocation
import com.install4j.config.entries.ConfigEntry
import com.install4j.stream.SymlinkArchiveEntry
import com.install4j.stream.dmg.hfs.CatalogFileEntry
import com.install4j.stream.dmg.hfs.CatalogWriter
import java.io.File

object DsStoreGenerator {
    const val DS_STORE_FILE_NAME: String = ".DS_Store"

    /**
     * Name of the /Applications symlink, so its icon position record can refer to it by the same
     * name.
     */
    private const val BLANK_NAME = " "
    /**
     * Used for all three colour channels, giving a light gray icon-view background.
     */
    private const val BACKGROUND_GRAY = 0.9563065610859729

    @JvmStatic
    fun writeDsStore(catalog: CatalogWriter, installer: Boolean, context: MacBuildContext): Boolean {
        val common = context.mediaCommon
        val dmgStyling = common.dmgStylingMode
        // Root items are names without a '/' that end in ".app"; this is counted before the
        // symlink is added, and the symlink's name does not end in ".app" anyway.
        val rootItems = catalog.entries.filter { it.name.contains('/') == false && it.name.endsWith(".app") }
        if (dmgStyling == DmgStyling.NONE || rootItems.size != 1) {
            return false
        }

        val rootItemName = rootItems.first().name
        val records = mutableListOf<DsStoreRecord>()

        // Records named "." describe the root folder itself rather than an item in it.
        records += DsStoreRecord(".", StructureId.Registry.vSrn, DsDataType.LONG, 1)
        records += DsStoreRecord(".", StructureId.Registry.icvl, DsDataType.TYPE, StructureId.Registry.icnv)

        var backgroundImage: File?
        val bundleLocation: Hotspot
        var initialWindowBounds: String
        if (dmgStyling == DmgStyling.CUSTOM) {
            val backgroundName = common.getBackgroundImageFile(true)
            // A blank setting means no background; otherwise the path is resolved against the
            // configuration context and made canonical.
            backgroundImage = if (backgroundName.isNotBlank()) PathUtils.resolveFile(backgroundName, context.buildContext.configContext as ConfigContext).canonicalFile else null
            bundleLocation = Hotspot(common.bundleX, common.bundleY)
            // For example, windowX 100, windowY 200, width 600 and height 400 give "{{100, 200},
            // {600, 400}}".
            initialWindowBounds = "{{" + common.windowX + ", " + common.windowY + "}, {" + common.windowWidth + ", " + common.windowHeight + "}}"
        } else if (installer) {
            backgroundImage = MacResourceLoader.load("dmg_background_installer.png")
            bundleLocation = Hotspot(305, 140)
            initialWindowBounds = "{{297, 493}, {600, 362}}"
        } else {
            backgroundImage = MacResourceLoader.load("dmg_background_archive.png")
            bundleLocation = Hotspot(95, 183)
            initialWindowBounds = "{{297, 445}, {600, 410}}"
        }

        // Only custom styling sets the icon size; both built-in layouts use 128.
        val iconSize = (if (dmgStyling == DmgStyling.CUSTOM) common.iconSize else 128.0)

        // The symlink is added only for the default archive layout, and its icon at x 385 shares
        // the row y 183 with the bundle at x 95.
        if (dmgStyling == DmgStyling.DEFAULT && !installer) {
            catalog.addEntry(SymlinkArchiveEntry(BLANK_NAME, CompilerConstants.DMG_ROOT, "/Applications"))
            records += DsStoreRecord(BLANK_NAME, StructureId.Registry.iloc, DsDataType.BLOB, Hotspot(385, 183).toBytes())
        }

        if (backgroundImage != null) {
            // The entry name takes the extension of the merged file, and the entry is added to the
            // catalog before the bookmark is built from it and the catalog's volume.
            val hiResOutputFile = HiResTiffWriter.mergeHiResImages(backgroundImage, context.outputDir)
            val backgroundEntry = CatalogFileEntry(".install4j_dmg_background.${hiResOutputFile.extension}", CompilerConstants.DMG_ROOT, hiResOutputFile)
            catalog.addEntry(backgroundEntry)
            records += DsStoreRecord(".", StructureId.Registry.pBBk, DsDataType.BLOB, BookmarkBuilder(backgroundEntry, catalog.hfsVolume).toBytes(false))
        }

        records += DsStoreRecord(rootItemName, StructureId.Registry.iloc, DsDataType.BLOB, bundleLocation.toBytes())

        // Only entries that implement IconLocation and have isUseIconLocation set get a position;
        // the cast to ConfigEntry throws if such an entry is not also a ConfigEntry.
        for (fileLocation in common.dmgFiles.entries.filterIsInstance<IconLocation>().filter { it.isUseIconLocation }) {
            records += DsStoreRecord((fileLocation as ConfigEntry).getDmgName(true), StructureId.Registry.iloc, DsDataType.BLOB, Hotspot(fileLocation.iconX, fileLocation.iconY).toBytes())
        }

        // Window settings hide the sidebar, toolbar, path bar, status bar, tab view and preview
        // pane, and apply the bounds chosen above.
        val windowPlistDict = NSDictionary()
        windowPlistDict.put("ContainerShowSidebar", false)
        windowPlistDict.put("PreviewPaneVisibility", false)
        windowPlistDict.put("ShowPathbar", false)
        windowPlistDict.put("ShowSidebar", false)
        windowPlistDict.put("ShowStatusBar", false)
        windowPlistDict.put("ShowTabView", false)
        windowPlistDict.put("ShowToolbar", false)
        windowPlistDict.put("SidebarWidth", 120)
        windowPlistDict.put("WindowBounds", initialWindowBounds)
        records += DsStoreRecord(".", StructureId.Registry.bwsp, DsDataType.BLOB, BinaryPropertyListWriter.writeToArray(windowPlistDict))

        // Icon view settings: no automatic arrangement, labels below icons, no previews or item
        // info, and the chosen icon size.
        val iconViewPlistDict = NSDictionary()
        iconViewPlistDict.put("arrangeBy", "none")
        iconViewPlistDict.put("backgroundColorBlue", BACKGROUND_GRAY)
        iconViewPlistDict.put("backgroundColorGreen", BACKGROUND_GRAY)
        iconViewPlistDict.put("backgroundColorRed", BACKGROUND_GRAY)
        iconViewPlistDict.put("backgroundType", 2)
        iconViewPlistDict.put("gridOffsetX", 0.0)
        iconViewPlistDict.put("gridOffsetY", 0.0)
        iconViewPlistDict.put("gridSpacing", 100.0)
        iconViewPlistDict.put("iconSize", iconSize)
        iconViewPlistDict.put("labelOnBottom", true)
        iconViewPlistDict.put("scrollPositionX", 0.0)
        iconViewPlistDict.put("scrollPositionY", 0.0)
        iconViewPlistDict.put("showIconPreview", false)
        iconViewPlistDict.put("showItemInfo", false)
        iconViewPlistDict.put("textSize", 16.0)
        iconViewPlistDict.put("viewOptionsVersion", 1)
        records += DsStoreRecord(".", StructureId.Registry.icvp, DsDataType.BLOB, BinaryPropertyListWriter.writeToArray(iconViewPlistDict))

        // The records are passed as a copy of the list, in the order they were added.
        val fileContent = DsdbIndex(records.toList()).toBytes()
        val dsStoreEntry = CatalogFileEntry(DS_STORE_FILE_NAME, CompilerConstants.DMG_ROOT, fileContent)
        catalog.addEntry(dsStoreEntry)
        return true
    }
}
