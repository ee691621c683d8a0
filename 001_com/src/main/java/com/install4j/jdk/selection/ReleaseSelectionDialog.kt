/*
 * Dialog that lets the user pick a JDK release or category from one provider. chooseRelease clears
 * the tree and schedules a load only when the provider differs from the last one. Loading builds
 * CategoryNode and ReleaseNode wrappers under a progress runner and installs the finished tree on
 * the event thread. Only a leaf release or a category with a key can be accepted. The result is
 * either the release's config key or the category key with "/latest" appended.
 */
package com.install4j.jdk.selection

import com.welneria.internal.gui.BaseDialog2
import com.welneria.internal.gui.BaseScrollPane
import com.welneria.internal.gui.BorderUtils
import com.welneria.internal.gui.ProgressRunner
import com.welneria.internal.gui.quicksearch.ExtendedTree
import com.welneria.internal.gui.quicksearch.TreeCellRenderer2
import com.install4j.Install4JApplication
import com.install4j.jdk.spi.JdkCategoryNode
import com.install4j.jdk.spi.JdkNode
import com.install4j.jdk.spi.JdkProvider
import com.install4j.jdk.spi.JdkReleaseNode
import com.welneria.internal.gui.GuiUtil
import com.jidesoft.swing.StyledLabelBuilder
import net.miginfocom.swing.MigLayout
import java.awt.EventQueue
import java.awt.Window
import java.awt.event.MouseAdapter
import java.awt.event.MouseEvent
import javax.swing.JComponent
import javax.swing.JOptionPane
import javax.swing.JPanel
import javax.swing.JTree
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.DefaultTreeModel
import javax.swing.tree.TreeSelectionModel

class ReleaseSelectionDialog(parentWindow: Window) : BaseDialog2(parentWindow) {
    /**
     * The provider whose releases the tree holds or is loading; null forces the next chooseRelease
     * call to reload.
     */
    private var selectedProvider: JdkProvider? = null

    private val releaseTree: ExtendedTree = ExtendedTree().apply {
        selectionModel.selectionMode =
            TreeSelectionModel.SINGLE_TREE_SELECTION

        cellRenderer = ReleaseTreeCellRenderer()
        isRootVisible = false
        showsRootHandles = true
        // A double-click accepts only when a ReleaseNode is selected; a category must be accepted
        // with the OK button.
        addMouseListener(object : MouseAdapter() {
            override fun mouseClicked(e: MouseEvent) {
                if (e.clickCount == 2) {
                    if (selectedReleaseNode != null) {
                        doOk()
                    }
                }
            }
        })
        addTreeSelectionListener { updateOkButton() }
    }

    init {
        // The property initializers above run first, so releaseTree already exists when initDialog
        // runs.
        initDialog()
    }

    override fun getTitleText(): String {
        return "Select Release"
    }

    override fun getFrameWidth(): Int {
        return 600
    }

    override fun getFrameHeight(): Int {
        return 400
    }

    protected fun createTreePanel(): JPanel {
        return JPanel().apply {
            layout = MigLayout("insets 0, wrap", "[grow]")
            add(BaseScrollPane(releaseTree), "grow, pushy")
        }
    }

    fun chooseRelease(provider: JdkProvider): String? {
        if (selectedProvider != provider) {
            // An empty root keeps the previous provider's releases from showing while the new ones
            // load.
            releaseTree.model = DefaultTreeModel(DefaultMutableTreeNode())
            selectedProvider = provider
            // Deferred to a later event, so loading starts only after this call has gone on to
            // show the dialog.
            EventQueue.invokeLater { loadReleases(provider) }
        }
        updateOkButton()

        isVisible = true
        // Cancel yields null whatever is selected.
        if (isCanceled) {
            return null
        }
        // Example: a leaf release returns its configKey; a category with key k returns "k/latest";
        // a non-leaf release, a category without a key, or no selection returns null.
        return when (val nodeSelected = selectedNode) {
            is ReleaseNode -> {
                if (nodeSelected.isLeaf) {
                    nodeSelected.node.configKey
                } else {
                    null
                }
            }

            is CategoryNode -> nodeSelected.node.categoryKey?.let { "$it/latest" }
            null -> null
        }
    }

