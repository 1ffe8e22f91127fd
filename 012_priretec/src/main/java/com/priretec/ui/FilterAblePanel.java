/*
 * Wraps one component in a BorderLayout panel. When that component is a FilteredList that reports
 * itself filterable, its filter input goes above it. Action-list, save and restore requests are
 * forwarded to the component when it implements the matching interface.
 */
package com.priretec.ui;

import com.priretec.ui.action.ActionList;

import java.awt.BorderLayout;
import java.util.Properties;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class FilterAblePanel extends JPanel implements IReactionContent,
        IStateable {

    private JComponent comp = null;

    public FilterAblePanel(JComponent comp) {
        super(new BorderLayout());
        add(comp, BorderLayout.CENTER);
        this.comp = comp;
        if (comp instanceof FilteredList) {
            FilteredList fList = (FilteredList) comp;
            if (fList.isFilterAble()) {
                add(fList.getFilterPanel(), BorderLayout.NORTH);
            }
        }
    }

    public ActionList getActionList() {
        ActionList result = null;
        // Returns null when the wrapped component does not implement IReactionContent.
        if (comp instanceof IReactionContent) {
            result = ((IReactionContent) comp).getActionList();
        }
        return result;
    }

    /**
     * Does nothing for a component that is not IStateable.
     */
    public void saveState(Properties prop, String part) {
        if (comp instanceof IStateable) {
            ((IStateable) comp).saveState(prop, part);
        }
    }

    public void restoreState(Properties prop, String part) {
        if (comp instanceof IStateable) {
            ((IStateable) comp).restoreState(prop, part);
        }
    }

}
