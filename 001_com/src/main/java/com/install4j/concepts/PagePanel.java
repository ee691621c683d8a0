/*
 * Base panel for a page of the main frame. It builds its content once through a fixed sequence of
 * hooks, can wrap itself in a scroll pane, and passes activation, refresh and validation down to
 * child pages held as StepNode bindings. The bindings list is created on the first buildPage call,
 * so the methods that walk it need that call first. Edits reported through modified mark the frame
 * as modified and refresh the page, with a guard against re-entry. Variable buttons, project
 * config and help binding all go through the MainFrame given at construction.
 */
package com.install4j.concepts;

import com.welneria.internal.annotations.Localizable;
import com.welneria.internal.gui.BaseFrame;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.ComponentUtils;
import com.welneria.internal.gui.lazy.LateInitHolder;
import com.welneria.internal.gui.view.View2;
import com.welneria.internal.gui.view.ViewContainer;
import com.welneria.internal.lazy.LateInitializable;
import com.welneria.internal.util.ModificationListener;
import com.melmedor.ui.variables.VariableButtonFactory;
import com.melmedor.undo.UndoSupport;
import com.install4j.Dialogs;
import com.install4j.Install4JApplication;
import com.install4j.config.ProjectConfig;
import com.install4j.config.ProjectSettings;
import com.install4j.ui.MainFrame;
import com.install4j.propertyeditor.VariableEditorHost;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class PagePanel extends JPanel implements LateInitializable,
        ModificationListener, VariableButtonFactory, VariableEditorHost, WizardStep, Scrollable {

    /**
     * Pixel margin used for the panel border and as the scroll unit increment.
     */
    public static final int MARGIN = 10;
    public static final int LARGE_MARGIN = 30;

    /**
     * Empty border with MARGIN (10) on two sides and MARGIN - 2 (8) on the other two.
     */
    private static final Border PANEL_BORDER = BorderUtils.createEmptyBorder(MARGIN, MARGIN, MARGIN - 2, MARGIN - 2);

    /**
     * Set once the content build has run; a second build throws.
     */
    private boolean built;
    /**
     * Guards createBindings, so the bindings list is created only on the first buildPage call.
     */
    private boolean initialized;
    private MainFrame frame;
    /**
     * Re-entry guard for modified.
     */
    private boolean modifying = false;

    /**
     * Stays null until setupScroll runs with isScrollable returning true.
     */
    private BaseScrollPane scrollPane;

    /**
     * Child pages; null until buildPage first runs.
     */
    private List<StepNode> bindings;

    public PagePanel(MainFrame frame) {
        this.frame = frame;
    }

    protected void buildPage() {
        buildPage(false);
    }

    /**
     * With noSetup true only the bindings are created, so a later call with false can still build
     * the content. The hooks run in a fixed order: content, scroll pane, border and name, help
     * binding, afterBuild, then autoEnable, which already reaches onEnabledChanged because built
     * is set first.
     */
    protected void buildPage(boolean noSetup) {
        if (!initialized) {
            createBindings();
            initialized = true;
        }

        if (!noSetup) {
            if (built) {
                // A page's content is built at most once.
                throw new IllegalStateException();
            }
            // Set before the hooks so that setActive, called from autoEnable, treats the page as
            // built.
            built = true;
            createContent();
            setupScroll();
            applyStyle();
            registerCallbacks();
            afterBuild();
            autoEnable();
        }
    }

    protected void createBindings() {
        bindings = new ArrayList<>();
    }

    public final boolean isBuilt() {
        return built;
    }

    @Override
    public boolean isInitialized() {
        // Reports the built state rather than the initialized flag, so a page whose bindings exist
        // but whose content is unbuilt still counts as uninitialized.
        return isBuilt();
    }

    @Override
    public void initialize() {
        buildPage();
    }

    @Override
    public String getConceptId() {
        return null;
    }

    @Override
    public abstract String getDescription();

    @Override
    public Collection<? extends View2> getChildViews() {
        // Returns the live bindings list, which is null before the first buildPage.
        return bindings;
    }

    @Override
    public JComponent getViewComponent() {
        // Before the build, or for pages that are not scrollable, there is no scroll pane, so the
        // panel itself is the view component.
        return scrollPane != null ? scrollPane : this;
    }

    @Override
    public void viewClosed() {
    }

    @Override
    public final void setActive(boolean active) {
        // Children are updated even before this page is built; their pages are created, but not
        // built, for this.
        for (StepNode binding : bindings) {
            binding.getPage().setActive(active);
        }
        // Only a built page reacts itself; autoEnable at the end of the build calls this with
        // false, so a fresh page receives onEnabledChanged(false).
        if (isBuilt()) {
            onEnabledChanged(active);
        }
    }

    protected void onEnabledChanged(boolean enabled) {
    }

    /** True for pages shown with an icon of their own in the navigation. */
    public boolean isIconPage() {
        return false;
    }

    /** The icon of the page in the navigation, or null. */
    public Icon getViewIcon(boolean active) {
        return null;
    }

    @Override
    public void refresh() {
        // Children refresh whether or not this page is built; onRefresh runs only once it is.
        for (StepNode binding : bindings) {
            binding.getPage().refresh();
        }
        if (isBuilt()) {
            onRefresh();
        }
    }

    protected void onRefresh() {
    }

    /**
     * Reads the page's contents from the project again; pages with editors of their own extend it.
     */
    public void reloadContents() {
    }

    public void addChild(@NotNull LateInitHolder.Factory<? extends AutoInitPage> factory) {
        // Needs the bindings list, so it works only after createBindings has run in the first
        // buildPage call.
        bindings.add(new StepNode(factory));
    }

    @Override
    public MainFrame getFrame() {
        return frame;
    }

    public void showError(String message, JComponent toFocus) {
        // While the frame already shows a dialog, the error is dropped and focus is left alone.
        if (frame.isShowingDialog()) {
            return;
        }
        // A message with a line break becomes the dialog body under the title "Input error"; a
        // single-line message is itself the title, with no body.
        boolean multiline = message.contains("\n");
        // Shows this page in the view container before the dialog, so the component in toFocus is
        // on the visible page.
        addToView();
        Dialogs.showInfoDialog(BaseFrame.getActiveFrame(), multiline ? "Input error" : message, multiline ? message : null, 2);
        if (toFocus != null) {
            toFocus.requestFocus();
        }
    }

    public void addToView() {
        // The cast needs the page to be a View2 at runtime.
        getView().showView((View2) this);
    }

    public ViewContainer getView() {
        return frame.getContentPanel().getViewContainer();
    }

    protected boolean isScrollable() {
        return true;
    }

    protected void createContent() {
    }

    protected void setupScroll() {
        if (isScrollable()) {
            scrollPane = new BaseScrollPane(this);
            scrollPane.configure();
            // No horizontal scrolling, and the pane and viewport are transparent so the page
            // background shows through.
            scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            scrollPane.getViewport().setOpaque(false);
            scrollPane.setOpaque(false);
        }
    }

    protected void applyStyle() {
        setBorder(PANEL_BORDER);
        setName("view");
    }

    protected void registerCallbacks() {
        // Uses getConceptId, which is null unless a subclass overrides it.
        Install4JApplication.getInstance().getHelpManager().bindKey(this, getConceptId());
    }

    protected void afterBuild() {
    }

    protected void autoEnable() {
        // Every built page with a frame starts inactive unless shouldAutoEnable is overridden to
        // return false.
        if (shouldAutoEnable() && getFrame() != null) {
            setActive(false);
        }
    }

    protected boolean shouldAutoEnable() {
        return true;
    }

    @Override
    public boolean isClosable() {
        return false;
    }

    @Override
    public void viewSelected() {
        refresh();
    }

    protected void setComponentsEnabled(Component[] components, boolean enabled) {
        // A null array is a no-op.
        if (components == null) {
            return;
        }
        for (Component c : components) {
            c.setEnabled(enabled);
        }
    }

    @Override
    public JComponent createVariableButton(JTextField textField) {
        return frame.createVariableButton(textField);
    }

    @Override
    public JComponent createVariableButton(JTextField textField, boolean isProjectEditor) {
        return frame.createVariableButton(textField, isProjectEditor);
    }

    public boolean allBindingsValid() {
        // Valid only if every child page is, checked depth-first; a page with no children is
        // valid.
        for (StepNode binding : bindings) {
            if (!binding.getPage().allBindingsValid()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void modified() {
        // setModified or the refresh can report further modifications; the flag turns those nested
        // calls into no-ops.
        if (modifying) {
            return;
        }
        modifying = true;
        try {
            getFrame().setModified(true);
            refreshBindings();
        } finally {
            // Reset in finally so a failing refresh cannot leave modified blocked for good.
            modifying = false;
        }
    }

    protected void refreshBindings() {
        // The default refresh walks all child pages first and then calls onRefresh.
        refresh();
    }

    protected ProjectSettings getConfig() {
        // Reads through getInstallerConfig, which is the frame's getProject2 result.
        return getInstallerConfig().getApplicationSettings();
    }

    public ProjectConfig getInstallerConfig() {
        return frame.getProject2();
    }

    protected void addField(String label, @Nullable String hint, JTextField editor, JPanel panel, boolean uppercase,
                            boolean leftAlign, @Nullable @Localizable String helpKey) {
        // Wraps the label with UndoSupport.subjectLabel for this editor and the editor with the
        // frame's variable button, then adds them like any other component.
        addField(UndoSupport.subjectLabel(label, editor), hint, createVariableButton(editor), panel, uppercase, leftAlign, helpKey);
    }

    protected void addField(String label, @Nullable String hint, JComponent editor, JPanel panel, boolean uppercase,
            boolean leftAlign, @Nullable @Localizable String helpKey) {
        JLabel jLabel = new JLabel(label);
        // The uppercase flag makes the label bold; it does not change the case of its text.
        if (uppercase) {
            BorderUtils.makeBold(jLabel);
        }
        panel.add(jLabel);
        // "growx" lets the editor take the cell width; with an empty constraint it keeps its
        // preferred width.
        String constraints = leftAlign ? "growx" : "";
        if (helpKey != null) {
            ComponentUtils.addWithHelp(editor, constraints, panel, helpKey);
        } else {
            panel.add(editor, constraints);
        }
        // A hint is added after the editor in brackets: hint "optional" gives "[optional]".
        if (hint != null) {
            panel.add(new JLabel("[" + hint + "]"));
        }
    }

    protected JPanel createGroupPanel(String name) {
        return BorderUtils.createSectionPanel(name);
    }

    @Override
    public void viewOpened() {
    }

    protected void setupLayout() {
        // One growing, filling column with wrap, so each added component gets a row of its own.
        setLayout(new MigLayout("insets 0, wrap", "[grow, fill]"));
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableUnitIncrement(Rectangle rectangle, int i, int i1) {
        // Scrolling moves by MARGIN (10) pixels per unit and by ten times that (100) per block.
        return MARGIN;
    }

    @Override
    public int getScrollableBlockIncrement(Rectangle rectangle, int i, int i1) {
        return MARGIN * 10;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // Tracking the viewport width makes the page take the view width, which fits the disabled
        // horizontal scroll bar; height is not tracked, so tall pages scroll vertically.
        return true;
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        return false;
    }
}
