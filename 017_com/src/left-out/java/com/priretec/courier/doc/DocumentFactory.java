/*
 * Central point for creating, caching, deleting and locking documents, used through one lazily
 * created instance. Documents loaded by database id are kept in a map keyed by that id, so a later
 * load of the same id reuses the cached object and only refreshes its lock state. While SML work
 * is on, the factory listens to each registered document and publishes its state and content
 * changes as messages. Incoming change messages for cached documents become update tasks on the
 * system scheduler. A background Ping calls back into ping() to renew the user's locks.
 */
package com.priretec.courier.doc;

import com.priretec.courier.Messages;
import com.priretec.courier.app.SystemScheduler;
import com.priretec.courier.doc.event.DocChangeEvent;
import com.priretec.courier.doc.event.DocChangeListener;
import com.priretec.courier.proc.fill.FillGroup;
import com.priretec.courier.process.DocProcessResult;
import com.priretec.courier.process.history.EventsHistory;
import com.priretec.courier.sml.SMLManager;
import com.priretec.courier.sml.TaskFactory;
import com.priretec.courier.sml.jms.DocChangedMessage;
import com.priretec.courier.sml.jms.DocContentChangedMessage;
import com.priretec.courier.sml.jms.DocStateChangedMessage;
import com.priretec.sml.interfaces.DocLockedException;
import com.priretec.util.ConfigProp;
import com.priretec.util.DBMS;
import com.priretec.util.Msg;
import com.priretec.util.SoftHashMap;

import java.io.FileNotFoundException;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

/**
 * Фабрика по созданию документов.
 * Мастер работы с блокировками документов.
 * Кэширует документы.
 */
public class DocumentFactory implements Pingable, DocChangeListener {
  private static DocumentFactory instance;

  private Map docCache = new SoftHashMap();
  private SMLManager smlManager;

  /**
   * The Ping period is three quarters of LockingExpireTime, so with the default of 5 * 60 * 1000 =
   * 300000 ms renewal runs every 225000 ms, before the expiry time has passed. No Ping starts when
   * SML is off.
   */
  private DocumentFactory() {
	super();
    ConfigProp prop = ConfigProp.getDefaultConfig();
    smlManager = SMLManager.getInstance();

    if (isSMLOn()) {
      long expireTime = prop.getProperty("LockingExpireTime", 5 * 60 * 1000);
      Ping cleaner = new Ping(this, (long) (expireTime * 0.75));
      cleaner.start();
    }
  }

  /**
   * The first call builds the instance, which also starts the Ping when SML is on; later calls
   * return that same object.
   */
  public static DocumentFactory getInstance() {
    if (instance == null) {
      instance = new DocumentFactory();
    }
    return instance;
  }

  /**
  * Получение документа из кеша, если он там был.
  * Так как idshniki документов уникальны,
  * то второй загрузки такого документа не бедует.
  * @return Doc - документ
  */
  public Doc getDocument(int docId) {
    // Returns null when no document with this id was registered or it was removed by
    // deleteDocument.
    return (Doc) docCache.get(new Integer(docId));
  }

  /**
   * A document with id 0 (not yet stored) still gets the change listener but is not cached;
   * registering an id already present replaces the cached object.
   */
  public void registerDocumentInCache(Doc doc) {
    int dbID = doc.getDBID();
    if (isSMLOn()) {
      doc.addDocChangeListener(this);
    }

    if (dbID != 0) {
      docCache.put(new Integer(dbID), doc);
    }
  }

  /**
  * Создание документа
  * @param type - тип создаваемого документа
  * @return Doc - документ
  */
  public Doc createDocument(DocType type) throws Exception {
    return createDocument(type, true);
  }

  /**
  * Создание документа
  * @param type - тип создаваемого документа
  * @param autoFill - автоматически заполнять поля документа
  * @return Doc - документ
  */
  public Doc createDocument(DocType type, boolean autoFill) throws Exception {
    Doc doc = new Doc(type);
    if (autoFill) {
      fillByDefault(doc);
    }
    return doc;
  }
  /**
   * Runs the "New" fill group for the document's type on its content; a FileNotFoundException is
   * swallowed, and the content is set back on the document either way.
   */
  public void fillByDefault(Doc doc) throws Exception {
    DocContent content = doc.getContent();
    try {
      FillGroup.getFillGroup(doc.getType(), "New").processDoc(content);
    } catch (FileNotFoundException ignore){}
    doc.setContent(content);
  }
  /**
   * Takes the document id from the first column of the current row and always consults the cache.
   */
  public Doc createDocument(boolean ro, ResultSet rs, DBMS db) throws Exception {
    int docDBID = rs.getInt(1);
    return createDocument(docDBID, ro, rs, db, true);
  }

