/*
 * Edits the comment of one bean config at a time in a word-wrapping text area placed under a fixed
 * explanatory label, with each edit recorded for undo through an adapter over the editor panel's
 * model. showComment binds the area to an element's comment getter and setter and names the undo
 * entry after that element. saveComment later writes the trimmed text back and tells the editor
 * panel only when the text really changed. Without a frame the constructor builds nothing and
 * showComment returns at once, so element stays null and saveComment does nothing.
 */
package com.install4j.beans.propertypanel;

import com.welneria.internal.gui.BalloonUtils;
import com.welneria.internal.gui.BaseScrollPane;
import com.welneria.internal.gui.BasePanel;
import com.welneria.internal.gui.BorderUtils;
import com.welneria.internal.gui.MultiLineLabel;
import com.melmedor.undo.UndoSupport;
import com.melmedor.undo.UndoableTextArea;
import com.install4j.config.beans.BeanConfig;
import com.install4j.undo.ConfigRegistryAdapter;

import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class CommentPanel extends BasePanel {

    /**
     * A zero-size rectangle at the origin; scrolling to it brings the start of the text into view.
     */
    private final static Rectangle EMPTY_BOUNDS = new Rectangle(0, 0, 0, 0);
    /**
     * Set as the text area's component name, so other code can find the area by name.
     */
    public final static String TEXT_AREA_NAME = "commentTextArea";

    private ElementEditorPanel editorPanel;
    private BeanConfig element;


    private MultiLineLabel infoLabel;
    private UndoableTextArea commentArea;
    private BaseScrollPane scrollPane;

    public CommentPanel(ElementEditorPanel editorPanel) {
        this.editorPanel = editorPanel;
        // With no frame every component field stays null.
        if (editorPanel.getFrame() == null) {
            return;
        }

        infoLabel = new MultiLineLabel();
        infoLabel.setText("Comments are only visible in the install4j IDE. They can be added to and removed from installer elements with the comment actions in the tool bar on the left.");

        // The adapter comes from a supplier, so it is built from the editor panel's model when the
        // text area asks for it, not here.
        commentArea = new UndoableTextArea(
                () -> new ConfigRegistryAdapter(editorPanel.getModel()), editorPanel.getWindow());
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        commentArea.setName(TEXT_AREA_NAME);
        scrollPane = new BaseScrollPane(commentArea);

        // One growing column in which each component takes its own row: the label at its natural
        // height, a paragraph gap, then the scroll pane filling the remaining height.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[]para[grow]"));

        add(infoLabel, "growx");
        add(scrollPane, "grow");

        setBorder(BorderUtils.createEmptyBorder(5, 5, 5, 5));

        BalloonUtils.install(this);
    }

    public void showComment(BeanConfig element) {
        if (editorPanel.getFrame() == null) {
            return;
        }

        this.element = element;
        // From now on the text area reads and writes this element's comment.
        commentArea.bind(element::getComment, element::setComment);
        UndoSupport.setChangedMessage("Changed comment on " + element.getLabel(), commentArea);
        // Deferred to a later event so the scroll runs after the newly bound text is in place and
        // shows its beginning.
        SwingUtilities.invokeLater(() -> commentArea.scrollRectToVisible(EMPTY_BOUNDS));
    }

    public void saveComment() {
        // Writes back only for elements that have a comment set; element is null until showComment
        // has run.
        if (element != null && element.isCommentSet()) {
            String newComment = commentArea.getText().trim();
            // The comparison uses the trimmed text: typing "note " over a stored "note" does not
            // flag a change, yet "note" is still stored.
            if (!newComment.equals(element.getComment())) {
                editorPanel.modified();
            }
            element.setComment(newComment);
        }
    }

    public void focusComment() {
        commentArea.requestFocus();
    }
}
