/*
 * Edits one document in a Swing root pane. createPanel must run first: it builds the menu bar and
 * toolbar from the shared menu holder, creates the DocEditForm view, and adds tabs for
 * attachments, links, signatures, attributes and addresses when configured. It then wires up the
 * link, undo, sign, copy and print actions. setDoc tries to lock the document, copies its content
 * into the view and hands the panel's registered change listeners to the document. Field edits set
 * the modified flag, which drives the save and add-sign actions and fires a "modified" property
 * change. saveDoc runs link rules and checks, writes the view content back and saves, and closeDoc
 * asks to save and then unlocks.
 */
package com.priretec.courier.action.docedit;

import com.priretec.courier.action.handlers.IPrintActionOwner;
import com.priretec.courier.action.multiaction.DocProcessResultShowMessage;
import com.priretec.courier.app.ActionListFiller;
import com.priretec.courier.app.Session;
import com.priretec.courier.app.event.DocSelectionEvent;
import com.priretec.courier.app.event.DocSelectionListener;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.DocContent;
import com.priretec.courier.doc.DocType;
import com.priretec.courier.doc.DocumentFactory;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.sign.SignKey;
import com.priretec.courier.proc.check.CheckGroup;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.process.history.EventType;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.courier.sml.jms.FolderContentChangedMessage;
import com.priretec.courier.view.docview.form.AddrPanel;
import com.priretec.courier.view.docview.form.DocAttribPanel;
import com.priretec.courier.view.docview.form.DocEditForm;
import com.priretec.courier.view.docview.form.IDocFieldView;
import com.priretec.courier.view.docview.form.IDocTableView;
import com.priretec.courier.view.docview.form.event.FieldViewEvent;
import com.priretec.courier.view.docview.form.event.FieldViewListener;
import com.priretec.courier.view.docview.sign.SignListView;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.ui.AdvancedToolBar;
import com.priretec.ui.IStateable;
import com.priretec.ui.MsgBox;
import com.priretec.ui.ToolbaredPanel;
import com.priretec.ui.action.ActionList;
import com.priretec.ui.action.IActionAccess;
import com.priretec.ui.action.ITextEditActionAccess;
import com.priretec.ui.action.MultiAction;
import com.priretec.ui.xmlmenu.action.HandledMultiAction;
import com.priretec.ui.xmlmenu.main.MenuComponentsHolder;
import com.priretec.ui.xmlmenu.main.MenuCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionListener;
import java.beans.EventHandler;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * @see com.priretec.courier.action.docedit.EditPanelConstants
 */
@SuppressWarnings("serial")
public class EditPanel extends JRootPane implements IEditActionAccess, FieldViewListener, DocChangeListener, IStateable, IPrintActionOwner, ITextEditActionAccess, EditPanelConstants, PropertyChangeListener
{
	/**
	 * Separator for state keys: getStoreName("edit") for a type with ID 5 gives "edit.5", and
	 * getStateKey("edit.5", "Order") gives "edit.5.Order".
	 */
	private static final char DOT_CHAR = '.';

	/**
	 * Tab panels whose state is saved and restored after the view's own state; filled only when
	 * attribute tabs are shown, and the attribute tab is never added.
	 */
	private final List stateableComponents = new ArrayList(4);
	/**
	 * Current document; null until setDoc receives a non-null document.
	 */
	private Doc doc;
	private DocEditForm view;
	/**
	 * True while the view holds changes not yet saved; change it only through setModified so the
	 * actions and "modified" listeners stay in step.
	 */
	private boolean modified;
	private LinkAction linkAction;
	/**
	 * The last Properties and part passed to restoreState, returned by getStateHolder and
	 * getStatePart; both are null before the first restore.
	 */
	private Properties state;
	private String statePart;
	private MenuComponentsHolder menuComponentsHolder; 
	/**
	 * Receives undoable edits from the view and fills the edit menu in setupActions.
	 */
	private UndoableEditHelper undoableEditHelper = new UndoableEditHelper(this);
	/**
	 * Cached link rules for the view's type. The flag becomes true once they load; a missing rules
	 * file leaves both unset, so the lookup is retried on every call.
	 */
	private EditLinkGroup editLinkGroup;
	private boolean editLinkGroupExist;
	/**
	 * Looks up named components of the view; created in createDocPane, so setVisible, setEnabled
	 * and fieldViewChanged need createPanel to have run.
	 */
	private ComponentFindHelper findHelper;
	/**
	 * True when the current user has at least one accessible sign key; set once in setupActions.
	 */
	private boolean signAvailable;

