/*
 * Connects the client to a shared document-locking service and a JMS message channel.
 * init(ConfigProp) must run first: it builds the remote EditSession, the MessageFactory and the
 * cookie, starts the ping thread and subscribes to folder and document events. registerUser then
 * stores the user's id and name, which later lock, unlock and relock calls send to the server;
 * before that the id is 0. Methods that take documents, operations or counters pass them to the
 * session, mark local Doc objects as locked or unlocked, and send remote failures to the Swing
 * error listeners. docChanged and the other publish methods send change and connection notices to
 * other clients.
 */
package com.priretec.courier.sml.j2ee;

import com.priretec.courier.action.docedit.FrameManager;
import com.priretec.courier.action.multiaction.IMultiDocActionAccess;
import com.priretec.courier.app.Session;
import com.priretec.courier.doc.Doc;
import com.priretec.courier.doc.User;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.doc.event.FolderChangeListener;
import com.priretec.courier.process.ProcessResult;
import com.priretec.courier.sml.Operations;
import com.priretec.courier.sml.SMLManageInterface;
import com.priretec.courier.sml.j2ee.jms.BeginPackedMessage;
import com.priretec.courier.sml.j2ee.jms.DocContentChangedMessage;
import com.priretec.courier.sml.j2ee.jms.DocStateChangedMessage;
import com.priretec.courier.sml.j2ee.jms.EndPackedMessage;
import com.priretec.courier.sml.j2ee.jms.MessageFactory;
import com.priretec.courier.sml.j2ee.jms.UserConnectionMessage;
import com.priretec.courier.util.ConfigHelper;
import com.priretec.sml.interfaces.CounterLockedException;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.sml.interfaces.DocUnlockException;
import com.priretec.sml.interfaces.EditSession;
import com.priretec.sml.interfaces.EditSessionHome;
import com.priretec.sml.interfaces.Operation;
import com.priretec.sml.interfaces.OperationLockedException;
import com.priretec.sml.interfaces.SMLUser;
import com.priretec.sml.interfaces.UserLockedException;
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
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.jms.JMSException;
import javax.jms.MessageListener;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import ru.priretec.clf.Log;

/**
 * Менеджер совместной работы.<br>
 * Работает в среде J2EE с корпоративным бином EditSession и
 * обменивается сообщениями JMS. Также предоставляет интерфейс блокировки
 * документов, операций и счетчиков при коллективном доступе
 * 
 */
public class DefaultSMLManager implements SMLManageInterface {

    /**
     * Shared with PingWorker, which logs the start and end of every ping at info level.
     */
    static final Log LOGGER = Log.getLogger(DefaultSMLManager.class.getName());

    /**
     * Имя тэга в конфигурации клиентского приложения для задания пути к файлу
     * свойств при внешней инициализации контекста J2EE-приложения
     */
    public static final String JNDI_FILE_TAG = "JNDIContextFile"; //$NON-NLS-1$

    /**
     * имя файла дескриптора расположения корпоративных бинов поставляемой
     * системы, используемой по умолчанию
     */
    public static final String JNDI_FILE_NAME = "jndi.properties"; //$NON-NLS-1$

    /** время блокировки в ms, продлеваемое во время ping операции */
    private int lockingTime;

    /** интерфейс удаленного осуществления взаимодействий в среде J2EE */
    private EditSession session;

    /** фабрика предусмотрена для создания JMS взаимодействия */
    private MessageFactory messageFactory;

    /** 
     * объект писателя в Swing контекст приложения ошибок работы менеджера
     */
    private SMLSessionEvtMessenger errorEvtMessenger;

    /** интовые ID пользователя */
    private int userDBID;

    /** имя пользователя */
    private String userName;

    /**
     * Written by registerUser on the caller's thread and read by PingWorker on the executor
     * thread, hence volatile. Until it becomes true, every ping does nothing.
     */
    private volatile boolean userRegistered = false;

    /** исполнитель периодической ping операции */
    private ScheduledExecutorService pingExecutor;

    /**
     * пауза между попытками заблокировать счетчик в милисекундах
     */
    private static final int COUNTER_SLEEP_PERIOD = 50;

