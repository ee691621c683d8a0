/*
 * Wizard page for configuring the JDK used to generate JRE bundles and the extra modules to
 * include. It shows a release panel bound to the jreBundles settings, and a titled modules panel
 * that explains the three sources of included modules and holds an editable list of additional
 * modules. Both a new release and a module change refresh the page, and a refresh refills the list
 * from the config. Validation requires either a release or a minimum Java version. It also
 * requires a release whenever a media file to be built uses a generated bundle.
 */
package com.install4j.jdk.selection

import com.welneria.internal.annotations.Localizable
import com.welneria.internal.gui.BorderUtils
import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.HintComponent
import com.welneria.internal.gui.StepNumberLabel
import com.welneria.internal.gui.view.View2
import com.melmedor.config.RootedConfig
import com.melmedor.config.TransformableConfig
import com.melmedor.ui.variables.VariableButtonFactory
import com.melmedor.undo.UndoConfigHandler
import com.melmedor.undo.ActivatorProvider
import com.melmedor.undo.ViewItemAction
import com.install4j.config.ProjectConfig
import com.install4j.config.associations.LauncherConfig
import com.install4j.config.jre.JreBundleSource as JreBundleType
import com.install4j.config.settings.JdkProviderConfig
import com.install4j.config.settings.JreBundlesConfig as JreBundleConfig
import com.install4j.jdk.JdkSelector
import com.install4j.ui.MainFrame
import com.install4j.concepts.AutoInitPage
import com.install4j.concepts.GeneralSettingsStep
import com.install4j.searchsequence.SearchSequenceStep
import net.miginfocom.swing.MigLayout
import java.beans.PropertyChangeEvent
import javax.swing.JLabel
import javax.swing.JPanel

class JreBundlesStep(mainFrame: MainFrame, autoBuild: Boolean) : AutoInitPage(mainFrame, autoBuild) {

    override fun shouldInit(): Boolean = false

    override fun getTitle(): String = TITLE

    override fun getDescription(): String =
        "In this step, you configure the JDK that will be used for generating JRE bundles that can be distributed with your media files."

    override fun createBindings() {
        super.createBindings()
        // Adds a Search Sequence page as a child, built with the same frame and with the flag
        // passed in by the parent.
        addChild { createFrameDialog(this, it) }
    }

    override fun allBindingsValid(): Boolean {
        // Example: a blank release, bundling enabled, and one built media file with a GENERATED
        // source fail the first check. A blank release with bundling disabled and minimum version
        // "11" set passes on to super. A non-blank release skips both checks.
        val jdkReleaseToUse = installerConfig.applicationSettings.jreBundles.releaseValue
        if (jdkReleaseToUse.isBlank()) {
            if (!installerConfig.mediaBuildSettings.isDisableJreBundling()) {
                // Counts every media file when build-all is set, and otherwise only those in the
                // selected builds.
                val mediaFiles = installerConfig.mediaSetsConfig.items.filter { installerConfig.mediaBuildSettings.isBuildAll() || installerConfig.mediaBuildSettings.selectedBuilds.contains(it) }
                if (mediaFiles.any { it.jreBundleConfig.jreBundleSource == JreBundleType.GENERATED }) {
                    // Each failing branch calls lateInit() before showError and attaches the
                    // message to the release field.
                    lateInit()
                    showError(
                        """
                            No JDK release has been specified.

                            Some media files that will be built are configured to include a generated JRE bundle.""".trimIndent(),
                        releasePanel.releaseField
                    )
                    return false
                }
            }
            val minimumRuntimeVersion = installerConfig.applicationSettings.getJavaMinVersion(false)
            if (minimumRuntimeVersion.isBlank()) {
                lateInit()
                showError(
                    """
                        No JDK release has been specified.

                        Instead of specifying a JRE release, you can also configure the minimum Java version in the "Search Sequence" step.""".trimIndent(),
                    releasePanel.releaseField
                )
                return false
            }
        }
        return super.allBindingsValid()
    }

    override fun applyStyle() {
        super.applyStyle()
        setupLayout()
        // The release row comes first, and the modules panel takes all the remaining vertical
        // space.
        add(releasePanel, "wrap unrel")
        add(buildModulesPanel(), "growy, pushy")
    }

