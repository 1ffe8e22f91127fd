/*
 * Runs a document exchange whose received documents are decrypted by DecryptTaskEGRUL tasks, then
 * shows the documents that arrived in Income folders. execute opens a packed action and may
 * register a folder listener that fills docs while the base exchange runs. It removes the listener
 * afterwards, shows the dialog if anything arrived, and finally runs the auto-send check. Stint
 * setup either uses the base configuration or picks a network for each stint itself. For dialog
 * type 2 with a single ready network, it skips the selection dialog. The nested panel and dialog
 * read the shared docs set.
 */
package com.priretec.courier.action.handlers;

import com.priretec.courier.action.formanswerdoc.DocAutoSend;
import com.priretec.courier.action.handlers.utils.SelectNetworkAccessDlg;
import com.priretec.courier.action.multiaction.CourierCoreTask;
import com.priretec.courier.action.multiaction.DecryptTaskEGRUL;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.action.multiaction.IProcessListener;
import com.priretec.courier.action.multiaction.communic.ExchangeStint;
import com.priretec.courier.app.Session;
import com.priretec.courier.basic.IFolderType;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.Folder;
import com.priretec.courier.doc.event.FolderChangeEvent;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.model.CommonUtils;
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
import com.priretec.util.EDBException;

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

import javax.swing.JDialog;
import javax.swing.SwingConstants;

import ru.priretec.courier.proc.DecryptProcessListener;

public class EGRULExchangeHandler extends ExchangeHandler
{
  private static final String ATTR_CLASS_NAME_PREFIX = ExchangeHandler.class.getName();

  /**
   * Holds only the Income folder type. If the lookup throws SQLException, the list stays empty and
   * the listener collects nothing.
   */
  final List<IFolderType> folderTypes;

  /**
   * Показывать диалоговое окно
   */
  private static final boolean showSendDlg = ConfigFactory.getDefaultConfig().getProperty("showSendDlg", "true").equalsIgnoreCase("true");

  /**
   * Полученные документы
   */
  private Set<Doc> docs;

  private final IActionAccess iActionAccess;

  private DocAutoSend autoSend;

  public EGRULExchangeHandler(IActionAccess iActionAccess)
  {
    super(iActionAccess);
    this.iActionAccess = iActionAccess;
    autoSend = new DocAutoSend(iActionAccess);
    folderTypes = new ArrayList<IFolderType>(1);
    try {
      folderTypes.add(Session.getCoreManager().getFolderManager().getFolderTypeBySystemName("Income"));
    } catch (SQLException e) {
    }
  }

  /**
   *
   * @param stintList Список сеансов обмена, который нужно выгрузить.
   * @param taskQueue Очередь задач, в которую будут добавлены задачи для расшифровки полученных документов.
   * @param listener Слушатель процесса выполнения всех задач, связанных с обменом документов.
   * @throws EDBException Если произошла ошибка во время работы с БД
   */
  @SuppressWarnings("nls")
  @Override
  protected void configureDecryptTask(List<ExchangeStint> stintList, List<CourierCoreTask> taskQueue, IProcessListener listener) throws EDBException
  {
    // Only stints marked for receiving get a decrypt task. Each task is bound to its stint's
    // organization and reports to the shared process listener.
    for(ExchangeStint stint : stintList)
    {
      if(stint.isDoReceive()) {
        DecryptTaskEGRUL dtask = new DecryptTaskEGRUL();
        dtask.setLcalOrg(stint.getOrg());
        dtask.addDecryptProcessListener(new DecryptProcessListener(listener));
        taskQueue.add(dtask);
      }
    }
  }

  /**
   * Добавлен список закачиваемых пакетов, чтобы показать их потом в диалоговом окне
   */
  @Override
  public void execute()
  {
    // A fresh set for each run, so documents from an earlier exchange are not shown again.
    docs = new HashSet<Doc>();
    // The handler's access must be an IMultiDocActionAccess, or this cast throws before anything
    // starts.
    IMultiDocActionAccess macc = (IMultiDocActionAccess) acc;
    try
    {
      macc.beginPackedAction();
      IncomeFolderChangeListener listener = new IncomeFolderChangeListener();
      // When the listener is not registered, docs stays empty and the dialog never appears.
      if(showSendDlg) {
        Session.getListenerManager().add(FolderChangeListener.class, listener);
      }
      try
      {
        super.execute();
        if(!docs.isEmpty()) {
          showMessage();
        }
      }
      finally
      {
        Session.getListenerManager().remove(FolderChangeListener.class, listener);
      }
    }
    finally
    {
      // The packed action is closed even if the exchange throws.
      macc.endPackedAction();
    }
    // Reached only after a normal finish, because an exception from the exchange propagates past
    // this call.
    autoSend.checkFolder();
  }

