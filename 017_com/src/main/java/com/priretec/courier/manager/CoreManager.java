/*
 * Acts as the hub of the organisational context: the constructor builds twenty child managers,
 * setDBMS hands one DBMS object to each of them, and getters expose all of them except the keeper
 * manager. Saving and deleting any DBMSObject is routed through the keeper manager, while raw SQL,
 * named statements and counter values go straight to this manager's own DBMS. Each of those calls
 * reads getDBMS() anew, so it runs on whichever connection was set most recently.
 */
package com.priretec.courier.manager;

import com.priretec.util.DBCounterFactory;
import com.priretec.util.DBMS;
import com.priretec.util.DBMSObject;
import com.priretec.util.db.IResultSetIterator;
import com.priretec.util.db.IStatementArgumentIterator;

import java.sql.SQLException;

/**
 * Класс предоставляет доступ к методам организационного контекста
 */
public class CoreManager extends Manager {
    // Managers
    private KeeperManager keeperManager;
    private DocTypeManager docTypeManager;
    private OrgManager orgManager;
    private UserManager userManager;
    private UserGroupManager userGroupManager;
    private SignManager signManager;
    private CryptoManager cryptoManager;
    private StateManager stateManager;
    private ExchangeManager exchangeManager;
    private NetworkManager networkManager;
    private LinkManager linkManager;
    private FolderManager folderManager;
    private ScheduleManager scheduleManager;
    private SendBatchManager sendBatchManager;
    private ReceiveBatchManager receiveBatchManager;
    private DocumentManager documentManager;
    private ArchPeriodManager archPeriodManager;
    private DocDestinationManager docDestinationManager;
    private LockedDocTypesManager lockedDocTypesManager;
    private LockedDocStateManager lockedDocStateManager;

    /**
     * Конструктор
     */
    public CoreManager(ListenerManager listenerManager) {

        keeperManager = new KeeperManager();
        docTypeManager = new DocTypeManager();
        orgManager = new OrgManager();
        userManager = new UserManager();
        userGroupManager = new UserGroupManager();
        signManager = new SignManager();
        cryptoManager = new CryptoManager();
        stateManager = new StateManager();
        exchangeManager = new ExchangeManager();
        networkManager = new NetworkManager();
        // docTypeManager must already be built at this point, because LinkManager receives it in
        // its constructor; moving this line above docTypeManager's creation would pass null.
        linkManager = new LinkManager(docTypeManager);
        // FolderManager is the only child given the listener manager passed into this constructor.
        folderManager = new FolderManager(listenerManager);
        scheduleManager = new ScheduleManager();
        sendBatchManager = new SendBatchManager();
        receiveBatchManager = new ReceiveBatchManager();
        // DocumentManager receives the same LinkManager instance that getLinkManager returns, so
        // both work with one object; this line must stay after linkManager is created.
        documentManager = new DocumentManager(linkManager);
        archPeriodManager = new ArchPeriodManager();
        docDestinationManager = new DocDestinationManager();
        lockedDocTypesManager = new LockedDocTypesManager();
        lockedDocStateManager = new LockedDocStateManager();
    }

    @Override
    public void setDBMS(DBMS dbms) {
        // The same DBMS object is stored here first and then handed to every child, so all twenty
        // managers work on one connection; a new child manager has to be added both to the
        // constructor and to this list, otherwise it will not receive the connection.
        super.setDBMS(dbms);

        keeperManager.setDBMS(dbms);
        docTypeManager.setDBMS(dbms);
        orgManager.setDBMS(dbms);
        userManager.setDBMS(dbms);
        userGroupManager.setDBMS(dbms);
        signManager.setDBMS(dbms);
        cryptoManager.setDBMS(dbms);
        stateManager.setDBMS(dbms);
        exchangeManager.setDBMS(dbms);
        networkManager.setDBMS(dbms);
        linkManager.setDBMS(dbms);
        folderManager.setDBMS(dbms);
        scheduleManager.setDBMS(dbms);
        sendBatchManager.setDBMS(dbms);
        receiveBatchManager.setDBMS(dbms);
        documentManager.setDBMS(dbms);
        archPeriodManager.setDBMS(dbms);
        docDestinationManager.setDBMS(dbms);
        lockedDocTypesManager.setDBMS(dbms);
        lockedDocStateManager.setDBMS(dbms);
    }