    override fun onEnabledChanged(enabled: Boolean) {
        super.onEnabledChanged(enabled)
        val config = config.jreBundles
        // Runs on every enable change, rebinding the release panel and reloading the module list
        // from the current jreBundles settings.
        releasePanel.bindConfig(config as JdkProviderConfig)
        moduleList.setElements(config.moduleSelection.modules)
    }

    override fun onRefresh() {
        super.onRefresh()
        val config = config.jreBundles
        // Refills the list after each refresh, such as one triggered by a release picked in the
        // chooser or by a change from the included modules button.
        moduleList.fillListWithElements(config.moduleSelection.modules as MutableList<RootedConfig>)
    }

    private fun buildModulesPanel(): JPanel {
        val panel = BorderUtils.createTitledPanel("Included Modules")
        // Two columns: step numbers sit in the narrow first column, and titles, descriptions and
        // the list sit in the growing second. "wrap" starts a new row after every second cell.
        panel.setLayout(MigLayout("insets 0, wrap", "[]unrel[grow]"))
        panel.add(HintComponent("Which modules are included in a JRE bundle is determined from 3 sources, separately for each media file. "), "spanx, split")
        panel.add(moduleSource, "wrap unrel")
        addSection(
            panel, 1,
            "The minimum module requirements of the install4j runtime",
            """Launchers created by install4j, including the installer, the uninstaller as well as generated launchers need
            certain modules from the JDK in order to function. In particular, the <tt>java.desktop</tt> module is required
            under all circumstances and cannot be excluded."""
        )
        addSection(
            panel, 2,
            "The module graph of all included launchers",
            """Starting with the modules that are configured on the module paths of all included launchers,
                install4j will build a module graph and include all transitively required modules from the JDK .""")

        addSection(
            panel, 3,
            "Selected additional modules",
            """Modules can be included from the selected JDK or from external JMOD files.<p>
            Selecting modules manually is required if the classpath is used instead of the module path.</p><p>
            Platform-specific modules can be configured on the "Bundled JRE"
            step of the media wizard.</p>"""
        )
        // "skip" leaves the number column empty, so the list lines up under the section titles.
        panel.add(moduleList, "skip, grow, pushy")
        return panel
    }


    private fun addSection(panel: JPanel, number: Int, title: String, @Localizable description: String) {
        panel.add(createHeader(number), "newline unrel")
        ComponentUtils.addWithDescription(JLabel(title), panel, description)
    }

    private fun createHeader(number: Int): StepNumberLabel {
        val numberLabel = StepNumberLabel(0)
        numberLabel.setNumber(number)
        return numberLabel
    }


    /**
     * Created on first use from applyStyle, onEnabledChanged or allBindingsValid, whichever runs
     * first.
     */
    private val releasePanel: ReleasePanel by lazy {
        ReleasePanel(mainFrame)
    }

    /**
     * mainFrame is cast to both interfaces the chooser panel needs, so it must implement them.
     */
    inner class ReleasePanel(f: MainFrame) :
        JdkChooserPanel(
            f as VariableButtonFactory,
            f as UndoConfigHandler
        ) {

        /**
         * Runs inside the superclass constructor and adds the label, then the provider and release
         * controls, then the outer step's JdkSourceAdapter at the end of the row.
         */
        override fun buildLayout() {
            add(JLabel("JDK release:"))
            super.buildLayout()
            add(jdkSourceOf(this@JreBundlesStep))
        }

        override fun setReleaseText(release: String?) {
            super.setReleaseText(release)
            this@JreBundlesStep.refresh()
        }

        /**
         * Supplies the outer step as the view for the chooser's undoable widgets, which the
         * superclass constructor creates.
         */
        public override val parentView: View2?
            get() = parentStep() as View2

        /**
         * Adds a column for the leading label. With the base "[grow]" this yields "[][grow]", so
         * only the field column grows.
         */
        override val layoutConstraints: String
            get() = "[]" + super.layoutConstraints


        @get:Localizable
        override val helpText: String
            get() = super.helpText + """<p>For all media files that are configured to use a generated bundle on the "Bundled JRE" step,
                        the selected JDK will be downloaded for the corresponding platform and the required modules will be linked into
                        a JRE.</p>"""


        protected fun parentStep(): JreBundlesStep {
            return this@JreBundlesStep
        }
    }

