/*
 * Supplies the main document tab, backed by one lazily created DocQuickViewPanel that is reused on
 * each view call. It has no icon, because getIconName returns null and the base class then skips
 * the icon lookup. It also has no edit panel, since getDocEditPanel always returns null.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.DocQuickViewPanel;

import javax.swing.JComponent;

public class DocViewPanelFactory extends AbstractDocViewPanelFactory {

    private DocQuickViewPanel docQuickViewPanel;

    @Override
    protected String getIconName() {
        return null;
    }

    /**
     * Widened to public here, which lets code outside the subclass hierarchy read the key.
     */
    @Override
    public String getTitleKey() {
        return "DocView.documentTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        return internalGetDocQuickViewPanel();
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        return null;
    }

    private DocQuickViewPanel internalGetDocQuickViewPanel() {
        if (docQuickViewPanel == null) {
            docQuickViewPanel = new DocQuickViewPanel();
        }
        return docQuickViewPanel;
    }

    public String getType() {
        return DocViewPanels.DocViewPanel.name();
    }
}
