/*
 * Supplies the links tab. The view side wraps a LinkListView in a ToolbaredPanel, and both are
 * created once on the first call and then reused. The edit side wraps a new LinkPanel each time,
 * and the edit access and document type passed in are not used.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.action.docedit.LinkPanel;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.link.LinkListView;
import com.priretec.ui.ToolbaredPanel;

import javax.swing.JComponent;

public class LinkListViewPanelFactory extends AbstractDocViewPanelFactory {

    private ToolbaredPanel toolbaredPanel;

    private LinkListView linkListView;

    @Override
    protected String getIconName() {
        return "linkDoc.gif";
    }

    @Override
    protected String getTitleKey() {
        return "DocView.linkTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        // The wrapper is built only once, so getLinkListView is reached only on this first call.
        if (toolbaredPanel == null) {
            toolbaredPanel = new ToolbaredPanel(getLinkListView());
        }
        return toolbaredPanel;
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        // Created per call, so separate edit sessions get separate panels.
        return new ToolbaredPanel(new LinkPanel());
    }

    private LinkListView getLinkListView() {
        if (linkListView == null) {
            linkListView = new LinkListView();
        }
        return linkListView;
    }

    public String getType() {
        return DocViewPanels.LinkPanel.name();
    }
}