    /**
     * Created lazily and shared; the release panel reaches this adapter through jdkSourceOf.
     */
    private val jdkSource : JdkSourceAdapter by lazy {
        JdkSourceAdapter()
    }

    inner class JdkSourceAdapter : AllModulesProvider() {
        override fun getJdkRelease(): JdkSelector {
            // Reads the JDK choice from the application settings' jreBundles config on every call.
            return installerConfig.applicationSettings.jreBundles as JdkSelector
        }
    }

    private val moduleSource : JdkModuleSource by lazy { JdkModuleSource() }

    /**
     * Gives the button the frame, the additionally configured modules, every launcher in the
     * project, and the JDK from the jreBundles settings.
     */
    inner class JdkModuleSource : IncludedModulesButton() {
        override fun getProject(): MainFrame {
            return this@JreBundlesStep.frame
        }

        override fun getConfigComponents(): List<RootedConfig> {
            return bundleConfig().moduleSelection.modules
        }

        override fun getIncludedComponents(): MutableList<LauncherConfig> {
            return this@JreBundlesStep.installerConfig.launcherSettings.items
        }

        override fun modulesChanged() {
            this@JreBundlesStep.refresh()
            super.modulesChanged()
        }

        protected fun bundleConfig(): JreBundleConfig {
            return this@JreBundlesStep.installerConfig.applicationSettings.jreBundles
        }

        override fun getJdkRelease(): JdkSelector {
            return bundleConfig() as JdkSelector
        }
    }

    private val moduleList : AdditionalModulesList by lazy {
        AdditionalModulesList(
            mainFrame,
            ConfigSource()
        )
    }

    /**
     * Placed after every lazy property, so their delegates exist when buildPage reaches them; if
     * this ran earlier, accessing them would fail on a null delegate.
     */
    init {
        buildPage(autoBuild)
    }

    inner class AdditionalModulesList(mainFrame: MainFrame, configSource: ConfigSource) :
        ModuleList(this@JreBundlesStep, mainFrame, configSource) {
        init {
            // Any config change in the list marks the whole project as modified.
            addPropertyChangeListener("configModified") { _: PropertyChangeEvent -> mainFrame.setModified(true) }
        }

        override fun activatorProvider(handler: UndoConfigHandler): ActivatorProvider {
            return ViewItemAction.providerForViewSelectorItem(this@JreBundlesStep as View2, handler)
        }

        override fun getUndoAddedText(element: RootedConfig): String {
            return "Added additional module"
        }

        override fun getUndoRemovedText(count: Int, removedElements: List<RootedConfig>): String {
            // Example: a count of 3 gives "Removed 3 additional modules"; a count of 1, or 0,
            // gives the singular text.
            return if (count > 1) "Removed $count additional modules" else "Removed additional module"
        }

        override fun getUndoMovedUpText(count: Int, movedElements: List<RootedConfig>): String {
            return if (count > 1) "Moved up $count additional modules" else "Moved up additional module"
        }

        override fun getUndoMovedDownText(count: Int, movedElements: List<RootedConfig>): String {
            return if (count > 1) "Moved down $count additional modules" else "Moved down additional module"
        }

        override fun getUndoEditedText(element: RootedConfig): String {
            return "Edited additional module"
        }

    }

    /**
     * Gives module entry dialogs the project config as their base; DefineModuleEntryDialog then
     * casts it to ConfigProvider.
     */
    inner class ConfigSource : BaseConfigProvider {
        fun projectConfig(): ProjectConfig {
            return this@JreBundlesStep.installerConfig
        }

        override fun getBaseConfig(): TransformableConfig {
            return projectConfig() as TransformableConfig
        }
    }

    companion object {
        const val TITLE: String = "JRE Bundles"
        @JvmField
        val LOCALIZED_TITLE: String = GeneralSettingsStep.localize(TITLE)

        fun jdkSourceOf(step: JreBundlesStep): JdkSourceAdapter {
            return step.jdkSource
        }

        private fun createFrameDialog(step: JreBundlesStep, transform : Boolean): AutoInitPage {
            return SearchSequenceStep(step.getFrame(), transform)
        }
    }

}
