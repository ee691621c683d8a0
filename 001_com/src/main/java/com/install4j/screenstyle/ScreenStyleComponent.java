/*
 * Form components panel hosted by a screen style editor. It reports a style title and name, turns
 * off component support, and keeps its dialogs in one map per class.
 */
package com.install4j.screenstyle;

import com.install4j.ui.MainFrame;
import com.install4j.formcomponents.FormComponentHost;
import com.install4j.formcomponents.FormComponentsDialog;
import com.install4j.formcomponents.FormComponentsPanel;

import java.util.WeakHashMap;

public class ScreenStyleComponent extends FormComponentsPanel {
    /**
     * One static map is shared by all instances and keyed by main frame. Because the keys are
     * weak, an entry can vanish once its frame is no longer strongly reachable. WeakHashMap is not
     * synchronized.
     */
    private static WeakHashMap<MainFrame, FormComponentsDialog> cache = new WeakHashMap<>();


    public ScreenStyleComponent(FormComponentHost host) {
        super(host);
    }

    @Override
    public String getComponentTitle() {
        return "Style-Component";
    }

    @Override
    protected String getComponentName() {
        return "Screen Style";
    }

    @Override
    protected boolean supportsComponents() {
        return false;
    }

    @Override
    protected WeakHashMap<MainFrame, FormComponentsDialog> getDialogsByFrame() {
        return cache;
    }
}
