/*
 * Combines a provider combo box, a release text field with a variable button, and a chooser button
 * into one row that edits a JdkProviderConfig. The panel also serves as a JdkSelector that reports
 * the current provider id and release text. The constructor builds the widgets, then lays them out
 * through open members that subclasses override. bindConfig later connects both inputs to a config
 * object. Clicking the chooser button opens a release selection dialog for the selected provider
 * and writes the chosen release back through setReleaseText.
 */
package com.install4j.jdk.selection

import com.welneria.internal.annotations.Localizable
import com.welneria.internal.gui.BaseFrame
import com.welneria.internal.gui.ChooserButtons
import com.welneria.internal.gui.ComponentUtils
import com.welneria.internal.gui.view.View2
import com.melmedor.ui.variables.VariableButtonFactory
import com.melmedor.undo.UndoConfigHandler
import com.melmedor.undo.UndoSupport
import com.melmedor.undo.UndoableTextField
import com.melmedor.undo.ValueSource
import com.melmedor.undo.ValueTarget
import com.install4j.Dialogs
import com.install4j.config.settings.JdkProviderConfig
import com.install4j.jdk.JdkSelector
import com.install4j.jdk.spi.JdkProvider
import net.miginfocom.swing.MigLayout
import java.awt.Component
import java.awt.event.ActionEvent
import javax.swing.JButton
import javax.swing.JOptionPane
import javax.swing.JPanel

open class JdkChooserPanel(
    private val config: VariableButtonFactory,
    undoConfigHandler: UndoConfigHandler
) : JPanel(), JdkSelector {

    val releaseField: UndoableTextField
    private val providerChooser: ProviderComboBox
    private val chooserButton: JButton
    /**
     * Created on the first click rather than at construction, parented to whichever window is
     * active at that moment, and reused for later clicks.
     */
    private val chooserDialog: ReleaseSelectionDialog by lazy { ReleaseSelectionDialog(BaseFrame.getActiveWindow()) }

    /**
     * Calls open members (parentView, layoutConstraints, buildLayout, helpText) while a subclass
     * is still being constructed, so overrides must not depend on subclass state that is set up
     * afterwards.
     */
    init {
        providerChooser = ProviderComboBox(parentView, undoConfigHandler)
        UndoSupport.setSubject("JDK provider", providerChooser)
        releaseField = UndoableTextField(parentView, undoConfigHandler)
        releaseField.setName(RELEASE_FIELD_NAME)
        UndoSupport.setSubject("JDK release", releaseField)
        chooserButton = ChooserButtons.createChooserButton()
        chooserButton.setName(CHOOSER_BUTTON_NAME)
        chooserButton.addActionListener { e: ActionEvent -> onChooserClicked(chooserButton, e) }
        setLayout(MigLayout("insets 0", layoutConstraints))
        buildLayout()
    }

    override fun getProviderId(): String = providerChooser.selectedProvider.id

    override fun getReleaseText(): String = releaseField.getText()

    protected open val layoutConstraints: String
        get() = "[grow]"

    protected open val parentView: View2?
        get() = null

    protected open fun buildLayout() {
        add(providerChooser, "split")
        // The help text is attached to the combined field-and-buttons group, which grows
        // horizontally; the provider combo box shares the row with it through the split cell.
        ComponentUtils.addWithHelp(ChooserButtons.combine(config.createVariableButton(releaseField), chooserButton), "growx", this, helpText)
    }

    @get:Localizable
    protected open val helpText: String
        get() = """
            The release is not a Java version number, but a release identifier specific to the the selected JDK provider.
            Use the selection button to select a specific releases or a release category for the latest contained release."""

    /**
     * Every release picked in the chooser dialog goes through this open method, so subclasses can
     * react; the JRE bundles step's panel refreshes its page here.
     */
    protected open fun setReleaseText(release: String?) {
        releaseField.setTextSilently(release)
    }

    /**
     * Until this is called, neither input is connected to a config. The provider is read back by
     * resolving the stored id and written as the provider's id; the release is read and written
     * directly.
     */
    fun bindConfig(providerConfig: JdkProviderConfig) {
        providerChooser.bind({ flag -> findProvider(this, providerConfig, flag) }, { provider -> storeProviderId(providerConfig, provider) })
        releaseField.bind(ValueSource { providerConfig.getRelease(it) }, ValueTarget { providerConfig.setRelease(it) })
    }

    /**
     * Ignores the requested size and reports the release field's baseline at its preferred size,
     * so row layouts align the whole panel on the text field.
     */
    override fun getBaseline(width: Int, height: Int): Int {
        return releaseField.getBaseline(
            releaseField.preferredSize.width,
            releaseField.preferredSize.height
        )
    }

    override fun getBaselineResizeBehavior(): Component.BaselineResizeBehavior {
        return releaseField.getBaselineResizeBehavior()
    }

    private fun onChooserClicked(button: JButton, event: ActionEvent) {
        val provider = providerChooser.selectedProvider
        // An unresolved provider has no releases to browse, so the user gets a warning instead; a
        // null result from the dialog leaves the field unchanged.
        if (provider is UnknownJdkProvider) {
            Dialogs.showInfoDialog(button, "Please select a valid JDK provider first.", null, JOptionPane.WARNING_MESSAGE)
        } else {
            val release = chooserDialog.chooseRelease(provider)
            if (release != null) {
                setReleaseText(release)
            }
        }
    }

    companion object {
        const val CHOOSER_BUTTON_NAME: String = "jdkChooserButton"
        const val RELEASE_FIELD_NAME: String = "jdkReleaseTextField"

        /**
         * Resolves the id stored in the config through the panel's combo box; any message produced
         * during resolution is printed to standard error.
         */
        private fun findProvider(chooserPanel: JdkChooserPanel, providerConfig: JdkProviderConfig, flag: Boolean): JdkProvider {
            val chooser = chooserPanel.providerChooser
            val providerId = providerConfig.providerId
            return chooser.resolveProvider(providerId) { message -> logError(message) }
        }

        private fun storeProviderId(providerConfig: JdkProviderConfig, provider: JdkProvider) {
            providerConfig.setProviderId(provider.id)
        }

        private fun logError(message: String) {
            System.err.println(message)
        }
    }
}