    public void init(ConfigProp prop) {
        // Falls back to 300000 ms (five minutes) when the property is absent. The same value is
        // sent with every document and user lock and sets the ping period below.
        lockingTime = prop.getProperty("LockingExpireTime", 300000); //$NON-NLS-1$

        errorEvtMessenger = new SMLSessionEvtMessenger();
        try {
            // The JNDI environment comes from the file named by the JNDIContextFile tag, or from
            // jndi.properties when the tag is not set.
            Hashtable<?, ?> environment = new ConfigProp(ConfigHelper.getInstance().getConfigFile(prop, JNDI_FILE_TAG, JNDI_FILE_NAME));
            InitialContext jndiContext = new InitialContext(environment);
            EditSessionHome ejbHome = (EditSessionHome) EJBHomeCreator.getEJBHome("edit/EditSession", jndiContext, EditSessionHome.class); //$NON-NLS-1$
            // session is assigned only if create() succeeds, so isWorkWithSML() stays false
            // whenever this step fails.
            session = ejbHome.create();
            messageFactory = new MessageFactory(jndiContext);
            // The cookie file path uses the current session user's login name, so a current user
            // must already be set. It throws SMLCookieFileLockedException when another process
            // holds the file lock, and that ends up in the generic Exception branch.
            DefaultSMLCookie.getInstance().init(prop);
        } catch (NamingException e) {
            // NamingException is caught before Exception so that JNDI lookup failures get their
            // own message. Both branches rethrow unchecked, and the ping executor and listeners
            // below are then never set up.
            LOGGER.warning(Messages.getString("SMLManager.ERR_SYSTEM_INIT_NAME"), e); //$NON-NLS-1$
            throw (RuntimeException) new RuntimeException(Messages.getString("SMLManager.ERR_SYSTEM_INIT_NAME")).initCause(e); //$NON-NLS-1$
        } catch (Exception e) {
            LOGGER.warning(Messages.getString("SMLManager.ERR_SYSTEM_INIT"), e); //$NON-NLS-1$
            throw (RuntimeException) new RuntimeException(Messages.getString("SMLManager.ERR_SYSTEM_INIT")).initCause(e); //$NON-NLS-1$
        }

        // Runs only after the whole try block succeeds.
        pingExecutor = Executors.newScheduledThreadPool(1);
        // The first ping runs at once, then every three quarters of the lock time, e.g. 300000 *
        // 0.75 = 225000 ms, so locks are renewed before they expire.
        pingExecutor.scheduleAtFixedRate(new PingWorker(), 0L, (long) (lockingTime * 0.75), TimeUnit.MILLISECONDS);

        Session.getListenerManager().add(FolderChangeListener.class, new SMLFolderChangeListener());
        // This manager is itself the DocChangeListener, so every document change reaches
        // docChanged.
        Session.getListenerManager().add(DocChangeListener.class, this);
    }

    @Override
    public void init(IMultiDocActionAccess docActionAccess) {

        // Calls session and errorEvtMessenger, so it needs a successful init(ConfigProp); the user
        // id it uses is only correct after registerUser.
        setMessageListener(new J2EEMsgDispatcher(docActionAccess));
        errorEvtMessenger.addSessionListener(new MainSMLSessionListener(getUserID(), session, docActionAccess));
        // ccjeUserDocs renews the server locks this user already holds and passes their unique IDs
        // to the session-saver listeners.
        errorEvtMessenger.fireSessionSaverListener(ccjeUserDocs());
    }

    @Override
    public void closeSession() throws Exception {

        // All failures are logged and swallowed, so callers never see the declared exception.
        try {
            if (null != pingExecutor) {
                // shutdown() stops future pings but lets a ping that is already running finish.
                pingExecutor.shutdown();
            }
            if (isWorkWithSML()) {
                try {
                    // Has its own try so that failing to drop the user's documents does not skip
                    // session.remove() or stopping the message factory.
                    session.removeAllUserDocs(getUserID());
                } catch (Exception ignore) {
                    LOGGER.warning(ignore.getLocalizedMessage(), ignore);
                }
                session.remove();
                if (null != messageFactory) {
                    messageFactory.stop();
                }
            }
        } catch (Exception ignore) {
            LOGGER.warning(ignore.getLocalizedMessage(), ignore);
        }
    }