  /**
   * Reuses the cached document unless useCache is false or none is cached; otherwise a new one is
   * built from the row and registered, replacing any cached entry.
   */
  public Doc createDocument(int docDBID, boolean ro, ResultSet rs, DBMS db, boolean useCache) throws Exception {
    Doc doc = getDocument(docDBID);
    boolean newDoc = false;
    if (doc == null || !useCache) {
      doc = new Doc(docDBID, ro, rs, db);
      registerDocumentInCache(doc);
      newDoc = true;
    }

    // Lock handling runs only when the SML check reports a lock or the document already counts as
    // locked. A reused document is refreshed and its content reset to an empty one of its type,
    // and the state event fires here only when both flags are true. Example: cached, check true,
    // isLocked false: content reset, no event here, then setLocked(true, false). Check false,
    // isLocked true: content reset, then setLocked(false, false).
    boolean result = smlManager.checkDocumentLocking(doc);
    if (result || doc.isLocked()) {
      if (!newDoc) {
        doc.refreshDocInfo();
        doc.setContent(new DocContent(doc.getType()));
        doc.setReadOnly(ro);
        if (result == doc.isLocked()) {
          doc.fireDocStateChanged(result, false);
        }
      }
      doc.setLocked(result, false);
    }

    return doc;
  }

  /**
  * Копирование документа с записью в историю событий
  * @return Doc - новый документ
  */
  public Doc copyDocument(Doc doc) throws Exception {
    // The history record is written against the source document, not the copy.
    Doc newdoc = new Doc(doc);
    EventsHistory.addDocHistoryRecord(doc, 32, "", "");
    return newdoc;
  }

  /**
  * Удаление документа при наличии прав на удаление
  */
  public void deleteDocument(FolderACL acl, Doc doc, boolean isNeedSMLLock) throws Exception {
    // Rights are checked before any lock is taken, so a refused delete touches no locks.
    if (doc.isReadOnly() || !acl.allowDelete(doc.getFolder())) {
      throw new Exception(Messages.getString("DocumentFactory.no_rights_to_delete"));
    }

    if (isNeedSMLLock) {
      smlManager.lockDocument(doc);
    }

    try {
      // The id is read before delete() so the cache entry removed is the one stored under the id
      // the document had when the delete began.
      int docID = doc.getDBID();
      doc.delete();
      docCache.remove(new Integer(docID));
    } finally {
      // The unlock runs even when delete() throws, releasing the lock taken above.
      if (isNeedSMLLock) {
        smlManager.unlockDocument(doc, true);
      }
    }
  }

  /**
   * Пришло сообщение об изменени состояния документа.
   * */
  public void fireDocumentStateChanged(int docDBID) throws Exception {
    // Only cached documents are refreshed; ids not in the cache are ignored.
    Doc doc = getDocument(docDBID);
    if (null != doc) {
      doc.refreshDocInfo();
      doc.fireDocStateChanged();
    }
  }

  /**
   * lock document by locking mechamism
   * @param theDoc - document to be locked
   * @return DocProcessResult null if success, otherwise exception DocLockedException
   */
  public DocProcessResult lockDocument(Doc theDoc) {
    // Null means the lock was taken; a DocLockedException is returned wrapped with the document
    // instead of being thrown.
    DocProcessResult docProcessResult = null;
    try {
      smlManager.lockDocument(theDoc);
    } catch (DocLockedException e) {
      docProcessResult = new DocProcessResult(theDoc, e);
    }
    return docProcessResult;
  }

  public void unlockingOnlyClosedDocument(Doc theDoc) {
    smlManager.unlockDocument(theDoc, true);
  }

