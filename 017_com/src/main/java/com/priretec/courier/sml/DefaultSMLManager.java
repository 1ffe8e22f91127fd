/*
 * Client side of a remote document-locking service. The constructor reads LockingExpireTime
 * (default 300000), opens a JNDI context from the configured properties, creates an EditSession
 * bean, opens JMS messaging through MessageFactory and wraps the session for packed actions; any
 * failure ends in RuntimeException. Most operations first check isWorkWithSML, that is, a non-null
 * session. Remote failures mostly go through showErrorMessage, which logs them and notifies
 * session listeners instead of throwing. registerUser uses DefaultSMLCookie to send the previous
 * session id and store the new one, and uregisterUser reverses that before closeSession removes
 * the bean.
 */
package com.priretec.courier.sml;

import com.priretec.courier.Messages;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.User;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.sml.event.SMLSessionEvtMessenger;
import com.priretec.courier.sml.event.SMLSessionListener;
import com.priretec.courier.sml.jms.MessageFactory;
import com.priretec.courier.sml.jms.UserConnectionMessage;
import com.priretec.sml.interfaces.CounterLockedException;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.sml.interfaces.DocUnlockException;
import com.priretec.sml.interfaces.EditSession;
import com.priretec.sml.interfaces.EditSessionHome;
import com.priretec.sml.interfaces.SMLUser;
import com.priretec.sml.utils.EJBHomeCreator;
import com.priretec.util.ConfigProp;
import com.priretec.util.Msg;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public class DefaultSMLManager extends SMLManager
{
	/**
	 * Read once in the constructor and passed as the expiry argument to lockDoc, lockDocList and
	 * registerUser.
	 */
	private int							lockingTime;
	
	private EditSession					session;

	private MessageFactory				messageFactory;

	/**
	 * Static, so all managers in the JVM share it. registerUser sets it, and uregisterUser does
	 * nothing while it is null.
	 */
	private static DefaultSMLCookie		cookieDefault;

	private DefaultSMLPackedAction		smlPackedAction;

	/**
	 * Receives error notifications from showErrorMessage and the document collection built in
	 * checkSessionSaver.
	 */
	private SMLSessionEvtMessenger		errorEvtMessenger;
	
	/**
	 * Конструктор класса.
	 *
	 * @param prop -
	 *            настроечный файл курьера
	 */
	public DefaultSMLManager(ConfigProp prop)
	{
		lockingTime = prop.getProperty("LockingExpireTime", 300000);
		errorEvtMessenger = new SMLSessionEvtMessenger();
		try
		{
			// Создание начального контекста для связи с JNDI сервером
			final Hashtable environment = prop.getProperties("JNDIContextFile", "Config/jndi.properties");
			final InitialContext jndiContext = new InitialContext(environment);
			// Пытаемся найти компонент управления sml сессиями EditSession
			session = createEditSession(jndiContext);
			// Создание обработчика сообщений и открытие соединения с jms сервером
			messageFactory = new MessageFactory(jndiContext);
			// Создание обработчика пакетных транзакций EJB при их наличии
			smlPackedAction = new DefaultSMLPackedAction(session);
		}
		catch (NamingException e)
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("SMLManager.ERR_SYSTEM_INIT_NAME"));
			throw new RuntimeException(Messages.getString("SMLManager.ERR_SYSTEM_INIT_NAME"));
		}
		catch (Exception e)
		{
			Msg.logStackTrace(e);
			Msg.message(Msg.ALERT, Messages.getString("SMLManager.ERR_SYSTEM_INIT"));
			throw new RuntimeException(Messages.getString("SMLManager.ERR_SYSTEM_INIT"));
		}
	}
	
	/**
	 * Filled on the first createEditSession call and reused afterwards.
	 */
	static Class	editSessionHomeClass;

	/*
	 * Пытаемся найти компонент управления sml сессиями EditSession
	 */
	private static EditSession createEditSession(final InitialContext jndiContext) throws Exception
	{
		// Looks up the home interface under "edit/EditSession" and creates a fresh session bean
		// from it.
		EditSessionHome sessionHome = (EditSessionHome) EJBHomeCreator.getEJBHome("edit/EditSession", jndiContext,
				editSessionHomeClass == null ? (editSessionHomeClass = DefaultSMLManager
						.loadClass("com.priretec.sml.interfaces.EditSessionHome")) : editSessionHomeClass);
		return sessionHome.create();
	}
	
	/**
	 * Закрывает sml сессию.
	 * 
	 * @throws Exception
	 *             в случае удаленной ошибки при закрытии sml сессии
	 */
	public void closeSession() throws Exception
	{
		try
		{
			// Every failure is logged and swallowed, so the declared Exception is never thrown. If
			// removeAllUserDocs fails, the session is still removed. If session.remove fails, the
			// message factory is not stopped.
			if (this.isWorkWithSML())
			{
				// Разблокировка всех документов, находящихся в зависимости у пользователя
				try
				{
					session.removeAllUserDocs(getUserID());
				}
				catch (Exception ignore)
				{
					Msg.logStackTrace(ignore);
					if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG, ignore.getLocalizedMessage());
				}
				// Закрытие sml сессии
				session.remove();
				// Закрыть очередь сообщений
				if (null != messageFactory) messageFactory.stop();
			}
		}
		catch (Exception ignore)
		{
			Msg.logStackTrace(ignore);
			if (Msg.isDebugLevel()) Msg.message(Msg.DEBUG, ignore.getLocalizedMessage());
		}
	}

	/**
	 * Проверяет заблокирован ли документ.
	 * 
	 * @param dbID
	 *            - идентификатор документа в БД <br>
	 *            <i>В случае не работы SMLManager может вернуть false.</i>
	 * @return возврат значения true, если документ заблокирован
	 */
	public boolean checkDocumentLockingByID(final int dbID)
	{
		boolean result = false;
		// A dbID of 0 is never checked remotely and yields false.
		if (this.isWorkWithSML() && 0 != dbID) try
		{
            // checkDocLocking reports a lock by throwing DocLockedException; a normal return means
            // the document is unlocked.
            session.checkDocLocking(dbID);
		}
		catch (RemoteException ex)
		{
			// A remote failure is reported and the method answers false (not locked).
			showErrorMessage(ex, Messages.getString("SMLManager.ERR_CHECK_DOC_LOCK"));
		}
		catch (DocLockedException ex)
		{
			result = true;
		}
		return result;
	}

	public boolean checkDocumentLocking(Doc doc)
	{
		// A null doc counts as locked (true). Otherwise the answer comes from its database id.
		final boolean result = null == doc;
		if(!result){
			return checkDocumentLockingByID(doc.getDBID());
		}
		return result;
	}

	/**
	 * Блокирует документ.
	 * 
	 * @param dbID
	 *            - идентификатор документа в БД
	 */
	public boolean unsafeLockDocByID(final int dbID) throws DocLockedException
	{
		boolean result = false;
		// DocLockedException from the service reaches the caller. A RemoteException or a manager
		// without a session gives false.
		if (isWorkWithSML())
		{
			try
			{
				session.lockDoc(dbID, getUserID(), getUserName(), lockingTime);
				result = true;
			}
			catch (RemoteException e)
			{
				showErrorMessage(e, Messages.getString("SMLManager.ERR_LOCK_DOC"));
			}
		}
		return result;
	}
	
	/**
	 * Блокирует документ.
	 * 
	 * @param doc
	 *            - документ Doc
	 */
	public void lockDocument(Doc doc) throws DocLockedException
	{
		// Documents with database id 0 are skipped. The document is marked locked only when the
		// remote lock succeeded.
		if (isWorkWithSML() && null != doc && 0 != doc.getDBID())
		{
		if(unsafeLockDocByID(doc.getDBID()))doc.setLocked(true, true);
		}
	}

	/**
	 * Разблокирует документ.
	 * 
	 * @param dbID
	 *            - идентификатор документа в БД
	 */
	public boolean unsafeUnlockDocByID(final int dbID)
	{
		boolean result = false;
		if (isWorkWithSML())
		{
			try
			{
				session.unlockDoc(dbID, getUserID());
				result = true;
			}
			catch (RemoteException e)
			{
				showErrorMessage(e, Messages.getString("SMLManager.ERR_UNLOCK_DOC"));
			}
			catch (DocUnlockException e)
			{
				if(Msg.isDebugLevel())
				{
					Msg.logStackTrace(e);
					Msg.message(Msg.DEBUG,
							new StringBuffer(Messages.getString("SMLManager.ERR_UNLOCK_DOC")).append(" dbID = ").append(dbID).toString());
				}
			}
		}
		return result;
	}
	
	private void unlockDocument(Doc doc)
	{
		// The local lock flag is cleared only when the remote unlock succeeded.
		if (null != doc && unsafeUnlockDocByID(doc.getDBID())) doc.setLocked(false, true);
	}
	
	public void unlockDocument(Doc doc, boolean onlyClosedDoc)
	{
		if (isWorkWithSML())
		{
			if (onlyClosedDoc)
			{
				// doc must be non-null here, because isBeingEdited is called before the null check
				// in the private overload.
				if (!doc.isBeingEdited())
				{
					unlockDocument(doc);
				}
				else
				{
					Msg.message(Msg.DEBUG, new StringBuffer(
							"Warning: Doc (' ")
							.append(doc)
							.append("') OPEN! SMLLock won't be unlocked.")
							.toString());
				}
			}
			else
			{
				unlockDocument(doc);
			}
		}
	}

	/**
	 * Разблокирует список документов.
	 * 
	 * @param docList
	 *            - список документов для разблокировки
	 */
	@SuppressWarnings("boxing")
	public void unlockDocumentList(Collection docList, boolean onlyClosedDoc)
	{
		if (this.isWorkWithSML())
		{
			if (onlyClosedDoc)
			{
				Iterator it = docList.iterator();
				while (it.hasNext())
				{
					final Doc doc = (Doc) it.next();
					// Documents still being edited are skipped silently, unlike the
					// single-document overload, which logs a warning.
					if (!doc.isBeingEdited()) unlockDocument(doc);
				}
			}
			else
			{
				Iterator<Doc> it = docList.iterator();
				while (it.hasNext()) unlockDocument(it.next());
			}
		}
	}

	@SuppressWarnings("boxing")
	public Collection getAllUserDocuments() throws Exception
	{
		// The HashSet removes duplicates from the remote answer. Remote exceptions reach the
		// caller, and the result is empty when there is no session.
		Collection result = new HashSet();
		if (this.isWorkWithSML())
		{
			result.addAll(session.findAllDocsByUser(getUserID()));
		}
		return result;
	}

	public boolean isWorkWithSML()
	{
		return null != session;
	}

	public void setMessageListener(MessageListener messageListener)
	{
		if (this.canPublishMessage()) try
		{
			messageFactory.setMessageListener(messageListener);
		}
		catch (JMSException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_SET_MESSAGE_LISTENER"));
		}
	}

	public void publishMessage(Serializable message)
	{
		if (this.canPublishMessage()) try
		{
			messageFactory.publishMessage(message);
			if(Msg.isDebugLevel()) Msg.message(Msg.DEBUG, new StringBuffer("SMLManager.publishMessage ( ").append(message).append(" )").toString());
		}
		catch (JMSException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_PUBLISH_MESSAGE"));
		}
	}

	private boolean canPublishMessage()
	{
		// Messaging needs both a session and a MessageFactory, which the constructor creates
		// together.
		return this.isWorkWithSML() && messageFactory != null;
	}

	/**
	 * Регистрация пользователя.
	 * 
	 * @throws Exception
	 *             в случае удаленной ошибки регистрации пользователя
	 */
	public void registerUser() throws Exception
	{
		// Данный метод работает только в том случае, если приложение работает с sml менеджером
		if (this.isWorkWithSML())
		{
			try
			{
				// The topic is set up before the user is registered.
				if (null != messageFactory) messageFactory.setupTopic();

				// Throws SMLCookieFileLockedException when another client holds this user's cookie
				// file; the catch below turns that into a generic registration error.
				cookieDefault = DefaultSMLCookie.getInstance();
				// Регистрация текущего пользователя
				String newSessionId = session.registerUser(getUserID(), getUserName(), cookieDefault.getSessionUniqId(), lockingTime);
				cookieDefault.logon(newSessionId);

				// Посылка сообщения об авторизации нового пользователя в системе
				publishMessage(UserConnectionMessage.createLOGON(getUserID()));
			}
			catch (Exception ex)
			{
				this.showErrorMessage(ex, Messages.getString("SMLManager.ERR_REGISTER_USER"));
				throw new Exception(Messages.getString("SMLManager.ERR_REGISTER_USER"));
			}
		}
	}

	public void uregisterUser()
	{
		// Runs only after registerUser succeeded in this process, which is when the cookie's logon
		// flag is set.
		if (this.isWorkWithSML() && null != cookieDefault && cookieDefault.isLogon())
		{
			try
			{
				// разрегистрация текущего пользователя
				session.unregisterUser(getUserID());
				// посылка сообщения о выходе пользователя из системы
				publishMessage(UserConnectionMessage.createLOGOUT(getUserID()));
				// очистка настроечного файла sml менеджера
				cookieDefault.clear();
			}
			catch (RemoteException e)
			{
				Msg.logStackTrace(e);
				Msg.message(Msg.ALERT, Messages.getString("SMLManager.ERR_UNREGISTER_USER"));
				// сохранение настроечного файла sml менеджера
				cookieDefault.save();
			}
		}
	}

	@SuppressWarnings("boxing")
	public Collection getRegisteredUsers()
	{
		List result = new ArrayList();
		if (this.isWorkWithSML())
		{
			try
			{
				Collection allSMLUsers = session.findAllUsers();
				SMLUser nextUsr;
				int	iNextRegID;
				
				for (Iterator iterat = allSMLUsers.iterator(); iterat.hasNext();)
				{
					nextUsr = (SMLUser) iterat.next();
					iNextRegID=nextUsr.getId();
					// The current user is left out of the result.
					if (iNextRegID != getUserID())
						try
						{
							result.add(User.getUser(iNextRegID));
						} 
						catch (SQLException e)
						{
						// A user that cannot be read from the database is skipped. Other failures
						// end the loop, and the users collected so far are returned.
						Msg.logStackTrace(e);
						Msg.message(Msg.ALERT, Messages.getString("SMLManager.ERR_SQLFIND"));
						}
				}
			}
			catch (Exception e)
			{
				showErrorMessage(e, Messages.getString("SMLManager.ERR_FIND_REGISTERED_USERS"));
			}
		}
		return result;
	}

	/**
	 * Данный метод позволяет явно для текущей sml сессии выполнить повторную
	 * блокировку текущего пользователя.
	 * 
	 * @throws Exception
	 *             -
	 *             ошибка
	 */
	public void reLockUser() throws Exception
	{
		try
		{
			// Unlike most methods here, a failure is both reported and rethrown wrapped in
			// Exception.
			session.reLockUser(getUserID());
		}
		catch (RemoteException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_USER"));
			throw new Exception(e);
		}
		catch (FinderException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_FINDER_BLOCK_USER"));
			throw new Exception(e);
		}
	}

	/**
	 * Данный метод позволяет явно для текущей sml сессии выполнить
	 * блокировку документов пользователя.
	 * 
	 * @throws Exception
	 *             -
	 *             ошибка
	 */
	public void reLockUserDocuments() throws Exception
	{
		try
		{
			session.reLockUserDocuments(getUserID());
		}
		catch (RemoteException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_DOC"));
			throw new Exception(e);
		}
		catch (FinderException e)
		{
			showErrorMessage(e, Messages.getString("SMLManager.ERR_FINDER_BLOCK_DOC"));
			throw new Exception(e);
		}
	}

	public boolean isDocLockedByDifferentUser(final int docId)
	{
		boolean result = false;
		// docId 0 or a missing session raises IllegalArgumentException. A remote failure is
		// reported and gives false.
		if (!this.isWorkWithSML() || 0 == docId)
		{
			String errMsg = new StringBuffer("SMLManager.isDocLockedByDifferentUser: [ docId = '").append(docId).append(" : isWorkWithSML() = '")
					.append(this.isWorkWithSML()).append("']").toString();
			Msg.message(Msg.ALERT, errMsg);
			throw new IllegalArgumentException(errMsg);
		}
		try
		{
			result = session.isDocLockedByDifferentUser(docId, this.getUserID());
		}
		catch (RemoteException ignore)
		{
			showErrorMessage(ignore, Messages.getString("SMLManager.isDocLockedByDiffUser"));
		}
		return result;
	}

	public boolean isAnyDocLockedByDifferentUser(final int[] arrayDocId)
	{
		boolean result = false;
		// A null or empty id array, or a missing session, raises IllegalArgumentException.
		if (null == arrayDocId || 0 == arrayDocId.length || !this.isWorkWithSML())
		{
			String errMsg = new StringBuffer("SMLManager.isAnyDocLockedByDifferentUser: [ isWorkWithSML() = ").append(this.isWorkWithSML()).append(
					" : (arrayDocId == null) = ").append(null == arrayDocId).append(" ]").toString();
			Msg.message(Msg.ALERT, errMsg);
			throw new IllegalArgumentException(errMsg);
		}
		try
		{
			result = session.isAnyDocLockedByDifferentUser(arrayDocId, this.getUserID());
		}
		catch (RemoteException ignore)
		{
			showErrorMessage(ignore, Messages.getString("SMLManager.isAnyDocLockedByDiffUser"));
		}
		return result;
	}

	/**
	 * Блокирует список документов.
	 * 
	 * @param docList
	 *            - список документов для блокировки
	 * @return - список DocProcessResult (если таковые были -- для документов,
	 *         которые уже заблокированы другим пользователем) или пустой list.
	 */
	public List lockDocumentList(Collection docList)
	{
		List failedResults = new ArrayList();
		if (this.isWorkWithSML())
		{
			// The ids are read in the collection's iteration order before the single remote call.
			int[] docDbIDs = getDocsDBID(docList);
			try
			{
				// The returned map links the Integer database id of each document that could not
				// be locked to the name of the user holding it. For ids 5 and 7 with map {7:
				// "userX"}, doc 5 is marked locked, while doc 7 is removed from docList and
				// returned with a message naming userX.
				Map failed = session.lockDocList(docDbIDs, getUserID(), getUserName(), lockingTime);
				Iterator iter = docList.iterator();
				while (iter.hasNext())
				{
					Doc doc = (Doc) iter.next();
					Object userName = failed.get(new Integer(doc.getDBID()));
					if (userName != null)
					{
						DocProcessResult procResult = new DocProcessResult(doc, new StringBuffer(
								"Документ заблокирован другим пользователем: ").append(userName.toString()).toString());
						failedResults.add(procResult);
						// Changes the caller's collection, so docList must support
						// Iterator.remove.
						iter.remove();
					}
					else
					{
						// Ставим на доках Lock
						doc.setLocked(true, true);
					}
				}
			}
			catch (RemoteException e)
			{
				// If the remote call fails, no document is marked or removed, and the returned
				// list is empty.
				showErrorMessage(e, Messages.getString("SMLManager.ERR_LOCK_DOCS"));
			}
		}
		return failedResults;
	}

	private int[] getDocsDBID(Collection docList)
	{
		// The array has one slot per document, filled in iteration order.
		int n = docList.size();
		final int[] docDbIDs = new int[n];
		int i = 0;
		Iterator it = docList.iterator();
		while (it.hasNext())
		{
			Doc doc = (Doc) it.next();
			docDbIDs[i++] = doc.getDBID();
		}
		return docDbIDs;
	}

	public void releaseCrashedUserDocs()
	{
		if (this.isWorkWithSML()) try
		{
			// Найти все документы, занятые текущим пользователем и разблокировать
			session.removeAllUserDocs(getUserID());
		}
		catch (Exception e)
		{
			this.showErrorMessage(e, Messages.getString("SMLManager.ERR_PREBLOCK_DOCS"));
		}
	}

	// Возвращает имя текущего пользователя
	private static String getUserName()
	{
		return User.getCurrentUser().getName();
	}

	// Определение сиквенс id текущего пользователя
	private static int getUserID()
	{
		// Read from the current user on every call, not cached.
		return User.getCurrentUser().getDBID();
	}

	@SuppressWarnings("boxing")
	private Collection ccjeUserDocs()
	{
		// Повторная блокировка документов текущего пользователя; возвращает их уникальные идентификаторы
		Collection docs;
		try
		{
			// Locks the user's documents again and collects their unique ids into a set. Any
			// failure yields an empty set after the error is reported.
			Collection docs2Open = session.reLockUserDocuments(getUserID());
			docs = new HashSet(docs2Open.size());
			com.priretec.sml.interfaces.Doc smlDoc;

			Iterator it = docs2Open.iterator();
			while (it.hasNext())
			{
				smlDoc = (com.priretec.sml.interfaces.Doc) it.next();
				docs.add(smlDoc.getUniqueID());
			}
		}
		catch (Exception e)
		{
			// В случае ошибки -- возврат пустой коллекции
			docs = new HashSet(0);
			this.showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_USERS"));
		}
		return docs;
	}

	private void showErrorMessage(Exception e, String userMsg)
	{
		// The shared failure path: shows an alert with userMsg, logs the stack trace and passes
		// userMsg to the error listeners.
		Msg.message(Msg.ALERT, userMsg);
		Msg.logStackTrace(e);
		errorEvtMessenger.fireSessionErrorListener(userMsg);
	}

	/**
	 * Добавляет слушатель событий сессии.
	 *
	 * @param listener -
	 *            слушатель событий сессии SMLSessionListener
	 */
	public void addSessionErrorListener(SMLSessionListener listener)
	{
		errorEvtMessenger.addSessionListener(listener);
	}

	/**
	 * Удаляет слушатель событий сессии.
	 *
	 * @param listener -
	 *            слушатель событий сессии SMLSessionListener
	 */
	public void removeSessionErrorListener(SMLSessionListener listener)
	{
		errorEvtMessenger.removeSessionListener(listener);
	}

	public void checkSessionSaver()
	{
		// Listeners receive the unique ids of the documents just locked again, or an empty set on
		// failure.
		if (this.isWorkWithSML()) errorEvtMessenger.fireSessionSaverListener(ccjeUserDocs());
	}

	public void lockCounter(String name) throws Exception
	{
		// Retries every 50 ms while the service reports the counter as locked, with no limit, so
		// the call blocks until the lock is taken. Remote and interrupt exceptions reach the
		// caller.
		while (true) try
		{
			session.lockCounter(name);
			break;
		}
		catch (CounterLockedException ex)
		{
			Thread.sleep(50);
		}
		catch (RemoteException ex)
		{
			throw ex;
		}

	}

	public void unLockCounter(String name) throws Exception
	{
		try
		{
			// Remote failures are passed to the caller unchanged, without listener notification.
			session.unLockCounter(name);
		}
		catch (RemoteException ex)
		{
			throw ex;
		}
	}

	static Class loadClass(String className)
	{
		try
		{
			try
			{
				return Class.forName(className);
			}
			catch (ClassNotFoundException x)
			{
				// A missing class becomes NoClassDefFoundError with the original exception as its
				// cause.
				throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(x);
			}
		}
		catch (Throwable _ex)
		{
			// rethrow never returns. Its RuntimeException return type only lets the statement be
			// written as a throw.
			throw rethrow(_ex);
		}
	}
	
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
		{
		// The unchecked cast to T lets any Throwable leave the method without a checked-exception
		// declaration.
		throw (T) thrown;
	}
	
}