  @SuppressWarnings("nls")
  @Override
  protected List<ExchangeStint> configureExchangeStint(Window owner) throws Exception
  {
    // Dialog type 0 uses the base stint setup. Every other type builds the list here from all
    // stints.
    if (CommonUtils.transportDialogType == 0) {
      List<ExchangeStint> result = super.configureExchangeStint(owner);
      autoSend.setLastExchangeStint(result);
      return result;
    }
    List<ExchangeStint> stintList = ExchangeStint.getExchangeStintList();
    List<ExchangeStint> result = new ArrayList<ExchangeStint>(1);
    for(ExchangeStint stint : stintList)
    {
      // A stint with no network is reported to the user and left out of the exchange.
      if(stint.getAccessibleNetworks().isEmpty())
      {
        MsgBox.showErrorMessage("Не установлен способ связи для организации: " + stint.getOrg().getName());
        continue;
      }
      setNetworkAccess(stint, owner);
      // Only stints that end up with a network access take part in the exchange.
      if(stint.getNetworkAccess() != null)
        result.add(stint);
    }
    // Both branches hand the final stint list to autoSend before returning.
    autoSend.setLastExchangeStint(result);
    return result;
  }

  private void setNetworkAccess(ExchangeStint stint, Window owner) throws Exception
  {
    List<NetworkAccess> networkAccessList = stint.getAccessibleNetworks();

    // get(0) cannot fail here, because the caller skips stints with no accessible networks.
    NetworkAccess na = networkAccessList.get(0);
    boolean isCSCP = na.getContext() instanceof CSCPBaseAccessContext;
    String pass = na.getPassword();

    // The dialog is skipped only for type 2 with exactly one network. That network must also be
    // non-CSCP, or be CSCP with a non-null password and a non-empty context password.
    if ( (CommonUtils.transportDialogType == 2) &&
         (networkAccessList.size() == 1) &&
         ( !isCSCP ||
          (isCSCP && pass!=null && na.getContext().getPassword().length()>0 )
         )
       ) {
           stint.setNetworkAccess(na);
        // The context password is used when present; otherwise the access's own password is used.
        if (null == na.getContext().getPassword())
                stint.setPassword(pass);
        else
                stint.setPassword(na.getContext().getPassword());
           stint.setSavePassword(true);
    }
    else {
      SelectNetworkAccessDlg dlg = new SelectNetworkAccessDlg(
          owner, networkAccessList, "com.priretec.courier.action.multiaction.communic.SelectNetworkAccessDlg.1",
          HelpManager.getHelpBroker("HelpSet")
      );
      dlg.restoreState(acc.getStateHolder(), "SelectNetworkAccessDlg");
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      Dimension screenSize = toolkit.getScreenSize();
      int dx = dlg.getWidth();
      int dy = dlg.getHeight();
      // Centring uses the size before pack(). A 400x300 dialog on a 1920x1080 screen is placed at
      // (760, 390), even if packing then resizes it.
      int x = (screenSize.width - dx) / 2;
      int y = (screenSize.height - dy) / 2;
      dlg.setLocation(x, y);
      dlg.pack();
      dlg.setVisible(true);
      // The dialog's state is saved under the same key it was restored from.
      dlg.saveState(acc.getStateHolder(), "SelectNetworkAccessDlg");

      // Requires RET_OK and at least one direction chosen. Otherwise the stint is left
      // unchanged.
      if(dlg.getReturnStatus() == OKCancelDlg.RET_OK && (dlg.isSend() || dlg.isReceiving()))
      {
        stint.setNetworkAccess(dlg.getNetworkAccess());
        stint.setPassword(dlg.getPassword());
        stint.setSavePassword(dlg.isSavePassword());
        stint.setDoReceive(dlg.isReceiving());
        stint.setDoSend(dlg.isSend());

      }
    }
  }

