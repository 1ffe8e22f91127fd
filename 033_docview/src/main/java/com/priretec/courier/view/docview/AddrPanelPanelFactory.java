/*
 * Supplies the correspondents tab. The view panel is built once and cached, with an empty JPanel
 * standing in if AddrPanel construction throws. The edit panel is built anew for each call, but
 * only for document types that can be sent.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.form.AddrPanel;
import com.priretec.ui.ToolbaredPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ru.priretec.clf.Log;

public class AddrPanelPanelFactory extends AbstractDocViewPanelFactory {

    private ToolbaredPanel toolbaredPanel;

    private AddrPanel addrPanel;

    /**
     * Guards the single construction attempt for the view panel; once set, getAddrPanel never
     * tries again.
     */
    private boolean init = false;

    @Override
    protected String getIconName() {
        return "folder/tosend.gif";
    }

    @Override
    protected String getTitleKey() {
        return "DocView.correspondentsTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        if (toolbaredPanel == null) {
            JComponent comp = getAddrPanel();
            // An empty JPanel fills in when construction failed, so the wrapper always has content
            // and the tab still shows.
            toolbaredPanel = new ToolbaredPanel((comp != null) ? comp : new JPanel());
        }
        return toolbaredPanel;
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        ToolbaredPanel result = null;
        // For types that cannot be sent, or when the AddrPanel constructor throws, the method
        // returns null instead of a panel.
        if (docType.canBeSended()) {
            try {
                JComponent comp = new AddrPanel();
                result = new ToolbaredPanel(comp);
            } catch (Exception e) {
                Log.getLogger("com.priretec.courier.view.docview.AddrPanelPanelFactory")
                        .warning("Ошибка создания панели для редактирования", e); //$NON-NLS-1$
            }
        }
        return result;
    }

    private AddrPanel getAddrPanel() {
        if (!init && addrPanel == null) {
            try {
                // Set before the constructor runs, so init stays true even if it throws; a failed
                // attempt is therefore not retried, and later view calls keep getting null from
                // getAddrPanel.
                init = true;
                addrPanel = new AddrPanel();
            } catch (Exception e) {
                Log.getLogger("com.priretec.courier.view.docview.AddrPanelPanelFactory")
                        .warning("Ошибка создания панели для быстрого просмотра", e); //$NON-NLS-1$
            }
        }
        return addrPanel;
    }

    public String getType() {
        return DocViewPanels.AddrPanel.name();
    }
}
