/*
 * Supplies the attributes tab and returns DocAttribPanel directly, with no toolbar wrapper. The
 * view panel is created on the first call and reused after that, while each edit request gets a
 * new panel; the edit access and document type are not used.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.DocAttribPanel;

import javax.swing.JComponent;

public class DocAttribPanelPanelFactory extends AbstractDocViewPanelFactory {

    private DocAttribPanel docAttribPanel;

    @Override
    protected String getIconName() {
        return "property.gif";
    }

    @Override
    protected String getTitleKey() {
        return "DocView.attributesTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        // Created lazily on the first request, then shared by every later view call.
        if (docAttribPanel == null) {
            docAttribPanel = new DocAttribPanel();
        }
        return docAttribPanel;
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        return new DocAttribPanel();
    }

    public String getType() {
        return DocViewPanels.DocAttribPanel.name();
    }
}