  /**
   * Показываем диалоговое окно с документами, которые были до
   * этого получены. Можно подписать не подписанные.
   */
  public void showMessage() {
    Window parent = UITools.getComponentOwner(acc.getParentComponent());
    try
    {
      // The dialog already packs itself in its constructor, so the centring below uses its final
      // size.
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
    }
    catch(Exception ex)
    {
       // Errors are shown to the user, not thrown, so execute still reaches the auto-send check.
       MsgBox.showErrorMessage("", ex);
    }
  }

  /**
   * Shows the documents collected during the exchange. Each document's signatures are checked
   * first, and failures are ignored so one bad document does not stop the rest from being listed.
   */
  private class ExchangeDocViewPanel extends ProtocolViewPanel
  {
    protected static final String EXCHANGE_TOOL_BAR_ACTION_LIST = "ExchangeDocViewToolBarActionList";   //$NON-NLS-1$

    public void setLinkContent()
    {
      for (Doc doc : docs) {
          try {
              doc.checkAllSigned();
          } catch (Exception e) {}
      }
      // The set is copied into a new list, so later changes to docs do not alter the list shown.
      docListModelView.setData(new ArrayList<Doc>(docs));
    }
    public String getToolBarActionListName()
    {
       return EXCHANGE_TOOL_BAR_ACTION_LIST;
    }
  }
  private class ShowSendDocDialog extends OKCancelDlg
  {
    private static final long serialVersionUID = -6380660052336719510L;

    public ShowSendDocDialog(Window parent)
    {
      super(parent, "Полученные документы ", "com.priretec.ui.OKCancelDlg.helpID", HelpManager.getHelpBroker("HelpSet")); //$NON-NLS-1$ //$NON-NLS-2$

      initComponents();
    }
    /**
     * Puts the panel's actions in a vertical toolbar on the right, fills the panel from docs, then
     * packs. This means docs must already be collected when the dialog is built.
     */
    private void initComponents()
    {
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      final ExchangeDocViewPanel protocolViewPanel = new ExchangeDocViewPanel();
      // Registering the panel with the state holder includes it in the dialog's saved and restored
      // state.
      stateableHolder.registryStateable(protocolViewPanel, "protocolViewPanel");
      ActionList actionList = protocolViewPanel.getActionList();
      AdvancedToolBar toolBar = new AdvancedToolBar();
      toolBar.setOrientation(SwingConstants.VERTICAL);
      actionList.addToToolBar(toolBar);
      getContentPane().add(toolBar, BorderLayout.EAST);
      getContentPane().add(protocolViewPanel, BorderLayout.CENTER);
      protocolViewPanel.setLinkContent();
      pack();
    }
  }
  /**
   * Collects documents added to or changed in Income-type folders while the listener is
   * registered.
   */
  class IncomeFolderChangeListener implements FolderChangeListener
  {
    /* (non-Javadoc)
     * @see com.priretec.courier.doc.event.FolderChangeListener#folderContentChanged(com.priretec.courier.doc.event.FolderChangeEvent)
     */
    @Override
    public void folderContentChanged(FolderChangeEvent event)
    {
      // 0 - документ добавлен, 2 - документ изменён
      if( event.getAction() == FolderChangeEvent.DOC_ADDED && folderTypes.contains(((Folder)event.getSource()).getType()))
        docs.add(event.getDoc());
      // A changed document replaces any collected entry with the same creator ID.
      if( event.getAction() == 2 && folderTypes.contains(((Folder)event.getSource()).getType()))
        changeDoc(event.getDoc());
    }

    /**
     * Removing through the iterator keeps the loop from throwing ConcurrentModificationException.
     * The document is added even when no entry matched.
     */
    private void changeDoc(Doc doc)
    {
      if(doc == null)
        return ;
      Iterator<Doc> it = docs.iterator();
      while(it.hasNext())
      {
        Doc _doc = it.next();
        if(_doc.getDBCreatorID() == doc.getDBCreatorID())
          it.remove();
      }
      docs.add(doc);
    }
  }
}
