/*
 * Offers a fixed-size list dialog of the languages known to the bundle cache. The constructor
 * fills the list with every known language. excludeLanguages rebuilds it from that full set minus
 * the given ones, so each call starts from all languages rather than from the current list.
 * Entries are drawn with LanguageListRenderer and the filter is disabled.
 */
package com.install4j.searchsequence.language;

import com.welneria.internal.gui.GuiUtil;
import com.welneria.internal.gui.ListSelectionDialog;
import com.melmedor.config.BundleCache;
import com.install4j.ui.MainFrame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;

public class LanguageSelectionDialog extends ListSelectionDialog<BundleCache.LanguageInfo> {
    private final static int WIDTH = 300;
    private final static int HEIGHT = 400;

    private final static String TITLE = "Select Language";

    public LanguageSelectionDialog(MainFrame mainFrame) {
        super(mainFrame, null, TITLE, null, WIDTH, HEIGHT);
        fillModel(Arrays.asList(BundleCache.getInstance().getLanguageInfos()));
    }

    private void fillModel(List<BundleCache.LanguageInfo> languageInfos) {
        DefaultListModel model = getListModel();
        // Cleared before adding, so repeated fills replace entries instead of accumulating them.
        model.removeAllElements();
        for (BundleCache.LanguageInfo languageInfo : languageInfos) {
            model.addElement(languageInfo);
        }

    }

    @Override
    protected int getSelectionMode() {
        // 2 equals Swing's ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, matching the editor's
        // doAdd, which loops over every selected item.
        return 2;
    }

    @Override
    protected void setupControls() {
        super.setupControls();
        GuiUtil.setListCellRenderer(getList(), new LanguageListRenderer());
    }

    @Override
    protected boolean isFilterEnabled() {
        return false;
    }

    void excludeLanguages(List<BundleCache.LanguageInfo> languageInfos) {
        BundleCache.LanguageInfo[] allLanguageInfos = BundleCache.getInstance().getLanguageInfos();
        List<BundleCache.LanguageInfo> filteredInfos = new ArrayList<>(allLanguageInfos.length);
        for (BundleCache.LanguageInfo languageInfo : allLanguageInfos) {
            // Matching uses List.contains and so LanguageInfo equality; with 40 known languages
            // and 3 excluded, 37 entries remain.
            if (!languageInfos.contains(languageInfo)) {
                filteredInfos.add(languageInfo);
            }
        }
        fillModel(filteredInfos);
    }
}
