/*
 * Supplies the signatures tab, showing a SignListView inside a ToolbaredPanel for both viewing and
 * editing. The view panel is cached after its first construction, whereas each edit request builds
 * a new list view. In both paths a construction failure is logged and an empty JPanel is used
 * instead.
 */
package com.priretec.courier.view.docview;

import com.priretec.courier.action.docedit.IEditActionAccess;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.view.docview.sign.SignListView;
import com.priretec.ui.ToolbaredPanel;

import javax.swing.JComponent;
import javax.swing.JPanel;

import ru.priretec.clf.Log;

public class SignListViewPanelFactory extends AbstractDocViewPanelFactory {
    private static final Log LOGGER = Log.getLogger("com.priretec.courier.view.docview.AddrPanelPanelFactory");

    private ToolbaredPanel toolbaredPanel;

    private SignListView signListView;

    /**
     * Marks that the single view construction attempt has been made. It is set before the
     * constructor runs, so a failure leaves signListView null for good and is never retried.
     */
    private boolean init = false;

    @Override
    protected String getIconName() {
        return "sign.gif";
    }

    @Override
    protected String getTitleKey() {
        return "DocView.signTab";
    }

    @Override
    public JComponent getDocViewPanel() {
        if (toolbaredPanel == null) {
            // This local shadows the field and is null when construction failed.
            SignListView signListView = getSignListView();
            toolbaredPanel = new ToolbaredPanel((signListView != null) ? signListView : new JPanel());
        }
        return toolbaredPanel;
    }

    @Override
    public JComponent getDocEditPanel(IEditActionAccess acc, DocType docType) {
        SignListView comp = null;
        try {
            comp = new SignListView();
        } catch (Exception e) {
            LOGGER.warning("Ошибка создания панели для редактирования", e); //$NON-NLS-1$
        }
        // An edit panel is always returned, never null, even when SignListView could not be built.
        return new ToolbaredPanel((comp != null) ? comp : new JPanel());
    }

    private SignListView getSignListView() {
        if (!init && signListView == null) {
            try {
                init = true;
                signListView = new SignListView();
            } catch (Exception e) {
                LOGGER.warning("Ошибка создания панели для быстрого просмотра", e); //$NON-NLS-1$
            }
        }
        return signListView;
    }

    public String getType() {
        return DocViewPanels.SignPanel.name();
    }
}