    @Override
    public boolean checkDocumentLockingByID(int dbID) {
        boolean result = false;

        // A dbID of 0 marks a document with no database row, so it is reported as unlocked without
        // a server call.
        if (isWorkWithSML() && 0 != dbID) {
            try {
                // The server reports a lock by throwing DocLockedException, not by returning a
                // value. That is the only path that yields true; a RemoteException is reported and
                // yields false.
                session.checkDocLocking(dbID);
            } catch (java.rmi.RemoteException ex) {
                showErrorMessage(ex, Messages.getString("SMLManager.ERR_CHECK_DOC_LOCK"));
            } catch (DocLockedException ex) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public boolean checkDocumentLocking(Doc doc) {
        boolean result = false;

        if (null != doc) {
            result = checkDocumentLockingByID(doc.getDBID());
        }

        return result;
    }

    @Override
    public boolean unsafeLockDocByID(int dbID) throws DocLockedException {
        // DocLockedException from the server is not caught here and reaches the caller. A false
        // result means either no session or a remote failure.
        boolean result = false;

        if (isWorkWithSML()) {
            try {
                // The lock expires after lockingTime unless PingWorker renews it through
                // reLockUserDocuments.
                session.lockDoc(dbID, getUserID(), getUserName(), lockingTime);

                result = true;
            } catch (java.rmi.RemoteException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_LOCK_DOC"));
            }
        }
        return result;
    }

    /**
     * блокирует документ на сервере и при успехе помечает его как
     * заблокированный
     */
    @Override
    public void lockDocument(Doc doc) throws DocLockedException {
        // The && chain stops early, so the server is called only with a session, a non-null doc
        // and a non-zero id. The local flag is set only after the server lock succeeds.
        if (isWorkWithSML() && null != doc && 0 != doc.getDBID() && unsafeLockDocByID(doc.getDBID())) {
            doc.setLocked(true, true);
        }
    }

    /**
     * Производит на сервере попытку разблокировки репозиторного
     * документа по приходному ID документа
     * 
     * @param dbID -номер документа в БД
     * @return <tt>true</tt> -если процедура прошла ок. В других случаях
     *         <tt>false</tt>
     */
    public boolean unsafeUnlockDocByID(int dbID) {
        boolean result = false;
        if (isWorkWithSML()) {
            try {
                session.unlockDoc(dbID, getUserID());
                result = true;
            } catch (java.rmi.RemoteException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_UNLOCK_DOC"));
            } catch (DocUnlockException e) {
                LOGGER.warning(new StringBuffer(Messages.getString("SMLManager.ERR_UNLOCK_DOC")).append(" dbID = ").append(dbID).toString(), e); //$NON-NLS-1$ //$NON-NLS-2$
            }
        }
        return result;
    }

    /**
     * пробует разблокировать дейтвительно разблокировать документ (на сервере),
     * а при удачной операции отработкой указывает что документ находится в
     * разблокированном состоянии
     * 
     * @param doc -интересующий документ
     */
    private void unlockDocument(Doc doc) {
        // There is no isWorkWithSML check here, but without a session unsafeUnlockDocByID returns
        // false, so the Doc flag stays unchanged.
        if (null != doc && unsafeUnlockDocByID(doc.getDBID())) {
            doc.setLocked(false, true);
        }
    }

    @Override
    public void unlockDocument(Doc doc, boolean onlyClosedDoc) {

        // Documents still shown in an editor frame keep their server lock only when onlyClosedDoc
        // is true; otherwise the else branch unlocks them unconditionally.
        if (isWorkWithSML() && onlyClosedDoc) {
            boolean docIsBeingEdited = FrameManager.getInstance().isShowDoc(doc);

            if (!docIsBeingEdited) {
                unlockDocument(doc);
            } else {
                LOGGER.warning(new StringBuffer("Warning: Doc (' ").append(doc).append("') OPEN! SMLLock won't be unlocked.").toString());
            }
        } else {
            unlockDocument(doc);
        }
    }

    @Override
    public void unlockDocumentList(Collection<Doc> docList, boolean onlyClosedDoc) {
        if (isWorkWithSML()) {
            // Each document is unlocked with its own remote call, unlike lockDocumentList, which
            // sends one batch call.
            for (Doc doc : docList) {
                if (onlyClosedDoc) {
                    boolean docIsBeingEdited = FrameManager.getInstance().isShowDoc(doc);

                    if (docIsBeingEdited) {
                        continue; //документ открыт, переходим к следующему
                    }
                }
                unlockDocument(doc);
            }
        }
    }

    @Override
    public Collection<com.priretec.sml.interfaces.Doc> getAllUserDocuments() throws Exception {

        // A HashSet drops duplicate server documents. Without a session the set is empty, and
        // remote exceptions reach the caller.
        Collection<com.priretec.sml.interfaces.Doc> result = new HashSet<com.priretec.sml.interfaces.Doc>();
        if (isWorkWithSML()) {
            result.addAll(session.findAllDocsByUser(getUserID()));
        }
        return result;
    }

    @Override
    public boolean isWorkWithSML() {

        return (null != session);
    }

    @Override
    public void setMessageListener(MessageListener messageListener) {

        // Does nothing without both a session and a message factory. JMS errors are reported to
        // the error listeners, not thrown.
        if (canPublishMessage()) {
            try {
                messageFactory.setMessageListener(messageListener);
            } catch (JMSException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_SET_MESSAGE_LISTENER"));
            }
        }
    }

    @Override
    public void publishMessage(Serializable message) {

        if (canPublishMessage()) {
            try {
                messageFactory.publishMessage(message);
                // The message text is built only when debug logging is on, though it is written at
                // info level.
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.info(new StringBuffer("SMLManager.publishMessage ( ").append(message).append(" )").toString());
                }
            } catch (JMSException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_PUBLISH_MESSAGE"));
            }
        }
    }

    /**
     * Производит проверку --можно ли отправлять сообщения
     * 
     * @return <b>true</b> -если сообщения можно отправлять, иначе
     *         <b>false</b>
     */
    private boolean canPublishMessage() {
        return isWorkWithSML() && messageFactory != null;
    }

    @Override
    public void registerUser(User user) throws Exception {

        if (isWorkWithSML()) {

            // Stored before any remote call, so the id and name stay set even if registration
            // below throws.
            userDBID = user.getDBID();
            userName = user.getName();

            try {
                //нужно уснановить для начала прослушиваемую тему
                messageFactory.setupTopic(getUserID());

                // Sends the session id saved in the user's cookie file from an earlier login. The
                // server answers with a new id, which logon writes back to the file.
                String newSessionId = session.registerUser(getUserID(), getUserName(), DefaultSMLCookie.getInstance().getSessionUniqId(),
                        lockingTime);

                DefaultSMLCookie.getInstance().logon(newSessionId);

                //оповещаю клиентов о том что я уже появился
                publishMessage(UserConnectionMessage.createLOGON(getUserID()));
                // Set last, so pings start renewing locks only once the server registration and
                // LOGON notice are done. RemoteException and other failures propagate unchanged
                // and leave this flag false.
                userRegistered = true;
            } catch (JMSException ex) {
                throw (JMSException) new JMSException(Messages.getString("SMLManager.ERR_CREATE_TOPIC")).initCause(ex);

            } catch (UserLockedException ex) {
                // Rethrown with the user's name so the caller can say which user is already
                // locked.
                throw (UserLockedException) new UserLockedException(userName).initCause(ex);
            }
        }
    }

    @Override
    public void uregisterUser(User user) {
        if (isWorkWithSML()) {
            try {
                // Uses the id of the user passed in, not the stored userDBID.
                session.unregisterUser(user.getDBID());
                //оповещаю клиентов о том что я уже ушел
                publishMessage(UserConnectionMessage.createLOGOUT(user.getDBID()));
                // Only clears the cookie's logon flag. With that flag cleared, the cookie's
                // shutdown hook releases and deletes the cookie file when the JVM exits.
                DefaultSMLCookie.getInstance().logout();
            } catch (java.rmi.RemoteException e) {
                LOGGER.warning(Messages.getString("SMLManager.ERR_UNREGISTER_USER"), e); //$NON-NLS-1$
            }
        }
    }

    @Override
    public Collection<User> getRegisteredUsers() {
        List<User> result = new ArrayList<User>();
        if (isWorkWithSML()) {
            try {
                Collection<SMLUser> allSMLUsers = session.findAllUsers();
                for (SMLUser nextUser : allSMLUsers) {
                    // Leaves out the current user, so the list holds only other connected users.
                    if (nextUser.getId().intValue() != getUserID()) {
                        try {
                            // A user whose database lookup fails is skipped alone; any other
                            // failure ends the loop, is reported, and the users gathered so far
                            // are returned.
                            result.add(Session.getCoreManager().getUserManager().getUser(nextUser.getId().intValue()));
                        } catch (SQLException ex) {
                            LOGGER.warning(Messages.getString("SMLManager.ERR_SQLFIND"), ex);
                        }
                    }
                }
            } catch (Exception e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_FIND_REGISTERED_USERS"));
            }
        }
        return result;
    }

    @Override
    public void reLockUser() throws Exception {
        try {
            // Unlike most methods here, there is no isWorkWithSML check, so session must already
            // exist. It is reached from PingWorker only after registration.
            session.reLockUser(getUserID());
        } catch (java.rmi.RemoteException e) {
            showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_USER")); //$NON-NLS-1$
            // Rethrown after reporting, so in PingWorker a failed user relock skips the document
            // and operation relocks for that tick.
            throw new Exception(e);
        }
    }

    @Override
    public void reLockUserDocuments() throws Exception {
        try {
            session.reLockUserDocuments(getUserID());
        } catch (java.rmi.RemoteException e) {
            showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_DOC")); //$NON-NLS-1$
            throw new Exception(e);
        }
    }

    @Override
    public void reLockUserOperations() {
        try {
            session.reLockUserOperations(getUserID());
        } catch (java.rmi.RemoteException e) {
            // Only reported, not rethrown, so it is the last step of a ping either way.
            showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_OPERATION")); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isOperationLockedByDifferentUser(Operations ops) {
        boolean result = false;

        if (isWorkWithSML() && null != ops) {
            try {
                // Operations are sent by ordinal, so reordering the enum constants changes which
                // server-side operation each one means.
                result = session.isOperationLockedByDifferentUser(ops.ordinal(), getUserID());
            } catch (java.rmi.RemoteException ignore) {
                showErrorMessage(ignore, Messages.getString("SMLManager.isOperationLockedByDiffUser")); //$NON-NLS-1$
            }
        } else {
            // A null operation or a missing session is treated as a caller error and throws
            // IllegalArgumentException; a remote failure instead gives false.
            String errMsg = new StringBuffer("SMLManager.isOperationLockedByDifferentUser: [ Operation = '").append(ops) //$NON-NLS-1$
                    .append(" : isWorkWithSML() = '").append(isWorkWithSML()).append("']").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            LOGGER.warning(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        return result;
    }

    @Override
    public Operation getOperationInfoByOpType(Operations type) {
        Operation result = null;

        if (isWorkWithSML() && null != type) {
            try {

                // Returns null when there is no session, when type is null, or when the remote
                // call fails.
                result = session.getOperationInfoByOpType(type.ordinal(), getUserID());
            } catch (java.rmi.RemoteException ignore) {
                showErrorMessage(ignore, Messages.getString("SMLManager.getOperationInfoByOpType")); //$NON-NLS-1$
            }
        }
        return result;
    }

    @Override
    public boolean isDocLockedByDifferentUser(int docId) {
        boolean result = false;

        if (isWorkWithSML() && 0 != docId) {
            try {
                result = session.isDocLockedByDifferentUser(docId, getUserID());
            } catch (java.rmi.RemoteException ignore) {

                showErrorMessage(ignore, Messages.getString("SMLManager.isDocLockedByDiffUser")); //$NON-NLS-1$
            }
        } else {
            // docId 0 or no session throws IllegalArgumentException rather than returning false.
            String errMsg = new StringBuffer("SMLManager.isDocLockedByDifferentUser: [ docId = '").append(docId) //$NON-NLS-1$
                    .append(" : isWorkWithSML() = '").append(isWorkWithSML()).append("']").toString(); //$NON-NLS-1$ //$NON-NLS-2$
            LOGGER.warning(errMsg);
            throw new IllegalArgumentException(errMsg);
        }
        return result;
    }

    @Override
    public boolean isAnyDocLockedByDifferentUser(int[] arrayDocId) {

        boolean result = false;
        // A null or empty array, or no session, falls to the else branch and throws
        // IllegalArgumentException.
        if (null != arrayDocId && 0 != arrayDocId.length && isWorkWithSML()) { //пытаемся узнать состояние документов
            try {
                result = session.isAnyDocLockedByDifferentUser(arrayDocId, getUserID());
            } catch (java.rmi.RemoteException ignore) {

                showErrorMessage(ignore, Messages.getString("SMLManager.isAnyDocLockedByDiffUser")); //$NON-NLS-1$
            }
        } else {
            String errMsg = new StringBuffer("SMLManager.isAnyDocLockedByDifferentUser: [ isWorkWithSML() = ") //$NON-NLS-1$
                    .append(isWorkWithSML()).append(" : (arrayDocId == null) = ").append(null == arrayDocId).append(" ]").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            LOGGER.warning(errMsg);
            throw new IllegalArgumentException(errMsg);
        }

        return result;
    }

    /**
     * @param docList
     *            список document'ов для блокировки; не заблокированные
     *            документы из него удаляются
     * @return список результатов для документов, которые не удалось
     *         заблокировать
     */
    @Override
    public List<ProcessResult> lockDocumentList(Collection<Doc> docList) {
        List<ProcessResult> failedResults = new ArrayList<ProcessResult>();

        if (isWorkWithSML()) {

            int[] docDbIDs = getDocsDBID(docList);
            try {
                // One remote call locks the whole batch. The map holds only the failed ids, each
                // mapped to its owner's name; e.g. ids {5, 7} with a result of {7 → owner} remove
                // doc 7 and report it, and mark doc 5 as locked.
                Map<Integer, String> failed = session.lockDocList(docDbIDs, getUserID(), getUserName(), lockingTime);
                ProcessResult procResult;
                for (Iterator<Doc> iter = docList.iterator(); iter.hasNext();) {
                    Doc doc = iter.next();
                    // doc.getDBID() is autoboxed to Integer to match the map's keys.
                    Object ownerName = failed.get(doc.getDBID());
                    if (ownerName != null) {
                        procResult = new ProcessResult(doc, new StringBuffer("Документ заблокирован другим пользователем: ").append(ownerName.toString()).toString());
                        failedResults.add(procResult);
                        // Removes the doc from the caller's collection, so docList must support
                        // iterator removal.
                        iter.remove();
                    } else {
                        doc.setLocked(true, true);
                    }
                }
            } catch (java.rmi.RemoteException e) {
                // On a remote failure no document is marked or removed, and the returned list
                // stays empty.
                showErrorMessage(e, Messages.getString("SMLManager.ERR_LOCK_DOCS")); //$NON-NLS-1$
            }
        }
        return failedResults;
    }

    /**
     * @param docList
     *            коллекция сущностей репозитория Doc
     * @return полученный массив ID коллеции документов
     */
    private int[] getDocsDBID(Collection<Doc> docList) {
        // The array follows the collection's iteration order.
        int n = docList.size();
        int[] docDbIDs = new int[n];
        int i = 0;
        for (Doc doc : docList) {
            docDbIDs[i++] = doc.getDBID();
        }
        return docDbIDs;
    }

    private String getUserName() {
        return userName;
    }

    private int getUserID() {
        return userDBID;
    }

    private Collection<Integer> ccjeUserDocs() {
        Collection<Integer> result;
        try {
            // Renews this user's document locks on the server and gets back the documents still
            // held, then keeps only their unique IDs.
            Collection<com.priretec.sml.interfaces.Doc> docsToOpen = session.reLockUserDocuments(getUserID());
            result = new HashSet<Integer>(docsToOpen.size());
            for (Iterator<com.priretec.sml.interfaces.Doc> iter = docsToOpen.iterator(); iter.hasNext();) {
                com.priretec.sml.interfaces.Doc smlDoc = iter.next();
                result.add(smlDoc.getUniqueID());
            }
        } catch (Exception e) {
            // On any failure an empty set is returned, so the session-saver listeners receive no
            // documents.
            result = new HashSet<Integer>(0);
            showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_USERS")); //$NON-NLS-1$
        }
        return result;
    }

    private void showErrorMessage(Exception e, String userMsg) {
        LOGGER.warning(userMsg, e);
        // Logs the exception, then passes only the text to the Swing-side error listeners.
        errorEvtMessenger.fireSessionErrorListener(userMsg);
    }

    @Override
    public void lockOperation(Operations op) throws OperationLockedException {

        if (isWorkWithSML()) {
            try {
                // Operation locks use a fixed 5 * 60 * 1000 = 300000 ms, not lockingTime.
                // OperationLockedException reaches the caller.
                session.lockOp(op.ordinal(), getUserID(), getUserName(), 5 * 60 * 1000);
            } catch (java.rmi.RemoteException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_REGISTER_BLOCK_OPERATION")); //$NON-NLS-1$
            }
        }
    }

    @Override
    public void unLockOperation(Operations op) {
        if (isWorkWithSML()) {
            try {
                session.unLockOp(op.ordinal(), getUserID());
            } catch (java.rmi.RemoteException e) {
                showErrorMessage(e, Messages.getString("SMLManager.ERR_UNREGISTER_BLOCK_OPERATION"));
            }
        }
    }

    @Override
    public void lockCounter(String name) throws Exception {
        boolean continueFlag = true;
        // Retries every 50 ms while another client holds the counter, with no limit on attempts.
        // RemoteException, InterruptedException from the sleep and any other exception end the
        // loop and reach the caller.
        while (continueFlag) {
            try {
                session.lockCounter(name);
                continueFlag = false;
            } catch (CounterLockedException ex) {
                Thread.sleep(COUNTER_SLEEP_PERIOD);
            } catch (RemoteException ex) {
                throw ex;
            }
        }

    }

    @Override
    public void unLockCounter(String name) throws Exception {
        try {
            // Like lockCounter, this has no isWorkWithSML check and needs a live session.
            session.unLockCounter(name);
        } catch (RemoteException ex) {
            throw ex;
        }
    }

    /**
     * Изменен документ. <br>
     * Проверяет параметры, передаваемые вместе с событием
     * <ul>
     * <li>если <b>evt.isExactlyAssignedFrom(0)</b> то
     * <i>публикуется</i> {@link DocContentChangedMessage}</li>
     * <li>иначе <i>публикуется</i> {@link DocStateChangedMessage}</li>
     * </ul>
     * 
     * @param evt
     *            -событие изменения документа
     */
    @Override
    public void docChanged(DocChangeEvent evt) {
        Msg.message(4, "DefaultSMLManager.docChanged"); //$NON-NLS-1$
        Doc doc = (Doc) evt.getSource();
        // Only events flagged for publishing are sent, so local-only changes stay on this client.
        if (doc != null && evt.isPublish()) {
            Serializable message;
            // isExactlyAssignedFrom(0) selects a content-change message; any other event becomes a
            // state-change message.
            if (evt.isExactlyAssignedFrom(0)) {
                message = new DocContentChangedMessage((Doc) evt.getSource());
            } else {
                message = new DocStateChangedMessage((Doc) evt.getSource());
            }
            publishMessage(message);

        }
    }

    /**
     * Этот thread используется для периодического обновления времени блокировки
     * для всех объектов полученных на основе права доступа к тем или другим
     * ресурсам системы
     * 
     * @see PingWorker#run()
     */
    class PingWorker extends TimerTask {
        /**
         * Runs on pingExecutor as a plain Runnable; no Timer is involved.
         */
        @Override
        public void run() {
            LOGGER.info(">>> [start] ping"); //$NON-NLS-1$
            try {
                // Does nothing until registerUser has finished, since the relock calls need the
                // registered user id.
                if (userRegistered) {
                    //обновлять время блокировки
                    reLockUser();
                    reLockUserDocuments();
                    reLockUserOperations();
                }
            } catch (Exception e) {
                // Catching everything keeps the schedule going: scheduleAtFixedRate stops all
                // later runs once one run throws.
                LOGGER.warning("Ping error", e); //$NON-NLS-1$
            }
            LOGGER.info(">>> [stop] ping"); //$NON-NLS-1$
        }
    }

    @Override
    public void beginPackedAction() throws Exception {
        // Unlike publishMessage, JMSException is not caught here and reaches the caller.
        if (messageFactory != null && isWorkWithSML()) {
            messageFactory.publishMessage(new BeginPackedMessage());
        }
    }

    @Override
    public void endPackedAction() throws Exception {
        // Sends the closing marker; other clients receive it after the matching BeginPackedMessage
        // and the messages published between the two calls.
        if (messageFactory != null && isWorkWithSML()) {
            messageFactory.publishMessage(new EndPackedMessage());
        }
    }

}
