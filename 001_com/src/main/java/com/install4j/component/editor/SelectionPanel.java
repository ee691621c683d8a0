/*
 * Selection tab of a component, with four undoable checkboxes bound to its selected, changeable,
 * hidden and downloadable flags. initState builds and names the checkboxes, createContent attaches
 * an HTML help text to each, and updateView rebinds all four to the component now shown. The same
 * widgets therefore serve whichever component is open, as long as initState has run first.
 */
package com.install4j.component.editor;

import com.welneria.internal.gui.ComponentUtils;
import com.melmedor.undo.UndoableCheckBox;
import com.melmedor.undo.BooleanGetter;
import com.melmedor.undo.ValueGetter;
import com.install4j.config.tree.Component2;
import com.install4j.ui.MainFrame;
import com.install4j.definitiontree.MigConfigPanel;
import com.install4j.componenteditor.ComponentTreePanel;
import com.install4j.componenteditor.ComponentsPage;

public class SelectionPanel extends MigConfigPanel<Component2, ComponentTreePanel> {
    /**
     * Each constant becomes the Swing name of the matching checkbox, so the checkbox can be found
     * by name rather than by reference.
     */
    public static final String SELECTED_CHECKBOX_NAME = "selectedCheckBox";
    public static final String CHANGEABLE_CHECKBOX_NAME = "changeableCheckBox";
    public static final String HIDDEN_CHECKBOX_NAME = "hiddenCheckBox";
    public static final String DOWNLOADABLE_CHECKBOX_NAME = "downloadableCheckBox";
    private UndoableCheckBox selectedCheckBox;
    private UndoableCheckBox changeableCheckBox;
    private UndoableCheckBox hiddenCheckBox;
    private UndoableCheckBox downloadableCheckBox;

    public SelectionPanel(ComponentsPage parent) {
        super(parent);
    }

    @Override
    public void updateView() {
        // Runs the inherited update first, then moves the four bindings to the component now in
        // view.
        super.updateView();

        final Component2 config = getConfig();
        // Binding on every updateView, rather than once, is what attaches the checkboxes to a
        // newly shown component. The cast picks the BooleanGetter form of bind for each getter
        // reference.
        selectedCheckBox.bind((BooleanGetter<Boolean>) config::isSelected, config::setSelected);
        changeableCheckBox.bind((BooleanGetter<Boolean>) config::isChangeable, config::setChangeable);
        hiddenCheckBox.bind((BooleanGetter<Boolean>) config::isHidden, config::setHidden);
        downloadableCheckBox.bind((BooleanGetter<Boolean>) config::isDownloadable, config::setDownloadable);
    }

    @Override
    protected void initState() {
        super.initState();
        MainFrame handler = getProject();
        // this::createListener is a reference, so the undo context is looked up when an edit is
        // made, not when the checkbox is built.
        selectedCheckBox = new UndoableCheckBox("Initially selected for installation", this::createListener, handler);
        // The label text is what the user sees, while the setName value is what a name lookup
        // matches.
        selectedCheckBox.setName(SELECTED_CHECKBOX_NAME);
        changeableCheckBox = new UndoableCheckBox("User can change selection state", this::createListener, handler);
        changeableCheckBox.setName(CHANGEABLE_CHECKBOX_NAME);
        hiddenCheckBox = new UndoableCheckBox("Initially hidden", this::createListener, handler);
        hiddenCheckBox.setName(HIDDEN_CHECKBOX_NAME);
        downloadableCheckBox = new UndoableCheckBox("Downloadable component", this::createListener, handler);
        downloadableCheckBox.setName(DOWNLOADABLE_CHECKBOX_NAME);
    }

    @Override
    protected void createContent() {
        super.createContent();

        // The help text is HTML. &#8203; is a zero-width space that lets the long code sample wrap
        // between the <tt> parts, and &lt;ID&gt; shows literal angle brackets.
        ComponentUtils.attachHelp(selectedCheckBox, this, "This setting determines whether the installation component will be installed by default. The " +
                "selection state can be changed by the user in an installation component selector or programmatically with calls to " +
                "<tt>context</tt>&#8203;<tt>.getInstallationComponentById(\"&lt;ID&gt;\")</tt>&#8203;<tt>.setSelected(...)</tt>.");
        // The <p> block splits the help into two paragraphs; the second says that programmatic
        // changes still work whatever this setting is.
        ComponentUtils.attachHelp(changeableCheckBox, this, "If selected, the user can change the selection state of the installation component in the installation " +
                "component selector, otherwise the checkbox is disabled.<p>The selection state can still be changed programmatically, regardless" +
                " of this setting.</p>");
        // Same two-paragraph pattern as the changeable help, so both note that the setting does
        // not limit programmatic changes.
        ComponentUtils.attachHelp(hiddenCheckBox, this, "If selected, the installation component will not be displayed in the installation component " +
                "selector.<p>The selection state can still be changed programmatically, regardless" +
                " of this setting.</p>");
        // The anchor's href is an identifier string rather than a web address; the remaining text
        // explains where downloadable components are placed and when they are fetched.
        ComponentUtils.attachHelp(downloadableCheckBox, this, "Whether the currently selected component should be externalized for installers whose " +
                "<a href=\"install4j.concepts.mediaFiles\">data file type</a> is set to \"Downloadable\"." +
                "<p> These components can then be placed on a " +
                "web server and are downloaded on demand if the users selects them.</p>");
    }
}