    private val selectedNode get() = releaseTree.selectionPath?.lastPathComponent as? JdkTreeNode<*>
    private val selectedReleaseNode get() = releaseTree.selectionPath?.lastPathComponent as? ReleaseNode

    private fun loadReleases(provider: JdkProvider) {
        // The fetch runs inside the progress runner with this dialog as the parent.
        ProgressRunner.runWithProgress("Getting releases ...", this) {
            fetchReleases(provider)
        }
    }

    /**
     * Recursive: a category's children are added under its wrapper before the wrapper is attached,
     * and node types other than category or release are skipped.
     */
    private fun addNodes(nodes: Collection<JdkNode>, node: DefaultMutableTreeNode) {
        for (release in nodes) {
            val newNode = when (release) {
                is JdkCategoryNode -> {
                    val categoryNode = CategoryNode(release)
                    addNodes(release.children, categoryNode)
                    categoryNode
                }

                is JdkReleaseNode -> ReleaseNode(release)
                else -> null
            }

            if (newNode != null) {
                node.add(newNode)
            }
        }
    }

    private fun updateOkButton() {
        // Mirrors chooseRelease's result, so OK is enabled only for selections that would return a
        // non-null key.
        val enabled = when (val nodeSelected = selectedNode) {
            is ReleaseNode -> nodeSelected.isLeaf
            is CategoryNode -> nodeSelected.node.categoryKey != null
            null -> false
        }
        okButton.isEnabled = enabled
    }

    private fun fetchReleases(provider: JdkProvider) {
        val node = DefaultMutableTreeNode()
        try {
            val t0 = System.currentTimeMillis()
            addNodes(provider.releases, node)
            val t1 = System.currentTimeMillis()
            // In test mode, a fetch shorter than 2000 ms gets a further 2000 ms sleep; for
            // example, a 300 ms fetch finishes after about 2300 ms.
            if (Install4JApplication.isTest() && t1 - t0 < 2000) {
                Thread.sleep(2000L)
            }

            // The model is replaced on the event thread, where Swing components must be changed.
            EventQueue.invokeLater { showTree(node) }
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the empty tree stays in place. selectedProvider is cleared, so
            // reopening for the same provider reloads.
            EventQueue.invokeLater {
                // Clears only if the dialog has not since switched to another provider.
                if (selectedProvider == provider) {
                    selectedProvider = null
                }
            }
            GuiUtil.showMessage(this, "Error getting releases", e.toString(), JOptionPane.ERROR_MESSAGE)
        }
    }

    private fun showTree(node: DefaultMutableTreeNode) {
        releaseTree.model = DefaultTreeModel(node)
        releaseTree.scrollRectToVisible(BorderUtils.ORIGIN_RECTANGLE)
    }

    override fun createCenterPanel(): JComponent {
        return createTreePanel()
    }

    /**
     * Lets each JdkTreeNode set its icons before painting and build its own styled label text.
     */
    private class ReleaseTreeCellRenderer : TreeCellRenderer2() {
        override fun beforeGetComponent(
            tree: JTree?,
            value: Any?,
            selected: Boolean,
            expanded: Boolean,
            leaf: Boolean,
            row: Int,
            hasFocus: Boolean
        ) {
            super.beforeGetComponent(tree, value, selected, expanded, leaf, row, hasFocus)
            if (value is JdkTreeNode<*>) {
                value.customizeRenderer(this)
            }
        }

        override fun customizeStyledLabel(
            tree: JTree,
            value: Any,
            selected: Boolean,
            expanded: Boolean,
            leaf: Boolean,
            row: Int,
            hasFocus: Boolean
        ) {
            // Style ranges are cleared on each call because one renderer component is reused for
            // every row.
            clearStyleRanges()
            val builder = StyledLabelBuilder()
            if (value is JdkTreeNode<*>) {
                value.appendPlatforms(builder)
            }
            builder.configure(this)
        }
    }
}
