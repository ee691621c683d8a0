/*
 * Class search dialog over the project's custom code that lists classes matching a list of class
 * constraints. The constraints are wrapped in a ConstraintClassFilter that is handed to the base
 * search. The first constraint also builds the prompt text and the warning shown when nothing
 * matches.
 */
package com.install4j.customcode;

import com.welneria.internal.classtree.ClassConstraint;
import com.welneria.internal.classtree.ClassFilter;
import com.welneria.internal.classtree.ConstraintClassFilter;
import com.install4j.Dialogs;
import com.install4j.ui.MainFrame;

import java.awt.Window;
import java.util.List;

import javax.swing.JOptionPane;

public class ClassListDialog extends CustomCodeListDialog {
    
    private ConstraintClassFilter entryModel;
    /**
     * Must hold at least one constraint, because getFirst is called on it for the prompt and for
     * the warning.
     */
    private List<? extends ClassConstraint> entries;

    public ClassListDialog(Window owner, MainFrame project, List<? extends ClassConstraint> entries) {
        super(owner, project);
        this.entries = entries;
        this.entryModel = new ConstraintClassFilter(this, entries);
    }

    @Override
    protected String runSearch() {
        ClassConstraint firstEntry = entries.getFirst();
        // With relation label L and class name C, the prompt reads "Classes L C:".
        return "Classes " + firstEntry.getRelation().getLabel() + " " + firstEntry.getClassName() + ":";
    }

    @Override
    protected ClassFilter searchClasses() {
        return entryModel;
    }

    @Override
    protected boolean shouldShowResults() {
        // An empty result list shows a warning and returns false, so the cached path in
        // showEntries returns null instead of a selection.
        if (getListModel().getSize() == 0) {
            ClassConstraint firstEntry = entries.getFirst();
            Dialogs.showInfoDialog(getParentWindow(),
                "No classes found in custom code",
                "Your custom code does not contain any classes " + firstEntry.getRelation().getLabel() + "\n\n" +
                firstEntry.getClassName() + "\n\nPlease check your custom code configuration.",
                JOptionPane.WARNING_MESSAGE);
            return false;
        }
        return true;
    }
    
}
