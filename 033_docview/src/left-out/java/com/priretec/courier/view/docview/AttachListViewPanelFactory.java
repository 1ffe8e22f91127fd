/*
 * Supplies the attachments tab of a document view: a lazily built view panel that is reused on
 * every call, and a freshly built edit panel for each editing request. Both wrap their content in
 * a ToolbaredPanel, and the base class turns the key and icon name returned here into the tab
 * title and icon.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.AttachPanel;
import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.attach.AttachListView;
import com.priretec.ui.ToolbaredPanel;

import javax.swing.JComponent;

public class AttachListViewPanelFactory extends AbstractDocViewPanelFactory {

    private ToolbaredPanel toolbaredPanel;

    private AttachListView attachListView;

    @Override
    protected String getIconName() {
        return "clip.gif";
    }

    @Override
    protected String getTitleKey() {
        return "DocView.attachTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        // The wrapper and its AttachListView are both created on the first call only, so every
        // later call returns the same component instance.
        if (toolbaredPanel == null) {
            toolbaredPanel = new ToolbaredPanel(getAttachListView());
        }
        return toolbaredPanel;
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        // A new AttachPanel is built per call, so separate edit sessions never share one
        // component.
        return new ToolbaredPanel(new AttachPanel(acc));
    }

    private AttachListView getAttachListView() {
        if (attachListView == null) {
            attachListView = new AttachListView();
        }
        return attachListView;
    }

    public String getType() {
        return DocViewPanels.AttachPanel.name();
    }
}