    public String getLocaleName()
    {
    	return view.getInputLocale();
    }
    /**
     * Detaches this panel from the view, the link action and the undo helper, and empties its own
     * listener registrations. The document loses the forwarded change listeners, but those stay in
     * listenerList only until the removal steps that follow.
     */
    public void removeActions()
    {
        // Убрать все обработчики
        linkAction.removeView(view);
        view.removeFieldViewListener(this);
        view.removeUndoableEditListener(undoableEditHelper);
        // Runs before the change-listener entries are dropped from listenerList, because it walks
        // that list to find what to detach from the document.
        removeDocChangeListeners();
        removeDocSelectionListeners();
        removeDocEditContentChangeListeners();
    }

	public Component getParentComponent() {
		return this;
	}

	public Properties getStateHolder() {
		return state;
	}

	public String getStatePart() {
		return statePart;
	}
	
    /**
     * Установить документ для редактирования
     * @param doc Doc
     * @throws Exception
     */
	void setDoc(Doc doc) throws Exception 
	{
       //удаляем слушателей предыдущего документа
        removeDocChangeListeners();
		// With a null argument the field keeps the previous document, whose change listeners were
		// just detached; only the action states are refreshed.
		if(null != doc){
            this.doc = doc;
            //блокировка, если документ не только для чтения
            if (!doc.isReadOnly())
            {
                //блокируем документ
                tryLockDocument();
            }
            // A failure while loading, notifying or logging unlocks the document and rethrows,
            // while the field keeps the new document. setDocContent reports its own errors and
            // does not throw, so this catch mostly sees selection-listener and history failures.
            try
            {
                //установка содержимого документа в представление
                setDocContent(doc.getContent());
                //добавляем слушателей
                addDocChangeListeners();
                //разошлем извещение
                fireDocSelectionChanged(doc);
                // Records an open-for-edit event with the current user's login name and an empty
                // comment.
                EventsHistory.addDocHistoryRecord(doc, EventType.OPEN_ON_EDIT_VIEW_DOC, User.getCurrentUser().getLoginName(), "");
            }
            catch(Exception ex)
            {
                //разблокировать
                unlockingDoc();
                //выбросить исключение
                throw ex;
            }
		}
        // Runs for null documents too, so the actions reflect the current read-only and sign
        // state.
        enableActions();
    }
    
    private boolean isAddSignEnable()
    {
		// Both setModified and enableActions also require no unsaved changes. isDocSealed needs a
		// document, so this needs one too.
		return !isDocReadOnly() && !isDocSealed() && signAvailable;
    }

    private void enableCutPastMenu()
    {
		// Paste is offered only when the clipboard yields string data. Any exception, including
		// null contents, a non-text flavour or an unreachable clipboard, leaves canPaste false.
		boolean canPaste = false;
		try {
			Clipboard clipboard = view.getComponent().getToolkit().getSystemClipboard();
			Transferable contents = clipboard.getContents(this); // contents in the clipboard
			Object transferData = contents.getTransferData(DataFlavor.stringFlavor);
			canPaste = (transferData != null);
		} catch (Exception e) { }
		
		getAction("EditCutAction").setEnabled(!isDocReadOnly());
		getAction("EditPasteAction").setEnabled(!isDocReadOnly() && canPaste);
    }
    
    private void enableSmlEditPanelMenu()
    {
    	// The three check actions are toggled only in SML mode; otherwise their enabled state is
    	// left as it is.
    	if(SMLManager.getInstance().isWorkWithSML())
    	{
    		getAction("EditFrameChecksAction").setEnabled(!isDocReadOnly());
    		getAction("EditFrameCheckAction").setEnabled(!isDocReadOnly());
    		getAction("EditFrameCheckSignAction").setEnabled(!isDocReadOnly());
    	}
    }
    
    /**
     * Передает зарегистрированных слушателей изменений документу
     */
    private void addDocChangeListeners()
    {
		// listenerList is the JComponent listener list. Every DocChangeListener registered through
		// addDocChangeListener (this panel and the tab panels) is added to the document so it
		// hears the document's own events.
		EventListener[] listeners = listenerList.getListeners(DocChangeListener.class);
		for(int i = 0; i < listeners.length; i++){
			doc.addDocChangeListener((DocChangeListener)listeners[i]);
		}
    }

    /**
     * Удаляет зарегистрированных слушателей изменений из документа
     */
    private void removeDocChangeListeners()
    {
		// Without a document there is nothing to detach from.
		if(null != doc)
        {
			EventListener[] listeners = listenerList.getListeners(DocChangeListener.class);
			for(int i = 0; i < listeners.length; i++){
				doc.removeDocChangeListener((DocChangeListener)listeners[i]);
			}
        }
    }