    public <T extends DBMSObject> void save(T dbmsObject) throws SQLException {
        // Declares only SQLException, whereas CommonManager's save declares Exception, so callers
        // here only have to handle SQL failures.
        keeperManager.save(dbmsObject);
    }

    public <T extends DBMSObject> void delete(T dbmsObject) throws SQLException {
        keeperManager.delete(dbmsObject);
    }

    public OrgManager getOrgManager() {
        return orgManager;
    }

    public DocTypeManager getDocTypeManager() {
        return docTypeManager;
    }

    public UserManager getUserManager() {
        return userManager;
    }

    public UserGroupManager getUserGroupManager() {
        return userGroupManager;
    }

    public SignManager getSignManager() {
        return signManager;
    }

    public CryptoManager getCryptoManager() {
        return cryptoManager;
    }

    public StateManager getStateManager() {
        return stateManager;
    }

    public ExchangeManager getExchangeManager() {
        return exchangeManager;
    }

    public NetworkManager getNetworkManager() {
        return networkManager;
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }

    public FolderManager getFolderManager() {
        return folderManager;
    }

    public ScheduleManager getScheduleManager() {
        return scheduleManager;
    }

    public SendBatchManager getSendBatchManager() {
        return sendBatchManager;
    }

    public ReceiveBatchManager getReceiveBatchManager() {
        return receiveBatchManager;
    }

    public DocumentManager getDocumentManager() {
        return documentManager;
    }

    /**
     * Возвращает объект менеджера для вычисления архивных периодов
     */
    public ArchPeriodManager getArchPeriodManager() {
        return archPeriodManager;
    }

    public DocDestinationManager getDocDestinationManager() {
        return docDestinationManager;
    }

    public LockedDocTypesManager getLockedDocTypesManager() {
        return lockedDocTypesManager;
    }

    public LockedDocStateManager getLockedDocStateManager() {
        return lockedDocStateManager;
    }

    // Interface to DBMS

    public int executeUpdateQuery(String query) throws SQLException {
        // This and the query helpers below forward their arguments unchanged to getDBMS(); this
        // one returns the DBMS's int result as it is.
        return getDBMS().executeUpdateQuery(query);
    }

    public boolean executeQuery(String query) throws SQLException {
        return getDBMS().executeQuery(query);
    }

    /**
     * Results are consumed through the given IResultSetIterator instead of being returned, which
     * is why this overload returns void; it and executeQueryStatement declare Exception, not just
     * SQLException.
     */
    public void executeQuery(String query, IResultSetIterator resultSetIterator) throws Exception {
        getDBMS().executeQuery(query, resultSetIterator);
    }


    public void executeQueryStatement(String statementName, IResultSetIterator resultSetIterator) throws Exception {
        // Runs a statement identified by name rather than by SQL text.
        getDBMS().executeQueryStatement(statementName, resultSetIterator);
    }

    public boolean executeUpdateQuery(String query, IStatementArgumentIterator statementArgumentIterator) throws SQLException {
        // The argument iterator is passed through to the DBMS, and the boolean result is the
        // DBMS's own.
        return getDBMS().executeUpdateQuery(query, statementArgumentIterator);
    }

    public boolean executeUpdateStatement(String statementName, IStatementArgumentIterator statementArgumentIterator) throws SQLException {
        return getDBMS().executeUpdateStatement(statementName, statementArgumentIterator);
    }


    /**
     * Возвращает очередное значение генератора
     *
     * @param name - строковое название генератора
     * @return
     * @throws SQLException
     */
    public int getNextValue(String name) throws SQLException {
        // Asks the DBCounterFactory singleton for the next value, passing this manager's DBMS
        // together with the counter name, so each call advances that named counter.
        return DBCounterFactory.getInstance().getNextValue(getDBMS(), name);
    }
}