  /**
   * lock document list
   *
   * @param docList - documents to be locked
   *
   * @return list DocProcessResult(s)
   */
  public List lockingDocumentList(Collection docList) {
    // The returned list holds the results the manager reports for documents it could not lock.
    List failedResults = smlManager.lockDocumentList(docList);
    return failedResults;
  }

  public void unlockingOnlyClosedDocumentList(Collection docList) {
    smlManager.unlockDocumentList(docList, true);
  }

  public void docStateChanged(DocChangeEvent e) {
    Msg.message(4, "DocumentFactory.docStateChanged");
    Doc doc = (Doc) e.getSource();

    // Publishes only for events marked for publishing and only while SML is on, so events raised
    // without publishing stay local.
    if (doc != null && e.isPublish() && isSMLOn()) {
      DocStateChangedMessage message = new DocStateChangedMessage(doc.getDBID(), e.isLocked());
      smlManager.publishMessage(message);
    }
  }

  public void docContentChanged(DocChangeEvent e) {
    Msg.message(4, " DocumentFactory.docContentChanged");

    Doc doc = (Doc) e.getSource();

    if (doc != null && e.isPublish() && isSMLOn()) {
      DocContentChangedMessage message = new DocContentChangedMessage(doc);
      smlManager.publishMessage(message);
    }
  }

  public void onMessage(DocChangedMessage dcMsgObj) {
    if (Msg.isDebugLevel()) {
      Msg.message(4, new StringBuffer("[start] DocumentFactory.onMessage:\nReceive: '").append(dcMsgObj).append('\'').toString());
    }
    // Messages for documents not in this cache are dropped; for a cached one the update is handed
    // to the scheduler as a task instead of being applied in this call.
    Object docObj = docCache.get(new Integer(dcMsgObj.getDocId()));

    if (null != docObj) {
      TimerTask task = TaskFactory.createDocUpdateTask(dcMsgObj, (Doc) docObj);
      SystemScheduler.getInstance().schedule(task);
    }
    if (Msg.isDebugLevel()) {
      Msg.message(4, "[end] DocumentFactory.onMessage");
    }
  }

  public void ping() {
    Msg.message(4, ">>> [start] DocumentFactory.ping ");
    try {
      // Failures are logged and not rethrown to the caller.
      smlManager.reLockUser();
      smlManager.reLockUserDocuments();
    } catch (Exception e) {
      Msg.logStackTrace(e);
      Msg.message(2, e.toString());
    }

    Msg.message(4, ">>>  DocumentFactory.ping [stop]");

  }

  public boolean isDocLockedByDifferentUser(Doc curDoc) {
    Msg.message(4, ">>> [start] DocumentFactory.isDocLockedByDifferentUser ");

    boolean retVal = false;
    // SML off, a null document and an unsaved document (id 0) all give false without asking the
    // manager.
    if (isSMLOn() && null != curDoc && curDoc.getDBID() != 0) {
      retVal = smlManager.isDocLockedByDifferentUser(curDoc.getDBID());
    }
    Msg.message(4, new StringBuffer("null != curDoc = '").append(null != curDoc).append("' retVal = '").append(retVal).append('\'').toString());
    return retVal;
  }

  /**
   * проверка блокировок
   */
  public boolean isAnyDocLockedByDifferentUser(List selectedUserDocs) {
    Msg.message(4, ">>> [start] DocumentFactory.isAnyDocLockedByDifferentUser ");
    boolean retVal = false;

    if (isSMLOn()) {
      // Every list element must be a Doc; ids go to the manager in list order, including 0 for
      // unsaved documents. With SML off the list is not read and the answer is false.
      int iSize = selectedUserDocs.size();
      int[] arrayDocId = new int[iSize];
      Doc doc;
      for (int j = 0; j < iSize; j++) {
      	doc = (Doc) selectedUserDocs.get(j);
        arrayDocId[j] = doc.getDBID();
        Msg.message(4, new StringBuffer("doc = '").append(doc).append('\'').toString());
      }
      retVal = smlManager.isAnyDocLockedByDifferentUser(arrayDocId);
    }

    Msg.message(4, new StringBuffer("retVal = '").append(retVal).append('\'').toString());
    return retVal;
  }

  public boolean isSMLOn() {
    return smlManager.isWorkWithSML();
  }

  public boolean isSMLOff() {
    return !isSMLOn();
  }
}