    private void removeDocSelectionListeners()
    {
		// Removes every registered selection listener from the panel's list.
		EventListener[] listeners = listenerList.getListeners(DocSelectionListener.class);
		for(int i = 0; i < listeners.length; i++)
        {
			removeDocSelectionListener((DocSelectionListener)listeners[i]);
		}
    }
    private void removeDocEditContentChangeListeners()
    {
		// Removes every edit-content listener, such as the link and attachment tabs, from the
		// panel's list.
		EventListener[] listeners = listenerList.getListeners(DocEditContentChangeListener.class);
		for(int i = 0; i < listeners.length; i++)
        {
			removeDocEditContentChangeListener((DocEditContentChangeListener)listeners[i]);
		}
    }
    
    String getDocTitle()
    {
    	// The read-only marker is added only when isDocReadOnly is true; otherwise it is an empty
    	// string.
    	String ro = isDocReadOnly() ? Messages.getString("EditPanel.isDocReadOnly") : "";
    	
        // Null parts become "" so MessageFormat does not print "null". Type "Order", state "New"
        // and folder "Outbox" give "Order - New | Outbox " followed by the read-only marker or
        // nothing.
        Object[] args = {view.getType(), doc.getState(), doc.getFolder(), ro};
        for (int i = 0; i < args.length; ++i)
        	if (args[i] == null) args[i] = "";
        return MessageFormat.format("{0} - {1} | {2} {3}", args);
    }
    
    /**
     * Документ только для чтения или заблокирован.
     * @return true если документ только для чтения или заблокирован
     */
    public boolean isDocReadOnly()
    {
    	// False with no document; a lock held elsewhere also counts as read-only.
    	return (null != doc) && (doc.isReadOnly() || doc.isLocked());
    }

    /**
     * Разблокировать действия связи
     */
    void unlockLinkActions()
    {
        // setDocContent calls this in a finally block after lockLinkActions, so link actions are
        // always released after a load, even a failed one.
        linkAction.unlock();
    }
    /**
     * Заблокировать действия связи
     */
    void lockLinkActions()
    {
        linkAction.lock();
    }


    /**
     * Для нового документа: регистрация в кеше и блокировка.
     */
    private void registrationDocument(boolean wasNewDoc) throws DocLockedException
    {
    	// Only documents that had no database ID before this save are registered in the cache.
    	if (wasNewDoc)
    	{
    		// регистрируем документ в кеше документов и блокируем его
    		DocumentFactory.getInstance().registerDocumentInCache(doc);
    		if(SMLManager.getInstance().isWorkWithSML())
    		{
        		// In SML mode the new document is locked, then a folder-change message for its
        		// folder is published. A DocLockedException reaches saveDoc's catch and makes the
        		// save report an error.
        		SMLManager.getInstance().lockDocument(doc);
        		Serializable message = new FolderContentChangedMessage(doc.getFolder());
        		SMLManager.getInstance().publishMessage(message);
    		}
    	}
    }
    
