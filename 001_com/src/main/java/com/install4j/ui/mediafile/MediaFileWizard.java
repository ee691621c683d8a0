/*
 * Creates or edits one media file in a modal dialog, with a step list on the left and a card panel
 * of pages on the right. The page list starts with the type page and continues with the pages of
 * the chosen type. reinitialize rebuilds that list, and rebuildCards mirrors it into cards keyed
 * by index and into the step list. Moving by button or step list first validates and saves the
 * current page. Leaving the type page with a new selection starts a new media file of that type.
 * Callers read isUpdated after setVisible(true) returns.
 */
package com.install4j.ui.mediafile;

import com.welneria.internal.util.ModificationListener;
import com.install4j.Dialogs;
import com.install4j.concepts.MediaStep;
import com.install4j.config.installer.MediaInstallerConfig;
import com.install4j.jre.ui.MediaTypePanel;
import com.install4j.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The wizard that creates or edits one media file. The first page chooses the media type
 * (MediaTypePanel); the type then supplies the other pages. The wizard edits the config it is
 * given; updateMediaFile marks the edit as accepted.
 */
public class MediaFileWizard implements ModificationListener, PropertyChangeListener {

    /**
     * findPage maps this key to the type page whatever that page's name is.
     */
    public static final String PLATFORM_PAGE = "platform";

    private final MediaStep owner;
    private final boolean readOnly;
    private final MediaTypePanel platformPage;
    private final List<MediaFileEditor> pages = new ArrayList<>();

    private MediaInstallerConfig mediaFile;
    /**
     * Null until a type is chosen or an existing file is given; Finish, hasNext and the step list
     * treat null as "no type yet".
     */
    private MediaPlatform platform;
    /**
     * Set by showPage; null before the first showing, which makes leavePage refuse.
     */
    private MediaFileEditor currentPage;
    /**
     * Set by initPlatform and the modification callbacks, cleared by setMediaFile; while true,
     * cancel asks for confirmation.
     */
    private boolean dirty;
    private boolean updated;

