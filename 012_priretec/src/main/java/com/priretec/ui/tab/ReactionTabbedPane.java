/*
 * Tabbed pane that hands the selected tab to its IChangeComponent owner whenever the selection
 * changes, and passes action-list requests on to the selected tab. The owner is only notified
 * after registerChangeListener has been called, because the constructor does not attach the pane
 * to its model.
 */
package com.priretec.ui.tab;

import com.priretec.ui.IReactionContent;
import com.priretec.ui.action.ActionList;

import java.awt.Component;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReactionTabbedPane extends StateableTabbedPane implements IReactionContent,
        ChangeListener {

    private IChangeComponent parent;

    public ReactionTabbedPane(IChangeComponent parent) {
        this.parent = parent;
    }

    public void registerChangeListener() {
        getModel().addChangeListener(this);
    }

    public ActionList getActionList() {
        Component comp = getSelectedComponent();
        if (comp != null && comp instanceof IReactionContent) {
            return ((IReactionContent) comp).getActionList();
        }
        // Null when no tab is selected or the selected tab is not IReactionContent.
        return null;
    }

    public void stateChanged(ChangeEvent evt) {
        parent.setCurrentComponent(getSelectedComponent());
    }

}