    private void publishChangeMessage()
    {
		// Sent only in SML mode and only for documents with a nonzero database ID. saveDoc calls
		// it from its finally block, so it also runs after a failed save.
		if(SMLManager.getInstance().isWorkWithSML() && null != doc && 0 != doc.getDBID())
		{
			// сообщаем об изменении содержимого документа
			Serializable message = new DocContentChangedMessage(doc);
			SMLManager.getInstance().publishMessage(message);
		}
    }
    /**
     * Пытается заблокировать документ; при неудаче выводит сообщение
     */
    private void tryLockDocument()
    {
        try
        {
            // A DocLockedException is turned into an information dialog that combines its message
            // with the read-only notice. Nothing propagates, so setDoc goes on loading the
            // document.
            SMLManager.getInstance().lockDocument(getCurrentDoc());
        }
        catch (DocLockedException e)
        {
            JOptionPane.showMessageDialog(this, new StringBuffer(e.getMessage())
                    .append(" !\n")
                    .append(Messages.getString("EditPanel.docReadOnly"))
                    .toString(),Messages.getString("Notification"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Снимаем блокировку документа
     */
    private void unlockingDoc()
    {
        // Releases the lock on the current document; called when a load fails and when closeDoc
        // allows closing.
        SMLManager.getInstance().unlockDocument(getCurrentDoc(), false);
    }
    
    /**
     * Сохранить изменения.
     * @return true, если не было ошибок
     */
    public boolean saveDoc()
    {
        // Set only when something throws; the method returns its negation.
        boolean errorResult = false;
        try
        {
            // Link rules for "OnSave" run before checking; their result is not used.
            editLinksProcess("OnSave");
        	//проверка
        	boolean checkResult = checkDocEditContent();
        	// The document is saved only if the check passes or the type allows saving failed
        	// documents. Otherwise nothing is written, modified stays true and the method still
        	// returns true.
        	if(checkResult || view.getType().isSaveWrong())
        	{
        		// The document's own content object is overwritten with the view's content, and
        		// the same object is saved below.
        		DocContent dc = doc.getContent();
        		dc.assign(view.getDocContent());
        		// The table selection saved here is restored in the finally block, even if saving
        		// throws.
        		view.getController().saveTableSelection();
        		try
        		{
					// Taken before save so registrationDocument knows whether the document had no
					// database ID before this save.
					boolean wasNewDoc = doc.getDBID() == 0; 
					doc.save();
					// документ без наименования получает заголовок по описанию его типа (DocInfo)
					if (doc.getName() == null)
						doc.setName(doc.toString());
					// A document without a name is named from its toString before registration.
					registrationDocument(wasNewDoc);
					// повторная проверка

					boolean editLinksProcessed = editLinksProcess("OnAfterSave");
					// A second check and save happen only when the first check passed and the
					// "OnAfterSave" link rules ran. editLinksProcess returns false when the type
					// has no link group, which skips this pass.
					if(checkResult && editLinksProcessed)
					{
						checkResult = checkDocEditContent();
						if(checkResult || view.getType().isSaveWrong())
						{
							dc.assign(view.getDocContent());
							doc.save();
						}
					}

					// The checked flag is true only when checks are enabled for the type and the
					// last check passed. For example, a failed check with isSaveWrong true saves
					// once and marks the document unchecked.
					doc.setChecked(checkResult && view.getType().isCheckBeforeSave());
					doc.fireDocContentChanged();
					// Copies the saved content back into the view and reapplies the editing state,
					// since saving may have changed the lock or read-only status.
					view.getDocContent().assign(dc);
					view.setEditingEnabled(!isDocReadOnly());
        		}
        		finally
        		{
        			view.getController().restoreTableSelection();
        		}
        		// Reached only when the save path finished without throwing.
        		setModified(false);
        		// A document without destinations gets the default set after saving.
        		if(doc.getDestinations().isEmpty())
        		{
        			doc.setDefaultDestinations();
        		}
        	} // if(checkResult ...
        }
        catch(Throwable ex)
        {
        	// Any Throwable, including Errors, is logged with an alert; the error dialog appears
        	// in the finally block after the change message.
        	errorResult = true;
            Msg.message(Msg.ALERT, "Ошибка при сохранении документа!");
            Msg.logStackTrace(ex);
        }
		finally
		{
			publishChangeMessage();
			if (errorResult)
	        	JOptionPane.showMessageDialog(getParent(), Messages.getString("EditPanel.errorSaveDocTrace"), Messages.getString("Error"), JOptionPane.ERROR_MESSAGE);
		}
        return !errorResult;
    }
    
    /**
     * Проверка разрешена, если есть файл соответствующей проверки.
     */
    private boolean checkDocEditContent() throws Exception
    {
    	// Checks run only when the type requests checks before saving. The result is false only
    	// when there are errors: a result with warnings but no errors still passes, though its
    	// message is shown. A missing check file counts as passed.
    	boolean result = true;
    	
    	if(view.getType().isCheckBeforeSave())
    	{
            try
            {
	    		ProcessResult processResult = CheckGroup.getCheckGroup(view.getType()).checkDoc(view.getDocContent());
				result = !processResult.hasError();
	    		if(!processResult.isSuccess())
	    		{
	    			DocProcessResultShowMessage.showResultMessage(this, processResult);
	    		}
	    		
            } 
            catch (FileNotFoundException ignore)
            {
            	// если файл правил разбора не найден, то проверка не выполняется
            }
    	}
    	return result;
    }
    
    /**
     * Возвращает результат обработки связей для события when.
     */
    private boolean editLinksProcess(String when) throws Exception
    {
    	// False when the type has no link rules, so callers cannot tell "no rules" from rules that
    	// returned false.
    	boolean result = false;
		if(null != getEditLinkGroup())
		{
			result = editLinkGroup.processDocOnEvent(this, view.getDocContent(), when);
		}
		return result;
    }

    private EditLinkGroup getEditLinkGroup() throws Exception
    {
		// The rules are loaded at most once per panel after they are first found.
		if(null == editLinkGroup && !editLinkGroupExist)
		{
            try
            {
                editLinkGroup = EditLinkGroup.getEditLinkGroup(view.getType());
                editLinkGroupExist = true;
            } catch (FileNotFoundException ignore)
            {
            	// если файл правил разбора не найден, то "Связи" не делаются
            }
		}
		return editLinkGroup;
    }
    
    /**
     * Возвращает документ.
     * @return Doc
     * */
    public Doc getCurrentDoc()
	{
        return doc;
    }
    
    public DocType getCurrentType() 
    {
		// Requires a document; with none set this throws.
		return doc.getType();
    }
    
    

	/**
     * Возвращает флаг актуальности содержимого документа. 
	 * @return false, если содержимое было изменено после последнего сохранения
     */
    public boolean isContentActual()
    {
		// True when there are no unsaved changes.
		return !modified;
    }

    
    public DocContent getDocContent()
    {
		return view.getDocContent();
    }
    /**
     * Установить содержимое документа в представление.
	 */
    public void setDocContent(DocContent dc)
    {
		// Any Throwable during loading is shown in an error box and not rethrown, so callers such
		// as setDoc continue as if the load succeeded.
		try
        {
            //заблокировать действия связи
            lockLinkActions();
            // The inner finally releases link actions even if loading fails, while
            // fireActivateContent runs only after a successful load.
            try
            {
            //установить документ
            view.setDocViewed(dc.getOwnedDoc());
            //скопировать содержимое документа в представление
            view.getDocContent().assign(dc);
            //установить по признаку возможность редактирования на основе статуса
            view.setEditingEnabled(!isDocReadOnly());
            // Edit-content listeners (the link and attachment tabs) are notified only after the
            // view holds the new content and its editing state.
            fireDocEditContentChanged();
            clearTableSelectionModel();
            }
            finally
            {
                unlockLinkActions();
            }
            fireActivateContent();
        }
        catch(Throwable ex)
        {
            MsgBox.showErrorMessage(this, Messages.getString("EditPanel.errorSetContent"), ex);
        }
    }

    private void fireActivateContent()
    {
        // Content activation goes first to the view's controller, then to the link action.
        view.getController().fireActivateContent();
        linkAction.fireActivateContent();
    }
    private void clearTableSelectionModel()
    {
        //установить слушателей
        view.getController().regisertTableListener();
        //очистить выделение в таблицах
        view.getController().clearTableSelectionModel();
    }
    
    /**
     * Создает представление документа, с вкладками или без них
     */
    private JComponent createDocPane(DocType type) throws Exception
    {
		// The panel registers itself first, so setDoc forwards it to the document along with the
		// tab panels.
		addDocChangeListener(this);
        view = DocEditForm.getEditForm(type);
        findHelper = new ComponentFindHelper(view);
		view.addFieldViewListener(this);
        view.addUndoableEditListener(undoableEditHelper);
		view.getComponent().setFocusCycleRoot(true);

		JComponent resultPanel;
        // ShowAttributeTabs defaults to true. When it is false only the scrolled form is shown,
        // and no tab panel is created, registered or added to stateableComponents.
        if(ConfigProp.getDefaultConfig().getProperty("ShowAttributeTabs", true))
        {
			resultPanel = createDocPaneWithAttributes();
        }
        else
        {
			resultPanel = new JScrollPane(view.getComponent());
        }

		return resultPanel;
    }
    private JComponent createDocPaneWithAttributes() throws Exception
    {
		// Tab order is document, attachments, links, signatures, attributes, then addresses, which
		// appear only for sendable types.
		JTabbedPane result = new JTabbedPane();
		createDocEditPanel(result);
		createAttachPanel(result);
		createLinkPanel(result);
		createSignPanel(result);
		createDocAttribPanel(result);
        createAddrPanel(result);
		return result;
    }
    
    private void createDocEditPanel(JTabbedPane tabbedPane)
    {
		tabbedPane.addTab(Messages.getString("DocView.documentTab"), null, new JScrollPane(view.getComponent()),	Messages.getString("DocView.documentTab"));
    }

    private void createAddrPanel(JTabbedPane tabbedPane) throws Exception
    {
		// Address tab only for types that can be sent; it listens for document changes and
		// selection and keeps saved state.
		if(view.getType().canBeSended())
        {
            AddrPanel addrView = new AddrPanel();
            tabbedPane.addTab(Messages.getString("DocView.correspondentsTab"), Session.getImageIcon("folder/tosend.gif"), new ToolbaredPanel(addrView), Messages.getString("DocView.correspondentsTab"));
     		addDocChangeListener(addrView);
     		addDocSelectionListener(addrView);
    		stateableComponents.add(addrView);
		}
	}
	private void createDocAttribPanel(JTabbedPane tabbedPane)
    {
		DocAttribPanel attribView = new DocAttribPanel();
		tabbedPane.addTab(Messages.getString("DocView.attributesTab"), Session.getImageIcon("property.gif"), attribView, Messages.getString("DocView.attributesTab"));
		addDocChangeListener(attribView);
		addDocSelectionListener(attribView);
    }
    private void createSignPanel(JTabbedPane tabbedPane)
    {
		SignListView signPanel = new SignListView();
		tabbedPane.addTab(Messages.getString("DocView.signTab"), Session.getImageIcon("sign.gif"), new ToolbaredPanel(signPanel), Messages.getString("DocView.signTab"));
		addDocChangeListener(signPanel);
		addDocSelectionListener(signPanel);
		stateableComponents.add(signPanel);
    }
    private void createLinkPanel(JTabbedPane tabbedPane)
    {
		LinkPanel linkView = new LinkPanel();
		tabbedPane.addTab(Messages.getString("DocView.linkTab"), Session.getImageIcon("linkDoc.gif"), new ToolbaredPanel(linkView), Messages.getString("DocView.linkTab"));
	    // The link tab follows this panel's "modified" property, which setModified fires.
	    addPropertyChangeListener("modified", linkView);
		addDocEditContentChangeListener(linkView);
		addDocChangeListener(linkView);
		stateableComponents.add(linkView);
    }
    private void createAttachPanel(JTabbedPane tabbedPane)
    {
		AttachPanel attachView = new AttachPanel();
		tabbedPane.addTab(Messages.getString("DocView.attachTab"), Session.getImageIcon("clip.gif"), new ToolbaredPanel(attachView), Messages.getString("DocView.attachTab"));
	    addDocEditContentChangeListener(attachView);
	    addDocChangeListener(attachView);
	    stateableComponents.add(attachView);
    }
    
    /**
     * Must be called before setDoc, since it creates the view, the menu holder, the find helper
     * and the link action that the other methods use.
     */
    public void createPanel(DocType type, String menuBarName, String toolBarName) throws Exception
    {
        menuComponentsHolder = MenuCreator.getInstance().getMenuComponentsHolder();
    	Class[] argClss = {IActionAccess.class};
    	Object[] args = {this};
    	// Passes this panel, typed as IActionAccess, to the shared menu components for
    	// initialization.
    	menuComponentsHolder.initComponents(argClss, args); 
    	JMenuBar localMenuBar = menuComponentsHolder.getMenuBar(menuBarName);
    	if(null != localMenuBar)
    		this.setJMenuBar(localMenuBar);
			
		JPanel mainPanel = new JPanel(new BorderLayout());
   		mainPanel.add(createDocPane(type), BorderLayout.CENTER);

    	JToolBar toolBar = menuComponentsHolder.getToolBar(toolBarName);
    	if(null != toolBar)
    	{
			mainPanel.add(toolBar, BorderLayout.NORTH);
    		// Every press on an advanced toolbar calls view.stopEdit through a reflective
    		// EventHandler, so pending cell edits are committed before the action runs.
    		if(toolBar instanceof AdvancedToolBar)
    		{
                // при нажатии на панели инструментов завершаем редактирование в представлении
        		((AdvancedToolBar)toolBar).addPressObserver(EventHandler.create(ActionListener.class, view, "stopEdit"));
    		}
    	}
    	// Runs after createDocPane because it needs the view's type and the menu holder.
    	setupActions();
		getContentPane().add(mainPanel, BorderLayout.CENTER);
    }    
    private void setupActions() throws Exception
    {
    	linkAction = new LinkAction(this, view.getType());
        linkAction.setView(view);
        view.setLinkAction(linkAction);
    	undoableEditHelper.fillMenu(menuComponentsHolder.getMenu("EditFrameEditMenu"));
        // The same key list decides signAvailable and becomes the choice list of the add-sign
        // action.
        List keys = SignKey.getCurrentAccessibleSignKeys();
		signAvailable = !keys.isEmpty();
        Action action = getAction("EditFrameAddSignAction");
		// The instanceof test also rules out null.
		if(null != action && action instanceof HandledMultiAction)
		{
			((HandledMultiAction)action).setObjectList(keys);
		}
		// Expects the copy action to be a MultiAction; it is linked to the "CopyActionList" list,
		// which is enabled first and does not remember the last action chosen.
		MultiAction copy = (MultiAction) getAction("EditFrameCopyAction");
    	ActionList aList = getActionList("CopyActionList");
    	aList.setEnabled(true);
		copy.setActionList(aList);
		copy.setRememberCurrentAction(false);
        ActionListFiller filler = new ActionListFiller();
        // Fills the print action list from the menu holder, with this panel as its owner.
        filler.setupPrintActions(this, menuComponentsHolder.findActionList("EditFramePrintActionList"));
    }
    public ActionList getActionList(String actionListName)
    {
    	return menuComponentsHolder.getActionList(actionListName);
    }
    
    /**
     * Изменено содержимое документа.
     */
    public void setModified(boolean modified)
    {
    	// Acts only when the value changes, so a repeated value, including one echoed back through
    	// propertyChange, fires nothing. Save is enabled while modified, and add-sign only when
    	// unmodified and allowed.
    	boolean oldModified = this.modified;
    	this.modified  = modified;
    	if(oldModified != modified)
    	{
    		getAction("EditFrameSaveAction").setEnabled(modified);
    		getAction("EditFrameAddSignAction").setEnabled(!modified && isAddSignEnable());
    		firePropertyChange("modified", oldModified, modified);
    	}
    }
    
    private boolean isDocSealed()
    {
        assert doc != null;
		// Sealed if either the document's state or the document itself is sealed; needs a
		// document.
		return doc.isStateSealed() || doc.isSealed();
    }

    /**
     * Завершает редактирование в представлении.
     * @return true, если возможно выполнить дальнейшие действия с документом
     */
    public boolean stopEdit()
    {
        // Commits any pending edit in the view and always returns true.
        view.stopEdit();
    	return true;
    }

    /**
     * Установить фокус на компонент
     * @param fieldName
     */
    public void setFocusToField(String fieldName)
    {
        // An unknown field name is ignored.
        IDocFieldView fview = view.getFieldView(fieldName);
        if(null != fview)
    	{
    		fview.getComponent().requestFocus();
    	}
    }

    
    /**
     * Сделать компонент с указанны именем видимым(не видимым).
     * @param name - имя компонента
     * @param visible - видимость компонента
     */
    public boolean setVisible(String name, boolean visible)
    {
    	// Returns the find helper's result for the named component.
    	return findHelper.setVisible(name, visible);
    }
    /**
     * Сделать компонент с указанны именем редактируемымым(не редактируемым).
     * @param name - имя компонента
     * @param editable - признак доступности редактирования
     */
 	public boolean setEnabled(String name, boolean editable)
    {
    	// Returns the find helper's result for the named component.
    	return findHelper.setEnabled(name, editable);
    }

    /**
     * Возвращает поле ввода
     * @param fieldName - имя поля ввода
     * @return IDocFieldView
     */
	public IDocFieldView getFieldView(String fieldName)
	{
		return view.getFieldView(fieldName);
	}
    /**
     * Возвращает таблицу
     * @param fieldName - имя таблицы
     * @return IDocTableView
     */
	public IDocTableView getTableView(String fieldName)
	{
		return view.getTableView(fieldName);
	}

    /**
     * Изменение документа связано с заполнением полей 
     */
	public void fieldViewChanged(FieldViewEvent e) 
    {
		// Only the first change from a document component, not an attribute tab, marks the panel
		// modified, and never while read-only.
		if (!modified && !isDocReadOnly() && findHelper.isEventFromDocumentComponent(e))
		{
			setModified(true);
		}
	}
    
    /**
     * Обновляет доступность действий
     */
    private void enableActions() 
    {
    	// Refreshes SML check actions, cut and paste, undo state and add-sign in that order.
    	enableSmlEditPanelMenu();
    	enableCutPastMenu();
        undoableEditHelper.update();
		getAction("EditFrameAddSignAction").setEnabled(!modified && isAddSignEnable());
    }

    /**
     * Не обрабатывается
     */
	public void docContentChanged(DocChangeEvent evt) 
    {
	}

	/**
	 * Изменение состояния документа
	 */
	public void docStateChanged(DocChangeEvent evt) 
    {
		// Only an event that is exactly an attachment change counts as an unsaved change; every
		// state change refreshes the editing state and actions.
		if(evt.isExactlyAssignedFrom(DocChangeEvent.ATTACHES_CHANGE))
        {
    		setModified(true);
    	}
		view.setEditingEnabled(!isDocReadOnly());
    	enableActions();
	}

	/**
	 * Возвращает действие по его имени
	 */
	public Action getAction(String actionName) {
		// Actions are resolved per panel, because this panel is passed to the holder.
		return menuComponentsHolder.getAction(this, actionName);
	}
	/**
	 * Возвращает действие печати.
	 */
	public Action getPrintAction() {
		// Named print action from the menu holder.
		return getAction("EditFramePrintAction");
	}

	/**
	 * Возвращает действие вырезать.
	 */
	public Action getCutAction() {
		return getAction("EditCutAction");
	}
	
	/**
	 * Возвращает действие скопировать.
	 */
	public Action getCopyAction() {
		return getAction("EditCopyAction");
	}
	
	/**
	 * Возвращает действие вставить.
	 */
	public Action getPasteAction() {
		return getAction("EditPasteAction");
	}

    /**
     * 
     * @return true, если документ можно закрыть
     */
    public boolean closeDoc() {
		// Unmodified documents close at once. If modified: NO closes and discards; CANCEL or
		// closing the dialog keeps the initial false; YES closes only if saveDoc succeeds and
		// clears modified. A save skipped by failed checks leaves modified true, so the close is
		// refused.
		boolean retValue = !modified;
    	if(modified)
        {
    		int iRet = JOptionPane.showConfirmDialog(getParent(), 
    											     Messages.getString("EditPanel.saveChanges"), 
    											     Messages.getString("EditPanel.confirmation"), 
    											     JOptionPane.YES_NO_CANCEL_OPTION);
    		if(JOptionPane.NO_OPTION == iRet)
    			retValue = true;
    		if(JOptionPane.CANCEL_OPTION == iRet)
    			retValue = false;
    		if(JOptionPane.YES_OPTION == iRet)
    		{
    			retValue = saveDoc() && !modified;
    		}
    	}
		// The lock is released only when the panel may close.
		if(retValue)
        {
			unlockingDoc();
		}
    	return retValue;
    }

	public void saveState(Properties prop, String part) 
    {
    	// The view's state is stored under "part.typeID.typeName" (an empty name when the type is
    	// null), and the tab panels' state under "part.typeID".
    	String name = getStoreName(part);
        if(view != null){
            view.saveState(prop, getStateKey(name, view.getType() == null ? "" : view.getType().getName()));
        }
    	for(int i = 0; i < stateableComponents.size(); i++)
        {
    		IStateable stateable = (IStateable)stateableComponents.get(i);
    		stateable.saveState(prop, name);
    	}
    }

    private String getStateKey(String name, String componentName)
    {
        return new StringBuffer(name).append(DOT_CHAR).append(componentName).toString();
    }

    public void restoreState(Properties prop, String part) 
    {
    	// Keeps the properties and part for getStateHolder and getStatePart before restoring.
    	state = prop; statePart = part;
    	String name = getStoreName(part);
        if(view != null){
            view.restoreState(prop, getStateKey(name, view.getType() == null ? "" : view.getType().getName()));
        }
    	for(int i = 0; i < stateableComponents.size(); i++)
        {
    		IStateable stateable = (IStateable)stateableComponents.get(i);
    		stateable.restoreState(prop, name);
    	}
    }

    public String getStoreName(String part)
    {
    	// Needs the view and its type, so it works only after createPanel.
    	return new StringBuffer(part).append(DOT_CHAR).append(view.getType().getID()).toString();
    }
    
	private void addDocEditContentChangeListener(DocEditContentChangeListener listener)
	{
		listenerList.add(DocEditContentChangeListener.class, listener);
	}
	private void removeDocEditContentChangeListener(DocEditContentChangeListener listener)
	{
		listenerList.remove(DocEditContentChangeListener.class, listener);
	}
	private void fireDocEditContentChanged()
	{
		Object[] listeners = listenerList.getListeners(DocEditContentChangeListener.class);
		// One event carrying the view's content is shared by all listeners.
		DocContentChangeEvent event = new DocContentChangeEvent(view.getDocContent());
		for (int i = 0; i < listeners.length; ++i) 
		{
			((DocEditContentChangeListener)listeners[i]).docEditContentChanged(event);
		}
	}
	/**
	 * 
	 * @param listener
	 */
	private void addDocChangeListener(DocChangeListener listener)
	{
		listenerList.add(DocChangeListener.class, listener);
	}
	public void addDocSelectionListener(DocSelectionListener listener)
	{
		listenerList.add(DocSelectionListener.class, listener);
	}
	private void removeDocSelectionListener(DocSelectionListener listener)
	{
		listenerList.remove(DocSelectionListener.class, listener);
	}
	
	private void fireDocSelectionChanged(Doc newSelectedDoc)
	{
		Object[] listeners = listenerList.getListeners(DocSelectionListener.class);
		// The event names this panel as its source and the new document as the selection.
		DocSelectionEvent docEvent = new DocSelectionEvent(this, newSelectedDoc);
		
		for (int i = 0; i < listeners.length; ++i) 
		{
			((DocSelectionListener)listeners[i]).docSelectionChanged(docEvent);
		}
	}
	
	//изменение признака "modified"
	public void propertyChange(PropertyChangeEvent evt) 
	{

		// Only "modified" changes are handled; the new value must be a Boolean.
		if ("modified".compareTo(evt.getPropertyName()) == 0) 
		{
			setModified(((Boolean)evt.getNewValue()).booleanValue());
		}
	}

}