    private JDialog dialog;
    /**
     * Holds the pages. It exists from construction on, so that pages can use it as the parent of
     * their dialogs before the wizard dialog is built; the dialog is only created when shown.
     */
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);
    /**
     * Created with the dialog; rebuildCards runs only once the dialog exists.
     */
    private DefaultListModel<MediaFileEditor> stepListModel;
    private JList<MediaFileEditor> stepList;
    /**
     * True while showPage changes the list selection, so the selection listener does not treat
     * that change as a user click and leave the page again.
     */
    private boolean selecting;

    public MediaFileWizard(MediaStep owner, boolean readOnly) {
        this.owner = owner;
        this.readOnly = readOnly;
        // Created once and kept through every reinitialize.
        platformPage = new MediaTypePanel(this);
        pages.add(platformPage);
    }

    /**
     * The component that holds the pages inside the wizard dialog.
     */
    public JComponent getContentComponent() {
        return cardPanel;
    }

    public MediaStep getOwner() {
        return owner;
    }

    public MainFrame getFrame() {
        return owner.getFrame();
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public MediaFileEditor getPlatformPage() {
        return platformPage;
    }

    public MediaPlatform getPlatform() {
        return platform;
    }

    public MediaInstallerConfig getMediaFile() {
        return mediaFile;
    }

    public MediaInstallerConfig getConfig() {
        return mediaFile;
    }

    public MediaInstallerConfig getInstallerConfig() {
        return mediaFile;
    }

    /**
     * Edits the given media file, or a new one if null: the type is then chosen on the first page.
     */
    public void setMediaFile(MediaInstallerConfig mediaFile) {
        this.mediaFile = mediaFile;
        updated = false;
        dirty = false;
        if (mediaFile == null) {
            platform = null;
        } else {
            // The type comes from the file, and receives the file and this wizard before
            // reinitialize asks it for pages.
            platform = MediaTypePanel.findMediaType(mediaFile);
            platform.setMediaFile(mediaFile);
            platform.initWizard(this);
        }
        reinitialize();
    }

    /**
     * Starts a new media file of the type selected on the platform page.
     */
    public void initPlatform() {
        // A null selection clears the type and leaves the media file and dirty flag as they were.
        platform = platformPage.getSelectedMediaType();
        if (platform != null) {
            // setup creates the new file on the project; it is read back from the type and given
            // its initial name.
            platform.setup(getFrame().getProject2());
            mediaFile = platform.getMediaFile();
            mediaFile.initName();
            platform.initWizard(this);
            dirty = true;
        }
    }

    /**
     * Rebuilds the page list for the current type and loads every page from the media file.
     */
    public void reinitialize() {
        // The type page is re-added first, and pages already in the list are skipped, so each page
        // appears once.
        pages.clear();
        pages.add(platformPage);
        if (platform != null) {
            for (MediaFileEditor page : platform.getPages()) {
                if (!pages.contains(page)) {
                    pages.add(page);
                }
            }
        }
        for (MediaFileEditor page : pages) {
            // Each panel is built before loading, because the default load chain sets the page's
            // buttons, which initialize creates.
            page.getPanel();
            // With no media file, only the type page is loaded.
            if (mediaFile != null || page == platformPage) {
                page.loadSettings();
            }
        }
        // Without a dialog, setVisible rebuilds the cards when it shows the wizard.
        if (dialog != null) {
            rebuildCards();
        }
    }

    public List<MediaFileEditor> getPages() {
        return pages;
    }

    public MediaFileEditor getCurrentPage() {
        return currentPage;
    }

    /**
     * The pages that are opened from the sub-step button of the page with the given key.
     */
    public List<MediaFileEditor> getSubSteps(String pageKey) {
        // A page with a null parent key never matches; pages set by setAdvanced match the
        // installer options step's class name.
        List<MediaFileEditor> subSteps = new ArrayList<>();
        for (MediaFileEditor page : pages) {
            if (pageKey.equals(page.getParentPageKey())) {
                subSteps.add(page);
            }
        }
        return subSteps;
    }

    private MediaFileEditor findPage(String pageKey) {
        // The first page whose name equals the key wins; an unknown key gives null, which showPage
        // ignores.
        if (PLATFORM_PAGE.equals(pageKey)) {
            return platformPage;
        }
        for (MediaFileEditor page : pages) {
            if (page.getName().equals(pageKey)) {
                return page;
            }
        }
        return null;
    }

    public void showPage(String pageKey) {
        MediaFileEditor page = findPage(pageKey);
        if (page != null) {
            showPage(page);
        }
    }

    private void showPage(MediaFileEditor page) {
        currentPage = page;
        if (dialog != null) {
            // Card names are list indexes, as in rebuildCards, so the cards must be rebuilt after
            // the page list changes.
            cardLayout.show(cardPanel, String.valueOf(pages.indexOf(page)));
            selecting = true;
            // Sub-steps and hidden pages are not in the step list, so the selection is cleared for
            // them.
            stepList.setSelectedValue(isSubStep(page) || page.isHidden() ? null : page, true);
            selecting = false;
        }
        // Runs even without a dialog, refreshing the page's button states.
        page.onStepEntered();
    }

    private static boolean isSubStep(MediaFileEditor page) {
        return page.getParentPageKey() != null;
    }

    boolean hasPrevious(MediaFileEditor page) {
        // False for the type page at index 0 and for a page not in the list (index -1).
        return pages.indexOf(page) > 0;
    }

    boolean hasNext(MediaFileEditor page) {
        // Before a type is chosen, only the type page has a next step.
        return platform != null ? nextPage(page) != null : page == platformPage;
    }

    private MediaFileEditor nextPage(MediaFileEditor page) {
        // With pages [type, A, B (sub-step), C], the next page after A is C, and C has none.
        for (int i = pages.indexOf(page) + 1; i < pages.size(); i++) {
            if (!isSubStep(pages.get(i))) {
                return pages.get(i);
            }
        }
        return null;
    }

    void previous() {
        int index = pages.indexOf(currentPage);
        for (int i = index - 1; i >= 0; i--) {
            // Sub-steps are skipped, but index 0 is always accepted: from C this goes to A, and
            // from B to A. If the current page is not in the list, nothing happens.
            if (!isSubStep(pages.get(i)) || i == 0) {
                showPage(pages.get(i));
                return;
            }
        }
    }

    void next() {
        if (!leavePage(currentPage)) {
            return;
        }
        // A changed type selection replaces the media file and page list, so nextPage then finds
        // the first page of the new type.
        if (currentPage == platformPage && platformPage.getSelectedMediaType() != platform) {
            initPlatform();
            reinitialize();
        }
        MediaFileEditor next = nextPage(currentPage);
        if (next != null) {
            showPage(next);
        }
    }

    private boolean leavePage(MediaFileEditor page) {
        // Blocks on a null page as well as on a failing validation.
        if (page == null || !page.validateStep()) {
            return false;
        }
        // The type page is saved only once a media file exists.
        if (page != platformPage || mediaFile != null) {
            page.saveSettings();
        }
        return true;
    }

    /**
     * Validates and saves every page, then accepts the media file and closes the wizard.
     */
    void finish() {
        if (platform == null) {
            return;
        }
        // Every page is validated before any is saved, so one failing page stops this finish
        // before it saves anything.
        for (MediaFileEditor page : pages) {
            if (!page.validateStep()) {
                return;
            }
        }
        for (MediaFileEditor page : pages) {
            // The type page is not saved here.
            if (page != platformPage) {
                page.saveSettings();
            }
        }
        updateMediaFile();
        // Hiding the modal dialog returns control to the caller of setVisible(true).
        setVisible(false);
    }

    /**
     * Closes the wizard without accepting the media file; changes reported through setDirty or
     * modified are confirmed first.
     */
    void cancel() {
        // If the user declines to discard, the wizard stays open.
        if (dirty && !Dialogs.confirmDiscard()) {
            return;
        }
        updated = false;
        setVisible(false);
    }

    /**
     * Accepts the edited media file.
     */
    public void updateMediaFile() {
        updated = true;
    }

    public boolean isUpdated() {
        return updated;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    @Override
    public void modified() {
        setDirty(true);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        modified();
    }

    public Window getDialogOwner() {
        if (dialog != null) {
            return dialog;
        }
        return SwingUtilities.getWindowAncestor(getFrame().getContentPanel());
    }

    /**
     * Showing the wizard blocks until it is closed.
     */
    public void setVisible(boolean visible) {
        if (visible) {
            if (dialog == null) {
                createDialog();
            }
            rebuildCards();
            // A new file starts on the type page, an existing one on index 1, the first page of
            // its type; with only one page, Math.min(1, 0) falls back to index 0.
            showPage(platform == null ? platformPage : pages.get(Math.min(1, pages.size() - 1)));
            dialog.setVisible(true);
        } else if (dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * Closes the wizard window for good.
     */
    public void close() {
        if (dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    private void createDialog() {
        // The default modality blocks the main window while the wizard is open.
        dialog = new JDialog(SwingUtilities.getWindowAncestor(getFrame().getContentPanel()), "Media file wizard", JDialog.DEFAULT_MODALITY_TYPE);
        // The close box goes through cancel, so the dirty confirmation also applies there.
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel();
            }
        });
        stepListModel = new DefaultListModel<>();
        stepList = new JList<>(stepListModel);
        stepList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        stepList.addListSelectionListener(e -> {
            MediaFileEditor selected = stepList.getSelectedValue();
            // Ignores selection changes made by showPage, adjusting events, cleared selections,
            // reselecting the current page, and any click before a type is chosen.
            if (!selecting && !e.getValueIsAdjusting() && selected != null && selected != currentPage && platform != null) {
                if (leavePage(currentPage)) {
                    if (currentPage == platformPage && platformPage.getSelectedMediaType() != platform) {
                        initPlatform();
                        reinitialize();
                    }
                    // After a type change the clicked page may no longer be in the list; the first
                    // page after the type page is used, or the current page if there is none.
                    MediaFileEditor target = pages.contains(selected) ? selected : nextPage(platformPage);
                    showPage(target != null ? target : currentPage);
                } else {
                    // A failed validation puts the list selection back on the current page.
                    showPage(currentPage);
                }
            }
        });
        // Each cell shows the page's display name.
        stepList.setCellRenderer((list, value, index, isSelected, cellHasFocus) ->
                new javax.swing.DefaultListCellRenderer().getListCellRendererComponent(list, value.getDisplayName(), index, isSelected, cellHasFocus));
        JScrollPane stepScrollPane = new JScrollPane(stepList);
        // Fixed width of 200; the zero height lets BorderLayout stretch the list vertically.
        stepScrollPane.setPreferredSize(new Dimension(200, 0));
        JPanel contentPane = new JPanel(new BorderLayout());
        contentPane.add(stepScrollPane, BorderLayout.WEST);
        contentPane.add(cardPanel, BorderLayout.CENTER);
        dialog.setContentPane(contentPane);
        dialog.setSize(900, 650);
        dialog.setLocationRelativeTo(dialog.getOwner());
    }

    private void rebuildCards() {
        cardPanel.removeAll();
        // Both views are cleared and refilled from the page list; the step list leaves out
        // sub-steps and hidden pages.
        stepListModel.clear();
        for (int i = 0; i < pages.size(); i++) {
            MediaFileEditor page = pages.get(i);
            cardPanel.add(page.getPanel(), String.valueOf(i));
            if (!isSubStep(page) && !page.isHidden()) {
                stepListModel.addElement(page);
            }
        }
        // Needed because components changed inside a container that may already be showing.
        cardPanel.revalidate();
        cardPanel.repaint();
    }
}
