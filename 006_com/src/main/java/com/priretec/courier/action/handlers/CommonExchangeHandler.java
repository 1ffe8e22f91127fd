/*
 * Runs a document exchange and then shows the documents that arrived in Income folders. execute
 * wraps the exchange in a packed multi-document action and may register a folder-change listener
 * that gathers added and changed documents into a shared set. It then delegates either to a
 * module-specific handler found by class name or to the inherited exchange. Afterwards it shows a
 * dialog listing the gathered documents and asks DocAutoSend to check its folder.
 * configureExchangeStint picks a network access for each organization stint, automatically or
 * through a selection dialog, and passes the resulting list to DocAutoSend.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.formanswerdoc.DocAutoSend;
import com.priretec.courier.action.handlers.utils.SelectNetworkAccessDlg;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.model.CommonUtils;
import com.priretec.courier.model.OrgLoaderService;
import com.priretec.courier.pd.transport.NetworkAccess;
import com.priretec.courier.si.transport.cscp.CSCPBaseAccessContext;
import com.priretec.courier.view.docview.ProtocolViewPanel;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.MsgBox;
import com.priretec.ui.OKCancelDlg;
import com.priretec.ui.UITools;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.help.HelpManager;
import com.priretec.util.ConfigFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

public class CommonExchangeHandler extends ExchangeHandler {

    /**
     * getExchangeHandler appends the current org's module name to this prefix to form the handler
     * class name.
     */
    private static final String ATTR_CLASS_NAME_PREFIX = "com.priretec.courier.action.handlers.ExchangeHandler";
    // Типы папок, в которых отслеживаются полученные документы
    final List<IFolderType> folderTypes;

    /**
     * Показывать ли после обмена диалог с полученными документами (свойство "showSendDlg", по умолчанию true).
     */
    private static final boolean showSendDlg = ConfigFactory.getDefaultConfig().getProperty("showSendDlg", "true").equalsIgnoreCase("true")? true : false;

    //Списк документов для отсмотра
    private Set<Doc> docs;
    /**
     * Kept alongside the inherited acc so it can be handed to a module-specific handler in
     * execute.
     */
    private final IActionAccess iActionAccess;
    /**
     * Receives the last configured stint list and is asked to check its folder at the end of every
     * successful execute.
     */
    private DocAutoSend autoSend;

    /**
     * Constructor for CommonExchangeHandler.
     *
     * @param iActionAccess IActionAccess
     */
    public CommonExchangeHandler(IActionAccess iActionAccess) {
        super(iActionAccess);
        this.iActionAccess = iActionAccess;
        autoSend = new DocAutoSend(iActionAccess);
        folderTypes = new ArrayList<IFolderType>(1);

        try {
            // If this lookup throws SQLException, the exception is swallowed and the list stays
            // empty. The listener then matches no folder and no documents are collected.
            folderTypes.add(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income"));
        } catch (SQLException e) {
        }

    }

    /**
     * Looks up a module-specific handler class by appending the current org's module name to the
     * prefix. For example, module "X" gives "com.priretec.courier.action.handlers.ExchangeHandlerX".
     * The class needs a public no-arg constructor. Any failure returns null, and execute then
     * falls back to the base exchange.
     */
    public static IExchangeHandler getExchangeHandler() {
        String moduleName = OrgLoaderService.getInstance().getModuleName(Session.getSession().getCurrentOrg());

        try {
            IExchangeHandler i = (IExchangeHandler) Class.forName(ATTR_CLASS_NAME_PREFIX + moduleName).newInstance();

            return i;
        } catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void execute() {
        // A fresh set per run, so documents from an earlier exchange never reappear in the dialog.
        docs = new HashSet<Doc>();
        // The inherited access object must implement IMultiDocActionAccess, or this cast throws
        // ClassCastException before the exchange starts.
        IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
        final IExchangeHandler iExchangeHandler = getExchangeHandler();
        try {
            macc.beginPackedAction();
            IncomeFolderChangeListener incomeFolderChangeListener = new IncomeFolderChangeListener();
            // With showSendDlg false the listener is never registered, docs stays empty, and the
            // dialog below is skipped.
            if (showSendDlg) {
                Session.getListenerManager().add(FolderChangeListener.class, incomeFolderChangeListener);
            }
            try {
                if (iExchangeHandler == null) {
                    // No module handler was found, so the inherited exchange runs.
                    super.execute();
                } else {
                    // The module handler is created by reflection without arguments, so it
                    // receives the action access here before executing.
                    iExchangeHandler.setActionAccess(iActionAccess);
                    iExchangeHandler.execute();
                }

                if (!docs.isEmpty()) {
                    showMessage();
                }
            } finally {
                // Removed even if the exchange throws, so later folder changes do not keep filling
                // docs.
                Session.getListenerManager().remove(FolderChangeListener.class, incomeFolderChangeListener);
            }
        } finally {
            // The outer finally pairs endPackedAction with beginPackedAction on every path.
            macc.endPackedAction();
        }
        // Reached only when execute completes without an exception, after the packed action has
        // ended.
        autoSend.checkFolder();
    }

    @Override
    protected  List<ExchangeStint> configureExchangeStint(Window owner) throws Exception {

        // Dialog type 0 keeps the inherited configuration; any other type builds the list here.
        if (CommonUtils.transportDialogType == 0) {
            List<ExchangeStint> result = super.configureExchangeStint(owner);
            autoSend.setLastExchangeStint(result);
            return result;
        }

        List<ExchangeStint> stintList = ExchangeStint.getExchangeStintList();
        // Keeps only stints that end up with a network access. An org without accessible networks
        // gets an error message and is skipped, and a stint still lacking access after
        // setNetworkAccess is dropped.
        List<ExchangeStint> result = new ArrayList<ExchangeStint>(1);
        for (ExchangeStint stint : stintList) {
            List<NetworkAccess> networkAccessList = stint.getAccessibleNetworks();

            if ( networkAccessList.isEmpty() ) {
                MsgBox.showErrorMessage("Не установлен способ связи для организации: " + stint.getOrg().getName());
            } else {
                setNetworkAccess(stint, owner);
                if ( stint.getNetworkAccess() != null ) {
                    result.add(stint);
                }
            }
        }
        // DocAutoSend records the list on both branches, so it matches what this method returns.
        autoSend.setLastExchangeStint(result);
        return result;
    }

    private void setNetworkAccess(ExchangeStint stint, Window owner) throws Exception {
        List<NetworkAccess> networkAccessList = stint.getAccessibleNetworks();

        // Callers reach this only with a non-empty list. The first entry drives both the automatic
        // path and the CSCP check.
        NetworkAccess na = networkAccessList.get(0);

        boolean isCSCP = (na.getContext() instanceof CSCPBaseAccessContext);
        String pass = na.getPassword();

        // Если единственный профиль и одна транспортная конфигурация, то они сразу используются, пароль сразу сохраняется
        if ( CommonUtils.transportDialogType == 2 && networkAccessList.size() == 1 && (!isCSCP || isCSCP && pass != null && na.getContext().getPassword().length() > 0)) {
            // Example: dialog type 2 with one non-CSCP access uses it directly. A single CSCP
            // access qualifies only when its own password is non-null and its context password is
            // non-empty.
            stint.setNetworkAccess(na);
            // The context password wins when present; otherwise the access's own password is used.
            if (null != na.getContext().getPassword()) {
                stint.setPassword(na.getContext().getPassword());
            } else {
                stint.setPassword(pass);
            }
            stint.setSavePassword(true);
            return;
        }

        SelectNetworkAccessDlg dlg = new SelectNetworkAccessDlg(
                                     owner,
                                     networkAccessList,
                                     "com.priretec.courier.action.multiaction.communic.SelectNetworkAccessDlg.1",
                                     HelpManager.getHelpBroker("HelpSet"));

        // Restores the dialog's state from the action's state holder under a fixed key; saveState
        // writes it back under the same key once setVisible returns.
        dlg.restoreState(acc.getStateHolder(), "SelectNetworkAccessDlg");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension screenSize = toolkit.getScreenSize();
        int dx = dlg.getWidth();
        int dy = dlg.getHeight();
        // Centers using the size read before pack: a 600x400 dialog on a 1920x1080 screen is
        // placed at (660, 340).
        int x = (screenSize.width - dx ) / 2;
        int y = (screenSize.height - dy) / 2;
        dlg.setLocation(x, y);
        dlg.pack();
        dlg.setVisible(true);
        dlg.saveState(acc.getStateHolder(), "SelectNetworkAccessDlg");
        // Only status RET_OK applies the choice. Any other status leaves the stint unchanged.
        if (dlg.getReturnStatus() != OKCancelDlg.RET_OK)
            return;

        // Choices are copied only when sending or receiving is selected; otherwise the stint is
        // left as it was.
        if ( (dlg.isSend() || dlg.isReceiving()) ) {
            stint.setNetworkAccess(dlg.getNetworkAccess());
            stint.setPassword(dlg.getPassword());
            stint.setSavePassword(dlg.isSavePassword());
            stint.setDoReceive(dlg.isReceiving());
            stint.setDoSend(dlg.isSend());
        }
    }

    /**
     * Общий метод для показа сообщения.
     */
    public void showMessage() {
        // The dialog is owned by the window containing the action's parent component.
        Window parent = UITools.getComponentOwner(acc.getParentComponent());
        // Показ протокола
        try {

            // The constructor builds the panel and fills it from docs, so the set must be complete
            // before this point.
            ShowSendDocDialog dialog = new ShowSendDocDialog(parent);

            dialog.restoreState(acc.getStateHolder(), "ShowSendDocDialog");
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            Dimension screenSize = toolkit.getScreenSize();
            int dx = dialog.getWidth();
            int dy = dialog.getHeight();
            int x = (screenSize.width - dx) / 2;
            int y = (screenSize.height - dy) / 2;
            dialog.setLocation(x, y);
            dialog.setVisible(true);
            dialog.saveState(acc.getStateHolder(), "ShowSendDocDialog");
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported in a message box rather
            // than passed up to execute.
            MsgBox.showErrorMessage("", e);
        }
    }

    /**
     * Lists the collected documents using the protocol view panel, with its own toolbar action
     * list name.
     */
    private class ExchangeDocViewPanel extends ProtocolViewPanel{
        protected static final String EXCHANGE_TOOL_BAR_ACTION_LIST = "ExchangeDocViewToolBarActionList";

        @Override
        public void setLinkContent() {
            // Refreshes each document's signature status first. A failure on one document is
            // ignored, so the rest are still checked and listed.
            for (Doc doc:  docs) {
                try {
                    doc.checkAllSigned();
                } catch (Exception e) {
                }
            }

            // Copies the set into a new list for the model, so the order follows the HashSet's
            // iteration, not arrival order.
            docListModelView.setData(new ArrayList<Doc>(docs));
        }

        /**
         * Возвращает имя списка действий, использующихся на панели инструментов.
         */
        @Override
        public String getToolBarActionListName() {
            return EXCHANGE_TOOL_BAR_ACTION_LIST;
        }

    }

    private class ShowSendDocDialog extends OKCancelDlg{

        public ShowSendDocDialog(Window parent) {
            super(
                parent,
                "Полученные документы ",
                "com.priretec.ui.OKCancelDlg.helpID",
                HelpManager.getHelpBroker("HelpSet"));

            initComponents();
        }

        private void initComponents() {
            // DISPOSE_ON_CLOSE releases the dialog when the user closes it.
            setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            ExchangeDocViewPanel protocolViewPanel = new ExchangeDocViewPanel();
            // Registered under a fixed name in the constructor, before showMessage calls
            // restoreState, so the panel's state is restored and saved with the dialog.
            stateableHolder.registryStateable(protocolViewPanel, "protocolViewPanel");

            ActionList actionList = protocolViewPanel.getActionList();
            AdvancedToolBar toolBar = new AdvancedToolBar();
            toolBar.setOrientation(SwingConstants.VERTICAL);
            actionList.addToToolBar(toolBar);
            getContentPane().add(toolBar, BorderLayout.EAST);
            getContentPane().add(protocolViewPanel, BorderLayout.CENTER);

            // Filled after the panel is placed in the content pane and before pack.
            protocolViewPanel.setLinkContent();
            pack();
        }

        private static final long serialVersionUID = -6380660052336719510L;
    }

    /**
     * Collects documents for the dialog while an exchange runs. Only events whose source folder
     * has a type in folderTypes count.
     */
    class IncomeFolderChangeListener implements FolderChangeListener {

        public void folderContentChanged(FolderChangeEvent event) {

            // 0 - документ добавлен в папку
            if (event.getAction() == FolderChangeEvent.DOC_ADDED && folderTypes.contains(((Folder)event.getSource()).getType())) {
                // Adding a document equal to one already in the set leaves the set unchanged.
                docs.add(event.getDoc());
            }

            // 2 - документ в папке изменен
            if (event.getAction() == 2 && folderTypes.contains(((Folder)event.getSource()).getType())) {
                changeDoc(event.getDoc());
            }
        }

        /**
         * Replaces the set entry for a changed document. Every document with the same creator ID
         * is removed, then the new instance is added, so a change also adds a document that was
         * not yet in the set.
         */
        private void changeDoc(Doc doc) {
            if (doc == null)
                return;

            Iterator it = docs.iterator();
            while (it.hasNext()) {
                Doc _doc = (Doc) it.next();
                if (_doc.getDBCreatorID() == doc.getDBCreatorID()){
                    it.remove();
                }
            }
            docs.add(doc);
        }
    }
}
